/*
 * An immutable description of one table: its name, a version number and its columns in the order
 * given. The column list wraps the varargs array with Arrays.asList, so the list is fixed-size and
 * add or remove throws.
 */
package com.obbenix.base.common.database.intf.entityConfig.ModelConfig;

import java.util.Arrays;
import java.util.List;

/**
 * A table of the schema: its name, its version and its columns.
 */
public class ModelEntity {
    private final String entityName;
    private final int version;
    private final List<ModelField> fields;

    public ModelEntity(String entityName, int version, ModelField... fields) {
        this.entityName = entityName;
        this.version = version;
        this.fields = Arrays.asList(fields);
    }

    public String getEntityName() {
        return entityName;
    }

    public int getVersion() {
        return version;
    }

    public List<ModelField> getFields() {
        return fields;
    }
}
