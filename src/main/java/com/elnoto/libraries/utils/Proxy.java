/*
 * Declares proxy setup on an HttpClientBuilder, returning a builder, plus an enabled flag.
 */
package com.elnoto.libraries.utils;

import org.apache.http.impl.client.HttpClientBuilder;

public interface Proxy {
    public HttpClientBuilder setUpProxy(HttpClientBuilder builder);
    public boolean isEnabled();
}
