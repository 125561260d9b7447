/*
 * Stores String fields as compressed bytes: writing compresses through ZipUtils and turns the
 * resulting string into bytes, and reading reverses both steps.
 */
package com.elnoto.db.persister;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.SerializableType;
import com.elnoto.libraries.utils.ZipUtils;
import com.elnoto.viakoolibraries.utils.log.CustomLoggerAwareLogger;

import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;

/**
 * Persister to store Strings as zip-compressed byte arrays
 */
public class CompressedStringPersister extends SerializableType {

    private Logger log = CustomLoggerAwareLogger.getLogger(CompressedStringPersister.class);

    private static final SerializableType INSTANCE = new CompressedStringPersister();

    public static SerializableType getSingleton() {
        return INSTANCE;
    }

    private CompressedStringPersister() {
        super(SqlType.BYTE_ARRAY, new Class[]{String.class});
    }

    @Override
    public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
        // ISO-8859-1 maps each char from 0 to 255 to one byte and each byte back to the same char,
        // so this conversion and the one in sqlArgToJava undo each other.
        return ZipUtils.zipCompress((String) javaObject).getBytes(StandardCharsets.ISO_8859_1);
    }

    @Override
    public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) {
        return ZipUtils.zipDecompress(new String((byte[]) sqlArg, StandardCharsets.ISO_8859_1));
    }
}
