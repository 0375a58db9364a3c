/*
 * One column: its name and a ModelConsts.FieldType value as its type.
 */
package com.obbenix.base.common.database.intf.entityConfig.ModelConfig;

public class ModelField {
    public String name;
    public int type;

    public ModelField(String name, int type) {
        this.name = name;
        this.type = type;
    }
}
