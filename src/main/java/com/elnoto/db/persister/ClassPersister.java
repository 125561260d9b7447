/*
 * Persists a Class field as a string column holding its canonical name, and resolves it back with
 * Class.forName when the row is read.
 */
package com.elnoto.db.persister;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.StringType;

import org.apache.log4j.Logger;

public class ClassPersister extends StringType {

    private Logger log = Logger.getLogger(ClassPersister.class);

    private static final StringType INSTANCE = new ClassPersister();

    public static StringType getSingleton() {
        return INSTANCE;
    }

    private ClassPersister() {
        super(SqlType.STRING, new Class[]{Class.class});
    }

    @Override
    public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
        return ((Class) javaObject).getCanonicalName();
    }

    @Override
    public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) {
        try {
            // A stored name that doesn't resolve on the classpath is logged and read as null
            // instead of failing the query.
            return Class.forName((String) sqlArg);
        } catch (ClassNotFoundException e) {
            log.error("Could not get Class for " + sqlArg, e);
            return null;
        }
    }
}
