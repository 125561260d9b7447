/*
 * Looks up the manufacturer of a MAC address in a SQLite table bundled on the classpath, through
 * ORMLite, and uses it to classify addresses as camera, switch or access-control device. Each
 * classifier calls getManufacturer. That method maps locally administered and multicast addresses
 * to fixed constants, otherwise picks the longest matching OUI prefix, and falls back to UNKNOWN.
 * Four static sets are shared by all instances and hold 24-bit OUIs already reported to
 * RockonTracker, so each unknown or unexpected OUI raises its event only once while the class
 * stays loaded.
 */
package com.elnoto.db.manufacturers;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.jdbc.JdbcPooledConnectionSource;
import com.j256.ormlite.support.ConnectionSource;
import com.elnoto.libraries.types.MacAddress;
import com.elnoto.libraries.vnnjsonobjects.Events;
import com.elnoto.utils.MacAddressUtils;
import com.elnoto.viakoolibraries.utils.log.RockonTracker;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Default;

import org.apache.log4j.Logger;

@Default
@ApplicationScoped
public class ManufacturerDaoImpl extends BaseDaoImpl<Manufacturer, String> implements ManufacturerDao {
    /**
     * The resource: form makes SQLite open the database file from the classpath rather than from
     * the file system.
     */
    private static final String databaseUrl = "jdbc:sqlite::resource:manufacturers.db";
    private static Logger log = Logger.getLogger(ManufacturerDaoImpl.class);
    /**
     * Entries are 24-bit OUI strings and are never removed, so each set only grows.
     */
    private static Set<String> newManufacturer = new HashSet<>();
    private static Set<String> newCamera = new HashSet<>();
    private static Set<String> newSwitch = new HashSet<>();
    private static Set<String> newAccess = new HashSet<>();

    public ManufacturerDaoImpl() throws SQLException, IOException {
        // The pool has to be built in a static helper because the super call must come first in
        // the constructor.
        super(getDatabaseConnectionSource(), Manufacturer.class);
    }

    /**
     * Logs the SQLException and returns null if the pool cannot be created. Pooled connections are
     * retired after five minutes, checked every 60 seconds, and tested before being handed out.
     */
    private static ConnectionSource getDatabaseConnectionSource() {
        JdbcPooledConnectionSource connectionSource = null;
        try {
            connectionSource = new JdbcPooledConnectionSource(databaseUrl);
            connectionSource.setMaxConnectionAgeMillis(TimeUnit.MINUTES.toMillis(5));
            connectionSource.setCheckConnectionsEveryMillis(TimeUnit.SECONDS.toMillis(60));
            connectionSource.setTestBeforeGet(true);
        } catch (SQLException e) {
            log.error("Could not get SQL ConnectionSource", e);
        }
        return connectionSource;
    }

    @Override
    public boolean isCamera(MacAddress macAddress) {
        return isCamera(macAddress, false);
    }

    @Override
    public boolean isCamera(MacAddress macAddress, boolean expected) {
        Manufacturer manufacturer = getManufacturer(macAddress);
        if (manufacturer != null) {
            if (expected) {
                if (manufacturer.type != Manufacturer.DeviceType.CAMERA &&
                        !newCamera.contains(MacAddressUtils.OUI.OUI24.getOUI(macAddress)) &&
                        MacAddressUtils.isUniversal(macAddress)) {
                    RockonTracker.addEvent(new Events("Camera MAC Expected", "2398444294", "info",
                            "Mac: " + macAddress));
                    newCamera.add(MacAddressUtils.OUI.OUI24.getOUI(macAddress));
                }
            }
            return manufacturer.type == Manufacturer.DeviceType.CAMERA || expected;
        }

        return false;
    }

    @Override
    public boolean isSwitch(MacAddress macAddress) {
        return isSwitch(macAddress, false);
    }

    @Override
    public boolean isSwitch(MacAddress macAddress, boolean expected) {
        Manufacturer manufacturer = getManufacturer(macAddress);
        if (manufacturer != null) {
            if (expected) {
                if (manufacturer.type != Manufacturer.DeviceType.SWITCH &&
                        !newSwitch.contains(MacAddressUtils.OUI.OUI24.getOUI(macAddress)) &&
                        MacAddressUtils.isUniversal(macAddress)) {
                    RockonTracker.addEvent(new Events("Switch MAC Expected", "2398444293", "info",
                            "Mac: " + macAddress));
                    newSwitch.add(MacAddressUtils.OUI.OUI24.getOUI(macAddress));
                }
            }
            return manufacturer.type == Manufacturer.DeviceType.SWITCH || expected;
        }

        return false;
    }

    @Override
    public boolean isAccessControlDevice(MacAddress macAddress) {
        return isAccessControlDevice(macAddress, false);
    }

    @Override
    public boolean isAccessControlDevice(MacAddress macAddress, boolean expected) {
        Manufacturer manufacturer = getManufacturer(macAddress);
        if (manufacturer != null) {
            if (expected) {
                if (manufacturer.type != Manufacturer.DeviceType.ACCESS &&
                        !newAccess.contains(MacAddressUtils.OUI.OUI24.getOUI(macAddress)) &&
                        MacAddressUtils.isUniversal(macAddress)) {
                    RockonTracker.addEvent(new Events("Access MAC Expected", "2398444295", "info",
                            "Mac: " + macAddress));
                    newAccess.add(MacAddressUtils.OUI.OUI24.getOUI(macAddress));
                }
            }
            return manufacturer.type == Manufacturer.DeviceType.ACCESS || expected;
        }
        return false;
    }


    @Override
    public Manufacturer getManufacturer(MacAddress macAddress)  {
        if (macAddress == null) {
            return null;
        }
        // Local and multicast addresses never reach the query or the unknown-manufacturer report.
        if (MacAddressUtils.isLocal(macAddress)) {
            return Manufacturer.LOCAL;
        } else if (MacAddressUtils.isMulticast(macAddress)) {
            return Manufacturer.MULTICAST;
        }

        Manufacturer manufacturer = null;
        try {
            // The MAC is written with an empty separator and matched against every stored prefix.
            // Descending order puts the longest matching prefix first, because a string sorts
            // after its own prefixes (for example "0011AA" comes before "0011").
            manufacturer = queryBuilder().orderBy("oui", false).where()
                    .raw("'" + macAddress.getMacAddress("") + "' LIKE oui || '%'")
                    .queryForFirst();
        } catch (SQLException e) {
            log.error("Exception querying for manufacturer", e);
        }

        // A failed query also lands here with a null result, so it can trigger the unknown report
        // too.
        if (manufacturer == null && MacAddressUtils.isUniversal(macAddress)) {
            if (!newManufacturer.contains(MacAddressUtils.OUI.OUI24.getOUI(macAddress))) {
                RockonTracker.addEvent(new Events("Unknown Manufacturer", "2398444292", "info", "Mac: " + macAddress));
                newManufacturer.add(MacAddressUtils.OUI.OUI24.getOUI(macAddress));
            }
        }

        if (manufacturer == null) {
            return Manufacturer.UNKNOWN;
        } else {
            return manufacturer;
        }
    }

}
