package com.elnoto.v2.libraries.jsonobjects;

/**
 * The CPU load information of a recording agent host (RecordingAgentV2.getCpuStateInfo).
 */
public class CpuState {
}
