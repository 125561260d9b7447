/*
 * The endpoint behind LocalOnlyFilter; GuardsIT reads its six-byte body, or its absence, to tell
 * whether the filter let a request through.
 */
package com.elnoto.it;

import java.io.IOException;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Test servlet behind LocalOnlyFilter: answers "passed" to a request the filter lets through. */
@WebServlet("/it/local")
public class LocalOnlyServlet extends HttpServlet {

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
		res.getWriter().print("passed");
	}
}
