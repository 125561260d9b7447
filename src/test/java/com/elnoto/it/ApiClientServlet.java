/*
 * Calls the test controller from inside the app through one of its two qualified WebUtils beans,
 * so the beans' own transport, redirect and TLS handling are exercised, and writes back the typed
 * response for ActionApiIT to parse.
 */
package com.elnoto.it;

import com.elnoto.api.json.ElnotoJson;
import com.elnoto.api.json.JobStatusRequest;
import com.elnoto.libraries.utils.WebUtils;
import com.elnoto.security.SecureContext;

import java.io.IOException;

import javax.inject.Inject;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Test servlet (job 8): GET ?bean=agent|local&to=ADDRESS&action=ACTION posts a JobStatusRequest
 * to the test controller through the app's bean; answers the response's class and JSON.
 */
@WebServlet("/apiClientTest")
public class ApiClientServlet extends HttpServlet {

	@Inject @SecureContext.Agent
	private WebUtils agent;

	@Inject @SecureContext.Local
	private WebUtils local;

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
		JobStatusRequest request = new JobStatusRequest();
		request.setJobId(7L);
		// Any bean value other than local, including none, picks the agent bean.
		WebUtils bean = "local".equals(req.getParameter("bean")) ? local : agent;
		ElnotoJson response = bean.httpPostForNewApi(req.getParameter("to"), "apiTest", req.getParameter("action"), request);
		// A null response prints null, which ActionApiIT's check for a class name rejects.
		res.getWriter().print(response == null ? "null" : response.getClass().getSimpleName() + " " + response);
	}
}
