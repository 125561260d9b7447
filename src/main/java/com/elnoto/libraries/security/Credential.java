/*
 * Pairs a username with the alias under which its secret sits in a PasswordService taken from
 * BeanHolder; getProtectedPassword and remove pass that alias to the service rather than using it
 * as the secret.
 */
package com.elnoto.libraries.security;

import com.google.gson.annotations.Expose;
import com.elnoto.platform.BeanHolder;

import java.security.KeyStore;

public class Credential {

	private PasswordService passwordService = BeanHolder.getBean(PasswordService.class);
	
	@Expose
	private String username;
	@Expose
	private String password;
	
	//Gson needs this
	public Credential(){
		username = "";
		password = "";
	}
	
	public Credential(String username, String password) {
		this.username = username;
		this.password = password;
	}
	
	public void setPasswordService(PasswordService ps) {
		this.passwordService = ps;
	}
	
	public String getUsername() {
		return username;
	}
	
	public KeyStore.PasswordProtection getProtectedPassword() {
		// The password field is the lookup alias; null is passed as the store's own protection.
		return passwordService.get(password, null);
	}
	
	public void remove() {
		passwordService.remove(password);
	}
}
