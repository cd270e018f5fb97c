/*
 * Gives the three member kinds fixed integer ids and lets greenDAO store them as an Integer column
 * through the nested converter.
 */
package com.calvivio.imc.Bean;

import org.greenrobot.greendao.converter.PropertyConverter;

public enum TypeMember {
    QQ(0), WX(1), GANG(2);
    /**
     * The converter compares on this id, not the ordinal.
     */
    final int id;
    TypeMember(int id) {
        this.id = id;
    }

    public static class TypeUserConverter implements PropertyConverter<TypeMember, Integer> {
        @Override
        public TypeMember convertToEntityProperty(Integer databaseValue) {
            if (databaseValue != null) {
                for (TypeMember typeMember : TypeMember.values()) {
                    if (typeMember.id == databaseValue) {
                        return typeMember;
                    }
                }
                // Any unknown id, such as 9, reads back as GANG; only a null column gives null.
                return TypeMember.GANG;
            }
            return null;
        }

        @Override
        public Integer convertToDatabaseValue(TypeMember entityProperty) {
            return entityProperty == null ? null : entityProperty.id;
        }
    }
}
