/*
 * Holds a thread's system, user and total CPU figures as longs.
 */
package com.elnoto.v2.libraries.jsonobjects;

public class ThreadCpuStats {
	public Long System;
	public Long Total;
	public Long User;
}
