/*
 * Declares histogram and retention-match-field access grouped by VMS name, implemented by both
 * Camera and CameraStats. A drive letter selects one histogram within a VMS.
 */
package com.elnoto.v2.libraries.jsonobjects.ipdevice.cameras;

import com.elnoto.libraries.vnnjsonobjects.Histogram;

import java.util.Collection;
import java.util.Set;

public interface HasHistogram {

	Collection<Histogram> getAllHistograms();
	Collection<Histogram> getHistograms(String vmsName);
	Histogram getHistogramByDriveLetter(String vmsName, String driveLetter);
	void addHistogram(String vmsName, Histogram hist, String driveLetter);
	void setCamHists(String vmsName, Collection<Histogram> streamHists);

	/**
	 * Retention match fields are kept per VMS alongside that VMS's histograms.
	 */
	Set<String> getRetentionMatchFields(String vmsName);
	void setRetentionMatchFields(String vmsName, Set<String> retentionMatchFields);
	void addRetentionMatchFields(String vmsName, Set<String> retentionMatchFields);
	void addRetentionMatchField(String vmsName, String retMatchField);

}
