-- The recorder agent's tables, as ORMLite maps them (db/*Dto).
CREATE TABLE `config` (`key` VARCHAR, `value` VARCHAR, `timestamp` BIGINT, PRIMARY KEY (`key`));
CREATE TABLE `queue` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `priority` INTEGER, `compressedJson` BLOB, `type` VARCHAR, `queueDate` INTEGER, `expireDate` INTEGER);
CREATE TABLE `oid` (`id` INTEGER, `oid_Collection` VARCHAR, `oid` VARCHAR, `object_descriptor` VARCHAR, `syntax` VARCHAR, `attr_perf` VARCHAR, `perf_unit` VARCHAR, PRIMARY KEY (`id`));
CREATE TABLE `fwUpgradeJob` (`id` BIGINT, `jobDate` TIMESTAMP, `driver` VARCHAR, `batchSize` INTEGER, `abortRequested` BOOLEAN, `fileInfo` VARCHAR, PRIMARY KEY (`id`));
CREATE TABLE `devices` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `ip` VARCHAR, `device_name` VARCHAR, `device_type` VARCHAR, `comm_string` VARCHAR, `port` INTEGER, `over_ssl` BOOLEAN, `snmp_port` INTEGER, `probeType` VARCHAR, `description` VARCHAR, `oidGroup` VARCHAR, `class` VARCHAR, `authProtocol` VARCHAR, `privacyProtocol` VARCHAR);
CREATE TABLE `switches` (`ip` VARCHAR, `mac` VARCHAR, `comm_string` VARCHAR, `oidGroup` VARCHAR, `port` INTEGER, `serialNum` VARCHAR, `probeType` VARCHAR DEFAULT 'SNMPv2', `authProtocol` VARCHAR, `privacyProtocol` VARCHAR, PRIMARY KEY (`ip`));
CREATE TABLE `fwTarget` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `ipAddress` VARCHAR, `jobId` BIGINT, `targetDevices` VARCHAR, `aborted` BOOLEAN, `targetStatus` VARCHAR);
CREATE TABLE `fwUpgradeDevices` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `ipAddress` VARCHAR, `jobId` BIGINT, `aborted` BOOLEAN, `manufacturer` VARCHAR, `status` VARCHAR, `startVersion` VARCHAR, `finalVersion` VARCHAR);
