/*
 * Lock modes the lock annotations carry: READ for shared holders, WRITE for an exclusive one.
 */
package com.elnoto.platform.concurrency;

public enum LockType 
{
    READ,
    WRITE
}
