/*
 * Adds no behaviour to HttpClient's DefaultHttpClientConnectionOperator: the constructor only
 * forwards the scheme-keyed socket factory registry and the two resolvers, so every connect and
 * TLS upgrade runs the parent's code.
 */
package com.elnoto.platform.http;

import org.apache.http.config.Lookup;
import org.apache.http.conn.DnsResolver;
import org.apache.http.conn.SchemePortResolver;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.impl.conn.DefaultHttpClientConnectionOperator;

/**
 * The connection operator of the agents' pooled HTTP clients: opens and upgrades connections
 * through the given socket factories; a null port resolver or DNS resolver takes the default.
 */
public class ElnotoHttpClientConnectionOperator extends DefaultHttpClientConnectionOperator {

	public ElnotoHttpClientConnectionOperator(Lookup<ConnectionSocketFactory> socketFactoryRegistry,
			SchemePortResolver schemePortResolver, DnsResolver dnsResolver) {
		super(socketFactoryRegistry, schemePortResolver, dnsResolver);
	}
}
