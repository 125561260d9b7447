/*
 * Stores InetAddress fields as strings, delegating both formatting and parsing to
 * InetAddressUtils.
 */
package com.elnoto.db.persister;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.StringType;
import com.elnoto.utils.InetAddressUtils;
import com.elnoto.viakoolibraries.utils.log.CustomLoggerAwareLogger;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;

public class InetAddressPersister extends StringType {
    private Logger log = CustomLoggerAwareLogger.getLogger(InetAddressPersister.class);

    private static final StringType INSTANCE = new InetAddressPersister();

    public static StringType getSingleton() {
        return INSTANCE;
    }

    private InetAddressPersister() {
        super(SqlType.STRING, new Class[]{InetAddress.class});
    }

    @Override
    public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
        // Whatever text InetAddressUtils.toString produces here must be accepted by
        // InetAddressUtils.create, or the value will not read back.
        return InetAddressUtils.toString((InetAddress) javaObject);
    }

    @Override
    public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) {
        try {
            // An UnknownHostException while parsing is logged and the field is read as null, so
            // one bad stored value doesn't abort the query.
            return InetAddressUtils.create((String) sqlArg);
        } catch (UnknownHostException e) {
            log.error("Could not get InetAddress for " + sqlArg, e);
            return null;
        }
    }
}
