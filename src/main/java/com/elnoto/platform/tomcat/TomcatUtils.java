/*
 * Reaches the running Tomcat through JMX. getServer reads the Server object from the first MBean
 * server, getService picks the Catalina service from it, and the connector, engine, host and
 * context helpers all start from getService. Every call looks everything up again; nothing is
 * cached. Failures in getServer or getService are logged and yield null, so the helpers built on
 * them throw NullPointerException when Tomcat cannot be found.
 */
package com.elnoto.platform.tomcat;

import java.util.ArrayList;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import org.apache.catalina.Container;
import org.apache.catalina.Context;
import org.apache.catalina.Engine;
import org.apache.catalina.Host;
import org.apache.catalina.Server;
import org.apache.catalina.Service;
import org.apache.catalina.connector.Connector;
import org.apache.log4j.Logger;

/**
 * some convenience utils around tomcat internals
 */
public class TomcatUtils {

    private static Logger log = Logger.getLogger(TomcatUtils.class.getName());

    private static final String TOMCAT_SERVICE = "Catalina";

    public static List<Connector> getConnectors(String property, Object value) {
        List<Connector> connectors = new ArrayList<>();

        for (Connector connector : getService().findConnectors()) {
            // Matching uses equals on the property value, so value must have the same type that
            // getProperty returns. A connector whose property is null makes this line throw.
            if (connector.getProperty(property).equals(value)) {
                connectors.add(connector);
            }
        }

        return connectors;
    }

    public static boolean hasConnector(String property, Object value) {
        return !(getConnectors(property, value).isEmpty());
    }

    public static void installConnector(Connector connector)  {
        getService().addConnector(connector);
    }

    public static void removeConnector(Connector connector)  {
        getService().removeConnector(connector);
    }

    public static Server getServer() {
        try {
            // A null agent id lists all MBean servers and the first one is used. An empty list
            // throws here, and the catch turns that into a null result.
            MBeanServer mBeanServer = MBeanServerFactory.findMBeanServer(null).get(0);
            ObjectName name = new ObjectName(TOMCAT_SERVICE, "type", "Server");
            return (Server) mBeanServer.getAttribute(name, "managedResource");
        } catch (Exception e) {
            log.error("Error getting tomcat server");
        }
        return null;
    }

    public static Service getService() {
        Server server = getServer();
        try {
            Service service = null;
            // If getServer returned null, this line throws and the catch returns null. If several
            // services share the name, the last one found wins.
            for (Service s : server.findServices()) {
                if (s.getName().equals(TOMCAT_SERVICE)) {
                    service = s;
                }
            }
            return service;
        } catch (Exception e) {
            log.error("Error getting tomcat Service", e);
        }

        return null;
    }

    public static Engine getEngine() {
        return (Engine) getService().getContainer();
    }

    public static Host getHost() {
        // The engine's default host name selects which host child is returned.
        return (Host) getEngine().findChild(getEngine().getDefaultHost());
    }

    public static List<String> getWebapps() {
        List<String> webapps = new ArrayList<>();
        for (Context c : getContexts()) {
            webapps.add(c.getDocBase());
        }

        return webapps;
    }

    public static List<Context> getContexts() {
        List<Context> contexts = new ArrayList<>();
        for (Container c : getHost().findChildren()) {
            Context context = (Context) c;
            contexts.add(context);
        }

        return contexts;
    }

    public static String getAppBase() {
        return getHost().getAppBase();
    }
}
