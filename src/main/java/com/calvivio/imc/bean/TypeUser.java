/*
 * Gives the three user kinds fixed integer ids and lets greenDAO store them as an Integer column
 * through the nested converter.
 */
package com.calvivio.imc.Bean;

import org.greenrobot.greendao.converter.PropertyConverter;

public enum TypeUser {
    QQ(0), WX(1), GANG(2);
    /**
     * The converter compares on this id, not the ordinal.
     */
    final int id;
    TypeUser(int id) {
        this.id = id;
    }

    public static class TypeUserConverter implements PropertyConverter<TypeUser, Integer> {
        @Override
        public TypeUser convertToEntityProperty(Integer databaseValue) {
            if (databaseValue != null) {
                for (TypeUser typeUser : TypeUser.values()) {
                    if (typeUser.id == databaseValue) {
                        return typeUser;
                    }
                }
                // Any unknown id, such as 5, reads back as GANG; only a null column gives null.
                return TypeUser.GANG;
            }
            return null;
        }

        @Override
        public Integer convertToDatabaseValue(TypeUser entityProperty) {
            return entityProperty == null ? null : entityProperty.id;
        }
    }
}
