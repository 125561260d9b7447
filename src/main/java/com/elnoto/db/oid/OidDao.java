package com.elnoto.db.oid;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

/**
 * Every method is deprecated; each is a thin wrapper over an inherited Dao call.
 */
public interface OidDao extends Dao<OidDto, String> {
    @Deprecated
    List<OidDto> getAllOids() throws SQLException;

    @Deprecated
    List<OidDto> getOidList(String oid_Collection);

    @Deprecated
    List<OidDto> getOidCollection() throws SQLException;

    @Deprecated
    List<OidDto> getOidCollection(String oid_Collection) throws SQLException;

    @Deprecated
    void insertOid(OidDto newOid) throws SQLException;
    
    @Deprecated
    void updateOid(OidDto newOid) throws SQLException;
    
    @Deprecated
    boolean alreadyExists(OidDto newOid) throws SQLException;
    
    @Deprecated
    void insertOrUpdateOid(OidDto newOid) throws SQLException;
    
    @Deprecated
    void deleteOid(OidDto newOid) throws SQLException;
    
    @Deprecated
    void deleteAllOid() throws SQLException;
}
