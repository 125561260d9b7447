/*
 * Describes one running process as a Component whose fields hold CPU, IO, credential, memory,
 * scheduling and timing figures, each with a plain getter and setter. Only pid and executableName
 * carry @Expose, so a Gson instance that requires that annotation reads and writes just those two.
 * Seven setters also pass a new ValueDescState to the inherited addState, labelling the value with
 * a name, the "SYSTEM" group and a unit; the others only store. The value in each state is built
 * by string concatenation, so a null argument becomes the text "null", except in setStartTime,
 * which skips null.
 */
package com.elnoto.v2.libraries.jsonobjects;

import com.google.gson.annotations.Expose;
import com.elnoto.v2.libraries.ValueDescState;

/**
 * Template used with HWC, a description of a process on computer.
 */
public class ProcessItem extends Component
{

    /**
     * Reached through getProcessId and setProcessId; Gson maps fields, not accessors, so the JSON
     * name follows this field.
     */
    @Expose
    protected Long pid;
    
    protected Long cpuLastTime;
    
    protected Double cpuPercent;
    
    protected Long cpuStartTime;
    
    protected Long cpuSys;
    
    protected Long cpuTotal;
    
    protected Long cpuUser;
    
    protected Long ioOverallRead;
    
    protected Long ioOverallWrite;
    
    /**
     * The credential fields are plain stored values; none of their setters adds a state.
     */
    protected Long credentialsEffectiveGID;
    
    protected Long credentialsEffectiveUID;
    
    protected Long credentialsGid;
    
    protected Long credentialsUid;
    
    protected String credentialsGroupName;
    
    protected String credentialsUserName;
    
    protected String executableCWD;
    
    /**
     * The second exposed field, serialized alongside pid.
     */
    @Expose
    protected String executableName;
    
    /**
     * The array reference is stored and returned as is, with no copy in either direction.
     */
    protected String[] executableProcessArguments;
    
    /**
     * Stored only, like the memory fault counters that follow.
     */
    protected Long processTotalFileDescriptors;
    
    protected Long memoryMajorFaults;
    
    protected Long memoryMinorFaults;
    
    protected Long memoryPageFaults;
    
    protected Long memoryResident;
    
    protected Long memoryShared;
    
    protected Long memorySize;
    
    protected Long memorySizePrivate;
    
    protected Long memorySizeVirtual;
    
    /**
     * The state fields down to stateTTY are stored only; none of their setters adds a state.
     */
    protected String stateName;
    
    protected Long stateNice;
    
    protected Long statePPID;
    
    protected Long statePriority;
    
    protected Long stateProcessor;
    
    protected Long stateState;
    
    protected Long stateThreads;
    
    protected Long stateTTY;
    
    protected Long startTime;
    
    protected Long timeSystem;
    
    protected Long timeTotal;
    
    protected Long timeUser;
    
    /**
     * The accessor names differ from the field name pid, as they also do for memorySizePrivate and
     * memorySizeVirtual.
     */
    public Long getProcessId() {
        return pid;
    }
    
    public void setProcessId(Long ProcessId)
    {
        this.pid = ProcessId;
    }
    
    public Long getCpuLastTime() {
        return this.cpuLastTime;
    }
    
    public void setCpuLastTime(Long CpuLastTime)
    {
        this.cpuLastTime = CpuLastTime;
    }
    
    public Double getCpuPercent() {
        return this.cpuPercent;
    }
    
    public void setCpuPercent(Double CpuPercent)
    {
        this.cpuPercent = CpuPercent;
        // Besides storing the value, records a "Load" state in percent; for example, 12.5 becomes
        // the text "12.5".
        addState(new ValueDescState("Load", "SYSTEM", (CpuPercent + ""), "Percent"));
    }
    
    public Long getCpuStartTime() {
        return this.cpuStartTime;
    }
    
    public void setCpuStartTime(Long CpuStartTime)
    {
        this.cpuStartTime = CpuStartTime;
    }
    
    public Long getCpuSys() {
        return this.cpuSys;
    }
    
    public void setCpuSys(Long CpuSys)
    {
        this.cpuSys = CpuSys;
    }
    
    public Long getCpuTotal() {
        return this.cpuTotal;
    }
    
    public void setCpuTotal(Long CpuTotal)
    {
        this.cpuTotal = CpuTotal;
    }
    
    public Long getCpuUser() {
        return this.cpuUser;
    }
    
    public void setCpuUser(Long CpuUser)
    {
        this.cpuUser = CpuUser;
    }
    
    public Long getIOOverallRead() {
        return this.ioOverallRead;
    }
    
    public void setIOOverallRead(Long overallReadIO)
    {
        this.ioOverallRead = overallReadIO;
        
        // Records an "IO Read" state in bytes per second; a null argument still adds a state whose
        // value is "null".
        addState(new ValueDescState("IO Read", "SYSTEM", (overallReadIO + ""), "Bytes per Second"));
    }
    
    public Long getIOOverallWrite() {
        return this.ioOverallWrite;
    }
    
    public void setIOOverallWrite(Long overallWriteIO)
    {
        this.ioOverallWrite = overallWriteIO;
        
        // Mirrors setIOOverallRead with an "IO Write" state.
        addState(new ValueDescState("IO Write", "SYSTEM", (overallWriteIO + ""), "Bytes per Second"));
    }
    
    public Long getCredentialsEffectiveGID() {
        return this.credentialsEffectiveGID;
    }
    
    public void setCredentialsEffectiveGID(Long CredentialsEffectiveGID)
    {
        this.credentialsEffectiveGID = CredentialsEffectiveGID;
    }
    
    public Long getCredentialsEffectiveUID() {
        return this.credentialsEffectiveUID;
    }
    
    public void setCredentialsEffectiveUID(Long CredentialsEffectiveUID)
    {
        this.credentialsEffectiveUID = CredentialsEffectiveUID;
    }
    
    public Long getCredentialsGid() {
        return this.credentialsGid;
    }
    
    public void setCredentialsGid(Long CredentialsGid)
    {
        this.credentialsGid = CredentialsGid;
    }
    
    public Long getCredentialsUid() {
        return this.credentialsUid;
    }
    
    public void setCredentialsUid(Long CredentialsUid)
    {
        this.credentialsUid = CredentialsUid;
    }
    
    public String getCredentialsGroupName() {
        return this.credentialsGroupName;
    }
    
    public void setCredentialsGroupName(String CredentialsGroupName)
    {
        this.credentialsGroupName = CredentialsGroupName;
    }
    
    public String getCredentialsUserName() {
        return this.credentialsUserName;
    }
    
    public void setCredentialsUserName(String CredentialsUserName)
    {
        this.credentialsUserName = CredentialsUserName;
    }
    
    public String getExecutableCWD() {
        return this.executableCWD;
    }
    
    public void setExecutableCWD(String ExecutableCWD)
    {
        this.executableCWD = ExecutableCWD;
    }
    
    public String getExecutableName() {
        return this.executableName;
    }
    
    public void setExecutableName(String ExecutableName)
    {
        this.executableName = ExecutableName;
    }
    
    /**
     * Returns the stored array itself, so changes made by the caller show up in this object.
     */
    public String[] getExecutableProcessArguments() {
        return this.executableProcessArguments;
    }
    
    public void setExecutableProcessArguments(String[] ExecutableProcessArguments)
    {
        this.executableProcessArguments = ExecutableProcessArguments;
    }
    
    public Long getProcessTotalFileDescriptors() {
        return this.processTotalFileDescriptors;
    }
    
    public void setProcessTotalFileDescriptors(Long ProcessTotalFileDescriptors)
    {
        this.processTotalFileDescriptors = ProcessTotalFileDescriptors;
    }
    
    public Long getMemoryMajorFaults() {
        return this.memoryMajorFaults;
    }
    
    public void setMemoryMajorFaults(Long MemoryMajorFaults)
    {
        this.memoryMajorFaults = MemoryMajorFaults;
    }
    
    public Long getMemoryMinorFaults() {
        return this.memoryMinorFaults;
    }
    
    public void setMemoryMinorFaults(Long MemoryMinorFaults)
    {
        this.memoryMinorFaults = MemoryMinorFaults;
    }
    
    public Long getMemoryPageFaults() {
        return this.memoryPageFaults;
    }
    
    public void setMemoryPageFaults(Long MemoryPageFaults)
    {
        this.memoryPageFaults = MemoryPageFaults;
    }
    
    public Long getMemoryResident() {
        return this.memoryResident;
    }
    
    public void setMemoryResident(Long MemoryResident)
    {
        this.memoryResident = MemoryResident;
    }
    
    public Long getMemoryShared() {
        return this.memoryShared;
    }
    
    public void setMemoryShared(Long MemoryShared)
    {
        this.memoryShared = MemoryShared;
    }
    
    public Long getMemorySize() {
        return this.memorySize;
    }
    
    public void setMemorySize(Long MemorySize)
    {
        this.memorySize = MemorySize;
        
        // Example: 4096 gives a "Memory Usage" state with value "4096" and unit "Bytes".
        addState(new ValueDescState("Memory Usage", "SYSTEM", (MemorySize + ""), "Bytes"));
    }
    
    /**
     * Reads memorySizePrivate, the field written by setPrivateMemorySize.
     */
    public Long getPrivateMemorySize() {
        return this.memorySizePrivate;
    }
    
    public void setPrivateMemorySize(Long privateMemorySize)
    {
        this.memorySizePrivate = privateMemorySize;
        
        // A "Memory Private" state in bytes, built the same way as for memorySize.
        addState(new ValueDescState("Memory Private", "SYSTEM", (privateMemorySize + ""), "Bytes"));
    }
    
    public Long getVirtualMemorySize() {
        return this.memorySizeVirtual;
    }
    
    public void setVirtualMemorySize(Long virtualMemorySize)
    {
        this.memorySizeVirtual = virtualMemorySize;
        
        // A "Memory Virtual" state in bytes for memorySizeVirtual.
        addState(new ValueDescState("Memory Virtual", "SYSTEM", (virtualMemorySize + ""), "Bytes"));
    }
    
    public String getStateName() {
        return this.stateName;
    }
    
    public void setStateName(String StateName)
    {
        this.stateName = StateName;
    }
    
    public Long getStateNice() {
        return this.stateNice;
    }
    
    public void setStateNice(Long StateNice)
    {
        this.stateNice = StateNice;
    }
    
    public Long getStatePPID() {
        return this.statePPID;
    }
    
    public void setStatePPID(Long StatePPID)
    {
        this.statePPID = StatePPID;
    }
    
    public Long getStatePriority() {
        return this.statePriority;
    }
    
    public void setStatePriority(Long StatePriority)
    {
        this.statePriority = StatePriority;
    }
    
    public Long getStateProcessor() {
        return this.stateProcessor;
    }
    
    public void setStateProcessor(Long StateProcessor)
    {
        this.stateProcessor = StateProcessor;
    }
    
    public Long getStateState() {
        return this.stateState;
    }
    
    public void setStateState(Long StateState)
    {
        this.stateState = StateState;
    }
    
    public Long getStateThreads() {
        return this.stateThreads;
    }
    
    public void setStateThreads(Long StateThreads)
    {
        this.stateThreads = StateThreads;
    }
    
    public Long getStateTTY() {
        return this.stateTTY;
    }
    
    public void setStateTTY(Long StateTTY)
    {
        this.stateTTY = StateTTY;
    }
    
    /**
     * Returns the value as stored, before the division that is applied only to the state.
     */
    public Long getStartTime() {
        return this.startTime;
    }
    
    public void setStartTime(Long TimeStartTime)
    {
        this.startTime = TimeStartTime;
        // Unlike the other state-adding setters, null is checked here, because dividing a null
        // Long would unbox it and throw a NullPointerException.
        if(TimeStartTime != null) {
            // Integer division truncates: 1999 gives "1" and 1500000 gives "1500", labelled
            // "Seconds".
            addState(new ValueDescState("Start Time", "SYSTEM", (TimeStartTime/1000 + ""), "Seconds"));
        }
    }
    
    /**
     * The time fields below are plain stored values with no state added.
     */
    public Long getTimeSystem() {
        return this.timeSystem;
    }
    
    public void setTimeSystem(Long TimeSystem)
    {
        this.timeSystem = TimeSystem;
    }
    
    public Long getTimeTotal() {
        return this.timeTotal;
    }
    
    public void setTimeTotal(Long TimeTotal)
    {
        this.timeTotal = TimeTotal;
    }
    
    public Long getTimeUser() {
        return this.timeUser;
    }
    
    public void setTimeUser(Long TimeUser)
    {
        this.timeUser = TimeUser;
    }
}
