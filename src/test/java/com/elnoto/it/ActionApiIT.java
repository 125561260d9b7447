/*
 * Drives the app's test controller and its client beans over HTTP in a freshly installed Tomcat,
 * checking how actions bind form parameters, JSON bodies and multipart uploads, how validation and
 * unknown actions fail, and how the beans reach the controller. Class setup wipes the agent home
 * and starts the app, then learns the app's own scheme and authority from the redirect that
 * loopback receives, and every later request goes to that base. Tests run in name order, so the
 * secure-mode test, which restarts the app on HTTPS and rewrites base, runs last; teardown
 * switches secure mode back off.
 */
package com.elnoto.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnoto.api.controllers.Controller;
import com.elnoto.api.json.CredentialedDeviceJson;
import com.elnoto.api.json.DeviceJson;
import com.elnoto.api.json.ElnotoJson;
import com.elnoto.api.json.JobStatusRequest;
import com.elnoto.api.json.FirmwareRequest;
import com.elnoto.config.RAConfig;
import com.elnoto.db.deviceconfig.DeviceConfigDto;
import com.elnoto.db.firmware.FirmwareUpgradeDto;
import com.elnoto.libraries.communicaton.Communication;
import com.elnoto.v2.libraries.discovery.camera.MobotixCamera;
import com.elnoto.v2.libraries.jsonobjects.communication.CredentialPrefix;
import com.elnoto.v2.libraries.jsonobjects.devicemanagment.DeviceCredentialDto;
import com.elnoto.v2.libraries.jsonobjects.ipdevice.iot.IoTDevice;
import com.elnoto.v2.libraries.utils.GsonUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.TrustSelfSignedStrategy;
import org.apache.http.ssl.SSLContexts;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 6 to 8: the test controller (a Controller and MultiAddController subclass) and the agent
 * client beans, in the real Tomcat with the app's filters and CDI.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ActionApiIT {

	/**
	 * Shared by every test; redirects are not followed so a 301 can be asserted, and self-signed
	 * certificates with any host name are accepted so the generated key of secure mode can be
	 * reached.
	 */
	private static CloseableHttpClient client;

	/** The app's own address: requests to any other local address get AddressRedirectFilter's 301. */
	private static String base;

	@BeforeClass
	public static void startAgent() throws Exception {
		client = HttpClients.custom().disableRedirectHandling().setSSLHostnameVerifier(NoopHostnameVerifier.INSTANCE)
				.setSSLContext(SSLContexts.custom().loadTrustMaterial(null, new TrustSelfSignedStrategy()).build()).build();
		// Stop any running instance before deleting its home, so each run starts from a new
		// install; the argument to start is handed to ra.sh unchanged.
		RaTomcat.stop();
		FileUtils.deleteDirectory(RaTomcat.HOME.toFile());
		RaTomcat.start("1");
		try (CloseableHttpResponse res = client.execute(new HttpGet(RaTomcat.BASE + "/apiTest"))) {
			assertEquals(301, res.getStatusLine().getStatusCode());
			URI location = URI.create(res.getFirstHeader("Location").getValue());
			base = location.getScheme() + "://" + location.getRawAuthority();
		}
	}

	@AfterClass
	public static void stopAgent() throws Exception {
		// Setting the flag after the stop, in ra.db under HOME, keeps secure mode off for the next
		// start by a later class, since the last test turned it on.
		RaTomcat.stop();
		RaTomcat.setConfig("secureMode", "0");
	}

	/**
	 * Reads the whole body before asserting, and passes it as the failure message, so a wrong
	 * status shows what the server answered; the response is closed either way.
	 */
	private static String send(HttpRequestBase request, int status) throws Exception {
		try (CloseableHttpResponse res = client.execute(request)) {
			String body = EntityUtils.toString(res.getEntity());
			assertEquals(body, status, res.getStatusLine().getStatusCode());
			return body;
		}
	}

	/** POST to the test controller with the Action header (none if null); the JSON answered. */
	private static JsonObject post(String action, HttpEntity entity, int status) throws Exception {
		HttpPost post = new HttpPost(base + "/apiTest");
		// With no header the controller gets no action at all, the case that the missing-action
		// test relies on.
		if (action != null) post.setHeader(Controller.ACTION_HEADER, action);
		post.setEntity(entity);
		// Every answer, error or not, must be a JSON object; a body that is not makes the parse
		// throw and the test fail.
		return new JsonParser().parse(send(post, status)).getAsJsonObject();
	}

	/**
	 * The query becomes an urlencoded form body, which the server reads as request parameters;
	 * callers must encode values themselves.
	 */
	private static HttpEntity form(String query) {
		return new StringEntity(query, ContentType.APPLICATION_FORM_URLENCODED);
	}

	private static String text(JsonObject json, String key) {
		// json.get returns null for a missing key, so an absent key fails the test with a
		// NullPointerException.
		return json.get(key).getAsString();
	}

	private static DeviceConfigDto dto(JsonObject json) {
		// The controller echoes the DTO as a JSON string under dto; it is parsed back with the
		// same basic Gson that wrote it.
		return GsonUtils.getBasicGson().fromJson(text(json, "dto"), DeviceConfigDto.class);
	}

	@Test
	public void job6ActionBindsParametersJsonBodyAndParts() throws Exception {
		// Form fields bind to the command's fields; EchoJson holds strings, so count 3 comes back
		// as "3".
		JsonObject echo = post("params", form("name=alice&count=3"), 200);
		assertEquals("EchoJson", text(echo, "classType"));
		assertTrue(echo.get("worked").getAsBoolean());
		assertEquals("alice", text(echo, "name"));
		assertEquals("3", text(echo, "count"));

		// A JSON body binds to the command's request type, and its jobId is echoed back.
		JobStatusRequest request = new JobStatusRequest();
		request.setJobId(42L);
		assertEquals("42", text(post("body", request.toEntity(), 200), "jobId"));

		// The file sits in HOME, recreated by startAgent; the non-ASCII origin checks that the
		// JSON part of the multipart body keeps its UTF-8 text.
		File upload = RaTomcat.HOME.resolve("issue5-upload.bin").toFile();
		FileUtils.writeStringToFile(upload, "firmware", StandardCharsets.UTF_8);
		FirmwareRequest multiPart = new FirmwareRequest();
		FirmwareUpgradeDto job = new FirmwareUpgradeDto();
		job.setOrigin("Tür 東");
		multiPart.addJobDetails(job);
		multiPart.addFile(upload);
		JsonObject uploaded = post("upload", multiPart.toEntity(), 200);
		// The controller answers the path where the server stored the part; its name and content
		// must match the upload, and it is deleted even when an assertion fails.
		File saved = new File(text(uploaded, "file"));
		try {
			assertEquals("issue5-upload.bin", saved.getName());
			assertEquals("Tür 東", text(uploaded, "origin"));
			assertEquals("firmware", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
		} finally {
			saved.delete();
		}
	}

	/** A required field left unbound (missing or unparsable) or an EL validator that fails: 400. */
	@Test
	public void job6ValidationFailuresAnswer400() throws Exception {
		// Each pair is a form and its expected message: name missing, count unparsable and so left
		// unbound, which is reported as missing, and count 0 failing the value > 0 validator.
		for (String[] c : new String[][] {{"count=3", "Required value name is missing"},
				{"name=alice&count=x", "Required value count is missing"},
				{"name=alice&count=0", "Invalid value for count: 0"}}) {
			JsonObject error = post("params", form(c[0]), 400);
			assertEquals(c[0], c[1], text(error, "errorMessage"));
			// A validation failure still answers with the action's own response class, with worked
			// false.
			assertEquals("EchoJson", text(error, "classType"));
			assertTrue(!error.get("worked").getAsBoolean());
		}
	}

	/** Controller throws controller.error.action, answered as the JSON error of controller.error.actionInvoke. */
	@Test
	public void job6UnknownOrMissingActionAnswersJsonError() throws Exception {
		// Both an unknown action and no header answer 500 with the generic error; with null the
		// expected text is "Error invoking action null".
		for (String action : new String[] {"nope", null}) {
			JsonObject error = post(action, form("name=alice&count=3"), 500);
			assertEquals("JsonResponse", text(error, "classType"));
			assertTrue(!error.get("worked").getAsBoolean());
			assertEquals("Error invoking action " + action, text(error, "errorMessage"));
		}
		// The cause only reaches the server log, so the log is read in full to find it.
		assertTrue(RaTomcat.log().contains("java.lang.Exception: Unknown or missing Action header"));
	}

	@Test
	public void job7DeviceCommandsFromParameters() throws Exception {
		// Every field of the IoT command is bound from a parameter; the echoed DTO's fields are
		// joined with spaces so one assertion checks them all.
		JsonObject echo = post("iot", form("ipAddress=127.0.0.1&name=door&port=8080&snmpPort=1161&communityString=c1"
				+ "&deviceType=relay&description=hall&probeType=SNMPv2&overSSL=true&deviceOidGroup=g1&raIP=127.0.0.1"), 200);
		DeviceConfigDto dto = dto(echo);
		assertEquals(IoTDevice.class, dto.getType());
		assertEquals(InetAddress.getByName("127.0.0.1"), dto.getIp());
		assertEquals("door 8080 1161 c1 relay hall SNMPv2 true g1", dto.getDeviceName() + " " + dto.getPort() + " " + dto.getSnmpPort()
				+ " " + dto.getCommString() + " " + dto.getDeviceType() + " " + dto.getDescription() + " " + dto.getProbeType()
				+ " " + dto.isOverSSL() + " " + dto.getOidGroup());
		// ra is echoed only because raIP was sent; the expected value is raIP joined to port
		// 10106.
		assertEquals("http://127.0.0.1:10106", text(echo, "ra"));

		// The camera command builds credentials from username and password; the echo gives the
		// device class, the credential prefix and the password as text.
		echo = post("mobotix", form("ipAddress=127.0.0.1&username=admin&password=s3cret"), 200);
		assertEquals(MobotixCamera.class, dto(echo).getType());
		assertEquals("MobotixCamera", text(echo, "device"));
		assertEquals(CredentialPrefix.MOBOTIX.name(), text(echo, "prefix"));
		assertEquals("admin", text(echo, "username"));
		assertEquals("s3cret", text(echo, "password"));
		assertPasswordNotLogged();

		// Without ipAddress the camera command fails to bind and answers 400 naming the parameter.
		assertEquals("Missing parameter ipAddress", text(post("mobotix", form("name=door"), 400), "errorMessage"));
	}

	@Test
	public void job7DeviceCommandsFromJsonBody() throws Exception {
		// The same commands bound from a JSON device list instead of parameters; the non-ASCII
		// name checks the body's encoding.
		DeviceConfigDto sent = new DeviceConfigDto(IoTDevice.class);
		sent.setIp(InetAddress.getByName("127.0.0.2"));
		sent.setDeviceName("Tür 東");
		DeviceJson device = new DeviceJson();
		device.addDeviceDto(sent);
		DeviceConfigDto dto = dto(post("iot", device.toEntity(), 200));
		assertEquals(IoTDevice.class, dto.getType());
		assertEquals("Tür 東", dto.getDeviceName());
		assertEquals(sent.getIp(), dto.getIp());

		// The same DTO, retyped, goes out together with credentials in one body, which the camera
		// command reads from the JSON.
		sent.setType(MobotixCamera.class);
		DeviceCredentialDto credentials = new DeviceCredentialDto(sent.getAsDevice());
		credentials.setUsername("admin");
		credentials.setPassword("s3cret");
		CredentialedDeviceJson camera = new CredentialedDeviceJson();
		camera.addDeviceDto(sent);
		camera.addCredential(credentials);
		JsonObject echo = post("mobotix", camera.toEntity(), 200);
		assertEquals(MobotixCamera.class, dto(echo).getType());
		assertEquals(CredentialPrefix.MOBOTIX.name(), text(echo, "prefix"));
		assertEquals("admin", text(echo, "username"));
		assertEquals("s3cret", text(echo, "password"));
		assertPasswordNotLogged();
	}

	/** The agent logs at debug level; "s3cret" as a credential's JSON holds it is not in its log. */
	private static void assertPasswordNotLogged() throws Exception {
		// Arrays.toString output with spaces removed, e.g. [1, 2] becomes [1,2], the form a
		// compact JSON array takes; the log is read in full, so a leak from any earlier request
		// fails too.
		assertTrue(!RaTomcat.log().contains(Arrays.toString(Communication.intcryptPassword("s3cret")).replace(" ", "")));
	}

	/** The app's bean posts to the test controller from inside the app; the typed response or null. */
	private static String call(String bean, String to, String action) throws Exception {
		// The servlet runs inside the app, so the bean call starts there; to is encoded because it
		// is a full address with colon and slashes.
		return send(new HttpGet(base + "/apiClientTest?bean=" + bean + "&action=" + action + "&to="
				+ URLEncoder.encode(to, "UTF-8")), 200);
	}

	private static JsonObject response(String answer, String type) {
		// The servlet prints the simple class name, a space and the JSON; a null response prints
		// "null" and fails the prefix check.
		assertTrue(answer, answer.startsWith(type + " "));
		return new JsonParser().parse(answer.substring(type.length() + 1)).getAsJsonObject();
	}

	/** The agent bean follows the 301 from loopback to the app's address; the local bean calls it there. */
	@Test
	public void job8AgentAndLocalBeansCallTheController() throws Exception {
		// agent is given loopback, which answers 301, so it passes only by following the redirect;
		// local is given base directly. Both send jobId 7, set in the servlet.
		for (String[] c : new String[][] {{"agent", RaTomcat.BASE}, {"local", base}}) {
			JsonObject echo = response(call(c[0], c[1], "body"), "EchoJson");
			assertEquals(c[0], "7", text(echo, "jobId"));
			assertTrue(echo.get("worked").getAsBoolean());
		}
	}

	/** A refused connection, or a call that the controller answers with an error: worked=false. */
	@Test
	public void job8FailuresComeBackAsWorkedFalse() throws Exception {
		int closedPort;
		// Binding port 0 gets a free port, and closing the socket frees it again, so nothing
		// listens there when the agent bean connects.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		JsonObject refused = response(call("agent", "http://127.0.0.1:" + closedPort, "body"), "JsonResponse");
		assertTrue(!refused.get("worked").getAsBoolean());
		assertEquals("Connection Exception", text(refused, "errorMessage"));
		// An unknown action makes the controller answer an error, which each bean hands back as a
		// JsonResponse with worked false.
		for (String bean : new String[] {"agent", "local"}) {
			JsonObject failed = response(call(bean, base, "nope"), "JsonResponse");
			assertTrue(bean, !failed.get("worked").getAsBoolean());
		}
	}

	/** Job 8 with secure mode on (runs last: it restarts the app): both beans call over https. */
	@Test
	public void job8zBeansCallOverHttpsInSecureMode() throws Exception {
		// Secure mode is read at start, so the app is stopped, the flag set, and the app started
		// again.
		RaTomcat.stop();
		RaTomcat.setConfig("secureMode", "1");
		RaTomcat.start("1");
		// base moves to https on the secure port; the replace only matches while base holds port
		// 10106.
		base = base.replace("http:", "https:").replace(":10106", ":" + RAConfig.RA_SECURE_PORT);
		for (String bean : new String[] {"agent", "local"}) {
			JsonObject echo = response(call(bean, base, "body"), "EchoJson");
			assertEquals(bean, "7", text(echo, "jobId"));
		}
	}
}
