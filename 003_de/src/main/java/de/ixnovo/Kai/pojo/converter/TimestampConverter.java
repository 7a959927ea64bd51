/*
 * convert2Jdbc formats the timestamp's local date-time with BASIC_ISO_DATE. convert2Java parses
 * such text as a LocalDate and returns the start of that day, so a stored 14:30 value reads back
 * at 00:00 of the same date.
 */
package de.ixnovo.Kai.pojo.converter;

import de.ixnovo.Annotations.DBDataConverter;
import de.ixnovo.Basics.B2Protocol;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * Datum im Format yyyyMMdd (BASIC_ISO_DATE); die Uhrzeit geht beim Speichern verloren.
 */
public class TimestampConverter extends DBDataConverter<Timestamp,String> {

	public TimestampConverter() {
	}

	@Override
	public Timestamp convert2Java(String dbvalue) {
		// Null or whitespace-only text gives null; the parse itself does not trim, so padded text
		// fails.
		if(dbvalue!=null && !dbvalue.toString().trim().isEmpty()) {
			try {
				return Timestamp.valueOf(LocalDate.from(DateTimeFormatter.BASIC_ISO_DATE.parse(dbvalue.toString())).atStartOfDay());
			} catch (Exception ex) {
				// The bad value is logged before rethrowing; parse errors are unchecked and pass
				// through unwrapped.
				B2Protocol.getInstance().severe("TimestampConverter.convert2Java(["+dbvalue.getClass().getSimpleName()+"]"+dbvalue+")");
				if(ex instanceof RuntimeException)
					throw (RuntimeException)ex;
				throw new RuntimeException(ex);
			}
		}
		return null;
	}

	@Override
	public String convert2Jdbc(Timestamp javavalue) {
		return javavalue!=null?DateTimeFormatter.BASIC_ISO_DATE.format(javavalue.toLocalDateTime()):null;
	}

}
