/*
 * Pairs a token string with a category and an optional version. The two-argument version
 * constructor defaults the category to "identifier", and the category-only constructor leaves
 * tokenVersion null. The static *_FIELD strings repeat the exposed field names.
 */
package com.elnoto.v2.libraries.jsonobjects;

import com.google.gson.annotations.Expose;

import java.util.Objects;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.log4j.Logger;

public class IdToken {
	private static Logger log = Logger.getLogger(IdToken.class.getName());
	
	@Expose protected String category;
	public static String CATEGORY_FIELD = "category";
	
	@Expose protected String token;
	public static String TOKEN_FIELD = "token";
	
	@Expose protected Integer tokenVersion;
	public static String TOKEN_VERSION_FIELD = "tokenVersion";
	
	public IdToken(String token, Integer version, String category) {
		this.category = category;
		this.token = token;
		this.tokenVersion = version;
	}
	
	public IdToken(String token, Integer version) {
		this.category = "identifier";
		this.token = token;
		this.tokenVersion = version;
	}
	
	public IdToken(String token, String category) {
		this.category = category;
		this.token = token;
	}
	
	/**
	 * Returns category and version but not the token, the same two values hashCode uses, so tokens
	 * with different text can share one pair.
	 */
	public Pair<String,Integer> getUniqueTokenPair() {
		return Pair.of(category, this.tokenVersion);
	}

	@Override
	public int hashCode() {
		// Hashes only category and tokenVersion while equals also compares token, so equal objects
		// still hash alike; tokens differing only in text collide without being equal.
		int hash = 7;
		hash = 79 * hash + Objects.hashCode(this.category);
		hash = 79 * hash + Objects.hashCode(this.tokenVersion);
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final IdToken other = (IdToken) obj;
		if (!Objects.equals(this.category, other.category)) {
			return false;
		}
		if (!Objects.equals(this.token, other.token)) {
			return false;
		}
		if (!Objects.equals(this.tokenVersion, other.tokenVersion)) {
			return false;
		}
		return true;
	}
	
	
}
