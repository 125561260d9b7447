/*
 * Gives the ConfigService base the recorder agent's values: paths under BasicConfig's work dir,
 * fixed ports, and key/value settings read and written through the injected ConfigDao. Readers
 * never throw for a missing or unreadable value; they log SQL errors and fall back to a default
 * (false, the host's own address, or null). Writers only log a failed write, so a caller cannot
 * tell that the value was not stored.
 */
package com.elnoto.config;

import com.elnoto.db.config.ConfigDao;
import com.elnoto.db.config.ConfigDao.ValueNotInDBException;
import com.elnoto.libraries.config.BasicConfig;
import com.elnoto.utils.InetAddressUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.SQLException;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

import org.apache.log4j.Logger;

/**
 * The recorder agent's configuration: fixed paths and ports, and the settings kept in the config
 * table.
 */
@ApplicationScoped
public class RAConfig extends ConfigService {

   /**
    * Returned by getSecurePort; public so code outside the bean can reach the same number.
    */
   public static final int RA_SECURE_PORT = 10107;
   private static final String DATABASE_NAME = "ra";
   /**
    * Key of the config-table row that holds the interval, shared by the setter and getter below.
    */
   private static final String CAMERA_FAST_ALERT_INTERVAL = "cameraFastAlertIntervalInSeconds";

   @Inject
   private ConfigDao configDao;
   @Inject
   private Logger log;

   @Override
   public String getElnotoStoragePath() {
      // Joined with no separator added, so the work dir's own trailing separator is what divides
      // it from the folder name.
      return BasicConfig.getWorkDir() + ELNOTO_UTILS_FOLDER_NAME;
   }

   @Override
   public String getDatabaseName() {
      return DATABASE_NAME;
   }

   /**
    * Ends with a separator, as DatabaseService appends the name to it.
    */
   @Override
   public String getDatabasePath() {
      return BasicConfig.getWorkDir();
   }

   @Override
   public int getSecurePort() {
      return RA_SECURE_PORT;
   }

   @Override
   public int getUnsecurePort() {
      return BasicConfig.RA_PORT;
   }

   /**
    * Tomcat's clientAuth value: client certificates are required only in mutual auth mode.
    */
   @Override
   public String getClientAuth() {
      // Boolean.toString gives exactly "true" or "false", the two texts the attribute takes.
      return Boolean.toString(isMutualAuth());
   }

   /**
    * Off unless set; an SQL error also gives off.
    */
   @Override
   public boolean isRemoteAccess() {
      try {
         // parseBoolean is true only for "true" in any case; any other stored text gives false
         // rather than an error.
         return Boolean.parseBoolean(configDao.getValueByKey(REMOTE_ACCESS));
      } catch (SQLException e) {
         log.error("Error getting " + REMOTE_ACCESS, e);
      } catch (ValueNotInDBException e) {
         // not set, defaults to false
      }
      return false;
   }

   @Override
   public void setRemoteAccess(boolean remoteAccess) {
      try {
         // Stored as "true" or "false", which isRemoteAccess parses back.
         configDao.addOrUpdateKeyValue(REMOTE_ACCESS, Boolean.toString(remoteAccess));
      } catch (SQLException e) {
         log.error("Error setting " + REMOTE_ACCESS, e);
      }
   }

   /**
    * The stored host address when there is one, else the address of the outgoing route, else the
    * local host.
    */
   @Override
   public InetAddress getHostInetAddress() {
      try {
         // A stored value that is not a valid address is logged and falls through to the lookup
         // below instead of failing.
         return InetAddressUtils.forString(configDao.getValueByKey(HOSTADDR));
      } catch (SQLException | UnknownHostException e) {
         log.error("Error reading " + HOSTADDR, e);
      } catch (ValueNotInDBException e) {
         // not set, the host's own address is used
      }
      try {
         return BasicConfig.getHostInetAddress();
      } catch (UnknownHostException e) {
         log.error("Could not get the host address", e);
         // Loopback as the last resort, so the method never returns null.
         return InetAddress.getLoopbackAddress();
      }
   }

   @Override
   public void setCameraFastAlertIntervalInSeconds(long intervalInSeconds) {
      try {
         // Kept as decimal text, e.g. 30 becomes "30", which the getter parses back.
         configDao.addOrUpdateKeyValue(CAMERA_FAST_ALERT_INTERVAL, Long.toString(intervalInSeconds));
      } catch (SQLException e) {
         log.error("Error setting " + CAMERA_FAST_ALERT_INTERVAL, e);
      }
   }

   /**
    * Null when not set or unreadable.
    */
   @Override
   public Long getCameraFastAlertIntervalInSeconds() {
      try {
         // Text such as "30s" throws NumberFormatException, is logged, and gives null like a
         // missing key.
         return Long.parseLong(configDao.getValueByKey(CAMERA_FAST_ALERT_INTERVAL));
      } catch (SQLException | NumberFormatException e) {
         log.error("Error getting " + CAMERA_FAST_ALERT_INTERVAL, e);
      } catch (ValueNotInDBException e) {
         // not set
      }
      return null;
   }
}
