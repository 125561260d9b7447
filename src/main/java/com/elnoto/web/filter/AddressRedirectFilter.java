/*
 * Sends any request that did not arrive on the configured local host address to that host with a
 * permanent redirect, and lets all other requests through the filter chain. The configuration
 * service supplies the scheme, host name and port of the redirect target. A request for the
 * self-test page from a local address skips this check entirely. The filter keeps no state between
 * requests.
 */
package com.elnoto.web.filter;

import com.elnoto.config.ConfigService;
import com.elnoto.utils.InetAddressUtils;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.inject.Inject;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.client.utils.URIBuilder;
import org.apache.log4j.Logger;

public class AddressRedirectFilter implements Filter {

    @Inject
    private Logger log;

    @Inject
    private ConfigService configService;

    /**
     * Default constructor. 
     */
    public AddressRedirectFilter() {
    }

    /**
     * @see Filter#destroy()
     */
    public void destroy() {
    }

    /**
     * @see Filter#doFilter(ServletRequest, ServletResponse, FilterChain)
     */
	@Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
	    // The match is exact on the whole request URI, and the remote address must also count as
	    // local, so the self-test page is reached directly from this machine without being
	    // redirected.
	    if (((HttpServletRequest)request).getRequestURI().equals("/SelfTest.jsp") &&
	            InetAddressUtils.isLocalAddress(InetAddressUtils.forURI(request.getRemoteAddr()))){
	        chain.doFilter(request, response);
	        return;
	    }

	    if (!request.getLocalAddr().equals(configService.getLocalHostName()) ) {
	        HttpServletResponse resp = (HttpServletResponse) response;
	        // Stays null if the target cannot be built, which the finally block checks before
	        // writing a Location header.
	        URI redirect = null;
            try {
                // The raw path and query of the original request are appended as they arrived,
                // still encoded. Only the scheme, host and port come from configuration.
                redirect = new URI((new URIBuilder()).setScheme(configService.getScheme())
                                             .setHost(configService.getLocalHostName())
                                             .setPort(configService.getPort())
                                             .build() + ((HttpServletRequest)request).getRequestURI()
                                             + (((HttpServletRequest)request).getQueryString() == null ? "" : "?" + ((HttpServletRequest)request).getQueryString()));
            } catch (URISyntaxException e) {
                log.error("Could not construct URI for " +
                        configService.getScheme() + "://" +
                        configService.getLocalHostName() + ":" +
                        configService.getPort() + request
                        .getServletContext().getContextPath(), e);
            } finally {
                // Runs whether or not the URI was built, so the client always gets 301, but gets a
                // Location header only on success; the chain is not called on this branch, so
                // nothing further handles the request.
                resp.setStatus(HttpServletResponse.SC_MOVED_PERMANENTLY);
                if(redirect != null){
                    resp.setHeader("Location", redirect.toString());
                }
            }
		} else {
		    chain.doFilter(request, response);
		}
	}

    /**
     * @see Filter#init(FilterConfig)
     */
    public void init(FilterConfig fConfig) throws ServletException {
    }


}
