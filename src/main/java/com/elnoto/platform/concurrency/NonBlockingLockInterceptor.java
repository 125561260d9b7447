/*
 * Around each call bound by @NonBlockingLock, tries the annotated lock mode without waiting and
 * either runs the call or skips it and returns null.
 */
package com.elnoto.platform.concurrency;

import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.interceptor.AroundInvoke;
import javax.interceptor.Interceptor;
import javax.interceptor.InvocationContext;

@Interceptor
@NonBlockingLock
public class NonBlockingLockInterceptor 
{
    /**
     * Fair ordering is set, but tryLock ignores fairness; the lock belongs to this interceptor
     * instance, so it excludes only calls routed through it.
     */
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock(true);

    //---------------------------------------------------------------
	@AroundInvoke
	public Object concurrencyControl(InvocationContext ctx) throws Exception
	{
		// A method-level annotation takes precedence over the class-level one.
		NonBlockingLock lockAnnotation = ctx.getMethod().getAnnotation(NonBlockingLock.class); //pull annotation
		if(lockAnnotation == null)
			lockAnnotation = ctx.getTarget().getClass().getAnnotation(NonBlockingLock.class);

		Object returnValue = null;
		switch(lockAnnotation.value())
		{
			case WRITE: 

				ReentrantReadWriteLock.WriteLock writeLock = this.lock.writeLock();
                // Example: thread A holds the write lock; thread B's call fails tryLock and
                // returns null without running, while A re-entering proceeds because the lock is
                // reentrant.
                if (writeLock.tryLock())
                {
					try { returnValue = ctx.proceed(); }
					finally { writeLock.unlock(); }
                }
				break;
				
			case READ:

                ReentrantReadWriteLock.ReadLock readLock = this.lock.readLock();
                if (readLock.tryLock())
                {
					try { returnValue = ctx.proceed(); }
					finally { readLock.unlock(); }
                }
				break;
				
			default:
				break;
		}
		return returnValue;
	}
}
