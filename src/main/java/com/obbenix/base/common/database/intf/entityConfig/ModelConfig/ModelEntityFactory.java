/*
 * Holds, in one eagerly built singleton, the tables of each database catalog and turns them into
 * CREATE TABLE IF NOT EXISTS statements. paramEntity makes each catalog's table at version 1 with
 * two TEXT columns, named after the ParamUtils store level. buildCreateSql reads the same lists
 * that getEntityList hands out.
 */
package com.obbenix.base.common.database.intf.entityConfig.ModelConfig;

import com.obbenix.base.common.database.DbFactory;
import com.obbenix.base.common.storage.ParamUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The schema of each database catalog: sys holds TB_SYS_PARAM and user holds TB_US_PARAM, each a
 * list of (p_name, p_val) as ParamUtils reads and writes them.
 */
public class ModelEntityFactory {
    private static final ModelEntityFactory instance = new ModelEntityFactory();

    private final Map<String, List<ModelEntity>> entities = new HashMap<>();

    private ModelEntityFactory() {
        // singletonList makes each catalog's list immutable, and getEntityList returns it as is,
        // so callers cannot change the schema.
        entities.put(DbFactory.DB_CATALOG_SYS, Collections.singletonList(paramEntity(ParamUtils.STORE_SYS_LEVEL)));
        entities.put(DbFactory.DB_CATALOG_USER, Collections.singletonList(paramEntity(ParamUtils.STORE_USER_LEVEL)));
    }

    private static ModelEntity paramEntity(String tableName) {
        int text = ModelConsts.FieldType.TEXT.value;
        return new ModelEntity(tableName, 1, new ModelField("p_name", text), new ModelField("p_val", text));
    }

    public static ModelEntityFactory getInstance() {
        return instance;
    }

    public List<ModelEntity> getEntityList(String catalog) {
        // An unknown catalog yields an empty list, so buildCreateSql returns no statements for it
        // rather than failing.
        List<ModelEntity> list = entities.get(catalog);
        return list == null ? Collections.emptyList() : list;
    }

    public List<String> buildCreateSql(String catalog) {
        List<String> sqls = new ArrayList<>();
        for (ModelEntity entity : getEntityList(catalog)) {
            // For a param table named T this builds "CREATE TABLE IF NOT EXISTS T(p_name TEXT,
            // p_val TEXT);", with a comma before every column but the first.
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(entity.getEntityName()).append("(");
            for (int i = 0; i < entity.getFields().size(); i++) {
                ModelField field = entity.getFields().get(i);
                sql.append(i == 0 ? "" : ", ").append(field.name).append(" ")
                        .append(ModelConsts.FieldType.getSqlTypeByValue(field.type));
            }
            sqls.add(sql.append(");").toString());
        }
        return sqls;
    }
}
