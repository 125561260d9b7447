/*
 * One initiator entry of a realm: name, alias and authentication, all held as Strings.
 */
package com.elnoto.v2.libraries.jsonobjects.storstac;

public class StorStacRealmInitiator {
	public String InitiatorName;
	public String InitiatorAlias;
	public String Authentication;
}
