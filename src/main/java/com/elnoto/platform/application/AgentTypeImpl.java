/*
 * Answers AgentType's questions for this program: it is the RA, not the CA, and is named "RA".
 */
package com.elnoto.platform.application;

/**
 * This program is the recorder agent (RA).
 */
public class AgentTypeImpl extends AgentType
{
    @Override
    protected boolean _isRA() { return true; }

    @Override
    protected boolean _isCA() { return false; }

    @Override
    protected String _getAgentName() { return "RA"; }
}
