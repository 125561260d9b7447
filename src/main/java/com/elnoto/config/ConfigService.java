/*
 * Abstract base for reading and writing application settings held as key/value pairs through
 * ConfigDao, with subclasses supplying ports, paths, the host address and a few other values. Most
 * getters turn a missing key, an SQL error or bad stored text into a logged default rather than an
 * exception, and the setters log failures instead of throwing. The REST security flags are stored
 * together as one SecurityMode value, so each flag setter reads the whole mode, changes one flag
 * and writes it back. Keystore and truststore passwords are generated and saved on first read, and
 * certificate subject names and attributes are assembled from stored values, host addresses and
 * KeyStoreService.
 */
package com.elnoto.config;

import static com.elnoto.utils.ArrayUtils.convert;
import static com.elnoto.utils.CertificateUtils.BASIC_CONSTRAINTS;
import static com.elnoto.utils.CertificateUtils.SUBJECT_ALT_NAME;

import com.google.gson.reflect.TypeToken;
import com.elnoto.db.config.ConfigDao;
import com.elnoto.db.config.ConfigDao.ValueNotInDBException;
import com.elnoto.libraries.config.BasicConfig;
import com.elnoto.libraries.security.EncryptionService;
import com.elnoto.libraries.security.SecurityMode;
import com.elnoto.libraries.security.keystore.KeyStoreService;
import com.elnoto.security.PasswordGenerator;
import com.elnoto.utils.CertificateUtils.ASN1Attribute;
import com.elnoto.utils.InetAddressUtils;
import com.elnoto.v2.libraries.jsonobjects.RecordingAgentV2;
import com.elnoto.v2.libraries.utils.GsonUtils;

import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.InvalidParameterException;
import java.security.KeyStore;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import org.apache.log4j.Logger;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStrictStyle;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.BasicConstraints;

public abstract class ConfigService {

   static public final int SOCKET_MS_WAIT_TIME = 60000;
   public static final String ELNOTO_UTILS_FOLDER_NAME = "ElnotoUtils";
   public static final String DEFAULT_VNN_IP = "feed.service.example";
   public static final String PROXY_TABLE = "proxy";

   public static final String MIGRATE_VMS = "migrateVMS";
   public static final String FULL_GRAB_POLL = "fullGrabPoll";

   public static final String vmsLoginFile = "vmsLoginFile.ini";
   public static final String REMOTE_ACCESS = "remoteAccess";
   public static final String VTP_STORE = "VTP_STORE";
   public static final String VKP_STORE = "VKP_STORE";
   public static final String PREFER_IPV6 = "preferIPv6";

   protected static final String DNSNAME = "DNSNAME";
   protected static final String HOSTADDR = "HOSTADDR";
   protected static final String SUBJECTNAME = "SUBJECTNAME";

   private static final String CERT_ID = "CCID";

   /**
    * Length bounds passed to the password generator.
    */
   private static final int PW_LENGTH_MIN = 32;
   private static final int PW_LENGTH_MAX = 64;

   private static final String SKIPHNAS = "skipHnas";

   /**
    *  ========================================
    *  CONFIG SERVICE METHODS 
    *  ========================================
    */
   @Inject
   private ConfigDao dao;
   @Inject
   private Logger log;
   @Inject
   private EncryptionService encryptionService;
   /**
    * Same type as dao; the security and agent settings go through dao while the certificate id,
    * subject name and skipHnas settings go through configDao.
    */
   @Inject
   private ConfigDao configDao;

   @Inject
   private KeyStoreService keyStoreService;

   public abstract String getElnotoStoragePath();
   public abstract String getDatabaseName();
   public abstract String getDatabasePath();

   /**************************************************************************
    * REST HTTP security settings
    *************************************************************************/
   public SecurityMode getSecurityMode() {
      // Stays 0 if the read fails with an SQL error, so that case yields new SecurityMode(0)
      // rather than the unsecured default below.
      int mode = 0;
      try {
         mode = Integer.parseInt(dao.getValueByKey("secureMode"));
      } catch (SQLException e) {
         log.error("Could not get security mode", e);
      } catch (ValueNotInDBException | NumberFormatException e) {
         log.warn("Using default security mode: UNSECURED");
         // A missing or non-numeric value is overwritten with the unsecured mode, so later reads
         // find a stored value.
         setSecurityMode(null);
         return SecurityMode.getUnsecured();
      }
      return new SecurityMode(mode);
   }

   public void setSecurityMode(SecurityMode mode) {
      // Null is stored as the unsecured mode, which is how getSecurityMode writes its default.
      if (mode == null) {
         mode = SecurityMode.getUnsecured();
      }

      try {
         dao.addOrUpdateKeyValue("secureMode", "" + mode.getArray());
      } catch (SQLException e) {
         log.error("Could not set security mode", e);
      }
   }

   public boolean getAllowUnsignedCertificates() {
      try {
         return Boolean.parseBoolean(dao.getValueByKey("allowUnsignedCertificates"));
      } catch (SQLException e) {
         log.error("Error getting allowUnsignedCertificates", e);
      } catch (ValueNotInDBException e) {
         // not set, defaults to false
      }
      // Both a missing key and an SQL error give false.
      return false;
   }

   public void setAllowUnsignedCertificates(boolean allow) {
      try {
         dao.addOrUpdateKeyValue("allowUnsignedCertificates", Boolean.toString(allow));
      } catch (SQLException e) {
         log.error("Error setting allowUnsignedCertificates", e);
      }
   }

   public boolean isMutualAuth() {
      return getSecurityMode().isMutualAuth();
   }

   public boolean getMutualAuth() {
      return isMutualAuth();
   }

   /**
    * Read-modify-write of the whole stored mode: reading first keeps the other flag, for example
    * secure sockets on, when only mutual auth changes.
    */
   public void setMutualAuth(boolean value) {
      SecurityMode mode = getSecurityMode();
      mode.setMutualAuth(value);
      setSecurityMode(mode);
   }

   public boolean isSecureSockets() {
      return getSecurityMode().isSecureSockets();
   }

   public boolean getSecureSockets() {
      return isSecureSockets();
   }

   public void setSecureSockets(boolean value) {
      SecurityMode mode = getSecurityMode();
      mode.setSecureSockets(value);
      setSecurityMode(mode);
   }

   /**
    * Each call reads the security mode from the store again, so the scheme follows the latest
    * setSecureSockets.
    */
   public String getScheme() {
      if (isSecureSockets()) {
         return getSecureScheme();
      } else
         return getUnsecureScheme();
   }

   public int getPort() {
      if (isSecureSockets()) {
         return getSecurePort();
      } else
         return getUnsecurePort();
   }

   public abstract void setCameraFastAlertIntervalInSeconds(long intervalInSeconds);
   public abstract Long getCameraFastAlertIntervalInSeconds();

   /**
    * A shell carrying only the host serial number from BasicConfig as its identifier.
    */
   public RecordingAgentV2 getRecentRAShell() {
      RecordingAgentV2 recordingAgentV2 = new RecordingAgentV2();
      recordingAgentV2.setIdentifier(BasicConfig.getHostV2SerialNumber());
      return recordingAgentV2;
   }

   /**
    * The address is not used; the result matches the no-argument overload.
    */
   public RecordingAgentV2 getRecentRAShell(InetAddress ip) throws SQLException, InvalidParameterException {
      return getRecentRAShell();
   }

   public void setCustomAgentParams(String params) {
      try {
         dao.addOrUpdateKeyValue("CUSTOM_AGENT_PARAMS", params);
      } catch (Exception e) {
         this.log.error("", e);
      }
   }

   public String getCustomAgentParams() {
      try {
         return dao.getValueByKey("CUSTOM_AGENT_PARAMS");
      } catch (ValueNotInDBException e) {
         this.log.debug(e.getMessage());
      } catch (Exception e) {
         this.log.error("", e);
      }
      return null;
   }

   /**
    * Stored text is parsed as a JSON object of string pairs; a null value, a missing key, a parse
    * error or an SQL error each give a new empty HashMap.
    */
   public Map<String, String> getCustomAgentParamsAsMap() {

      try {
         String mapString = dao.getValueByKey("CUSTOM_AGENT_PARAMS");

         if (mapString == null)
            return new HashMap<>();

         try {
            Type type = new TypeToken<Map<String, String>>() {}.getType();
            return GsonUtils.getBasicGson().fromJson(mapString, type);
         } catch (Exception e) {
            this.log.error("Exception parsing custom agent params", e);
         }
      } catch (SQLException e) {
         this.log.error("", e);
      } catch (ValueNotInDBException e) {
         // ignore, empty map will be returned
      }

      return new HashMap<>();
   }

   /**
    * Parses the whole stored map on each call; an absent parameter gives null.
    */
   public String getCustomAgentParam(String param) {
      return getCustomAgentParamsAsMap().get(param);
   }

   public void setTriggeredEvents(String params) {
      try {
         dao.addOrUpdateKeyValue("TRIGGERED_EVENTS", params);
      } catch (Exception e) {
         this.log.error("", e);
      }
   }

   /**
    * Same parsing as getCustomAgentParamsAsMap for the TRIGGERED_EVENTS key, returning an empty
    * map on a missing key or an SQL or parse failure.
    */
   public Map<String, String> getTriggeredEvents() {

      try {
         String mapString = dao.getValueByKey("TRIGGERED_EVENTS");

         if (mapString == null)
            return new HashMap<>();

         try {
            Type type = new TypeToken<Map<String, String>>() {}.getType();
            return GsonUtils.getBasicGson().fromJson(mapString, type);
         } catch (Exception e) {
            this.log.error("Exception parsing triggered events", e);
         }
      } catch (SQLException e) {
         this.log.error("", e);
      } catch (ValueNotInDBException e) {
         // ignore, empty map will be returned
      }

      return new HashMap<>();
   }

   /**
    * Unlike getTriggeredEvents, a missing key or a read error returns null here, while a null
    * value or a parse failure inside parseMap still gives an empty map.
    */
   public Map<String, String> getTriggeredEventsAsMap() {

      try {
         String mapString = dao.getValueByKey("TRIGGERED_EVENTS");
         return parseMap(mapString);
      } catch (ValueNotInDBException e) {
         this.log.debug(e.getMessage());
      } catch (Exception e) {
         this.log.error("", e);
      }
      return null;
   }

   /**
    * Shared JSON-to-map step: null input and unparsable text both give an empty map, and the parse
    * error is logged.
    */
   private Map<String, String> parseMap(String mapString) {

      if (mapString == null) return new HashMap<>();

      try {
         Type type = new TypeToken<Map<String, String>>() {}.getType();
         return GsonUtils.getBasicGson().fromJson(mapString, type);
      } catch (Exception e) {
         this.log.error("Exception parsing triggered events", e);
         return new HashMap<>();
      }
   }

   public abstract int getSecurePort();
   public abstract int getUnsecurePort();

   public String getSecureScheme() {
      return "https";
   }

   public String getUnsecureScheme() {
      return "http";
   }

   public abstract String getClientAuth();

   /**
    * On first use the key is absent, so a new password is generated, its chars converted to bytes,
    * stored under VKP_STORE, and the byte copy cleared. An SQL error on the read returns null,
    * while one on the write is logged and the generated password is still returned.
    */
   public KeyStore.PasswordProtection getKeystorePass() {
      try {
         return new KeyStore.PasswordProtection(
               convert(dao.getValueByKeyAsBytes(VKP_STORE), new char[0], true));
      } catch (SQLException e) {
         log.error("Error getting ksp", e);
         return null;
      } catch (ValueNotInDBException e) {
         KeyStore.PasswordProtection pass = generatePassword();
         try {
            byte[] bytes = convert(pass.getPassword(), new byte[0]);
            dao.addOrUpdateKeyValueAsBytes(VKP_STORE, bytes);
            com.elnoto.utils.ArrayUtils.clear(bytes);
         } catch (SQLException ex) {
            log.error("Error writing ksp", ex);
         }
         return pass;
      }

   }

   /**
    * Same flow as getKeystorePass, using VTP_STORE for the truststore password.
    */
   public KeyStore.PasswordProtection getTruststorePass() {

      try {
         return new KeyStore.PasswordProtection(
               convert(dao.getValueByKeyAsBytes(VTP_STORE), new char[0], true));
      } catch (SQLException e) {
         log.error("Error getting tsp", e);
         return null;
      } catch (ValueNotInDBException e) {
         KeyStore.PasswordProtection pass = generatePassword();
         try {
            byte[] bytes = convert(pass.getPassword(), new byte[0]);
            dao.addOrUpdateKeyValueAsBytes(VTP_STORE, bytes);
            com.elnoto.utils.ArrayUtils.clear(bytes);
         } catch (SQLException ex) {
            log.error("Error writing tsp", ex);
         }
         return pass;
      }

   }

   /**
    * The builder asks for upper, lower, digit and punctuation characters, the NO_DUPLICATES rule
    * and a length between PW_LENGTH_MIN and PW_LENGTH_MAX (32 to 64).
    */
   private KeyStore.PasswordProtection generatePassword() {
      PasswordGenerator generator = new PasswordGenerator.Builder()
            .useUpper(true)
            .useLower(true)
            .useDigits(true)
            .usePunctuation(true)
            .addRule(PasswordGenerator.Rule.NO_DUPLICATES)
            .setMinimumLength(PW_LENGTH_MIN)
            .setMaximumLength(PW_LENGTH_MAX)
            .build();

      return new KeyStore.PasswordProtection(generator.generate().getPassword());
   }

   public abstract boolean isRemoteAccess();
   public abstract void setRemoteAccess(boolean remoteAccess);

   /**
    * Only the address step stores anything; updateHostName has an empty body.
    */
   public void updateHostInformation(String serverName, String ipAddress) {
      updateIpAddress(ipAddress);
      updateHostName(serverName);
   }

   private void updateHostName(String serverName) {
      // host name is not stored
   }

   private void updateIpAddress(String ipAddress) {

      InetAddress localAddress = null;
      try {
         String addrStr = dao.getValueByKey(HOSTADDR);
         try {
            localAddress = InetAddressUtils.forString(addrStr);
         } catch (UnknownHostException e) {
            log.error("Could not get address for string '" + addrStr + "'", e);
         }
      } catch (SQLException e) {
         log.error("Could not get local address from DB", e);
      } catch (ValueNotInDBException e) {
         log.warn("No address in DB");
      }

      InetAddress remoteAddress = null;
      try {
         remoteAddress = InetAddressUtils.forString(ipAddress);
      } catch (UnknownHostException e) {
         log.error("Could not get remote address", e);
      }

      if (localAddress != null) {
         if (!InetAddressUtils.isLocalAddress(localAddress)
               || InetAddressUtils.isLoopback(localAddress)
               || InetAddressUtils.isAutoconfigured(localAddress)) {

            try {
               dao.deleteKeyAndValue(HOSTADDR);
            } catch (SQLException e) {
               log.error("Error deleting invalid address from DB", e);
            }

            localAddress = null;
         }
      }

      // The remote address becomes the local one even when it is loopback or autoconfigured and so
      // is not saved, which keeps localAddress non-null for the comparison below.
      if (localAddress == null && remoteAddress != null) {
         try {
            if (!InetAddressUtils.isLoopback(remoteAddress)
                  && !InetAddressUtils.isAutoconfigured(remoteAddress)) {
               log.info("Setting host address: " + ipAddress);
               dao.addOrUpdateKeyValue(HOSTADDR, remoteAddress.getHostAddress());
            }
         } catch (SQLException e) {
            log.error("Error setting hostaddr", e);
         }

         localAddress = remoteAddress;
      }

      // localAddress cannot be null here: it is either a kept stored value or was just set to
      // remoteAddress.
      if (remoteAddress != null && !localAddress.equals(remoteAddress)) {
         log.error("Incoming connections to multiple IP Addresses ["
               + localAddress.getHostAddress() + "/" + remoteAddress.getHostAddress()
               + "]");
      }
   }

   /**
    * Returns the canonical name of the local host, or null if it cannot be resolved.
    */
   public String getHostName() {
      try {
         return InetAddress.getLocalHost().getCanonicalHostName();
      } catch (UnknownHostException ex) {
         log.error("Error getting hostname from localhost");
      }
      return null;
   }

   public String getDnsName() {
      return null;
   }

   /**
    * serverName starts null, so the result is always the text form of getHostInetAddress().
    */
   public String getLocalHostName() {

      String serverName = null;

      if (serverName == null) {
         // use the host ip address
         serverName = getHostInetAddress().getHostAddress();
      }
      return serverName;
   }

   public abstract InetAddress getHostInetAddress();

   /**
    * Built with an anonymous HashSet subclass whose initializer adds a BasicConstraints(false)
    * attribute, which marks the subject as not a CA, and the subject alternative names from
    * KeyStoreService.
    */
   public Set<ASN1Attribute> getCertAttributes() {
      final DERSequence subjectAltNames = keyStoreService.getSubjectAltNames();

      return new HashSet<ASN1Attribute>() {
         {
            add(new ASN1Attribute(BASIC_CONSTRAINTS, new BasicConstraints(false), true));
            add(new ASN1Attribute(SUBJECT_ALT_NAME, subjectAltNames));
         }
      };
   }

   /**
    * The stored name is read back by getSubjectName as the CN value.
    */
   public void setSubjectName(String name) {
      try {
         configDao.addOrUpdateKeyValue(SUBJECTNAME, name);
      } catch (SQLException e) {
         log.error("Error setting subjectName", e);
      }
   }

   public X500Name getSubjectName() {
      return getSubjectName(null);
   }

   public X500Name getSubjectName(X500Name template) {
      X500NameBuilder builder = new X500NameBuilder(BCStrictStyle.INSTANCE);

      if (template != null) {
         for (RDN rdn : template.getRDNs()) {
            builder.addMultiValuedRDN(rdn.getTypesAndValues());
         }
      }

      String subjectName = null;
      try {
         try {
            subjectName = configDao.getValueByKey(SUBJECTNAME);
         } catch (ValueNotInDBException e) {
            subjectName = getDefaultSubjectName();
         }
      } catch (SQLException e) {
         log.error("Error accessing DB for subjectName", e);
      }

      builder.addRDN(BCStyle.CN, subjectName);
      return builder.build();
   }

   /**
    * Like getLocalHostName, always returns the host address text; used when no SUBJECTNAME is
    * stored.
    */
   private String getDefaultSubjectName() {
      String subjectName = null;
      if (subjectName == null) {
         // use the host ip address
         subjectName = getHostInetAddress().getHostAddress();
      }
      return subjectName;
   }

   /**
    * Collects the DNS name, the host name, every host address that is neither link-local nor
    * loopback, and the current certificate common name. The set drops duplicates, the null entry
    * (such as getDnsName's null in this class) is removed, and the list order follows the HashSet.
    */
   public List<String> getSubjectNames() {

      Set<String> names = new HashSet<String>();

      names.add(getDnsName());
      names.add(getHostInetAddress().getHostName());
      for (InetAddress address : InetAddressUtils.getHostAddresses()) {
         if (!address.isLinkLocalAddress() && !address.isLoopbackAddress())
            names.add(address.getHostAddress());
      }

      names.add(keyStoreService.getCurrentCertificateCommonName());
      names.remove(null);

      return new ArrayList<String>(names);
   }

   public String getCertificateId() {
      try {
         // A missing CCID is logged as an error just like an SQL failure, and both return the
         // default "elnoto".
         return configDao.getValueByKey(CERT_ID);
      } catch (SQLException | ValueNotInDBException e) {
         log.error("Error getting cert", e);
      }
      return "elnoto";
   }

   /**
    * Overwrites CCID; getCertificateId returns "elnoto" until one is stored.
    */
   public void setCertificateId(String certificateId) {
      try {
         configDao.addOrUpdateKeyValue(CERT_ID, certificateId);
      } catch (SQLException e) {
         log.error("Error updating cert");
      }
   }

   /**
    * Reads the stored set, adds the letter and writes the whole set back as a JSON array; adding a
    * letter already present leaves the set unchanged.
    */
   public void addSkipHnas(String driveLetter) {

      Set<String> skip = getSkipHnas();
      skip.add(driveLetter);

      try {
         configDao.addOrUpdateKeyValue(SKIPHNAS, GsonUtils.getBasicGson().toJson(skip));
      } catch (SQLException e) {
         log.error("Error updating cert");
      }
   }

   /**
    * A missing key or an SQL error gives a new empty HashSet, so addSkipHnas can add to it.
    */
   public Set<String> getSkipHnas() {
      try {
         return GsonUtils.getBasicGson().fromJson(configDao.getValueByKey(SKIPHNAS),
            new TypeToken<HashSet<String>>() {}.getType());
      } catch (SQLException | ValueNotInDBException e) {
         log.error("Error getting cert", e);
      }
      return new HashSet<>();
   }

   /**
    * Deleting the key makes getSkipHnas return an empty set.
    */
   public void resetSkipHnas() {
      try {
         configDao.deleteKeyAndValue(SKIPHNAS);
      } catch (SQLException e) {
         log.error("Error reseting skipHnas", e);
      }
   }

}
