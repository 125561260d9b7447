/*
 * Provides Command types that turn a device-adding request into a DeviceConfigDto and, for devices
 * that need a login, a DeviceCredentialDto. Each command overrides validate in a chain.
 * MultiAddCommand resolves an optional raIP, and DeviceCommand either takes a parsed DeviceJson or
 * builds the device from form parameters. CredentialedDeviceCommand then adds username and
 * password. MobotixCommand and IoTDeviceCommand only fix which IPDevice class the built device
 * gets, and only MobotixCommand collects credentials.
 */
package com.elnoto.api.controllers;

import com.elnoto.api.json.CredentialedDeviceJson;
import com.elnoto.api.json.DeviceJson;
import com.elnoto.db.deviceconfig.DeviceConfigDto;
import com.elnoto.libraries.config.BasicConfig;
import com.elnoto.libraries.utils.MessageUtils;
import com.elnoto.utils.InetAddressUtils;
import com.elnoto.v2.discovery.snmp.SnmpDefinitions;
import com.elnoto.v2.libraries.discovery.camera.MobotixCamera;
import com.elnoto.v2.libraries.jsonobjects.devicemanagment.DeviceCredentialDto;
import com.elnoto.v2.libraries.jsonobjects.ipdevice.IPDevice;
import com.elnoto.v2.libraries.jsonobjects.ipdevice.iot.IoTDevice;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.InvalidParameterException;

import org.apache.log4j.Logger;

public abstract class MultiAddController extends Controller {
    private static Logger log = Logger.getLogger(MultiAddController.class);

    protected static class MobotixCommand extends CredentialedDeviceCommand {
        public MobotixCommand() {
            super();
            type = MobotixCamera.class;
        }
    }

    protected static class IoTDeviceCommand extends DeviceCommand {
        public IoTDeviceCommand() {
            super();
            type = IoTDevice.class;
        }
    }

    protected static class MultiAddCommand extends Controller.Command {
        private InetAddress raIP;

        public InetAddress getRaIP() {
            return raIP;
        }

        public String getRaServerAddress() {
            if (raIP == null) {
                throw new InvalidParameterException(MessageUtils.message("command.error.parameter", "raIP"));
            }
            return "http://" + InetAddressUtils.toUriString(raIP) + ":" + BasicConfig.RA_PORT;
        }

        @Override
        public void validate() throws IllegalArgumentException {
            String parameter = getOptionalParameter("raIP");
            try {
                if (parameter != null) {
                    // getByName can perform a DNS lookup when the value is a host name rather than
                    // a literal address.
                    raIP = InetAddress.getByName(parameter);
                }
            } catch (UnknownHostException e) {
                // A plain IllegalArgumentException is not an InvalidParameterException, so doPost
                // reports an unresolvable raIP as 500 rather than 400.
                throw new IllegalArgumentException("Unable to validate RA IP Address", e);
            }
        }
    }

    private static class DeviceCommand extends MultiAddCommand {
        /**
         * Hides Command's field of the same name. It starts as an empty DeviceJson that the
         * parameter path adds the device to, or it is replaced by the parsed request.
         */
        DeviceJson validatedRequest = new DeviceJson();
        /**
         * Set by the concrete subclass constructors before validate runs.
         */
        protected Class<? extends IPDevice> type;
        private DeviceConfigDto deviceDto;

        public DeviceConfigDto getDeviceDto() {
            return deviceDto;
        }

        @Override
        public void validate() throws IllegalArgumentException {
            super.validate();
            log.debug("DeviceCommand#validate after super " + validatedRequest);
            // A parsed DeviceJson takes priority: the device comes from it and the form parameters
            // are not read.
            if (request != null && request instanceof DeviceJson) {
                validatedRequest = (DeviceJson) request;
                deviceDto = validatedRequest.getDeviceDto();
                return;
            }
            String temp = getOptionalParameter("id");
            // A non-blank id builds a DTO for an existing device, so "42" gives id 42 with type
            // set. Non-numeric text throws NumberFormatException, which doPost reports as 500.
            if (temp != null && temp.trim().length() > 0) {
                deviceDto = new DeviceConfigDto(Long.valueOf(temp));
                deviceDto.setType(type);
            } else {
                deviceDto = new DeviceConfigDto(type);
            }
            try {
                // ipAddress is the only required parameter: if it is missing or repeated,
                // getParameter throws InvalidParameterException, reported as 400.
                deviceDto.setIp(InetAddressUtils.forString(getParameter("ipAddress")));
            } catch (UnknownHostException e) {
                throw new IllegalArgumentException("Unable to validate device ipAddress", e);
            }
            temp = getOptionalParameter("overSSL");
            // Only the exact string "true" enables SSL; an absent value or "TRUE" gives false.
            deviceDto.setOverSSL("true".equals(temp));
            temp = getOptionalParameter("name");
            if (temp != null) {
                deviceDto.setDeviceName(temp);
            }
            temp = getOptionalParameter("deviceOidGroup");
            if (temp != null) {
                deviceDto.setOidGroup(temp);
            }
            temp = getOptionalParameter("port");
            if (temp != null) {
                deviceDto.setPort(temp);
            }
            temp = getOptionalParameter("snmpPort");
            if (temp != null) {
                deviceDto.setSnmpPort(temp);
            }
            temp = getOptionalParameter("communityString");
            if (temp != null) {
                deviceDto.setCommString(temp);
            }
            temp = getOptionalParameter("deviceType");
            if (temp != null) {
                deviceDto.setDeviceType(temp);
            }
            temp = getOptionalParameter("description");
            if (temp != null) {
                deviceDto.setDescription(temp);
            }
            temp = getOptionalParameter("probeType");
            if (temp != null) {
                // valueOf throws IllegalArgumentException for an unknown name, which doPost
                // reports as 500.
                deviceDto.setProbeType(SnmpDefinitions.ProbeType.valueOf(temp));
            }
            validatedRequest.addDeviceDto(deviceDto);
            log.debug("DeviceCommand#validate after validate " + validatedRequest);
        }
    }

    private static class CredentialedDeviceCommand extends DeviceCommand {
        /**
         * Hides DeviceCommand's validatedRequest as well, so the device has to be added to this
         * instance separately.
         */
        CredentialedDeviceJson validatedRequest = new CredentialedDeviceJson();
        DeviceCredentialDto credentialDto;

        private CredentialedDeviceCommand() {
            super();
        }

        public DeviceCredentialDto getCredentials() {
            return credentialDto;
        }

        @Override
        public void validate() throws IllegalArgumentException {
            super.validate();
            log.debug("CredentialedDeviceCommand#validate after super " + validatedRequest);
            // When the parsed request is a CredentialedDeviceJson, the credentials are taken from
            // it and the parameter path below is skipped.
            if (request != null && request instanceof CredentialedDeviceJson) {
                validatedRequest = (CredentialedDeviceJson) request;
                credentialDto = validatedRequest.getCredentials();
                return;
            }
            // Also reached when super.validate took the device from a plain DeviceJson. username
            // and password then come from parameters and may be null.
            validatedRequest.addDeviceDto(getDeviceDto());
            credentialDto = new DeviceCredentialDto(getDeviceDto().getAsDevice());
            credentialDto.setUsername(getOptionalParameter("username"));
            credentialDto.setPassword(getOptionalParameter("password"));
            validatedRequest.addCredential(credentialDto);
            log.debug("CredentialedDeviceCommand#validate after validate " + getDeviceDto());
        }
    }

}
