package com.elverel.connect.core;

/**
 * Global (fatal) error handling and reporting
 */
public class ErrorHandler
{

    /**
     * Creates a thread to exit the process and waits 3 seconds.
     * If the 3 seconds expire, the JVM halt()s VM to stop all threads.
     */
    public static void handle( final Throwable e )
    {
        e.printStackTrace( );
        // 137 is used for OutOfMemoryError and 1 for anything else.
        final int exitCode = e instanceof OutOfMemoryError ? 137 : 1;
        // Exit runs on its own thread so this call does not block while shutdown hooks run; if a
        // hook hangs, the halt below still ends the process.
        Thread thread = new Thread( ( ) -> System.exit( exitCode ) );
        thread.start( );
        try
        {
            Thread.sleep( 3000 );
        }
        catch ( InterruptedException ignored )
        {
        }
        // Halt skips shutdown hooks and finalization, forcing exit even when System.exit has not
        // finished.
        Runtime.getRuntime( ).halt( exitCode );
    }
}
