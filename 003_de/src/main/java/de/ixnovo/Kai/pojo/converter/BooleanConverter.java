package de.ixnovo.Kai.pojo.converter;

import de.ixnovo.Annotations.DBDataConverter;

/**
 * 
 * Speziell für die Tabelle ZAEHLLISTE, in der X als true gilt.
 * 
 *
 */
public class BooleanConverter extends DBDataConverter<Object, Object> {

	/**
	 * BooleanConverter: reading trims and ignores case, so " x " becomes true; any other non-null
	 * text becomes false.
	 */
	public BooleanConverter() {
	}

	@Override
	public Object convert2Java(Object dbvalue) {
		return dbvalue!=null?dbvalue.toString().trim().equalsIgnoreCase("X"):null;
	}

	@Override
	public Object convert2Jdbc(Object javavalue) {
		// Non-Boolean input, including null, is written as an empty string, so null does not
		// survive a round trip.
		return javavalue instanceof Boolean?((Boolean)javavalue)?"X":"":"";
	}

}
