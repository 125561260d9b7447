/*
 * A credential carrying only a username and password copied from a Credential; its prefix stays
 * NONE.
 */
package com.elnoto.v2.libraries.jsonobjects.communication;

import com.elnoto.libraries.security.Credential;

public class ResetCredentialDto extends CredentialDto {
	public ResetCredentialDto(Credential cred) {
		setUsername(cred.getUsername());
		setPassword(cred.getProtectedPassword().getPassword());
	}
}
