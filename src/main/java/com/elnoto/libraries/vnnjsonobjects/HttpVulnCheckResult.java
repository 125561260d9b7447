/*
 * Records five Boolean outcome flags from an HTTP check with and without credentials, plus debug
 * lines and a timestamp, as @Expose fields for Gson output. The constructor sets every flag to one
 * default value and stamps the current time. Individual setters then overwrite flags one at a
 * time. setTimestamp is the only place that writes timeStamp and epoch, so the two always describe
 * the same instant. addDebug reassigns the debug list from GeneralUtils.initList before each add.
 */
package com.elnoto.libraries.vnnjsonobjects;

import com.google.gson.annotations.Expose;
import com.elnoto.libraries.utils.DateUtils;
import com.elnoto.libraries.utils.GeneralUtils;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class HttpVulnCheckResult {
    private static Logger log = Logger.getLogger(HttpVulnCheckResult.class.getName());
    
    @Expose
    private Boolean httpSucceededWithNoCredentials;
    @Expose
    private Boolean httpAbleToLoginWithCredentials;
    @Expose
    private Boolean httpNoAuthenticationFailuresFound;
    @Expose
    private Boolean httpEveryCredentialCombinationUnauthorized;
    @Expose
    private Boolean httpManyTimeouts;
    
    @Expose
    private List<String> debug;
    
    @Expose
    private String timeStamp;
    /**
     * Milliseconds since the epoch, written together with timeStamp by setTimestamp.
     */
    @Expose
    private long epoch;
    
    
    /**
     * A null defaultVal leaves all five flags null rather than false.
     */
    public HttpVulnCheckResult(Boolean defaultVal) {
        // setTimestamp is final, so calling it from the constructor cannot reach an override in a
        // subclass.
        setTimestamp(System.currentTimeMillis());
        this.httpSucceededWithNoCredentials = defaultVal;
        this.httpAbleToLoginWithCredentials = defaultVal;
        this.httpNoAuthenticationFailuresFound = defaultVal;
        this.httpEveryCredentialCombinationUnauthorized = defaultVal;
        this.httpManyTimeouts = defaultVal;
    }

    /**
     * The string form comes from DateUtils.getDate applied to these same milliseconds, so its
     * layout follows that helper.
     */
    public final void setTimestamp(long epoch) {
        this.timeStamp = DateUtils.getDate(new Date(epoch));
        this.epoch = epoch;
    }

    public Boolean getHttpSucceededWithNoCredentials() {
        return httpSucceededWithNoCredentials;
    }

    public void setHttpSucceededWithNoCredentials(Boolean httpSucceededWithNoCredentials) {
        this.httpSucceededWithNoCredentials = httpSucceededWithNoCredentials;
    }

    public Boolean getHttpAbleToLoginWithCredentials() {
        return httpAbleToLoginWithCredentials;
    }

    public void setHttpAbleToLoginWithCredentials(Boolean httpAbleToLoginWithCredentials) {
        this.httpAbleToLoginWithCredentials = httpAbleToLoginWithCredentials;
    }

    public Boolean getHttpNoAuthenticationFailuresFound() {
        return httpNoAuthenticationFailuresFound;
    }

    public void setHttpNoAuthenticationFailuresFound(Boolean httpNoAuthenticationFailuresFound) {
        this.httpNoAuthenticationFailuresFound = httpNoAuthenticationFailuresFound;
    }

    public Boolean getHttpEveryCredentialCombinationUnauthorized() {
        return httpEveryCredentialCombinationUnauthorized;
    }

    public void setHttpEveryCredentialCombinationUnauthorized(Boolean httpEveryCredentialCombinationUnauthorized) {
        this.httpEveryCredentialCombinationUnauthorized = httpEveryCredentialCombinationUnauthorized;
    }

    public Boolean getHttpManyTimeouts() {
        return httpManyTimeouts;
    }

    public void setHttpManyTimeouts(Boolean httpManyTimeouts) {
        this.httpManyTimeouts = httpManyTimeouts;
    }
    
    public void addDebug(String debugStr) {
        // The list that receives the entry is whatever initList returns for the current value of
        // debug.
        debug = GeneralUtils.initList(debug); 
        debug.add(debugStr);
    }
}
