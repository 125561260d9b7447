package com.elnoto.libraries.utils;

import com.elnoto.config.ConfigService;
import com.elnoto.libraries.config.BasicConfig;
import com.elnoto.platform.tomcat.TomcatUtils;
import com.elnoto.security.SecureContext;
import com.elnoto.v2.libraries.utils.ChecksumUtils;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Default;
import javax.inject.Inject;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.catalina.Context;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.http.client.utils.URIBuilder;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Default
@ApplicationScoped
public class SharedUpdateUtils {
	
	private static Logger log = Logger.getLogger(SharedUpdateUtils.class.getName());
	public static final long MIN_FILE_SIZE_ACCEPTABLE = 10000L;
	
	/**
	 * This expects names of the form HASH.VERSION.war. For example, "A1B2C3D4E5.42.war" gives hash
	 * A1B2C3D4E5 and version 42.
	 */
	private static final Pattern RACA_VERSION_AND_HASH_PATTERN = Pattern.compile("([0-9A-F]+)\\.(\\d+)\\.war",Pattern.DOTALL|Pattern.CASE_INSENSITIVE);
	private static final int HASH_LOC = 1, VERSION_NUM_LOC = 2;
	
	@Inject @SecureContext.Local
	private WebUtils webUtils;
	
	@Inject
	private ConfigService configService;
	
	/**
	 * @deprecated
	 * @return an Integer representing the version number, null if it does not exist
	 */
	@Deprecated
	public static Integer readCAVersionNumber() {
		
		// CA updates saves the version number to the rockon war file's suffix
		// Ex: /var/lib/tomcat7/webapps/ROOT#1.war
		
		if (BasicConfig.isRA()) {
			log.debug("Getting CA Version in RA");
			try {
				// The returned version is discarded. Only an exception changes the outcome, giving
				// null; otherwise the Tomcat lookup below decides.
				getAgentVersion(BasicConfig.caWebappLocalDirName());
			} catch (Exception e) {
				return null;
			}
		}
		
		return getAgentVersion();
	}
	
	/**
	 * @deprecated
	 * @return
	 */
	@Deprecated
	public static int readRAVersionNumber() {
		return getAgentVersion();
	}
	
	/**
	 * Find the version number of the agent using TomcatUtils
	 * @return On success, the application version number
	 */
	public static int getAgentVersion() { 
		// The highest numeric webapp version among the Tomcat contexts wins. A result of 0 means
		// none was found, and the webapp directory is scanned instead.
		int version = 0;
		try {
			for (Context webapp : TomcatUtils.getContexts()) {
				try {
					// Contexts with an empty version are skipped. A "manager" docBase is skipped
					// without a warning.
					if (!webapp.getWebappVersion().equals("")) {
						int v = Integer.parseInt(webapp.getWebappVersion());
						if (v > version) version = v;
					} else {
						// there are a couple of random Manager webapps
						if (!webapp.getDocBase().equals("manager")) {
							log.warn("No version number " + webapp.getDocBase());
						}
					}
				} catch (NumberFormatException e) {
					log.warn("Could not parse version number " + webapp.getDocBase(), e);
				}
			}
		} catch (Exception e) {
			log.warn("Could not get Agent version from Tomcat: " + e.getMessage());
		}

		try {
			if (version == 0) {
				version = getAgentVersion(BasicConfig.getWebappDirName());
			}
		} catch (Exception e) {
			log.warn("Could not parse version number from directory", e);
		}

		return version;
	}

	/**
	 * @deprecated
	 * @param webappsFolder
	 * @return
	 */
	@Deprecated
	public static int getRaOrCaVersion(String webappsFolder) {
		return getAgentVersion();
	}
	
	/**
	 * Inefficiently find the largest deployed version of an agent in a folder
	 * @param webappsFolder The parent folder for the agent deployment versions
	 * @return the latest version number that was deployed
	 */
	public static int getAgentVersion(String webappsFolder) {
		log.debug("got directory: " + webappsFolder);
		File directory = new File(webappsFolder);
		// On a test system, a missing directory returns 0 before the listing calls run.
		if (!directory.isDirectory() && BasicConfig.isTestSystem()) {
			return 0;
		}
		log.debug("Directory Location: " + directory.getName());
		// A null directory filter means no recursion, so only top-level .war files are listed.
		Collection<File> warFiles = FileUtils.listFiles(directory, FileFilterUtils.suffixFileFilter("war"), null);
		Collection<File> folderFiles = new ArrayList<File>();
		for (File f : directory.listFiles()) {
			if (f.isDirectory()) {
				folderFiles.add(f);
			}
		}
		
		Map<Integer, File> warFileMap = new HashMap<Integer, File>();
		
		// This matches parallel-deployment names such as ROOT##12.war and the folder ROOT##12.
		Pattern pat = Pattern.compile("ROOT##([\\d]+)");
		
		for (File warFile: warFiles) {
			Matcher matchHelper = pat.matcher(warFile.getName());
			if (matchHelper.find()) {
				String versionNum = matchHelper.group(1);
				try {
					Integer verNum = Integer.parseInt(versionNum);
					warFileMap.put(verNum, warFile);
				} catch (NumberFormatException e) {
					log.error("",e);
				}
			}
		}
		
		int highestVersion = 0;
		
		// A version counts only if both its war and its folder exist and each exceeds
		// MIN_FILE_SIZE_ACCEPTABLE bytes. For example, a 5000-byte ROOT##12.war excludes version
		// 12.
		for (File folder: folderFiles) {
			Matcher matchHelper = pat.matcher(folder.getName());
			if (matchHelper.find()) {
				String versionNum = matchHelper.group(1);
				try {
					int verNum = Integer.parseInt(versionNum);
					if (warFileMap.containsKey(verNum)) {
						long warSize = FileUtils.sizeOf(warFileMap.get(verNum));
						long folderSize = FileUtils.sizeOfDirectory(folder);
						if (verNum > highestVersion && warSize > MIN_FILE_SIZE_ACCEPTABLE && folderSize > MIN_FILE_SIZE_ACCEPTABLE) highestVersion = verNum;
					}
				} catch (NumberFormatException e) {
					log.error("",e);
				}
			}
		}
		
		return highestVersion;
	}
	
	/**
	 * Get the tomcat manager username
	 * @return the tomcat username
	 */
	public static String readTomcatUsername() { 			
		return queryTomcatXMLForUserPass("username");
	}
	
	/**
	 * Get the tomcat manager password
	 * @return the tomcat password
	 */
	public static String readTomcatPassword() {
		return queryTomcatXMLForUserPass("password");
	}

	/**
	 * Query the tomcat XML config file and return a field
	 * @param fieldName the name of the field you want returned
	 * @return the value of the field, null they if there was an error
	 */
	private static String queryTomcatXMLForUserPass(String fieldName) {
		try {
			
			File fXmlFile = new File(BasicConfig.userPassFileLocalDirName());
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(fXmlFile);

			doc.getDocumentElement().normalize();

			NodeList nList = doc.getElementsByTagName("user");

			// Only the first user element is read. getAttribute returns "" when the attribute is
			// absent.
			for (int temp = 0; temp < nList.getLength(); temp++) {
				Node nNode = nList.item(temp);
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) nNode;
					return eElement.getAttribute(fieldName);
				}
			}
			
		} catch (Exception e) { 
			log.error("",e);
		}
		
		return null;
		
	}

	/**
	 * Undeploys all old versionds of the Agent from its webapps directory
	 */
	public void undeployAllOldVersions() {
		
		log.debug("Undeploying old versions");
		// Test systems never undeploy.
		if (BasicConfig.isTestSystem()) return;
		String username = readTomcatUsername();
		String password = readTomcatPassword();
		
		log.debug("Read tomcat username and password");
		
		String listOfWars = null;
		String uri = null;
		
		try {
			URIBuilder builder = new URIBuilder().setScheme(configService.getScheme()).setHost(configService.getLocalHostName()).setPath("/manager/text/list").setPort(configService.getPort());
			uri = builder.build().toString();
		} catch (URISyntaxException e) {
			log.error("Error building URI: ",e);
		}
		
		listOfWars = webUtils.authGetToUrl2(uri, username, password);
		log.debug("Got list of wars: " + listOfWars);
		// The self-test result is only logged and does not stop the undeploy.
		if (!selfTest()) log.debug("In !selfTest()");
			
		log.debug("After selfTest()");
		Scanner scan = new Scanner(listOfWars);
		List<String> wars = new ArrayList<String>();
		while (scan.hasNextLine()) {
			String line = scan.nextLine();
			// Only manager list lines that mention a ROOT## version are candidates.
			if (line.contains("ROOT##")) wars.add(line);
		}
		scan.close();
		
		log.debug("After scanner");
		
		String undeployUrl = "";
		int versionNum = 0;
		
		if (BasicConfig.isCA()) versionNum = readCAVersionNumber();
		else if (BasicConfig.isRA()) versionNum = readRAVersionNumber();

		log.debug("Undeploying all but: " + versionNum);
		for (String s : wars) {
			// Only the line of the kept version is kept: its version, not its session count, is compared.
			String version = getVersionNumberFromUrlorFilename(s);
			if (!version.equals(Integer.toString(versionNum))) {
				log.debug("Undeploying: " + s);
				String undeployUri = null;
				try {
					undeployUri = new URIBuilder().setScheme(configService.getScheme()).setHost(configService.getLocalHostName()).setPort(configService.getPort()).setPath("/manager/text/undeploy").setCustomQuery("path=/&version=" + version).build().toString();
				} catch (URISyntaxException e) {
					log.error("Error bulding URI",e);
				}
				String replyFromUNdeploy = webUtils.authGetToUrl2(undeployUri, username, password);
				try {
					// This waits 10 seconds after the undeploy request before deleting the war and
					// folder. A failed folder delete is only logged.
					Thread.sleep(TimeUnit.MILLISECONDS.convert(10L, TimeUnit.SECONDS));
					String warName = BasicConfig.webappLocalDirName() + "/ROOT##" + version + ".war";
					String folderName = BasicConfig.webappLocalDirName() + "/ROOT##" + version;
					log.debug("Deleting war: " + warName);
					log.debug("Deleting folder: " + folderName);
					FileUtils.deleteQuietly(new File(warName));
					FileUtils.deleteDirectory(new File(folderName));
				} catch (Exception e) {
					log.error("",e);
				}
				log.debug("Cleaned out file with version " + version);
				log.info("Undeploy reply: " + replyFromUNdeploy);
			}

		}

		
		log.debug("Finished undeploy of old versions");
		
	}

	/**
	 * Find pattern \d+ in a String of the form http://domain/.../##<versionNumber> and return the versionNumber as a string
	 * @param url the url to search
	 * @return a the versionNumber as a String or an empty string
	 */
	public static String getVersionNumberFromUrlorFilename(String url) {
		// The last run of digits wins. "ROOT##12.war" gives "12", "v3/ROOT##45" gives "45", and a
		// string with no digits gives "".
		Pattern p = Pattern.compile("\\d+", Pattern.DOTALL|Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(url);
		String versionNum = "";
		while (m.find()) {
			versionNum = m.group();
		}		
		return versionNum;
	}

	/**
	 * Query the Agent to see if it is running
	 */
	public boolean selfTest() {
		try {
			URIBuilder builder = new URIBuilder().setScheme(configService.getScheme()).setHost(configService.getLocalHostName()).setPath("/SelfTest.jsp").setPort(configService.getPort());
			URI uri = builder.build();
			
			if (webUtils.checkUrlUp(uri.toString(), false)) {
				log.debug("Agent URL is up");
				String selfTestText = webUtils.getTextFromPage(uri.toString());
				log.debug("selfTestText: " + selfTestText);
				// The expected text depends on the role. A node that is neither CA nor RA always
				// fails.
				if (BasicConfig.isCA()) return selfTestText != null && selfTestText.contains("Success CA");
				else if (BasicConfig.isRA()) return selfTestText != null && selfTestText.contains("Success RA");
				else return false;
			} else {
				log.debug("Agent URL is down");
				return false;
			}
			
		} catch (URISyntaxException e) {
			log.error("Error building URI: ",e);
		}
		
		return false;
		
	}

	/**
	 * Generate a portion of a SHA-512 hash to append to the war files
	 * for verification of a successful download
	 * @param warFile the War File
	 * @return the first 10 characters of the hash, upper case
	 */
	public static String generateHashPortionForWar(File warFile) throws IOException {
		String hash = ChecksumUtils.sha512File(warFile);
		log.debug("Hash: " + hash);
		// The first 10 characters are upper-cased to match the hash part of the file name. For
		// example, "abcdef0123..." gives "ABCDEF0123".
		return hash.substring(0, 10).toUpperCase();
	}
	
	public static boolean verifyDownloadedWar(File warFile) {
		log.debug("War file exists? " + warFile.exists());
		try {
			log.debug("Verifying WAR file: " + warFile.getCanonicalPath());
		} catch (Exception e) {
			log.error("",e);
		}
		String filename = warFile.getName();
		if (filename == null) {
			log.debug("Filename was null");
			return false;
		}
		
		String generatedHash = null;
		
		if (warFile.exists()) {
			try {
				generatedHash = generateHashPortionForWar(warFile);
			} catch (IOException ex) {
				log.debug("Exception I guess");
				log.error("",ex);
				return false;
			} 
			String hashFromFilename = getHashFromFilename(filename);
			// The pattern ignores case, but the comparison does not, so a lower-case hash in the
			// name fails. A "0" hash also fails because it comes back as null.
			return (generatedHash !=  null && generatedHash.equals(hashFromFilename));
		} 
		
		return false;		
	}
	
	/**
	 * Get the version number from a filename
	 * @param filename the filename that contains the name information
	 * @return an Integer representing the version of the file at that location. Null if nothing can be found.
	 */
	public static Integer getVersionNumberFromFilename(String filename) {
		Matcher m = RACA_VERSION_AND_HASH_PATTERN.matcher(filename);
		if (m.find()) {
			// A digit run beyond the int range throws NumberFormatException.
			return Integer.parseInt(m.group(VERSION_NUM_LOC));
		}
		
		return null;		
	}
	
	/**
	 * Parse the hash from the war file for security verification
	 * @param filename the name of the war file from the agent
	 * @return the hash portion from the filename, null if none is found or it is "0"
	 */
	public static String getHashFromFilename(String filename) {
		Matcher m = RACA_VERSION_AND_HASH_PATTERN.matcher(filename);
		String hash = null;
		if (m.find()) {
			hash =  m.group(HASH_LOC);
		}
		
		// A hash of "0" is treated as no hash.
		if (hash == null || hash.equals("0")) {
			return null;
		}
		
		return hash;		
	}

}
