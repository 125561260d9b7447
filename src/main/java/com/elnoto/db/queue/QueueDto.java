/*
 * One row of the alert queue table as ORMLite maps it. The payload JSON is held in memory as a
 * string and stored compressed in the compressedJson column; the alert type is stored as its
 * description string and turned back into an AlertType on read; both dates are stored as epoch
 * milliseconds. currentDate has no DatabaseField, so it is not stored and holds the time this
 * object was constructed, including when ORMLite builds one while loading a row.
 */
package com.elnoto.db.queue;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elnoto.db.persister.CompressedStringPersister;
import com.elnoto.db.persister.EpochDatePersister;
import com.elnoto.v2.libraries.utils.GsonUtils;

import java.security.InvalidParameterException;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Class to store the information needed to be put onto a Queue
 */
@DatabaseTable(
        tableName = "queue",
        daoClass = QueueDaoImpl.class
)
public class QueueDto {
    private static Logger log = Logger.getLogger(QueueDto.class.getName());

    /**
     * Each constant's description is the text written to the type column; getByDescription does
     * the reverse lookup.
     */
    public enum AlertType {
        FAST_CAMERA("FASTCAMERA"),
        FAST_FIRMWARE("FASTFIRMWARE"),
        FAST_SERVER("FASTSERVER"),
        FAST_TRAP("FASTTRAP");

        private final String description;

        AlertType(String description) {
            this.description = description;
        }

        String getDescription() {
            return description;
        }

        /**
         * Exact, case-sensitive match: "FASTFIRMWARE" gives FAST_FIRMWARE, while "fastfirmware" or
         * null throws InvalidParameterException.
         */
        static AlertType getByDescription(String description) throws InvalidParameterException {
            for (AlertType type : AlertType.values()) {
                if (type.getDescription().equals(description)) {
                    return type;
                }
            }
            throw new InvalidParameterException("description does not match a valid AlertType");
        }

    }

    /**
     * Null until ORMLite assigns a generated id on insert.
     */
    @DatabaseField(generatedId = true)
    private Integer id;

    /**
     * Lower numbers are read first by QueueDaoImpl#getHighestPriorityItem.
     */
    @DatabaseField
    private int priority;

    @DatabaseField(columnName = "compressedJson", persisterClass = CompressedStringPersister.class)
    private String json;

    @DatabaseField
    private String type;

    @DatabaseField(persisterClass = EpochDatePersister.class)
    private Date queueDate;

    @DatabaseField(persisterClass = EpochDatePersister.class)
    private Date expireDate;

    private final Date currentDate = new Date();

    @Override
    public String toString() {
        return "QueueDto{" +
                "id=" + id +
                ", priority=" + priority +
                ", json=" + json +
                ", type=" + type +
                ", queueDate=" + queueDate +
                ", expireDate=" + expireDate +
                ", currentDate=" + currentDate +
                '}';
    }

    /**
     * Unboxes id, so calling this before the row is inserted throws NullPointerException.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getJson() {
        return json;
    }

    /**
     * Uses GsonUtils.getVnnformatGson, not getBasicGson as the Gson persisters do.
     */
    public void setJsonViaObject(Object o) {
        this.json = GsonUtils.getVnnformatGson().toJson(o);
    }

    /**
     * Stores the string as given, without checking that it is JSON.
     */
    public void setJsonViaString(String json) {
        this.json = json;
    }

    public AlertType getType() {
        // Throws InvalidParameterException if the stored text matches no AlertType.
        return AlertType.getByDescription(type);
    }

    public void setType(AlertType type) {
        // A null type throws NullPointerException here.
        this.type = type.getDescription();
    }

    public Date getQueueDate() {
        return queueDate;
    }

    public void setQueueDate(Date queueDate) {
        this.queueDate = queueDate;
    }

    public Date getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
    }

    public Date getCurrentDate() {
        return currentDate;
    }
}
