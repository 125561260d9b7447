/*
 * Lets shared code ask whether it runs as the RA or the CA and get the agent name without
 * depending on either, by loading AgentTypeImpl reflectively.
 */
package com.elnoto.platform.application;

import org.apache.log4j.Logger;

public abstract class AgentType 
{
    private static Logger log = Logger.getLogger(AgentType.class);

    //---------------------------------------------------------------------------------------------
    //This is an abstraction layer, so this class doesn't know if its a RA or CA
    public static AgentType getInstance() throws Exception { return (AgentType)Class.forName("com.elnoto.platform.application.AgentTypeImpl").newInstance(); }
    
    protected abstract boolean _isRA();
    protected abstract boolean _isCA();
    protected abstract String _getAgentName();
       
    /**
     * Each static query builds a fresh AgentTypeImpl through getInstance, so reflection errors,
     * such as the class being absent, reach the caller.
     */
    public static boolean isRA() throws Exception { return getInstance()._isRA(); }
    public static boolean isCA() throws Exception { return getInstance()._isCA(); }
    public static String getAgentName() throws Exception { return getInstance()._getAgentName(); }
}
