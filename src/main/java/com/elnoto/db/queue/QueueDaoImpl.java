/*
 * Database access for the alert queue table. addToQueue serialises an object into a QueueDto,
 * stamps queue and expiry times and inserts it, while getHighestPriorityItem reads the next row to
 * handle. The fast-poll path checks for a Camera, has generateRABlob put a copy of it with the new
 * event into a recording-agent shell from ConfigService, then queues that shell. Database and
 * shell lookup failures on that path surface as IllegalArgumentException.
 */
package com.elnoto.db.queue;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.elnoto.config.ConfigService;
import com.elnoto.libraries.utils.DateUtils;
import com.elnoto.libraries.utils.GeneralUtils;
import com.elnoto.libraries.vnnjsonobjects.Events;
import com.elnoto.v2.libraries.jsonobjects.RecordingAgentV2;
import com.elnoto.v2.libraries.jsonobjects.ipdevice.IPDevice;
import com.elnoto.v2.libraries.jsonobjects.ipdevice.cameras.Camera;

import java.net.InetAddress;
import java.security.InvalidParameterException;
import java.sql.SQLException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Default;
import javax.inject.Inject;

import org.apache.log4j.Logger;

@Default
@ApplicationScoped
public class QueueDaoImpl extends BaseDaoImpl<QueueDto, Integer> implements QueueDao {

    /**
     * Both fields are injected after construction, so neither can be used inside the constructors.
     */
    @Inject
    private Logger log;

    @Inject
    private ConfigService configService;

    /**
     * Builds the DAO without a connection source; ORMLite needs one set and initialize called
     * before this instance can run queries.
     */
    public QueueDaoImpl() throws SQLException {
        super(QueueDto.class);
    }

    @Inject
    public QueueDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, QueueDto.class);
    }

    @Deprecated
    @Override
    public void addToQueue(QueueDto toQueue) throws SQLException {
        create(toQueue);
    }

    @Override
    public void addToQueue(int priority, long expireDuration, TimeUnit expireUnits, QueueDto.AlertType alertType, Object jsonBlob) throws SQLException {
        QueueDto alertToQueue = new QueueDto();
        // If the blob can't be converted to JSON, the error is logged with the blob and rethrown,
        // so nothing is inserted.
        try {
            alertToQueue.setJsonViaObject(jsonBlob);
        } catch (IllegalStateException e) {
            log.error("ISE thrown for json: " + jsonBlob, e);
            throw e;
        }
        alertToQueue.setPriority(priority);
        alertToQueue.setQueueDate(new Date());
        // Expiry is now plus the duration in milliseconds; 20 minutes converts to 1,200,000 ms.
        alertToQueue.setExpireDate(new Date(new Date().getTime() + TimeUnit.MILLISECONDS.convert(expireDuration, expireUnits)));
        alertToQueue.setType(alertType);
        String info =  alertToQueue.getJson();
        // Only the log line is shortened, to the first 1000 characters plus "..."; the stored JSON
        // stays whole.
        if (info.length() > 1000) {
            info = info.substring(0,1000) + "...";
        }
        log.info("Saving the following blob to the fast alert Queue\n" +
                "jsonBlob: " + info
        );
        create(alertToQueue);
    }

    @Deprecated
    @Override
    public void clearExpiredFromQueue() throws SQLException {
        DeleteBuilder<QueueDto, Integer> deleteBuilder = deleteBuilder();
        // Removes rows whose expiry is strictly before now; a row expiring at this exact instant
        // is kept.
        deleteBuilder.where().lt("expireDate", new Date());
        deleteBuilder.delete();
    }

    @Deprecated
    @Override
    public boolean isEmpty() throws SQLException {
        return countOf() == 0;
    }

    @Override
    public QueueDto getHighestPriorityItem() throws SQLException {
        // Both sorts are ascending, so the smallest priority number wins and ties go to the
        // earliest queueDate: with priorities 1 and 5 queued, the priority 1 row is returned even
        // if it came later. Returns null on an empty table, and the row is not removed.
        return queryBuilder().orderBy("priority", true).orderBy("queueDate", true).queryForFirst();
    }

    @Deprecated
    @Override
    public long getCount() throws SQLException {
        return countOf();
    }

    @Deprecated
    @Override
    public void removeById(QueueDto toRemove) throws SQLException {
        delete(toRemove);
    }

    @Override
    public void addToFastPollQueue(IPDevice device, Events event) throws IllegalArgumentException  {
        // Passes null for ip, leaving the choice of shell to ConfigService#getRecentRAShell.
        addToFastPollQueue(device, event, null);
    }

    @Override
    public void addToFastPollQueue(IPDevice device, Events event, InetAddress ip) throws IllegalArgumentException{
        if (device instanceof Camera && event != null) {
            try {
                addFirmwareEventToQueue(generateRABlob((Camera) device, event, ip));
            } catch (SQLException e) {
                log.warn("Exception in configService#addFirmwareEventToQueue", e);
                throw new IllegalArgumentException("Could not add firmware event to fast alert queue", e);
            }
        } else {
            // InvalidParameterException extends IllegalArgumentException, so callers catching the
            // declared exception also get this rejection.
            throw new InvalidParameterException("Device is not a Camera or Event is null");
        }
    }

    private RecordingAgentV2 generateRABlob(Camera device, Events event, InetAddress ip) throws IllegalArgumentException {
        RecordingAgentV2 raShell;
        try {
            // A failed shell lookup is wrapped as IllegalArgumentException, the same way
            // addToFastPollQueue reports a failed insert.
            raShell = configService.getRecentRAShell(ip);
        } catch (SQLException e) {
            log.warn("Exception in configService#getRecentRAShell", e);
            throw new IllegalArgumentException("Could not construct RA Shell for fast alert", e);
        }
        log.debug("Preparing RA Blob for Fast Poll Queue");
        // The event is added to the copy from GeneralUtils.getDeepClone, not to the device the
        // caller passed in.
        Camera deviceCopy = GeneralUtils.getDeepClone(device);
        deviceCopy.addEvents(event);
        raShell.addComponent(deviceCopy);
        raShell.setTimeStamp(DateUtils.getDate());
        return raShell;
    }

    protected void addFirmwareEventToQueue(RecordingAgentV2 raBlob) throws SQLException{
        // Firmware alerts use priority 1, which getHighestPriorityItem sorts ahead of any larger
        // number, and expire 20 minutes after queueing.
        addToQueue(
                1,
                20L,
                TimeUnit.MINUTES,
                QueueDto.AlertType.FAST_FIRMWARE,
                raBlob
        );
    }
}
