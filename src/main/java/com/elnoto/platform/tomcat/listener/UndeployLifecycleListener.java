/*
 * Tomcat lifecycle listener that acts only on the after_start event. It then gets
 * SharedUpdateUtils from BeanHolder and asks it to undeploy all old versions. If no instance is
 * found, it only prints a message to standard output.
 */
package com.elnoto.platform.tomcat.listener;

import com.elnoto.libraries.utils.SharedUpdateUtils;
import com.elnoto.platform.BeanHolder;

import org.apache.catalina.LifecycleEvent;
import org.apache.catalina.LifecycleListener;

public class UndeployLifecycleListener implements LifecycleListener {
    @Override
    public void lifecycleEvent(LifecycleEvent event) {
        if(event.getType().equals("after_start")) {
            SharedUpdateUtils sharedUpdateUtils = BeanHolder.getBean(SharedUpdateUtils.class);
            if (sharedUpdateUtils != null) {
                sharedUpdateUtils.undeployAllOldVersions();
            } else {
                System.out.println("Could not get instance of SharedUpdateUtils");
            }
        }
    }
}
