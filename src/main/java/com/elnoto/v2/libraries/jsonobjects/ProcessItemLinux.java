package com.elnoto.v2.libraries.jsonobjects;

/**
 * template used with HWC/Linux, description of a process on computer.
 */
public class ProcessItemLinux
{
    /**
     * This does not extend Component, so it cannot be added to a ParentComponent.
     */
    public Double ProcessorUsagePercent;
    
    public Double MemoryUsagePercent;
    
    public Integer PID;
    
    public String ProcessName;
    
    
}
