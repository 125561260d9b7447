/*
 * Declares an ORMLite DAO for OidDto rows keyed by String. Its helpers list OIDs by collection
 * name and insert, update, check for and delete them, and every one of them is marked deprecated.
 */
package com.elnoto.db.oid;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public interface OidDao extends Dao<OidDto, String> {
    @Deprecated
    List<OidDto> getAllOids() throws SQLException;

    /**
     * Takes several collection names, separated by commas, in one string.
     */
    @Deprecated
    List<OidDto> getOidList(String oidCollectionList);

    @Deprecated
    List<OidDto> getOidCollection() throws SQLException;

    @Deprecated
    List<OidDto> getOidCollection(String oid_Collection) throws SQLException;

    @Deprecated
    void insertOid(OidDto newOid) throws SQLException;
    
    @Deprecated
    void updateOid(OidDto oidDto) throws SQLException;
    
    @Deprecated
    boolean alreadyExists(OidDto oidDto) throws SQLException;
    
    @Deprecated
    void insertOrUpdateOid(OidDto oidDto) throws SQLException;
    
    @Deprecated
    void deleteOid(OidDto oidDto) throws SQLException;
    
    @Deprecated
    void deleteAllOid() throws SQLException;
}
