/*
 * A plain holder of seven public Long fields named after process states, with no methods.
 */
package com.elnoto.v2.libraries.jsonobjects;

public class ProcessStats
{
    public Long Idle;
    
    public Long Running;
    
    public Long Sleeping;
    
    public Long Stopped;
    
    public Long Threads;
    
    public Long Total;
    
    public Long Zombie;
    
}
