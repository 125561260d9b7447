/*
 * Base for persisters that store a value as a JSON string with the basic Gson instance; each
 * subclass fixes the target type through getType.
 */
package com.elnoto.db.persister;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.StringType;
import com.elnoto.v2.libraries.utils.GsonUtils;

import java.lang.reflect.Type;
import java.sql.SQLException;

/**
 * A persister for generic Objects. This uses gson to convert between objects and Strings.
 */
public abstract class ListPersister<T> extends StringType {

    protected ListPersister() {
        super(SqlType.STRING);
    }

    /**
     * Takes no FieldType, so a subclass applies the same type to every field it is attached to.
     */
    protected abstract Type getType();

    @Override
    public Object javaToSqlArg(FieldType fieldType, Object javaObject) throws SQLException {
        return GsonUtils.getBasicGson().toJson(javaObject, getType());
    }

    @Override
    public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) throws SQLException {
        return GsonUtils.getBasicGson().fromJson((String) sqlArg, getType());
    }
}
