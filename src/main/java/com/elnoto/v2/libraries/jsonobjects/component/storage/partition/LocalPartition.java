/*
 * A partition backed by one volume, held in a field whose @Expose mark lets Gson serialize it when
 * the builder includes only exposed fields.
 */
package com.elnoto.v2.libraries.jsonobjects.component.storage.partition;

import com.google.gson.annotations.Expose;
import com.elnoto.v2.libraries.jsonobjects.component.storage.Partition;
import com.elnoto.v2.libraries.jsonobjects.component.storage.Volume;

import org.apache.log4j.Logger;

public class LocalPartition extends Partition {
	private static Logger log = Logger.getLogger(LocalPartition.class.getName());
	
	@Expose
	protected Volume volume;

	public Volume getVolume() {
		return volume;
	}

	public void setVolume(Volume volume) {
		this.volume = volume;
	}
	
}
