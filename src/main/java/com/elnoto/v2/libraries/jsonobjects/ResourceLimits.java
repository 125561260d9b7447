/*
 * Holds a host's resource limits as ten Current/Max pairs of public Long fields, with no logic of
 * its own; RecordingAgentV2 keeps one through setResourceLimitInfo.
 */
package com.elnoto.v2.libraries.jsonobjects;

public class ResourceLimits 
{
	/**
	 * Boxed Long fields start null, so callers must check before unboxing.
	 */
	public Long CoreCurrent;
	public Long CoreMax;
	public Long CpuCurrent;
	public Long CpuMax;
	public Long DataCurrent;
	public Long DataMax;
	public Long FileSizeCurrent;
	public Long FileSizeMax;
	public Long MemoryCurrent;
	public Long MemoryMax;
	public Long OpenFilesCurrent;
	public Long OpenFilesMax;
	public Long PipeSizeCurrent;
	public Long PipeSizeMax;
	public Long ProcessesCurrent;
	public Long ProcessesMax;
	public Long StackCurrent;
	public Long StackMax;
	public Long VirtualMemoryCurrent;
	public Long VirtualMemoryMax;
}
