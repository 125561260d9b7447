/*
 * An ORMLite DAO over FirmwareUpgradeDto rows keyed by a Long id, with reads ordered by job date.
 */
package com.elnoto.db.firmware;

import com.j256.ormlite.dao.Dao;

import java.util.List;

/**
 * Firmware upgrade jobs over the fwUpgradeJob table, read in job date order.
 */
public interface FwUpgradeJobDao extends Dao<FirmwareUpgradeDto, Long> {

	List<FirmwareUpgradeDto> getJobsByDate();

	FirmwareUpgradeDto getFirstJobByDate();
}
