/*
 * Implements OidDao on top of ORMLite's BaseDaoImpl, so each helper forwards to a base operation
 * such as queryForAll, create, update, createOrUpdate or delete, or to a query on the
 * oid_Collection and oid columns. The class is an application-scoped CDI bean, and its injected
 * constructor binds it to a ConnectionSource. getOidList calls getOidCollection once per
 * comma-separated group and merges the results.
 */
package com.elnoto.db.oid;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.elnoto.viakoolibraries.utils.log.CustomLoggerAwareLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Default;
import javax.inject.Inject;

import org.apache.log4j.Logger;

@Default
@ApplicationScoped
public class OidDaoImpl extends BaseDaoImpl<OidDto, String> implements OidDao {
	
	private Logger log = CustomLoggerAwareLogger.getLogger(OidDaoImpl.class);
    
    /**
     * Passes no connection source, so the DAO has to be given one before it can run a query.
     */
    public OidDaoImpl() throws SQLException {
        super(OidDto.class);
    }

    @Inject
    public OidDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, OidDto.class);
    }

    @Override
    @Deprecated
    public List<OidDto> getAllOids() throws SQLException {
        return this.queryForAll();
    }
    
    @Override
    @Deprecated
    public List<OidDto> getOidList(String oidCollectionList){
    	List<OidDto> oidDtoReturnList = new ArrayList<>();
    	if(oidCollectionList != null) {    		
    		// Only the whole string is trimmed before splitting, so "a, b" queries the groups "a"
    		// and " b", keeping the leading space.
    		String[] oidGroups = oidCollectionList.trim().split(",");
    		for(String oidGroup : oidGroups) {
    			try {
					oidDtoReturnList.addAll(this.getOidCollection(oidGroup));
				} catch (SQLException e) {
					log.error("Exception mapping oid group '" + oidGroup + "' to an oid list", e);
				}
    		}    		
    	} else {
    		log.warn("OidGroupList is null" + oidCollectionList);
    	}
    	return oidDtoReturnList;
    }

    @Override
    @Deprecated
    public List<OidDto> getOidCollection() throws SQLException {           
        return  this.getAllOids();
    }

    @Override
    @Deprecated
    public List<OidDto> getOidCollection(String oid_Collection) throws SQLException {           
        return  this.queryBuilder().where().eq("oid_Collection", oid_Collection).query();
    }

    @Override
    @Deprecated
    public void insertOid(OidDto newOid) throws SQLException {
        this.create(newOid);
    }
    
    @Override
    @Deprecated
    public void updateOid(OidDto oidDto) throws SQLException {
        this.update(oidDto);
    }
    
    @Override
    @Deprecated
    public boolean alreadyExists(OidDto oidDto) throws SQLException {
        // True when at least one row has both the same collection and the same oid; the other
        // fields are not compared.
        return !this.queryBuilder().where().eq("oid_Collection", oidDto.getOid_Collection()).and().eq("oid", oidDto.getOid()).query().isEmpty();
    }
    
    @Override
    @Deprecated
    public void insertOrUpdateOid(OidDto oidDto) throws SQLException {
        this.createOrUpdate(oidDto);
    }
    
    @Override
    @Deprecated
    public void deleteOid(OidDto oidDto) throws SQLException {
        this.delete(oidDto);
    }
    
    @Override
	public void deleteAllOid() throws SQLException {
        // With no where clause, the delete removes every row of the table.
        DeleteBuilder<OidDto, String> deleteBuilder = deleteBuilder();
        deleteBuilder.delete();
	}
    
    
}
