/*
 * Holds the per-device state of a camera: streams keyed by identifier, the vulnerability-check
 * result, the model, and a map from VMS name to RetentionHistogram. The HasHistogram methods route
 * each call to the RetentionHistogram for the given VMS name. Readers return an empty collection
 * or null when the map or entry is missing, while writers first create the map and the entry. The
 * stream map carries no @Expose.
 */
package com.elnoto.v2.libraries.jsonobjects.ipdevice.cameras;

import com.google.gson.annotations.Expose;
import com.elnoto.libraries.utils.GeneralUtils;
import com.elnoto.libraries.vnnjsonobjects.Histogram;
import com.elnoto.libraries.vnnjsonobjects.HttpVulnCheckResult;
import com.elnoto.v2.libraries.jsonobjects.ipdevice.IPDeviceStats;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CameraStats extends IPDeviceStats implements HasHistogram {
	
	private Map<String, Stream> streamMap;
	@Expose HttpVulnCheckResult httpVulnCheckResult;

	@Expose private Map<String, RetentionHistogram> vmsToHistogram;
	@Expose private String model;

	public Collection<Stream> getStreams() {
		if (streamMap == null) return null;
		return streamMap.values();
	}

	public HttpVulnCheckResult getHttpVulnCheckResult() {return httpVulnCheckResult;}
	public void setHttpVulnCheckResult(HttpVulnCheckResult	httpVulnCheckResult) {this.httpVulnCheckResult = httpVulnCheckResult;}

	public Stream getOrAddStream(Stream stream) {
		if (stream == null)  {
			return null;
		}
		streamMap = GeneralUtils.initMap(streamMap);
		// As with sensors, the first stream stored under an identifier is kept. A duplicate is
		// ignored and the stored instance is returned.
		if (!streamMap.containsKey(stream.getIdentifier())) {
			streamMap.put(stream.getIdentifier(), stream);
			return stream;
		} else {
			return streamMap.get(stream.getIdentifier());
		}
	}

   
    public Map<String, RetentionHistogram> getVmsToRetentionHistogram() {
        // Both branches return the field, so the result is null until a histogram, a match field
        // or a map has been set.
        if(vmsToHistogram != null) {
            return vmsToHistogram;
        }
        return vmsToHistogram;
	}
	
    /**
     * Stores the caller's map directly, replacing all per-VMS entries.
     */
    public void setVmsToHistogram(HashMap<String, RetentionHistogram> vmsToHistogram) {this.vmsToHistogram = vmsToHistogram;}

	/**
	 * Get the histogram(s) associated with this camera, will be empty if no histogram is set yet
	 * @return histogram of data sizes for the streams associated with this camera
	 */
	@Override
	public Collection<Histogram> getAllHistograms() {
		// Flattens every VMS's histograms into one new list. A VMS whose RetentionHistogram has no
		// histograms contributes nothing.
		Collection<Histogram> resultList = new ArrayList<Histogram>();
		if (vmsToHistogram != null) {
			for (RetentionHistogram retHist : vmsToHistogram.values()) {
				Collection<Histogram> hists = retHist.getHistograms();
				if (hists != null) resultList.addAll(hists);
			}
		}
		return resultList;
	}
	@Override
	public Collection<Histogram> getHistograms(String vmsName) {
		// Returns a fresh empty list for an unknown VMS. For a known VMS with no histograms yet,
		// it passes on the null from RetentionHistogram.
		if (vmsToHistogram == null || vmsToHistogram.get(vmsName) == null) return new ArrayList<Histogram>();
		return vmsToHistogram.get(vmsName).getHistograms();
	}

	/**
	 * Get the histogram named with this driveletter, will be null if histogram is not set for this drive
	 * @param driveLetter
	 * @return histogram
	 */
	@Override
	public Histogram getHistogramByDriveLetter(String vmsName, String driveLetter) {
		if (vmsToHistogram == null || vmsToHistogram.get(vmsName) == null) return null;
		return vmsToHistogram.get(vmsName).getHistogramByDriveLetter(driveLetter);
	}
	
	/**
	 * Add a histogram to the map, key   takes description - driveLetter
	 * @param hist
	 * @param driveLetter
	 */
	@Override
	public void addHistogram(String vmsName, Histogram hist, String driveLetter) {
		// Creates the map and the VMS entry on demand. The entry is created even when
		// RetentionHistogram then ignores a null histogram or a null or empty drive letter.
		vmsToHistogram = GeneralUtils.initMap(vmsToHistogram);
		RetentionHistogram retentionHistogram = vmsToHistogram.get(vmsName);
		if (retentionHistogram == null) {
			retentionHistogram = new RetentionHistogram();
			vmsToHistogram.put(vmsName, retentionHistogram);
		}
		retentionHistogram.addHistogram(hist, driveLetter);
	} 

	/**
	 * Set the map from the collection of histograms, makes a histogram for each driveLetter
	 * @param streamHists
	 */
	@Override
	public void setCamHists(String vmsName, Collection<Histogram> streamHists) {
		// Unlike addHistogram, this replaces the VMS's histograms with the collection. A null
		// collection leaves them unchanged but still creates the entry.
		vmsToHistogram = GeneralUtils.initMap(vmsToHistogram);
		RetentionHistogram retentionHistogram = vmsToHistogram.get(vmsName);
		if (retentionHistogram == null) {
			retentionHistogram = new RetentionHistogram();
			vmsToHistogram.put(vmsName, retentionHistogram);
		}
		retentionHistogram.setCamHists(streamHists);
	}

	@Override
	public Set<String> getRetentionMatchFields(String vmsName) {
		// An unknown VMS gives a new empty set. A known VMS with no fields yields null from
		// RetentionHistogram.
		if (vmsToHistogram == null || vmsToHistogram.get(vmsName) == null ) return new HashSet<String>();
		return vmsToHistogram.get(vmsName).getRetentionMatchFields();
	}

	@Override
	public void setRetentionMatchFields(String vmsName, Set<String> retentionMatchFields) {
		vmsToHistogram = GeneralUtils.initMap(vmsToHistogram);
		RetentionHistogram retentionHistogram = vmsToHistogram.get(vmsName);
		if (retentionHistogram == null) {
			retentionHistogram = new RetentionHistogram();
			vmsToHistogram.put(vmsName, retentionHistogram);
		}
		// Replaces the field set outright, keeping the caller's set itself.
		retentionHistogram.setRetentionMatchFields(retentionMatchFields);
	}

	@Override
	public void addRetentionMatchFields(String vmsName, Set<String> retentionMatchFields) {
		// Adds one field at a time, so each one goes through the per-VMS creation and null check
		// of addRetentionMatchField.
		if (retentionMatchFields != null) {
			for (String match : retentionMatchFields) {
				addRetentionMatchField(vmsName, match);
			}
		}
	}

	@Override
	public void addRetentionMatchField(String vmsName, String retMatchField) {
		vmsToHistogram = GeneralUtils.initMap(vmsToHistogram);
		RetentionHistogram retentionHistogram = vmsToHistogram.get(vmsName);
		if (retentionHistogram == null) {
			retentionHistogram = new RetentionHistogram();
			vmsToHistogram.put(vmsName, retentionHistogram);
		}
		retentionHistogram.addRetentionMatchField(retMatchField);
	}

	@Override protected String getHostStateTypeString() {return "CAMERA";}

	public void setModel(String model) {this.model = model;}
	public String getModel() {return model;}
}
