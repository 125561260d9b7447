package com.elnoto.it;

import com.elnoto.web.filter.LocalhostFilter;

import javax.servlet.annotation.WebFilter;

/**
 * Test filter, deployed with the app by RaTomcat: the program's LocalhostFilter on the path of
 * LocalOnlyServlet.
 */
@WebFilter("/it/local")
public class LocalOnlyFilter extends LocalhostFilter {
}
