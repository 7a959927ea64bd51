package de.ixnovo.Kai;

import de.ixnovo.Basics.B2Protocol;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Logs uncaught exceptions and remembers the last one per thread so it can be queried afterwards.
 */
public class B2UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler
{
	/**
	 * Weak keys let finished threads be garbage-collected along with their recorded throwable.
	 */
	private static Map<Thread, Throwable> throwablesPerThread = new WeakHashMap<>();
	
	static class SingletonHolder 
	{
		static B2UncaughtExceptionHandler instance = new B2UncaughtExceptionHandler();
	}
	
	/**
	 * Liefert die eindeutige Instanz
	 * @return Instanz
	 */
	public static B2UncaughtExceptionHandler getInstance() 
	{
		return SingletonHolder.instance;
	}	
	
	private B2UncaughtExceptionHandler()
	{
	}
	
	public void setHandler(Thread t)
	{
		t.setUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) 
	{
		B2Protocol.getInstance().error(e);
		synchronized(throwablesPerThread)
		{
			// A later uncaught exception on the same thread replaces the earlier entry.
			throwablesPerThread.put(t, e);
		}
	}
	
	/**
	 * This locks the map used by uncaughtException, so the two methods share a lock.
	 */
	public Throwable getException(Thread t)
	{
		synchronized(throwablesPerThread)
		{
			return throwablesPerThread.get(t);
		}
	}
}
