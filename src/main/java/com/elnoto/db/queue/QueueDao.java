package com.elnoto.db.queue;

import com.j256.ormlite.dao.Dao;
import com.elnoto.libraries.vnnjsonobjects.Events;
import com.elnoto.v2.libraries.jsonobjects.ipdevice.IPDevice;

import java.net.InetAddress;
import java.sql.SQLException;
import java.util.concurrent.TimeUnit;

/**
 * DAO for the queue table, keyed by the generated Integer id. In the shown implementation,
 * getHighestPriorityItem sorts priority ascending, so 1 is served before 2. Ties go to the
 * earliest queueDate, and an empty table returns null.
 */
public interface QueueDao extends Dao<QueueDto, Integer> {

    /**
     * Method to add an item to the Alert Queue
     *
     * @param toQueue - the item to add to the queue
     * @throws SQLException - if we couldn't complete the query
     */
    @Deprecated
    void addToQueue(QueueDto toQueue) throws SQLException;

    /**
     * Method to add an item to the Alert Queue
     * NOTE : if the jsonBlob can not be converted to json, an IllegalStateException will be thrown
     *
     * @param priority       - the priority of this item
     * @param expireDuration - how long till this item expires in the queue (entered with expireUnits)
     * @param expireUnits    - the time units for expireDuration
     * @param alertType      - the type of fast-poll entry we are adding
     * @param jsonBlob       - the json blob to add to the queue
     * @throws SQLException - if we couldn't complete the query
     * @throws IllegalStateException - if jsonBlob can not be converted to json
     */
    void addToQueue(int priority, long expireDuration, TimeUnit expireUnits, QueueDto.AlertType alertType, Object jsonBlob) throws SQLException;

    /**
     * Method to clear the Alert Queue of any expired item
     *
     * @throws SQLException - if we couldn't complete the query
     */
    @Deprecated
    void clearExpiredFromQueue() throws SQLException;

    /**
     * Method to check if the Alert Queue is empty
     *
     * @return - true if the queue is empty, false otherwise
     * @throws SQLException - if we couldn't complete the query
     */
    @Deprecated
    boolean isEmpty() throws SQLException;

    /**
     * Method to get the item with the highest priority (and earliest date)
     *
     * @return - the highest priority item, or null if there are none in the queue
     * @throws SQLException - if we couldn't complete the query
     */
    QueueDto getHighestPriorityItem() throws SQLException;

    /**
     * Method to get the count of items in the Queue
     *
     * @return - the number of items in the queue
     * @throws SQLException - if we couldn't complete the query
     */
    @Deprecated
    long getCount() throws SQLException;

    /**
     * Method to remove an item from the queue by its id
     *
     * @param toRemove - the item to remove
     * @throws SQLException - if we couldn't complete the query
     */
    @Deprecated
    void removeById(QueueDto toRemove) throws SQLException;

    /**
     * Adds an Event for the given device to the Fast Poll Queue
     *
     * @param device      - the device to add an event for (must be a Camera)
     * @param event       - the event to add
     * @throws IllegalArgumentException - if an Exception occurs generating the packet
     */
    void addToFastPollQueue(IPDevice device, Events event) throws IllegalArgumentException, NullPointerException;

    /**
     * Adds an Event for the given device to the Fast Poll Queue
     *
     * @param device      - the device to add an event for (must be a Camera)
     * @param event       - the event to add
     * @param ip          - if not null, the IP address to use when building the RA shell
     * @throws IllegalArgumentException - if an Exception occurs generating the packet
     */
    void addToFastPollQueue(IPDevice device, Events event, InetAddress ip)throws IllegalArgumentException, NullPointerException;

}
