/*
 * Abstract base for storage components. It holds capacity figures marked for Gson and performance
 * metrics that are not marked. Most metric setters both store the value and publish it as a
 * ValueDescState in the "VOLUME" group with a unit, so the same reading is reachable by getter and
 * by state. Subclasses define getChildren to give their storage sub-nodes.
 */
package com.elnoto.v2.libraries.jsonobjects.component.storage;

import com.google.gson.annotations.Expose;
import com.elnoto.v2.libraries.ValueDescState;
import com.elnoto.v2.libraries.jsonobjects.Component;

import java.util.Collection;

public abstract class Storage extends Component {
    
	@Expose
	protected Long size;
	
	@Expose
	protected Long usableSize;
	
	@Expose
	protected Long unitSize;

    //performance
    protected String mountName;
	
    protected Double iops;
	
    protected Double iopsRead;
    protected Double iopsWrite;
	
	protected Double requestSizeRead;
	
	protected Double requestSizeWrite;
	
	protected Double queueDepthRead;
	
	protected Double queueDepthWrite;
	
	protected Double latencyRead;
	
	protected Double latencyWrite;
	
    protected Double throughputRead;
	
    protected Double throughputWrite;
	
    protected Double diskTime;
    
    
    protected String uid;

	public Storage()
	{
		
	}
	
	public Long getSize() {
		return size;
	}
	
	/**
	 * Partition overrides this to recompute free space, so size should be set through this method
	 * rather than by writing the field.
	 */
	public void setSize(Long size) {
		this.size = size;
	}

	public Long getUsableSize() {
		return usableSize;
	}

	public void setUsableSize(Long usableSize) {
		this.usableSize = usableSize;
	}
	
	public Long getUnitSize() {
		return unitSize;
	}

	public void setUnitSize(Long unitSize) {
		this.unitSize = unitSize;
	}
   
    public String getMountName() {
        return mountName;
    }

    public void setMountName(String mountName) {
        this.mountName = mountName;
    }
    
    public Double getIops() {
        return iops;
    }

    /**
     * No null check: a null iops yields the state text "null". Each call adds a state, and nothing
     * earlier is removed in this method.
     */
    public void setIops(Double iops) {
        this.iops = iops;
        addState(new ValueDescState("Split IOPS", "VOLUME", iops + "", "IOs"));
    }

    public Double getIopsRead() {
        return iopsRead;
    }

    public void setIopsRead(Double iopsRead) {
        this.iopsRead = iopsRead;
        addState(new ValueDescState("Read IOPS", "VOLUME", iopsRead + "", "IOPS"));
    }

    public Double getIopsWrite() {
        return iopsWrite;
    }

    public void setIopsWrite(Double iopsWrite) {
        this.iopsWrite = iopsWrite;
        addState(new ValueDescState("Write IOPS", "VOLUME", iopsWrite + "", "IOPS"));
    }

    public Double getRequestSizeRead() {
        return requestSizeRead;
    }

    public void setRequestSizeRead(Double requestSizeRead) {
        this.requestSizeRead = requestSizeRead;
        addState(new ValueDescState("Read Request Size", "VOLUME", requestSizeRead + "", "Bytes"));
    }

    public Double getRequestSizeWrite() {
        return requestSizeWrite;
    }

    public void setRequestSizeWrite(Double requestSizeWrite) {
        this.requestSizeWrite = requestSizeWrite;
        addState(new ValueDescState("Write Request Size", "VOLUME", requestSizeWrite + "", "Bytes"));
    }

    public Double getQueueDepthRead() {
        return queueDepthRead;
    }

    public void setQueueDepthRead(Double queueDepthRead) {
        this.queueDepthRead = queueDepthRead;
        addState(new ValueDescState("Read Queue Depth", "VOLUME", queueDepthRead + "", "IOs"));
    }

    public Double getQueueDepthWrite() {
        return queueDepthWrite;
    }

    public void setQueueDepthWrite(Double queueDepthWrite) {
        this.queueDepthWrite = queueDepthWrite;
        addState(new ValueDescState("Write Queue Depth", "VOLUME", queueDepthWrite + "", "IOs"));
    }

    public Double getLatencyRead() {
        return latencyRead;
    }

    public void setLatencyRead(Double latencyRead) {
        this.latencyRead = latencyRead;
        // A null or negative reading updates the field but publishes no state, e.g. -1.0 is stored
        // yet not added as a state.
        if(this.latencyRead != null && this.latencyRead >=0 )
            addState(new ValueDescState("Read Latency", "VOLUME", this.latencyRead + "", "Seconds"));
    }

    public Double getLatencyWrite() {
        return latencyWrite;
    }

    public void setLatencyWrite(Double latencyWrite) {
        this.latencyWrite = latencyWrite;
        if(this.latencyWrite != null && this.latencyWrite >=0 )
            addState(new ValueDescState("Write Latency", "VOLUME", this.latencyWrite + "", "Seconds"));
    }

    public Double getThroughputRead() {
        return throughputRead;
    }

    public void setThroughputRead(Double throughputRead) {
        this.throughputRead = throughputRead;
        // Same guard as the latency setters: only values of 0 or more become states, with the unit
        // "Bytes per Second".
        if(this.throughputRead != null && this.throughputRead >=0 )
            addState(new ValueDescState("Read Throughput", "VOLUME", this.throughputRead + "", "Bytes per Second"));
    }

    public Double getThroughputWrite() {
        return throughputWrite;
    }

    public void setThroughputWrite(Double throughputWrite) {
        this.throughputWrite = throughputWrite;
        if(this.throughputWrite != null && this.throughputWrite >=0 )
        addState(new ValueDescState("Write Throughput", "VOLUME", this.throughputWrite + "", "Bytes per Second"));
    }

    public Double getDiskTime() {
        return diskTime;
    }

    public void setDiskTime(Double diskTime) {
        this.diskTime = diskTime;
        // Like the IOPS setters, this takes null without a check and publishes it as the text
        // "null".
        addState(new ValueDescState("Disk Time", "VOLUME", diskTime + "", "Percent"));
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

	/**
	 * Implementations return their direct storage sub-nodes. DirectoryShare and Partition return
	 * an empty list, while DiskGroup and Volume merge their typed components into a set.
	 */
	public abstract Collection<Storage> getChildren();
}
