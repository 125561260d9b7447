/*
 * Collects static helpers that describe the running agent: Tomcat directories, recorder or
 * collector role, test-system status, host serial numbers, and host name and address. The static
 * initializer picks OS-specific folder names and scans the working path and the sibling collector
 * folder for Tomcat directory names. The deprecated relative path builders use those names.
 * Current path helpers build on the catalina.home and catalina.base system properties. Both serial
 * numbers are cached in static fields and persisted to text files. The V2 serial hashes the V1
 * serial together with a platform machine identifier.
 */
package com.elnoto.libraries.config;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;
import com.elnoto.libraries.types.MacAddress;
import com.elnoto.libraries.utils.Executor;
import com.elnoto.libraries.utils.FileSystemUtils;
import com.elnoto.libraries.utils.GeneralUtils;
import com.elnoto.libraries.utils.SharedUpdateUtils;
import com.elnoto.libraries.vnnjsonobjects.Events;
import com.elnoto.platform.application.AgentType;
import com.elnoto.utils.InetAddressUtils;
import com.elnoto.utils.MacAddressUtils;
import com.elnoto.viakoolibraries.utils.log.RockonTracker;

import java.io.File;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.NameNotFoundException;

import org.apache.catalina.util.ServerInfo;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.log4j.Logger;

public class BasicConfig {
	private static Logger log = Logger.getLogger(BasicConfig.class.getName());

	private static final String USER_PASS_FILE_NAME = "tomcat-users.xml";
    /**
     * Default value, overwritten by the static initializer when the working path contains a
     * versioned Tomcat folder name.
     */
    private static String RA_TOMCAT_NAME = "apache-tomcat-7.0.30";
    private static String CA_TOMCAT_NAME = "apache-tomcat-7.0.30";
	private final static String LOG_DIR_NAME = "logs";
    private final static String TEMP_DIR_NAME = "temp";
    private final static String BIN_DIR_NAME = "bin";
	private final static String WEBAPP_DIR_NAME = "webapps";
    public final static String CONF_DIR_NAME = "conf";
    private final static String RA_FOLDER_NAME_BASE_WINDOWS = "Video Network Navigator RA";
    private final static String CA_FOLDER_NAME_BASE_WINDOWS = "Video Network Navigator CA";
    private final static String RA_FOLDER_NAME_BASE_LINUX = "recorderagent";
    private final static String CA_FOLDER_NAME_BASE_LINUX = "collectoragent";
    /**
     * Assigned once in the static initializer, according to the OS.
     */
    private static String RA_FOLDER_NAME;
    private static String CA_FOLDER_NAME;
	
	/**
	 * The presence of these files is what marks a machine as a test system.
	 */
	private final static String WinTestSystemFilename = "C:\\RACATESTSYSTEM\\test.txt";
	private final static String LinuxTestSystemFilename = "/opt/elnoto/test.txt"; 
	
	public final static String JSON_VERSION = "2.1";

	public final static String VMS_PREFIX = "VMS_";
	public final static String VMSDB_PREFIX = "VMSDB_";
	public final static String SNMP_AUTH_PREFIX = "SNMPAUTH_";
	public final static String SNMP_PRIVACY_PREFIX = "SNMPPRIVACY_";
	public final static int CA_PORT = 10101;
	public final static int RA_PORT = 10106;


	static {

        if (SystemUtils.IS_OS_WINDOWS) {
            RA_FOLDER_NAME = RA_FOLDER_NAME_BASE_WINDOWS;
            CA_FOLDER_NAME = CA_FOLDER_NAME_BASE_WINDOWS;
        }
        else {
            RA_FOLDER_NAME = RA_FOLDER_NAME_BASE_LINUX;
            CA_FOLDER_NAME = CA_FOLDER_NAME_BASE_LINUX;
        }

        try {

            String currentDir = new File(".").getCanonicalPath();

            // determine RA tomcat version from the current path
            final String APACHE_REGEX = "apache-tomcat-\\d+\\.\\d+\\.\\d+";
            Pattern p = Pattern.compile(APACHE_REGEX);
            Matcher m = p.matcher(currentDir);

            // The loop keeps the last match, so the rightmost Tomcat folder in the path wins. For
            // "/x/apache-tomcat-7.0.1/y/apache-tomcat-8.5.2" the result is apache-tomcat-8.5.2.
            while (m.find()) {
                RA_TOMCAT_NAME = m.group();
            }

        } catch (IOException e) {
            log.error("", e);
        }

        // see if folder exists for CA, then grab tomcat name
        try {

            // Looks three levels above the working directory for the collector install folder.
            // Each matching entry overwrites the last, and listFiles gives no order, so with
            // several Tomcat folders any one of them may win.
            File caDir = new File("../../../" + CA_FOLDER_NAME);
            if (caDir.exists()) {
                File fileList[] = caDir.listFiles();

                for (File f : fileList) {
                    // determine CA tomcat version from the folder names
                    final String APACHE_REGEX = "apache-tomcat-\\d+\\.\\d+\\.\\d+";
                    Pattern p = Pattern.compile(APACHE_REGEX);
                    Matcher m = p.matcher(f.getName());

                    while (m.find()) {
                        CA_TOMCAT_NAME = m.group();
                    }
                }
            }

        } catch (Exception e) {
            // Any failure here, including an unreadable folder, is logged and the default name is
            // kept.
            log.error("", e);
        }

        // Leaves the root check unresolved until the first isRoot call.
        isRoots = null;
    }
	
    /**
     * Unlike the static initializer, returns the first version in the path, for example "7.0.30".
     * Then it tries Tomcat's ServerInfo, and returns "Failed" when neither works. An error
     * resolving the path is rethrown instead of falling through.
     */
    public static String getTomcatVersion() throws Exception {
    	// first try getting tomcat version from path
    	try {
    		 String currentDir = new File(".").getCanonicalPath();
    		 final Pattern TOMCAT_VERSION_REGEX = Pattern.compile("apache-tomcat-(\\d+\\.\\d+\\.\\d+)");
    		 
    		 Matcher m = TOMCAT_VERSION_REGEX.matcher(currentDir);
    		 if (m.find())
    			 return m.group(1);
    		 
    	} catch (Exception e) {
    		throw new Exception();
    	}
    	
    	// try getting tomcat version from ServerInfo.java class
    	try {
			return ServerInfo.getServerNumber();
		} catch (Exception e1) {
			log.warn("Could not get TomcatVersion from ServerInfo");
			
		}
    	
    	// fall here if all else fails
    	return "Failed";
    }
    
    private static Boolean isRoots;
    /**
     * Runs "id -u" once and caches whether its output equals "0". Every later call reuses that
     * answer.
     */
    public static boolean isRoot() {
    	if (isRoots == null) { 
    		String[] cmd = {"id", "-u"};
    		isRoots = Executor.Exec(cmd).equals("0");
    	}
    	return isRoots;
    }

    /**
     * Prefers AgentType. If that throws, it checks whether the working directory or catalina.home
     * contains the recorder folder name. Any error in that check yields false.
     */
    public static boolean isRA() {
		try {
			return AgentType.isRA();
		} catch (Exception e) {
			log.debug("Couldn't get isRA from AgentType", e);
			// fall back to checking the install path
			try {
				return new File(".").getCanonicalPath().contains(RA_FOLDER_NAME) |
						System.getProperty("catalina.home").contains(RA_FOLDER_NAME);
			} catch (Exception e1) {
				return false;
			}
		}
    }
    
    /**
     * Same fallback as isRA, using the collector folder name.
     */
    public static boolean isCA() {
		try {
			return AgentType.isCA();
		} catch (Exception e) {
			log.debug("Couldn't get isCA from AgentType", e);
			// fall back to checking the install path
			try {
				return new File(".").getCanonicalPath().contains(CA_FOLDER_NAME) |
						System.getProperty("catalina.home").contains(CA_FOLDER_NAME);
			} catch (Exception e1) {
				return false;
			}
		}
    }
    
    /**
     * Any OS other than Windows or Linux is treated as a test system.
     */
    public static boolean isTestSystem() {
		if (SystemUtils.IS_OS_WINDOWS) {
			return FileSystemUtils.FileExists(WinTestSystemFilename);
		} else if (SystemUtils.IS_OS_LINUX) {
			return FileSystemUtils.FileExists(LinuxTestSystemFilename);
		}
		return true;
	}
    
	/**
	 * Returns null on any other OS, even though isTestSystem reports true there.
	 */
	public static File getTestSystemFile() {
		if (SystemUtils.IS_OS_WINDOWS) {
			return new File(WinTestSystemFilename);
		} else if (SystemUtils.IS_OS_LINUX) {
			return new File(LinuxTestSystemFilename);
		}
		return null;
	}

    /**************************************************************************************************
     * The directory is located in the Tomcat base directory.
     * 
     * @return, the directory location for the Tomcat log directory
     **************************************************************************************************/
    public static String logDirName() {
		// Uses catalina.base, while the other directory helpers use catalina.home.
		File f = new File(System.getProperty("catalina.base") + File.separator + LOG_DIR_NAME);
        return f.getAbsolutePath();
    }

    @Deprecated
    public static String getCALogDir() {
        return "../../../" + CA_FOLDER_NAME + "/" + CA_TOMCAT_NAME + "/" + LOG_DIR_NAME;
    }

    @Deprecated
    public static String getRALogDir() {
        return "../../../" + RA_FOLDER_NAME + "/" + RA_TOMCAT_NAME + '/' + LOG_DIR_NAME;
    }
    
    public static File getAltPingExeLoc() {
    	if (isTestSystem()) {
    		return new File("C:/RACATESTSYSTEM/fping.exe");
    	}
   		// Resolves to fping.exe in the webapp's classes directory.
   		return new File(getResourcePath() + "/fping.exe");
	}

    /**************************************************************************************************
     * The directory is located in the Tomcat home directory.
     *
     * @return, the full local directory for temporary files in this application
     **************************************************************************************************/
    public static String tempDirName() {
		File f = new File(System.getProperty("catalina.home") + File.separator + TEMP_DIR_NAME);
        return f.getAbsolutePath();
    }
    
    public static String binDirName() {
    	return System.getProperty("catalina.home") + File.separator + BIN_DIR_NAME;
    }
    
    @Deprecated
    public static String getLocalExpandedWarPath() {
    	return webappLocalDirName() + "/ROOT##" + getMyWarVersion();
    }
    
    @Deprecated
    private static int getMyWarVersion() {
    	// Scans the webapps entries and returns the highest numeric suffix of the unpacked
    	// "ROOT##n" directories, skipping .war files. For ROOT##9, ROOT##12 and ROOT##12.war the
    	// result is 12. It returns 0 when there is no match or no listing, and a non-numeric
    	// suffix throws NumberFormatException.
    	Collection<String> pathNames = null;
    	int maxNum = 0;
    
    	pathNames = FileSystemUtils.getFileNamesFromDir(webappLocalDirName());
    	if ( pathNames == null )
    		return maxNum;

    	for (String pathName : pathNames) {
    		// Splits on either slash style, so the last element is the bare name on both Windows
    		// and Linux.
    		String[] splitPath = pathName.split("\\\\|/");
    		String filename = splitPath[splitPath.length-1];
    		
    		if (filename.contains("ROOT##") && !filename.contains(".war")) {
    			String num = filename.replace("ROOT##", "");
    			int vNumFromFile = Integer.parseInt(num);
    			
    			if (vNumFromFile > maxNum)
    				maxNum = vNumFromFile;
    		}
    	}
    	
    	return maxNum;
    }
    
    @Deprecated
    public static String webappLocalDirName() {
    	return "../webapps"; 
    }

    @Deprecated
    public static String getCaSqlFilesLocation() { return getWebappsBaseLocation() + "/SqlFiles/CA"; }
    @Deprecated
    public static String getRaSqlFilesLocation() { return getWebappsBaseLocation() + "/SqlFiles/RA"; }
    @Deprecated
    public static String getGenericSqlFilesLocation() { return getWebappsBaseLocation() + "/SqlFiles/BOTH"; }

    @Deprecated
    public static String caWebappLocalDirName() {

        File pwd = new File(".");
        try {
            log.debug("got pwd: " + pwd.getCanonicalPath());
        } catch (Exception e) {
            log.error("couldn't get pwd");
        }

        String caWebapp = ".";
        // On Linux this is a fixed absolute path and ignores the names detected at startup.
        if (SystemUtils.IS_OS_LINUX)
            caWebapp = "/opt/elnoto/collectoragent/apache-tomcat-7.0.30/webapps";
        else
            caWebapp = "../../../" + CA_FOLDER_NAME + "/" + CA_TOMCAT_NAME + '/' + WEBAPP_DIR_NAME;

        return caWebapp;
    }
    
    @Deprecated
    public static String raWebappLocalDirName() {
    	return "../../../" + RA_FOLDER_NAME + "/" + RA_TOMCAT_NAME + '/' + WEBAPP_DIR_NAME;
    }
    
    public static  String getWebappDirName() {
    	return System.getProperty("catalina.home") + File.separator + WEBAPP_DIR_NAME;
    }

    public static String confDirName() {
    	return System.getProperty("catalina.home") + File.separator + CONF_DIR_NAME;
    }    
    
    @Deprecated
    public static String confLocalDirName() {
    	return "../" + CONF_DIR_NAME;
    }
    
    public static String userPassFileName() {
    	return confDirName() + File.separator + USER_PASS_FILE_NAME;
    }
    
    public static String userPassFileLocalDirName() {
    	return userPassFileName();
    }
    
    private static String v1SerialNum;
    private static final String serialNumFileV1 = "SerialNum.txt";
    /**
     * Returns the cached value first. Otherwise it reads SerialNum.txt relative to the working
     * directory. If that read is empty, it takes the first MAC not starting with 00:00:00, or a
     * random "R" serial, and writes the result back so later runs reuse it.
     */
    public static String getHostV1SerialNumber() {
    	if (v1SerialNum != null && !v1SerialNum.isEmpty()) {
    		return v1SerialNum; 
    	}
    	
    	String serialNumV1 = FileSystemUtils.ReadTextFile(serialNumFileV1);
		if (serialNumV1.isEmpty()) {
			for (MacAddress mac : MacAddressUtils.getMacAddresses()) {
				if (!mac.toString().startsWith("00:00:00")) {
					serialNumV1 = mac.toString();
					break;
				}
			}

			if (serialNumV1.isEmpty()) 
				serialNumV1 = generateRandomV1SerialNumber();
    			
			FileSystemUtils.WriteTextFile(serialNumFileV1, serialNumV1);
		}
    
    	v1SerialNum = serialNumV1;
		return v1SerialNum;
    }
    
    private static String generateRandomV1SerialNumber() {
    	// The leading "R" marks the serial as random rather than taken from a network card.
    	return "R" + new MacAddress(GeneralUtils.getRandomLong(0x0000000000000001L, 0x000000000FFFFFFFL)).toString();
    }

    /**
     * On Windows the work directory is Tomcat's bin folder, or the agent home on a test system. On
     * Linux it is the agent home. Both are created if missing, and any other OS gets an empty
     * string, which makes file names relative to the working directory.
     */
    public static String getWorkDir() {
        if (SystemUtils.IS_OS_WINDOWS) {
            if (isTestSystem()) {
                return getAgentHome();
            } else {
                String path = binDirName() + File.separator;
                createDirectory(path);
                return path;
            }
        } else if (SystemUtils.IS_OS_LINUX) {
            String path = getAgentHome();
            createDirectory(path);
            return path;
        } else {
            return "";
        }
    }

    public static String getAgentHome() {
        // Parent of catalina.home, with a trailing separator so callers can append a file name
        // directly.
        return System.getProperty("catalina.home") + File.separator + ".." + File.separator;
    }

	public static String getAgentBin() {
        if (SystemUtils.IS_OS_LINUX && isTestSystem()) {
        	return "/opt/elnoto/" + (BasicConfig.isRA() ? RA_FOLDER_NAME : CA_FOLDER_NAME) + "/bin";
        } else
            return getAgentHome() + "bin";
	}

    /**
     * mkdirs returns false when the directory already exists, so only a directory that is still
     * missing is logged as an error.
     */
    private static void createDirectory(String path) {
        File file = new File(path);
        if (file.mkdirs()) {
            log.info("Created working directory " + file.getAbsolutePath());
        } else if (!file.exists()) {
            log.error("Could not create working directory");
        }
    }

	private static String v2SerialNum;
	private static final String serialNumFileV2 = "SerialNumV2.txt";
	/**
	 * Reads SerialNumV2.txt from the work directory. An empty read creates the serial once and
	 * persists it. A null read is returned as is, and because the cache check rejects null, the
	 * file is read again on the next call.
	 */
	public static String getHostV2SerialNumber() {

        if (v2SerialNum != null && !v2SerialNum.isEmpty()) {
			return v2SerialNum;
		}

		String serialNum = FileSystemUtils.ReadTextFile(getWorkDir() + serialNumFileV2);
		if (serialNum != null && serialNum.isEmpty()) {

            String chosenMacAddr = getHostV1SerialNumber();

			String uniqueID = null;

			if (SystemUtils.IS_OS_WINDOWS) {
				uniqueID = getWindowsProductId();
			} else if (SystemUtils.IS_OS_LINUX) {
				uniqueID = getLinuxProductId();
			}

			// SHA-256 of the V1 serial followed by the machine identifier. On an OS that is
			// neither Windows nor Linux the identifier stays null and is concatenated as the text
			// "null".
			serialNum = DigestUtils.sha256Hex(chosenMacAddr + uniqueID);
			FileSystemUtils.WriteTextFile(getWorkDir() + serialNumFileV2, serialNum);
		}

        v2SerialNum = serialNum;
		return v2SerialNum;
	}

	private static final String REG_WINSERIALNUM_2 = "SOFTWARE\\Microsoft\\Windows\\CurrentVersion";
	private static final String REG_WINSERIALNUM_1 = "SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion";
	private static final String REG_VAL_NAME_FOR_SERIALNUM = "ProductId";
	/**
	 * Tries the ProductId value under the first registry key, then under the second, then falls
	 * back to a random UUID. A random ID only stays stable because the V2 serial built from it is
	 * written to disk.
	 */
	private static String getWindowsProductId() {
		try {
            String reply = null;

			try {
				reply = Advapi32Util.registryGetStringValue(
                        WinReg.HKEY_LOCAL_MACHINE,
						REG_WINSERIALNUM_1,
                        REG_VAL_NAME_FOR_SERIALNUM
                );
			} catch (Exception e) {
				try {
					reply = Advapi32Util.registryGetStringValue(
                            WinReg.HKEY_LOCAL_MACHINE,
							REG_WINSERIALNUM_2,
                            REG_VAL_NAME_FOR_SERIALNUM
                    );
				} catch (Exception e1) {
					try {
						reply = UUID.randomUUID().toString();
					} catch (Exception e2) {
						RockonTracker.addEvent(new Events
								("All Methods of ProductId failed", "2382112342", "critical"));
					}
				}
			}

			return reply;
		} catch (Exception e) {
            log.error("", e);
        }
        return null;
    }

	private static final String[] LINUX_PRODUCT_ID_FILES = { "/etc/machine-id", "/var/lib/dbus/machine-id" };
	/**
	 * Uses the trimmed contents of the first identifier file that exists and reads non-null, and
	 * falls back to a random UUID.
	 */
	private static String getLinuxProductId() {
        String reply = null;

		try {

			for (String filename : LINUX_PRODUCT_ID_FILES) {
				if (FileSystemUtils.FileExists(filename)) {
					reply = FileSystemUtils.ReadTextFile(filename);
					if (reply != null) {
						reply = reply.trim();
						break;
					}
				}
			}
		} catch (Exception e) {
			log.error("", e);
		}

		if (reply == null)
			reply = UUID.randomUUID().toString();

		return reply;
	}


    /**
     * Use this method to get the Path to the Classpath of the webapp
     *
     * @return the Absolute Path as a string of the Resource Directory of the Webapp
     **/
	public static String getResourcePath()
	{
		String classpath;
		try {
			// The class loader's root resource is the webapp's classes directory. If that lookup
			// fails, the path is rebuilt from the deployed ROOT##n directory.
			classpath = new File(BasicConfig.class.getClassLoader().getResource("").toURI()).getAbsolutePath();
		} catch (Exception e) {
			log.error("Error parsing resource path", e);
			classpath = getWebappsBaseLocation() + File.separator + "WEB-INF" + File.separator + "classes";
		}
		return classpath;
	}

	@Deprecated
	public static String getWebappsBaseLocation() {
        // A test system uses the working directory. Otherwise the version number comes from the
        // role's version reader, and stays -1 when the agent is neither recorder nor collector,
        // which gives "ROOT##-1".
        if (isTestSystem()) return ".";

        int version = -1;
        if (BasicConfig.isRA()) {
            version = SharedUpdateUtils.readRAVersionNumber();
        } else if (BasicConfig.isCA()) {
            version = SharedUpdateUtils.readCAVersionNumber();
        }

        return BasicConfig.getWebappDirName() + File.separator + "ROOT##" + version;
	}

    public static String getSystemHostName() throws NameNotFoundException {
        // Only COMPUTERNAME on Windows or HOSTNAME on Linux is accepted. Anything else throws
        // NameNotFoundException.
        Map<String, String> env = System.getenv();
        if (SystemUtils.IS_OS_WINDOWS && env.containsKey("COMPUTERNAME"))
            return env.get("COMPUTERNAME");
        else if (SystemUtils.IS_OS_LINUX && env.containsKey("HOSTNAME"))
            return env.get("HOSTNAME");
        else {
            throw new NameNotFoundException("Unable to retrieve HostName from System");
        }
    }

    /**
     * Returns the resolved local host name upper-cased, or null when it cannot be resolved.
     */
    public static String getHostName() {
        String hostname = null;
        try {
            InetAddress addr = InetAddress.getLocalHost();

            // Get hostname
            hostname = addr.getHostName();

        } catch (UnknownHostException ex) {
            log.debug("Hostname can not be resolved");
        }
        if (hostname != null) {
            return hostname.toUpperCase();
        }
        return null;
    }

    public static String getHostIpAddress() {
        String hostaddress = null;

        try {
            // Resolves the upper-cased name from getHostName back to an address and upper-cases
            // the result.
            InetAddress addr = InetAddressUtils.forString(getHostName());
            hostaddress = addr.getHostAddress();

        } catch (UnknownHostException ex) {
            log.debug("Local Host Address can not be resolved", ex);
        }
        if (hostaddress != null) {
            return hostaddress.toUpperCase();
        }
        return null;
    }

    /**
     * Retrieves the local host address used for outgoing connections, falling back to the local host.
     *
     * @return the local InetAddress of the device
     * @throws UnknownHostException if the local host name could not be resolved
     */
    public static InetAddress getHostInetAddress() throws UnknownHostException {
        // Connecting a datagram socket sends no packet. It only makes the OS choose a route, so
        // getLocalAddress reports the interface used for outbound traffic. Without a usable socket
        // it falls back to InetAddress.getLocalHost.
        try(final DatagramSocket socket = new DatagramSocket()) {
            socket.connect(InetAddressUtils.forString("8.8.8.8"), 10002);
            return socket.getLocalAddress();
        }
        // account for devices without socket connections
        catch (SocketException | UnknownHostException e) {
            log.debug("Failed to get Local Host Address via socket connection", e);
            return InetAddress.getLocalHost();
        }
    }
}
