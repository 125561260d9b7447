/*
 * Gson payload carrying a company name, its Site, a JSON version and a Command, with four string
 * constants. updateCheck starts null, and Gson leaves null fields out of its output by default.
 */
package com.elnoto.libraries.vnnjsonobjects;

import com.google.gson.annotations.Expose;

import org.apache.log4j.Logger;

public class CompanyName {

    private static Logger log = Logger.getLogger(CompanyName.class.getName());
    @Expose
    public String companyName;
    @Expose
    public Boolean updateCheck = null;
    @Expose
    public Site site;
    @Expose
    public String jsonVersion;
    @Expose
    public String Command;

    public static final String FAST_QUEUE = "FAST_QUEUE";
    public static final String FAST_QUEUE_SERVER = "FAST_QUEUE_SERVER";    
    public static final String FAST_TRAP = "FAST_TRAP";
    public static final String KEEP_ALIVE = "KEEP_ALIVE";
}
