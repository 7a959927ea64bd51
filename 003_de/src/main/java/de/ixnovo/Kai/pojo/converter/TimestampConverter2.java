/*
 * convert2Jdbc writes getTime() as decimal text and convert2Java parses it back with Long.valueOf.
 * For example, the text 1000 reads as one second after the epoch.
 */
package de.ixnovo.Kai.pojo.converter;

import de.ixnovo.Annotations.DBDataConverter;
import de.ixnovo.Basics.B2Protocol;

import java.sql.Timestamp;

/**
 * Zeitstempel als Millisekunden-Wert in Textform.
 */
public class TimestampConverter2 extends DBDataConverter<Timestamp,String> {

	public TimestampConverter2() {
	}

	@Override
	public Timestamp convert2Java(String dbvalue) {
		// Blank text gives null. The check trims but the parse does not, so padded digits raise
		// NumberFormatException, which is logged and rethrown unwrapped.
		if(dbvalue!=null && !dbvalue.toString().trim().isEmpty()) {
			try {
				return new Timestamp(Long.valueOf(dbvalue).longValue());
			} catch (Exception ex) {
				B2Protocol.getInstance().severe("TimestampConverter2.convert2Java(["+dbvalue.getClass().getSimpleName()+"]"+dbvalue+")");
				if(ex instanceof RuntimeException)
					throw (RuntimeException)ex;
				throw new RuntimeException(ex);
			}
		}
		return null;
	}

	@Override
	public String convert2Jdbc(Timestamp javavalue) {
		return javavalue!=null?""+javavalue.getTime():null;
	}

}
