package com.elnoto.libraries.jsonobjects;

import com.google.gson.annotations.Expose;

/**
* This is a TcpAndUdpStreamData Object to be used for JSON parsing.
* As well as for transferability.
* This class will wrap all TCP/UDP parameters.
*/
public final class TcpAndUdpStreamData {
    /**
    * A static construct TCP will be used internally
    * to typecheck protocol strings.
    */
    public static final String TCP = "TCP";

    /**
    * A static construct UDP will be used internally
    * to typecheck protocol strings.
    */
    public static final String UDP = "UDP";

    /**
    * This string will store the protocol data.
    */
    @Expose private String protocol;


    /**
    * This long will store the dataSentByHost parameters.
    */
    @Expose private long dataSentByHost;

    /**
    * This long will store the dataRecievedbyHost parameters.
    */
    @Expose private long dataRecievedbyHost;

    /**
    * This long will store the pid parameters.
    */
    @Expose private long pid;

    /**
    * This long will store the localHostPort parameters.
    */
    @Expose private long localHostPort;

    /**
    * This long will store the remoteHostPort parameters.
    */
    @Expose private long remoteHostPort;

    @Expose private long timeframe;


    /**
    * This primary constructor is used to intialize our TCP and UDP
    * stream data object.
    * @param tcpOrUdp Must be either TcpAndUdpStreamData.TCP or
    * TcpAndUdpStreamData.UDP
    * @param dataSentByHost The number of bytes sent by host.
    * @param dataRecievedbyHost The number of bytes recieved by host.
    * @param pid The unique process ID.
    * @param localHostPort The local host port number.
    * @param remoteHostPort The remote host port number.
    * @param timeframe The timeframe over which data is collected.
    */
    public TcpAndUdpStreamData(final String tcpOrUdp,
                               final long dataSentByHost,
                               final long dataRecievedbyHost,
                               final long pid,
                               final long localHostPort,
                               final long remoteHostPort,
                               final long timeframe) {
        // Goes through the setter so a protocol other than TCP or UDP makes construction throw
        // before any other field is set. Gson fills fields without calling this constructor or the
        // setters, so a parsed object's protocol is not checked.
        setProtocol(tcpOrUdp);
        setDataSentByHost(dataSentByHost);
        setDataRecievedbyHost(dataRecievedbyHost);
        setPid(pid);
        setLocalHostPort(localHostPort);
        setRemoteHostPort(remoteHostPort);
        setTimeframe(timeframe);
    }

    /**
    * This method is a simple getter for the protocol string.
    * @return The protocol string.
    */
    public String getProtocol() {
        return protocol;
    }


    /**
    * This method is a simple setter for the protocol string.
     * The protocol must be TCP or UDP. Otherwise an error will be thrown.
    * @param newProtocol The new protocol being set.
    */
    public void setProtocol(final String newProtocol ) {
        // The null check comes first so that null gets the wrapped exception rather than a
        // NullPointerException. The match is exact and case-sensitive, so "tcp" or " TCP" is
        // rejected.
        if( newProtocol != null &&
          ( newProtocol.equals(TcpAndUdpStreamData.TCP) ||
            newProtocol.equals(TcpAndUdpStreamData.UDP)) ) {
            this.protocol = newProtocol;
            return;
        } else {
            // The exception type is private, so callers can only catch it as RuntimeException. The
            // message holds the rejected value, or "null".
            throw new TcpAndUdpStreamDataException("Error, " + newProtocol +
                                                   " was an invalid string");
        }
    }

    /**
    * This method will return the number of bytes sent by the host.
    * @return The Number must of bytes sent by host.
    */
    public long getDataSentByHost() {
        return this.dataSentByHost;

    }

    /**
     * This value should be the number of bytes sent by the
     * host.
    * @param newDataSentByHost The Number must of bytes sent by host.
    */
    public void setDataSentByHost(final long newDataSentByHost) {
        // Any long is stored as given, including negatives and zero. The same holds for the other
        // numeric setters.
        this.dataSentByHost = newDataSentByHost;
    }

    /**
    * This method will return the  number of bytes Recieved by the host.
    * @return The  number of bytes Recieved by the host.
    */
    public long getDataRecievedbyHost() {
        return this.dataRecievedbyHost;
    }

    /**
    * This value should be the number of bytes recieved
    * by the host.
    * @param newDataRecievedbyHost The  number of bytes Recieved by the host.
    */
    public void setDataRecievedbyHost(final long newDataRecievedbyHost) {
        this.dataRecievedbyHost = newDataRecievedbyHost;
    }

    /**
    * This method will return the the PID of the host process.
    * @return The the PID of the host process.
    */
    public long getPid() {
        return this.pid;
    }

    /**
     * This value should be the PID of the host process.
     * @param newPid The the PID of the host process.
     */
    public void setPid(final long newPid) {
        this.pid = newPid;
    }

    /**
    * This method will return the the port number of the host process.
    * @return The the port number of the host process.
    */
    public long getLocalHostPort() {
        return this.localHostPort;
    }

    /**
     * This value should be the port number of the host process.
     * @param newLocalHostPort The the port number of the host process.
     */
    public void setLocalHostPort(final long newLocalHostPort) {
        // No port range check is made, so values above 65535 are kept.
        this.localHostPort = newLocalHostPort;
    }

    /**
    * This method will return the the port number of the host remote process.
    * @return The the port number of the host remote process.
    */
    public long getRemoteHostPort() {
        return this.remoteHostPort;
    }

    /**
     * This value should be the port number of the host remote process.
     * @param newRemoteHostPort The the port number of the host remote process.
     */
    public void setRemoteHostPort(final long newRemoteHostPort) {
        this.remoteHostPort = newRemoteHostPort;
    }

    /**
    * This method will return the timeframe over the local host,
     * port number to collect data.
    * @return The timeframe over the local host,
     * port number to collect data.
    */
    public long getTimeframe() {
        return this.timeframe;
    }

    /**
     * This value should be the timeframe over the local host,
     * port number to collect data.
     * @param newTimeframe The the timeframe over
     * the local host,
     * port number to collect data.
     */
    public void setTimeframe(final long newTimeframe) {
        this.timeframe = newTimeframe;
    }
    /**
    * This is an exception class for the TcpAndUdpStreamData.
    * It will wrap an exception thrown from this class.
    */
    @SuppressWarnings("serial")
    private static class TcpAndUdpStreamDataException extends RuntimeException {
        /**
        * This constructor will be used to attach a String message
        * to the error that was thrown.
        * @param errMsg An error message from the scope string.
        */
        public TcpAndUdpStreamDataException(final String errMsg) {
            super(errMsg);
        }
    }


    /**
     * Plain long addition of the two port fields. For example, local 8080 and remote 443 give
     * 8523.
     */
    public long getPortNumberSum() {
        return localHostPort + remoteHostPort;
    }
}
