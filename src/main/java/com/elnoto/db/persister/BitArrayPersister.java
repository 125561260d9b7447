/*
 * Maps a BitArray field to an integer column for ORMLite: writing stores the value from getArray,
 * and reading builds a fresh instance of the field's declared class by reflection and loads the
 * column value into it with setArray.
 */
package com.elnoto.db.persister;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.IntegerObjectType;
import com.elnoto.libraries.types.BitArray;
import com.elnoto.viakoolibraries.utils.log.CustomLoggerAwareLogger;

import org.apache.log4j.Logger;

public class BitArrayPersister extends IntegerObjectType {
    private Logger log = CustomLoggerAwareLogger.getLogger(CompressedStringPersister.class);

    private static final IntegerObjectType INSTANCE = new BitArrayPersister();

    public static IntegerObjectType getSingleton() {
        return INSTANCE;
    }

    private BitArrayPersister() {
        super(SqlType.INTEGER, new Class[]{BitArray.class});
    }

    @Override
    public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
        return ((BitArray) javaObject).getArray();
    }

    @Override
    public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) {
        // A NULL column reads as 0, so a NULL row still yields an instance holding that value
        // rather than null.
        int array;
        if (sqlArg == null) {
            array = 0;
        } else {
            array = (Integer) sqlArg;
        }
        BitArray bitArray = null;
        try {
            // Instantiates the field's own class, so a BitArray subclass reads back as itself;
            // this needs an accessible no-arg constructor, otherwise the error is logged and the
            // field is read as null.
            bitArray = (BitArray) fieldType.getType().newInstance();
            bitArray.setArray(array);
        } catch (InstantiationException | IllegalAccessException e) {
            log.error("Could not instantiate new BitArray for value: " + sqlArg, e);
        }
        return bitArray;
    }
}
