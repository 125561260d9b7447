package com.elnoto.libraries.utils;

import javax.servlet.http.HttpServletRequest;

/**
 * Session attributes take precedence over request parameters. getSession() creates a session if
 * none exists, and a non-String session value fails the cast.
 */
public class RequestUtils {
	/*
	 * Method finds the parameter by name from session or request and returns back the result
	 */
	public static String findParameterByName(HttpServletRequest request, String parameterName) {
		// Check session first
		String parameterValue = (String) request.getSession().getAttribute(parameterName);

		// If it is not in session, then perhaps it came through the request
		if(null != parameterValue)
		{
			return parameterValue;
		}
		else {
			// Check request
			parameterValue = request.getParameter(parameterName);
			return parameterValue;
		}
	}

	/**
     * Retrieves a single String value by name. This method will first check the HttpSession attributes
     * for the attributeName and, if not found there, the HttpServletRequest parameters.
     *
     * @param request HttpServletRequest from the request
     * @param attributeName Name of attribute to return as String
     * @return the String value corresponding the the attribute name parameter as defined. null if not found
	 * in the HttpSession or in the HttpServletRequest
     */
	public static String getAttributeFromRequestByName(HttpServletRequest request, String attributeName) {

		String attribute = findParameterByName(request, attributeName);

		return attribute;
	}

	/**
	 * Adds a request parameter to the session as an attribute if it exists. If the parameter does not exist, does nothing.
	 */
	public static void addRequestParameterToRequestAtribute(HttpServletRequest request, String parameterName) {
    	// Stores the value in the session, creating one if needed. Later lookups then find it even
    	// when a request lacks the parameter.
    	String parameterValue = request.getParameter(parameterName);

    	if (parameterValue != null) {
    		// Put the parameter in the HttpSession
    		request.getSession().setAttribute(parameterName, parameterValue);
    	}
	}
}
