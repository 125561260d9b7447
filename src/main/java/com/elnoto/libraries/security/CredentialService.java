package com.elnoto.libraries.security;

import com.elnoto.v2.libraries.jsonobjects.communication.CredentialDto;
import com.elnoto.v2.libraries.jsonobjects.communication.CredentialPrefix;

import java.util.List;
import java.util.Set;

/**
 * Manages credentials described by CredentialDto, one at a time or as a list. It can set, reset,
 * remove and fetch them, list the identifiers under a CredentialPrefix, and export all of them as
 * transfer objects.
 */
public interface CredentialService {
	void setCredentials(CredentialDto creds);
	void setCredentials(List<CredentialDto> credentials);
	void resetCredentials(List<CredentialDto> credentials);
	void removeCredentials(CredentialDto creds);
	void removeCredentials(CredentialDto.Key identifier);
	Credential getCredentials(CredentialDto creds);
	Credential getEmptyCredentials();
	Set<String> getIdentifiers(CredentialPrefix id);
	List<CredentialDto> collectTransferObjects();
}
