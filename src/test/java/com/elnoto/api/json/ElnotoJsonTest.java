/*
 * Checks that the api/json message classes survive Gson as the abstract ElnotoJson type, through
 * both the basic and the Vnn-format Gson from GsonUtils. One message of each kind is built with a
 * distinctive value and sent through roundTrip, which checks the copy's class and toString. The
 * test then checks the value that was set on each copy. A second test covers rethrowing an error
 * response that carries no exception type or no message.
 */
package com.elnoto.api.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elnoto.db.deviceconfig.DeviceConfigDto;
import com.elnoto.db.firmware.FirmwareUpgradeDto;
import com.elnoto.utils.CertificateUtils;
import com.elnoto.v2.libraries.discovery.camera.MobotixCamera;
import com.elnoto.v2.libraries.jsonobjects.RecordingAgentV2;
import com.elnoto.v2.libraries.jsonobjects.communication.CredentialPrefix;
import com.elnoto.v2.libraries.jsonobjects.devicemanagment.DeviceCredentialDto;
import com.elnoto.v2.libraries.utils.GsonUtils;
import com.google.gson.Gson;

import java.io.FileNotFoundException;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.junit.Test;

/**
 * Job 13, api/json part: each message survives a round trip through ElnotoJson.Serializer, as
 * registered in GsonUtils' basic and Vnn Gson, with its type and values.
 */
public class ElnotoJsonTest {

	/**
	 * Returns each original mapped to its copy, in argument order, so the caller can look up a
	 * copy by the message it built.
	 */
	private static Map<ElnotoJson, ElnotoJson> roundTrip(Gson gson, ElnotoJson... messages) {
		Map<ElnotoJson, ElnotoJson> back = new LinkedHashMap<>();
		for (ElnotoJson message : messages) {
			// Both directions name only ElnotoJson, so the concrete class has to be carried in the
			// JSON itself.
			ElnotoJson read = gson.fromJson(gson.toJson(message, ElnotoJson.class), ElnotoJson.class);
			assertEquals(message.getClass(), read.getClass());
			// toString is used as a field-by-field comparison, so every value it prints must come
			// back the same.
			assertEquals(message.toString(), read.toString());
			back.put(message, read);
		}
		return back;
	}

	@Test
	public void messagesSurviveRoundTrip() throws Exception {
		JsonResponse error = new JsonResponse();
		// The cause's class and message must survive so rethrowException can rebuild it, checked
		// at the catch below.
		error.setError("failed", new FileNotFoundException("no file"));
		CollectionRequest reset = new CollectionRequest();
		reset.setReset(true);
		CollectionResponse collection = new CollectionResponse();
		collection.addCollectionData(new RecordingAgentV2());
		CollectionResponse noData = new CollectionResponse();
		noData.setNoData();
		JobStatusRequest jobRequest = new JobStatusRequest();
		jobRequest.setJobId(5L);
		JobStatusResponse jobResponse = new JobStatusResponse();
		jobResponse.addJobStatus(FirmwareUpgradeDto.JobStatus.InProgress);
		// The device type class is kept on the dto and must come back as MobotixCamera, checked
		// further down.
		DeviceConfigDto dto = new DeviceConfigDto(MobotixCamera.class);
		// An address literal, so getByName parses it without a DNS lookup.
		dto.setIp(InetAddress.getByName("127.0.0.2"));
		DeviceListJson list = new DeviceListJson();
		list.setDeviceDtos(Arrays.asList(dto));
		// Built from the device, which is where the MOBOTIX prefix and the IP checked below come
		// from.
		DeviceCredentialDto credentials = new DeviceCredentialDto(dto.getAsDevice());
		credentials.setUsername("admin");
		CredentialedDeviceJson device = new CredentialedDeviceJson();
		device.addDeviceDto(dto);
		device.addCredential(credentials);
		SecureModeActiveJson active = new SecureModeActiveJson();
		active.setActive(true);
		SecureModeCertificateJson certificate = new SecureModeCertificateJson();
		certificate.setCertificate("PEM");
		SecureModeGetCSRRequest csr = new SecureModeGetCSRRequest();
		// A single CN attribute, so exactly one must come back.
		csr.setAttributes(Collections.singleton(new CertificateUtils.ASN1Attribute(BCStyle.CN, new DERUTF8String("ra"))));
		FirmwareRequest firmware = new FirmwareRequest();
		firmware.addJobDetails(new FirmwareUpgradeDto());

		// The same messages and checks run once per Gson, so both configurations must handle every
		// message.
		for (Gson gson : new Gson[] {GsonUtils.getBasicGson(), GsonUtils.getVnnformatGson()}) {
			Map<ElnotoJson, ElnotoJson> back = roundTrip(gson, error, reset, collection, noData, jobRequest, jobResponse,
					list, device, active, certificate, csr, firmware, new MultiPartJson());
			try {
				((JsonResponse) back.get(error)).rethrowException();
				// Reached only if rethrowException returned normally.
				fail("no exception");
			} catch (FileNotFoundException e) {
				assertEquals("no file", e.getMessage());
			}
			assertTrue(((CollectionRequest) back.get(reset)).getReset());
			assertNotNull(((CollectionResponse) back.get(collection)).getCollectionData());
			assertTrue(((CollectionResponse) back.get(noData)).noData());
			assertEquals(Long.valueOf(5), ((JobStatusRequest) back.get(jobRequest)).getJobId());
			assertEquals(FirmwareUpgradeDto.JobStatus.InProgress, ((JobStatusResponse) back.get(jobResponse)).getJobStatus());
			assertEquals(MobotixCamera.class, ((DeviceListJson) back.get(list)).listDeviceDtos().get(0).getType());
			DeviceCredentialDto readCredentials = ((CredentialedDeviceJson) back.get(device)).getCredentials();
			assertEquals(CredentialPrefix.MOBOTIX, readCredentials.getPrefix());
			assertEquals(dto.getIp(), readCredentials.getIpAddress());
			assertEquals("admin", readCredentials.getUsername());
			assertEquals(1, ((SecureModeGetCSRRequest) back.get(csr)).getAttributes().size());
			assertNotNull(((FirmwareRequest) back.get(firmware)).getJobDetails());
		}
	}

	/** An error set without an exception type, or from an exception without a message. */
	@Test
	public void rethrowExceptionWithoutTypeOrDetails() throws Exception {
		JsonResponse noType = new JsonResponse();
		// An error with a message but no exception type.
		noType.setError("failed");
		JsonResponse noDetails = new JsonResponse();
		noDetails.setError("failed", new FileNotFoundException());
		for (JsonResponse error : new JsonResponse[] {noType, noDetails}) {
			try {
				error.rethrowException();
				// fail throws AssertionError, an Error, so the catch Exception below does not
				// swallow it.
				fail("no exception");
			} catch (Exception e) {
				// With no type a plain Exception is expected; with a type the original class is
				// rebuilt, and neither carries a message.
				assertEquals(error == noType ? Exception.class : FileNotFoundException.class, e.getClass());
				assertNull(e.getMessage());
			}
		}
	}
}
