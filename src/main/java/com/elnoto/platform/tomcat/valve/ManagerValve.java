/*
 * Tomcat valve that screens requests whose decoded URI matches the manager pattern by the client's
 * address. Matching requests from an address that InetAddressUtils reports as local go on down the
 * pipeline, other matching requests get a 403 and stop here, and all other paths pass through.
 */
package com.elnoto.platform.tomcat.valve;

import com.elnoto.utils.InetAddressUtils;

import java.io.IOException;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.catalina.valves.ValveBase;

public class ManagerValve extends ValveBase {
    /**
     * The leading and trailing slashes are optional, so both "/manager" and "/manager/html" match
     * the whole URI.
     */
    private static final Pattern pathRegex = Pattern.compile("/?manager/?.*");
    @Override
    public void invoke(Request request, Response response) throws IOException, ServletException {
        if (pathRegex.matcher(request.getDecodedRequestURI()).matches()) {
            if (InetAddressUtils.isLocalAddress(InetAddressUtils.forString(request.getRemoteAddr()))) {
                getNext().invoke(request, response);
            } else {
                System.out.println("Manager access denied to " + request.getRemoteAddr());
                // Only the status is set and getNext() is never called, so the request goes no
                // further.
                response.setStatus(HttpServletResponse.SC_FORBIDDEN);
            }
        } else {
            getNext().invoke(request, response);
        }
    }
}
