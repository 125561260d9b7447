/*
 * Makes every request's transport match the configured secure-sockets setting, passing it on when
 * they agree and otherwise answering with a temporary redirect to the configured scheme and port.
 * The check works in both directions, so with secure sockets off a secure request is sent back to
 * the plain scheme. A request to the secure-mode path whose Action header says complete is let
 * through even when the transports disagree.
 */
package com.elnoto.web.filter;

import com.elnoto.config.ConfigService;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Enumeration;

import javax.inject.Inject;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

@WebFilter(filterName = "UnsecuredPageFilter", urlPatterns = "/*")
public class UnsecuredPageFilter implements Filter {

    @Inject
    private Logger log;

    @Inject
    private ConfigService configService;

    /**
     * Default constructor. 
     */
    public UnsecuredPageFilter() {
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

	    // Both branches that pass the request on need the request's security to agree with the
	    // configuration; every mismatch falls through to the redirect below.
	    if (configService.isSecureSockets() && request.isSecure()){
            chain.doFilter(request, response);
	        return;
	    } else if (!configService.isSecureSockets() && !request.isSecure()){
            chain.doFilter(request, response);
            return;
	    }

	    log.debug("called on path " + ((HttpServletRequest)request).getServletPath() );
	    Enumeration<String> headers = ((HttpServletRequest)request).getHeaders("Action");

	    // Only the first Action header value is read, so a later value of complete does not count;
	    // the servlet path does not include the context path.
	    if (((HttpServletRequest)request).getServletPath().equals("/secureMode") &&
	            headers.hasMoreElements() &&
	            headers.nextElement().equals("complete")){
            chain.doFilter(request, response);
            return;
	    }

		HttpServletResponse resp = (HttpServletResponse) response;
		// Stays null when building fails, so no Location header is set.
		URI redirect = null;
		try {
			// Unlike AddressRedirectFilter, this keeps the host name the client used. Only the
			// scheme and port come from configuration. The path and query are appended as they
			// arrived, still encoded.
			redirect = new URI(new URI(
					configService.getScheme(),
					null,
					request.getServerName(),
					configService.getPort(),
					null,
					null,
					null
					) + ((HttpServletRequest)request).getRequestURI()
					+ (((HttpServletRequest)request).getQueryString() == null ? "" : "?" + ((HttpServletRequest)request).getQueryString()));

		} catch (URISyntaxException e) {
            log.error("Could not construct URI for " +
                    configService.getScheme() + "://" +
                    request.getServerName() + ":" +
                    configService.getPort() + request
                    .getServletContext().getContextPath(), e);
		} finally {
			// Status 302 marks the redirect as temporary, and the finally block sets it even when
			// the URI could not be built.
			resp.setStatus(HttpServletResponse.SC_FOUND);
			if(redirect != null){
				resp.setHeader("Location", redirect.toString());
			}
		}
	}

    /**
     * @see Filter#init(FilterConfig)
     */
    public void init(FilterConfig fConfig) throws ServletException {
    }


}
