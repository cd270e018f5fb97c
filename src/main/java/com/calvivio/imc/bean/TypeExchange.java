/*
 * Gives the three exchange kinds fixed integer ids and lets greenDAO store them as an Integer
 * column through the nested converter.
 */
package com.calvivio.imc.Bean;

import org.greenrobot.greendao.converter.PropertyConverter;

public enum TypeExchange {
    GIVE(0), EXCHANGE(1), WANTED(2);
    /**
     * The converter compares on this id, not the ordinal.
     */
    final int id;

    TypeExchange(int id) {
        this.id = id;
    }

    public static class TypeExchangeConverter implements PropertyConverter<TypeExchange, Integer> {
        @Override
        public TypeExchange convertToEntityProperty(Integer databaseValue) {
            if (databaseValue != null) {
                for (TypeExchange typeExchange : TypeExchange.values()) {
                    if (typeExchange.id == databaseValue) {
                        return typeExchange;
                    }
                }
                // Any unknown id, such as 7, reads back as EXCHANGE; only a null column gives
                // null.
                return TypeExchange.EXCHANGE;
            }
            return null;
        }

        @Override
        public Integer convertToDatabaseValue(TypeExchange entityProperty) {
            return entityProperty == null ? null : entityProperty.id;
        }
    }
}
