package com.elnoto.v2.libraries.jsonobjects.ipdevice.cameras;

import com.google.gson.annotations.Expose;
import com.elnoto.libraries.utils.FormatUtils;
import com.elnoto.libraries.utils.GeneralUtils;
import com.elnoto.libraries.vnnjsonobjects.Histogram;
import com.elnoto.v2.libraries.jsonobjects.Component;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class RetentionHistogram extends Component {
	private static Logger log = Logger.getLogger(RetentionHistogram.class.getName());

	@Expose private Map<String, Histogram> histograms; // driveLetter => histogram
	@Expose	private Set<String> retentionMatchFields;
	
	/**
	 * Get the histogram(s) associated with this camera, will be null if histogram is not yet set
	 * @return histogram of data sizes for the streams associated with this camera
	 */
	public Collection<Histogram> getHistograms() {
		if (histograms == null) return null;
		// Returns a copy, so changes to the list do not touch the stored map.
		return new ArrayList<Histogram>(histograms.values());
	}

	/**
	 * Get the histogram named with this driveletter, will be null if histogram is not set for this drive
	 * @param driveLetter
	 * @return histogram
	 */
	public Histogram getHistogramByDriveLetter(String driveLetter) {
		if (histograms == null) return null;
		// Normalizes the key the same way addHistogram does, so both calls agree on the stored
		// key.
		return histograms.get(FormatUtils.validateDriveLetter(driveLetter));
	}
	
	/**
	 * Add a histogram to the map, key   takes description - driveLetter
	 * @param hist
	 * @param driveLetter
	 */
	public void addHistogram(Histogram hist, String driveLetter) {
		// A null histogram or a null or empty letter is dropped without error. A letter that
		// normalizes to an existing key replaces that histogram.
		if(hist == null || driveLetter == null || driveLetter.isEmpty() ) return;
		histograms = GeneralUtils.initMap(histograms);
		driveLetter = FormatUtils.validateDriveLetter(driveLetter);
		histograms.put(driveLetter, hist);
	} 

	/**
	 * Set the map from the collection of histograms, makes a histogram for each driveLetter
	 * @param streamHists
	 */
	public void setCamHists(Collection<Histogram> streamHists) {
		// A null collection keeps the current histograms.
		if (streamHists == null) return;
		// Clears first, so the collection replaces rather than merges; an empty collection leaves
		// the map null. Each histogram's description becomes its drive letter, so ones with an
		// empty description are dropped.
		histograms = null;
		for (Histogram hist : streamHists) {
			addHistogram(hist, hist.getDescription());
		}
	}
	public Set<String> getRetentionMatchFields() {return retentionMatchFields;}
	/**
	 * Stores the caller's set itself; null is accepted.
	 */
	public void setRetentionMatchFields(Set<String> retentionMatchFields) {this.retentionMatchFields = retentionMatchFields;}
	public void addRetentionMatchFields(Set<String> retentionMatchFields) {
		if (retentionMatchFields != null) {
			for (String field : retentionMatchFields) {
				addRetentionMatchField(field);
			}
		}
	}
	public void addRetentionMatchField(String retMatchField) {
		// Null is ignored; the set is created on first add, and duplicates collapse.
		if (retMatchField == null) return;
		retentionMatchFields = GeneralUtils.initSet(retentionMatchFields);
		retentionMatchFields.add(retMatchField);
	}
}
