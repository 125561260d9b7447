/*
 * Serialises a field to a JSON string with the basic Gson instance and parses it back, using the
 * type from getType in both directions.
 */
package com.elnoto.db.persister;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.StringType;
import com.elnoto.v2.libraries.utils.GsonUtils;

import java.lang.reflect.Type;

import org.apache.log4j.Logger;

public class GsonPersister extends StringType {
    private Logger log = Logger.getLogger(GsonPersister.class);

    /**
     * Returns a new instance on each call instead of a shared one.
     */
    public static StringType getSingleton() {
        return new GsonPersister();
    }

    protected GsonPersister() {
        super(SqlType.STRING);
    }

    /**
     * Defaults to the field's declared class; subclasses override this to supply a generic type.
     */
    protected Type getType(FieldType fieldType) {
        return fieldType.getType();
    }

    @Override
    public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
        return GsonUtils.getBasicGson().toJson(javaObject, getType(fieldType));
    }

    @Override
    public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) {
        return GsonUtils.getBasicGson().fromJson((String) sqlArg, getType(fieldType));
    }
}
