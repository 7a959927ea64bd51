package de.ixnovo.Kai.server.services.serverInfoService;

import de.ixnovo.Basics.B2Protocol;

import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * Singleton that captures log output in memory while startup runs, so clients can poll it.
 */
public class StartupLogger extends OutputStream {
	private static StartupLogger instance;
	private Handler logHandler = null;
	private StringBuffer buffer;
	
	public static synchronized StartupLogger getInstance() {
		if (instance==null)
			instance = new StartupLogger();
		return instance;
	}
	
	private StartupLogger() {
		
	}
	
	public synchronized void start() {
		// The buffer survives stop and restart, so new output is appended after old text until
		// clear.
		if (buffer==null)
			buffer = new StringBuffer(65536);
            // A second start while active adds no extra handler.
            if (logHandler == null) {
                logHandler = B2Protocol.getInstance().addHandler(this, new Formatter() {

                    @Override
                    public String format(LogRecord record) {
                        // Only the raw message is kept, without level or timestamp.
                        return record.getMessage();
                    }
                
                }, true);
            }
    }
    
    public synchronized void stop() {
        B2Protocol.getInstance().removeHandler(logHandler);
        logHandler = null;
    }
    public synchronized boolean isActive() {
        return logHandler != null;
    }
    public synchronized void clear() {
    		// After clear, get returns null until new output arrives; while active an empty buffer
    		// replaces the old one.
    		buffer = logHandler == null ? null : new StringBuffer(65536);
    }
    
    // returns the log text from the given position on, or null if nothing new is there
    public synchronized String get(Integer token) {
    		// The token is the character count already read; a null token throws when a buffer
    		// exists.
    		return buffer==null?null:(buffer.length()>token?buffer.substring(token):null);
    }

	@Override
	public synchronized void write(int b) throws IOException {
		buffer.append((char)b);
	}
}
