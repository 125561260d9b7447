/*
 * Default WebUtils variant, also qualified SecureContext.Public: each getHttpClient call returns a
 * fresh HttpClients.createDefault() client with no custom SSL context.
 */
package com.elnoto.libraries.utils;

import com.elnoto.security.SecureContext;

import java.net.URI;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Default;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

@SecureContext.Public
@Default
@ApplicationScoped
public class PublicWebUtils extends WebUtils {
	@Override
	protected CloseableHttpClient getHttpClient(URI uri) {
		return HttpClients.createDefault();
	}
}
