/*
 * Stores Date fields as milliseconds since the epoch in an integer column and rebuilds the Date
 * when reading.
 */
package com.elnoto.db.persister;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.LongObjectType;
import com.elnoto.viakoolibraries.utils.log.CustomLoggerAwareLogger;

import java.util.Date;

import org.apache.log4j.Logger;

public class EpochDatePersister extends LongObjectType {

    private Logger log = CustomLoggerAwareLogger.getLogger(CompressedStringPersister.class);

    private static final LongObjectType INSTANCE = new EpochDatePersister();

    public static LongObjectType getSingleton() {
        return INSTANCE;
    }

    private EpochDatePersister() {
        super(SqlType.INTEGER, new Class[]{Date.class});
    }

    @Override
    public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
        return ((Date) javaObject).getTime();
    }

    @Override
    public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) {
        // A NULL column stays null.
        if (sqlArg == null) {
            return null;
        } else if (String.class.isAssignableFrom(sqlArg.getClass())){
            return new Date(Long.parseLong((String) sqlArg));
        } else {
            return new Date((Long) sqlArg);
        }
    }
}
