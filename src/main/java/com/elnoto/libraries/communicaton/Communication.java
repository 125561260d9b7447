/*
 * Gathers the constant strings named as commands and replies, plus helpers that shift password
 * characters reversibly and convert to and from Base64. The constants are grouped by operation,
 * usually a request value followed by its SUCCESS_ and FAILED_ replies. Most values equal their
 * constant's name, but some drop underscores, such as SCANFORSTORSTAC, and LATEST_JSON_VERSION
 * holds a version number. The password helpers work in matched pairs: encryptPassword with
 * decryptPassword(char[]), and intcryptPassword with decryptPassword(int[]). The Base64 helpers
 * use Apache Commons Codec and convert text through UTF-8.
 */
package com.elnoto.libraries.communicaton;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.StringUtils;
import org.apache.log4j.Logger;

public class Communication {
	private static Logger log = Logger.getLogger(Communication.class.getName());

	// ---- Miscellaneaous constants ----
	public static final String INVALID_COMMAND = "INVALID_COMMAND";
	
	// ---- Set Scan Network -------------------
	public static final String SET_SCAN_NETWORK = "SETSCANNETWORK";

	// ---- GET Scan Network -------------------
	public static final String GET_SCAN_NETWORK = "GETSCANNETWORK";

	// ---- Normal RA Reply -------------------
	public static final String RAREPLY = "RAREPLY";
	/**
	 * A bare failure value with no operation prefix, unlike the FAILED_ constants grouped under
	 * each operation.
	 */
	public static final String FAILED = "FAILED";
	
	// ---- SCAN FOR STORSTAC -----------------
	public static final String SCAN_FOR_STORSTAC = "SCANFORSTORSTAC";

	// ---- STORSTAC SCANNED -----------------
	public static final String STORSTAC_SCANNED = "STORSTAC_SCANNED";

	// ---- GET STORSTAC CONNECTED -----------------
	public static final String GET_STORSTAC_CONNECTED = "GET_STORSTAC_CONNECTED";
	public static final String ADD_STORSTAC_CONNECTED = "ADD_STORSTAC_CONNECTED";
	/**
	 * The extra spaces in these declarations only align the code; the string values carry no
	 * padding.
	 */
	public static final String SUCCEEDED_ADD_STORSTAC = "SUCCEEDED_ADD_STORSTAC";
	public static final String FAILED_ADD_STORSTAC    = "FAILED_ADD_STORSTAC";
	public static final String DELETE_STORSTAC_CONNECTED = "DELETE_STORSTAC_CONNECTED";
	public static final String SUCCEEDED_DELETE_STORSTAC = "SUCCEEDED_DELETE_STORSTAC";
	public static final String FAILED_DELETE_STORSTAC    = "FAILED_DELETE_STORSTAC";
	public static final String FAILED_PING_STORSTAC    = "FAILED_PING_STORSTAC";	
	public static final String FAILED_COMMUNICATE_STORSTAC    = "FAILED_COMMUNICATE_STORSTAC";	
	
	// ---- ERROR CODES ------------
	public static final String FAILED_ADD_SWITCHES_WITH_PING = "FAILED_ADD_SWITCHES_WITH_PING";
	public static final String FAILED_ADD_SWITCHES_WITHOUT_PING = "FAILED_ADD_SWITCHES_WITHOUT_PING";
	public static final String FAILED_ADD_DEVICES_WITH_PING = "FAILED_ADD_DEVICES_WITH_PING";
	public static final String FAILED_ADD_DEVICES_WITHOUT_PING = "FAILED_ADD_DEVICES_WITHOUT_PING";

	
	// ---- GET RA VERSION -----------------------
	public static final String GET_RA_VERSION = "GET_RA_VERSION";

	// ---- GET DATA -----------------------
	public static final String GET_VMS_DATA = "GET_VMS_DATA";

	// ---- GET VMS LOGIN -----------------------
	public static final String GET_VMS_LOGIN = "GET_VMS_LOGIN";

	// ---- GET VMS DB LOGIN -----------------------
	public static final String GET_VMS_DB_LOGIN = "GET_VMS_DB_LOGIN";
	public static final String SUCCESS_GET_VMS_DB_LOGIN = "SUCCESS_GET_VMS_DB_LOGIN";
	public static final String FAILED_GET_VMS_DB_LOGIN = "FAILED_GET_VMS_DB_LOGIN";

	public static final String SUCCESS_GET_VMS_LOGIN = "SUCCESS_GET_VMS_LOGIN";
	public static final String FAILED_GET_VMS_LOGIN = "FAILED_GET_VMS_LOGIN";
	
	// ---- SET VMS LOGIN -----------------------
	public static final String SET_VMS_LOGIN = "SET_VMS_LOGIN";
	public static final String SUCCESS_SET_VMS_LOGIN = "SUCCESS_SET_VMS_LOGIN";
	public static final String FAILED_SET_VMS_LOGIN = "FAILED_SET_VMS_LOGIN";

	// ---- SET VMS DB LOGIN -----------------------
	public static final String SET_VMS_DB_LOGIN = "SET_VMS_DB_LOGIN";
	public static final String SUCCESS_SET_VMS_DB_LOGIN = "SUCCESS_SET_VMS_DB_LOGIN";
	public static final String FAILED_SET_VMS_DB_LOGIN = "FAILED_SET_VMS_DB_LOGIN";

	// ---- Restart RA Server -----------------------
	public static final String RESTART_SERVER = "RESTART_SERVER";
	public static final String SUCCESS_SERVER_RESTARTING = "SUCCESS_SERVER_RESTARTING";
	
	// ---- GET MAC ADDRESS -----------------------
	public static final String GET_MAC = "GET_MAC";
	public static final String SUCCESS_GET_MAC = "SUCCESS_GET_MAC";

	// ---- GET SERIAL NUMBER -----------------------
	public static final String GET_V2_SERIAL = "GET_V2_SERIAL"; 
	public static final String SUCCESS_GET_V2_SERIAL = "SUCCESS_GET_V2_SERIAL"; 

	// ---- GET RA LOG -----------------------
	public static final String GET_RA_LOG = "GET_RA_LOG";
	public static final String SUCCESS_RA_LOG = "SUCCESS_RA_LOG";

	// ---- SEND OID TABLE -----------------------
	public static final String SEND_OID_TABLE = "SEND_OID_TABLE";
	public static final String FAILED_COPY_TABLE = "FAILED_COPY_TABLE";

	// ---- FIRMWARE UPGRADE -------------
	public static final String START_CAMERA_FIRMWARE_UPGRADE = "START_CAMERA_FIRMWARE_UPGRADE";
	public static final String CAMERA_FIRMWARE_UPGRADE_SUCCESS = "CAMERA_FIRMWARE_UPGRADE_SUCCESS";
	public static final String CAMERA_FIRMWARE_UPGRADE_FAILED  = "CAMERA_FIRMWARE_UPGRADE_FAILED";

	public static final String ABORT_CAMERA_UPGRADE = "ABORT_CAMERA_UPGRADE";
	public static final String ABORT_CAMERA_UPGRADE_FAILED = "ABORT_CAMERA_UPGRADE_FAILED";
	public static final String CURRENT_FW_JOB_AND_STATUS = "CURRENT_FW_JOB_AND_STATUS";

	// ---- Switch Configuration Update -----------------------
	public static final String DELETE_SWITCH = "DELETE_SWITCH";
	public static final String ADD_SWITCH    = "ADD_SWITCH";
	public static final String GET_SWITCHES  = "GET_SWITCHES";
	// ---- Device Configuration Update -----------------------
	public static final String DELETE_DEVICE = "DELETE_DEVICE";
	public static final String ADD_DEVICE    = "ADD_DEVICE";
	public static final String GET_DEVICES   = "GET_DEVICES";
	// ---- Config Options -----------------------
	public static final String GET_CONFIG_OPTIONS = "GET_CONFIG_OPTIONS";
	public static final String SET_CONFIG_OPTIONS = "SET_CONFIG_OPTIONS";
	// ---- Device Credentials -----------------------
	public static final String SAVE_DEVICE_PASSWORDS = "SAVE_DEVICE_PASSWORDS";
	public static final String RESET_DEVICE_PASSWORDS = "RESET_DEVICE_PASSWORDS";
	public static final String SAVE_DEVICE_PASSWORDS_FAILED = "SAVE_DEVICE_PASSWORDS_FAILED";
	public static final String GET_DEVICE_PASSWORDS_FROM_VMS = "GET_DEVICE_PASSWORDS_FROM_VMS";
	public static final String CHANGE_DEVICE_PASSWORDS = "CHANGE_DEVICE_PASSWORDS";
	// ---- Delete Queue Item -----------------------
	public static final String DELETE_QUEUE_ITEM = "DELETE_QUEUE_ITEM";
	public static final String SUCCESS_DELETE_QUEUE_ITEM = "SUCCESS_DELETE_QUEUE_ITEM";
	public static final String FAILED_DELETE_QUEUE_ITEM = "FAILED_DELETE_QUEUE_ITEM";

	// ---- Send Full Site Configuration -----------------------
	public static final String SEND_SITE_CONFIG = "SEND_SITE_CONFIG";
	public static final String SUCCESS_SEND_SITE_CONFIG = "SUCCESS_SEND_SITE_CONFIG";

	// ---- SERVER JSON VERSION -----------------------
	public static final String ASK_JSON_VERSION = "ASK_JSON_VERSION";
	public static final String REPLY_JSON_VERSION = "REPLY_JSON_VERSION";
	/**
	 * The only value here that is a version number rather than a command or reply name.
	 */
	public static final String LATEST_JSON_VERSION = "2.0";

    /**
     * Copies the text with toCharArray before shifting, so the caller's String is untouched; null
     * or empty input gives null rather than an empty array.
     */
    public static char[] encryptPassword( String pass ) {
        if ( pass == null || pass.isEmpty() ) return null;
        char[] chars = pass.toCharArray();
        return encryptPassword( chars ) ;
    }
    
    //shifts each char +1, in place.
    public static char[] encryptPassword( char[] pass ) {
        // Returns the same array it received, not a copy; empty input gives null rather than the
        // empty array.
        if ( pass == null || pass.length == 0 ) return null;
        
        for( int k = 0; k < pass.length; k++ ){
            pass[k]++;
        }
        return pass;
    }

    //shifts each char -1, in place.
    public static char[] decryptPassword( char[] pass ) {
        // Undoes encryptPassword(char[]) on the caller's own array, so after the call that array
        // holds the original characters again.
        if ( pass == null || pass.length == 0 ) return null;
        
        for( int k = 0; k < pass.length; k++ ){
            pass[k]--;
        }
        return pass;
    }
    
    //convert into ints offset by 120
    public static int[] intcryptPassword( String pass ){
        if ( pass == null || pass.isEmpty() ) return null;
        char[] chars = pass.toCharArray();
        return intcryptPassword( chars );
    }

    /**
     * Fills a new int array and leaves the input chars unchanged, unlike encryptPassword.
     */
    public static int[] intcryptPassword( char[] pass ){
        if ( pass == null || pass.length == 0 ) return null;
        int[] result = new int[pass.length];
        for ( int k = 0; k < pass.length; k++ ){
            // Widening to int means nothing wraps: 'A' (65) becomes 185, and results range from
            // 120 to 65655.
            result[k] = pass[k] + 120;
        }
        return result;
    }
    
    public static char[] decryptPassword( int[] pass ){
        if ( pass == null || pass.length == 0 ) return null;
        char[] result = new char[pass.length];
        for ( int k = 0; k < pass.length; k++ ){
            // Subtracts 120 and narrows back to char, so 185 gives 'A'; a value not produced by
            // intcryptPassword keeps only its low 16 bits after the cast, so 50 gives (char) -70,
            // which is 65466.
            result[k] = (char)(pass[k] - 120);
        }
        return result;
    }

    /**
     * Decodes the Base64 text to bytes and reads them as UTF-8; for example, "aGk=" gives bytes
     * 104 and 105, which read as "hi".
     */
    public static String decodeBase64( String toDecode ) {
        return StringUtils.newStringUtf8(Base64.decodeBase64( toDecode ) );
    }

    public static byte[] decodeBase64ToBytes( String toDecode ) {
        return Base64.decodeBase64( toDecode );
    }
    
    /**
     * Encodes the UTF-8 bytes of the text, so "hi" gives "aGk="; null input returns null.
     */
    public static String encodeBase64( String toEncode ) {
        if ( toEncode == null ) return null;
        return Base64.encodeBase64String( StringUtils.getBytesUtf8( toEncode ) );
    }
    
    public static String encodeBase64FromBytes( byte[] toEncode ) {
        if ( toEncode == null ) return null;
        return Base64.encodeBase64String( toEncode );
    }

    /**
     * Reads the whole file into memory through loadFile, then Base64-encodes it; an IOException
     * from a missing or short file reaches the caller.
     */
    public static String encodeFileToBase64Binary(String fileName) throws IOException {
    	 
        File file = new File( fileName );
        byte[] bytes = loadFile(file);
        byte[] encoded = Base64.encodeBase64(bytes);
        return new String(encoded);
    }
    
    private static byte[] loadFile(File file) throws IOException {
        // try-with-resources closes the stream on both the return path and the exception path.
        try (InputStream is = new FileInputStream(file)) {
 
            long length = file.length();
            byte[] bytes = new byte[(int)length];
        
            int offset = 0;
            int numRead = 0;
            // read may return fewer bytes than requested, so the loop keeps filling from offset
            // until the buffer is full or read returns -1 at end of stream. A zero-length file
            // skips the loop and yields an empty array.
            while (offset < bytes.length
                   && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
                offset += numRead;
            }
            // Reaching end of stream before the buffer fills, as when the file shrinks after its
            // length was taken, raises an IOException instead of returning a partly filled array.
            if (offset < bytes.length) {
                throw new IOException("Could not completely read file "+file.getName());
            }
 
            return bytes;
        }
    }

}
