/*
 * Allows a request to proceed only when remote access is enabled in configuration or the caller's
 * address is local, and otherwise answers 403 without calling the rest of the chain. It is
 * abstract, so each concrete subclass supplies the mapping that decides which paths are guarded.
 */
package com.elnoto.web.filter;

import com.elnoto.config.ConfigService;
import com.elnoto.utils.InetAddressUtils;

import java.io.IOException;

import javax.inject.Inject;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public abstract class LocalhostFilter implements Filter {
    
    @Inject
    private Logger log;
    protected String[] exceptions;

    @Inject
    private ConfigService configService;
    
    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
    }
    
    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse,
            FilterChain filterChain)
                    throws IOException, ServletException {
        boolean proceed = false;
        
        // Remote access switches the address check off, so any client passes.
        if (configService.isRemoteAccess()) {
            proceed = true;
        } else if (InetAddressUtils.isLocalAddress(InetAddressUtils.forString(servletRequest.getRemoteAddr()))) {
            proceed = true;
        } else {
            // Denials are only logged; the client sees nothing but the status code.
            log.error("Access to " + ((HttpServletRequest)servletRequest).getServletPath() +
                    " denied for " + servletRequest.getRemoteAddr());
        }

        if (proceed) {
        	filterChain.doFilter(servletRequest, servletResponse);
        } else {
        	((HttpServletResponse)servletResponse).setStatus(HttpServletResponse.SC_FORBIDDEN);
        }
    }
    
    @Override
    public void destroy() {
    }
}
