/*
 * Loads every messages.properties visible to the context class loader into one static map when the
 * class is initialised; message() then formats a stored pattern with MessageFormat and the given
 * arguments.
 */
package com.elnoto.libraries.utils;

import com.elnoto.viakoolibraries.utils.log.CustomLoggerAwareLogger;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class MessageUtils {
	private static Logger log = CustomLoggerAwareLogger.getLogger(MessageUtils.class.getName());
	private static final String MESSAGES = "messages.properties";
	
	private static Map<String, String> messages = new HashMap<String, String>(); 
	
	static {
		try {
		    // getResources yields every matching file on the class path, e.g. one per jar; the
		    // first file to define a key keeps it.
		    for (URL url : Collections.list(Thread.currentThread().getContextClassLoader().getResources(MESSAGES))) {
		        final URLConnection connection = url.openConnection();
		        if (connection != null) {
		            connection.setUseCaches(false);
		            final ResourceBundle bundle = new PropertyResourceBundle(connection.getInputStream());
		            for (String key : Collections.list(bundle.getKeys())) {
		                if (!messages.containsKey(key)) {
		                	messages.put(key, bundle.getString(key));
		                } else {
		                	log.warn("Duplicate message found: " + key);
		                }
		            }
		        }
		    }
		} catch (IOException e) {
			// An IOException stops loading, but keys read before it stay in the map.
			log.error("Exception getting resources" ,e);
		}
	}
	
    /**
     * Example: pattern "Disk {0} full" with the argument "C" gives "Disk C full".
     */
    public static String message(String entry, Object ... parameters) {
    	try {
    		// Pattern format errors and keys with no message come back as a message string instead
    		// of being thrown.
    		return MessageFormat.format(messages.get(entry), parameters);
    	} catch (IllegalArgumentException | NullPointerException e) {
    		return "Error formatting message \"" + entry + "\": " + e.getMessage();
    	}
    }
}
