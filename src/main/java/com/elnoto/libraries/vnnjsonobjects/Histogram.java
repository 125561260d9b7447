/*
 * Collects numeric values into named buckets, together with a title, a description, axis units, a
 * creation date and a retention goal, as @Expose fields for Gson output. The constructor stamps
 * the current date and seeds the OLDER_STRING bucket at 0.0, so a new histogram always starts with
 * that key. addToHistogram then sums repeated x values into one bucket. setXyValues replaces the
 * whole map, and if it is given null, the next add creates a new empty map.
 */
package com.elnoto.libraries.vnnjsonobjects;

import com.google.gson.annotations.Expose;
import com.elnoto.libraries.utils.DateUtils;

import java.util.HashMap;

/**
 * thin layer objects for histogram 
 */
public final class Histogram {
    @Expose
    private String title;

    @Expose
    private String description;

    @Expose
    private HashMap<String, Double> xyValues;

    @Expose
    private String xUnitValue;

    @Expose
    private String yUnitValue;

    @Expose
    private String histDate;

    /**
     * Starts at 0 rather than null, so the goal has a value even if it is never set.
     */
    @Expose
    private Long retentionDayGoal = 0L;

    public Histogram(String title, String description, String xUnitValue, String yUnitValue) {
        this.title = title;
        this.description = description;
        this.xUnitValue = xUnitValue;
        this.yUnitValue = yUnitValue;
        setDate();
        // The map is still null at this point, so addToHistogram creates it before inserting older
        // with 0.0.
        addToHistogram(OLDER_STRING,  0.0);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the live map, not a copy, so changes made by the caller alter this histogram.
     */
    public HashMap<String, Double> getXyValues() {
        return xyValues;
    }

    public void setXyValues(HashMap<String, Double> xyValues) {
        this.xyValues = xyValues;
    }

    public String getxUnitValue() {
        return xUnitValue;
    }

    public void setxUnitValue(String xUnitValue) {
        this.xUnitValue = xUnitValue;
    }

    public String getyUnitValue() {
        return yUnitValue;
    }

    public void setyUnitValue(String yUnitValue) {
        this.yUnitValue = yUnitValue;
    }

    public String getDate() {
        return histDate;
    }

    /**
     * Reads the current date on every call, so calling it again restamps histDate.
     */
    public final void setDate() {
        this.histDate = DateUtils.getDate();
    }

    public Long getRetentionDayGoal() {
        return retentionDayGoal;
    }

    public void setRetentionDayGoal(Long retentionDayGoal) {
        this.retentionDayGoal = retentionDayGoal;
    }

    /**
     * Example: adding ("a", 2.0) and then ("a", 3.0) leaves key a at 5.0. A null yVal is stored as
     * is under a new key, but adding it to an existing key fails with a NullPointerException when
     * the value is unboxed.
     */
    public void addToHistogram(String xVal, Double yVal) {
        if (xyValues == null) {
            xyValues = new HashMap<String,Double>();
        }
        if (xyValues.containsKey(xVal)) {
            Double num = xyValues.get(xVal);
            xyValues.put(xVal, num + yVal);
        } else {
            xyValues.put(xVal, yVal);
        }
    }

    /**
     * The bucket name seeded by the constructor.
     */
    public static final String OLDER_STRING = "older";
}
