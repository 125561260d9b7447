package com.elnoto.viakoolibraries.utils.log;

import com.elnoto.libraries.vnnjsonobjects.Events;
import com.elnoto.v2.libraries.HostState;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;

public class RockonTracker
{
    private static Logger log = Logger.getLogger( RockonTracker.class.getName() );

    /**
     * Vector synchronizes each call on its own.
     */
    private static final Vector<Events> eventsLog = new Vector<>();

    private static final Vector<HostState> infoStates = new Vector<>();


    /**
     * Returns the events and then empties the log. Entries that are equal collapse into one.
     * Synchronized with addEvent, so an event added meanwhile waits for the next call.
     */
    public static synchronized Set<Events> getEvents()
    {
        Set<Events> ret = new HashSet<>( eventsLog );
        eventsLog.clear();
        return ret;
    }


    public static synchronized void addEvent(Events event)
    {
        eventsLog.add( event );
    }


    /**
     * Works like getEvents: returns the states and then empties the list.
     */
    public static synchronized Set<HostState> getInfoStates()
    {
        Set<HostState> ret = new HashSet<>( infoStates );
        infoStates.clear();
        return ret;
    }


    public static synchronized void addInfoState( HostState infoState )
    {
        infoStates.add( infoState );
    }

}
