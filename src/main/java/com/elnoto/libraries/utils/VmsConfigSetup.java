package com.elnoto.libraries.utils;

import com.elnoto.libraries.communicaton.Communication;

import org.apache.log4j.Logger;

public class VmsConfigSetup {
	private static Logger log = Logger.getLogger(VmsConfigSetup.class.getName());

	private static final String VMS_LOGIN_INI_SECTION = "VMSLOGINSECTION";
	private static final String VMS_LOGIN = "VMSLOGIN";
	private static final String VMS_PASSWORD = "VMSPASSWORD";

	/**
	 * Writes VMS info to vmsLoginFile.ini
	 * 
	 * @param login
	 *        - user login for VMS
	 * @param pass
	 *        - password for VMS
	 * @return True if fields written to file successfully, False otherwise
	 */
	@Deprecated
	public static boolean setVMSLoginAndPass(String login, String pass) {
		// Both values must be non-empty. Otherwise nothing is written.
		if (login == null || login.isEmpty() || pass == null || pass.isEmpty()) {
			return false;
		}
		else {
			Boolean loginWritten = FileSystemUtils.writeValToIni("vmsLoginFile.ini", VMS_LOGIN_INI_SECTION, VMS_LOGIN, login);
			Boolean passwordWritten = FileSystemUtils.writeValToIni("vmsLoginFile.ini", VMS_LOGIN_INI_SECTION, VMS_PASSWORD, pass);
			// The two writes are separate, so a failed password write leaves the login already
			// written.
			return loginWritten && passwordWritten;
		}
	}

	/**
	 * Retrieves VMS login from vmsLoginFile.ini file
	 * 
	 * @return VMS login
	 */
	public static String getVmsLogin() {

		return FileSystemUtils.getValFromIni("vmsLoginFile.ini", VMS_LOGIN_INI_SECTION, VMS_LOGIN);
	}

	/**
	 * Retrieves VMS password from vmsLoginFile.ini file
	 * 
	 * @return VMS password as stored in the file
	 */
	public static String getVmsPassword() {
		// Returns the value as stored. getDecryptedVmsPassword() decodes it from base64.
		return FileSystemUtils.getValFromIni("vmsLoginFile.ini", VMS_LOGIN_INI_SECTION, VMS_PASSWORD);
	}

	/**
	 * Retrieves VMS password from vmsLoginFile.ini file and decodes it from base64
	 * 
	 * @return decoded VMS password
	 */
	public static String getDecryptedVmsPassword() {
		// Decodes the stored password value as base64.
		return Communication.decodeBase64(getVmsPassword());
	}

}
