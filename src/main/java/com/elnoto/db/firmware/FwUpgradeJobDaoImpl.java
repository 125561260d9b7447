/*
 * ORMLite DAO for upgrade jobs, provided through CDI as the application-scoped default
 * FwUpgradeJobDao; both queries sort by jobDate ascending and log SQL errors instead of throwing.
 */
package com.elnoto.db.firmware;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Default;
import javax.inject.Inject;

import org.apache.log4j.Logger;

@Default
@ApplicationScoped
public class FwUpgradeJobDaoImpl extends BaseDaoImpl<FirmwareUpgradeDto , Long> implements FwUpgradeJobDao {
    @Inject
    private Logger log;
    
	public FwUpgradeJobDaoImpl() throws SQLException {
		super(FirmwareUpgradeDto.class);
	}

    /** 
     * Injects the connectionSource.
     */
    @Inject
    public FwUpgradeJobDaoImpl(ConnectionSource connectionSource) throws SQLException {
            super(connectionSource, FirmwareUpgradeDto.class);
    }

	@Override
	public List<FirmwareUpgradeDto> getJobsByDate() {
	    try {
			// On SQL failure the caller gets an empty list, same as when no jobs exist.
			return queryBuilder().orderBy("jobDate", true).query();
		} catch (SQLException e) {
			log.error("Error getting jobs by date", e);
		}

	    return new ArrayList<FirmwareUpgradeDto>();
	}

	@Override
	public FirmwareUpgradeDto getFirstJobByDate() {
	    try {
			// ORMLite gives null when no jobs exist, while a SQL failure yields a blank job with
			// null id.
			return queryBuilder().orderBy("jobDate", true).queryForFirst();
		} catch (SQLException e) {
			log.error("Error getting first job", e);
		}

	    return new FirmwareUpgradeDto();
	}
}
