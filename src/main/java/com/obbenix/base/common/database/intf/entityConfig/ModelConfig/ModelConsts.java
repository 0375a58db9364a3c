/*
 * Maps the integer field types kept in ModelField to SQL column types. TEXT (1) is the only type,
 * so getSqlTypeByValue returns "TEXT" for 1 and throws IllegalArgumentException for any other
 * value.
 */
package com.obbenix.base.common.database.intf.entityConfig.ModelConfig;

public class ModelConsts {
    public enum FieldType {
        TEXT(1, "TEXT");

        public final int value;
        private final String sqlType;

        FieldType(int value, String sqlType) {
            this.value = value;
            this.sqlType = sqlType;
        }

        public static String getSqlTypeByValue(int value) {
            for (FieldType type : values()) {
                if (type.value == value) {
                    return type.sqlType;
                }
            }
            throw new IllegalArgumentException("field type " + value);
        }
    }
}
