/*
 * On application startup, restricts the JVM's https.protocols property to TLSv1.2 and then
 * initializes the encryption service and the startup routine, in that order. Setting the property
 * first means HTTPS connections opened during either initialization already use it. Shutdown does
 * nothing.
 */
package com.elnoto.web.listener;

import com.cysalio.startup.StartupInit;
import com.elnoto.config.ConfigService;
import com.elnoto.libraries.security.EncryptionService;

import javax.inject.Inject;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class StartupAndTeardownServlet implements ServletContextListener {
    
    @Inject
    private EncryptionService encryptionService;
    
    @Inject
    private ConfigService configService;

    @Inject
    private StartupInit startupInit;

    @Override
    public void contextInitialized(ServletContextEvent sce) {
    
        //ensure tls 1.2 is used
        System.setProperty("https.protocols", "TLSv1.2");
        
        encryptionService.initialize();
        
        startupInit.initialize();
    }
    
    @Override
    public void contextDestroyed(ServletContextEvent sce) {
    }
    
}
