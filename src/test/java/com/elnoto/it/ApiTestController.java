/*
 * Each @Api method takes a command bound from the request: Command subclasses for form fields, a
 * JSON body and a multipart body, and the device commands for IoT devices and cameras. The answer
 * is an EchoJson of string values that ActionApiIT reads back.
 */
package com.elnoto.it;

import com.elnoto.api.controllers.MultiAddController;
import com.elnoto.api.json.ElnotoJson;
import com.elnoto.api.json.FirmwareRequest;
import com.elnoto.api.json.JobStatusRequest;
import com.elnoto.api.json.MultiPartJson;
import com.elnoto.v2.libraries.jsonobjects.devicemanagment.DeviceCredentialDto;
import com.elnoto.v2.libraries.utils.GsonUtils;

import javax.servlet.annotation.MultipartConfig;
import javax.servlet.annotation.WebServlet;

/** Test controller (jobs 6 and 7): each action echoes what its command was bound to. */
@WebServlet("/apiTest")
@MultipartConfig
public class ApiTestController extends MultiAddController {

	public static class Params extends Command<ElnotoJson> {
		/**
		 * name must be present; count must parse as an Integer and pass value > 0, so x or 0
		 * answer 400.
		 */
		@Validation String name;
		@Validation(validator = "value > 0") Integer count;
	}

	public static class Body extends Command<JobStatusRequest> {
		Long jobId() {
			return validatedRequest.getJobId();
		}
	}

	public static class Upload extends Command<MultiPartJson> {
		Object file() {
			return validatedRequest.getFile();
		}

		Object origin() {
			// origin is read only from a FirmwareRequest; any other multipart JSON echoes it as
			// "null".
			return validatedRequest instanceof FirmwareRequest ? ((FirmwareRequest) validatedRequest).getJobDetails().getOrigin() : null;
		}
	}

	@Api
	public EchoJson params(Params command) {
		return new EchoJson().put("name", command.name).put("count", command.count);
	}

	@Api
	public EchoJson body(Body command) {
		return new EchoJson().put("jobId", command.jobId());
	}

	@Api
	public EchoJson upload(Upload command) {
		return new EchoJson().put("file", command.file()).put("origin", command.origin());
	}

	@Api
	public EchoJson iot(IoTDeviceCommand command) {
		return device(command.getDeviceDto(), null, command);
	}

	@Api
	public EchoJson mobotix(MobotixCommand command) {
		return device(command.getDeviceDto(), command.getCredentials(), command);
	}

	private static EchoJson device(Object dto, DeviceCredentialDto credentials, MultiAddCommand command) {
		// The DTO goes into the echo as a JSON string, which ActionApiIT parses back with the same
		// Gson.
		EchoJson echo = new EchoJson().put("dto", GsonUtils.getBasicGson().toJson(dto));
		if (credentials != null) {
			echo.put("device", credentials.getDevice().getClass().getSimpleName()).put("prefix", credentials.getPrefix().name())
					.put("username", credentials.getUsername()).put("password", new String(credentials.getPassword()));
		}
		// ra is added only when raIP was bound, so an echo without raIP has no ra key.
		return command.getRaIP() == null ? echo : echo.put("ra", command.getRaServerAddress());
	}
}
