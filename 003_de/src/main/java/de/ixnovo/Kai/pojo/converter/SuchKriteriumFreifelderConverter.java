/*
 * Stores a list of SuchKriteriumFreifeld as JSON passed through B2Utils.compress, and reads it
 * back by decompressing and parsing the JSON array.
 */
package de.ixnovo.Kai.pojo.converter;

import com.fasterxml.jackson.core.JsonProcessingException;

import de.ixnovo.Annotations.DBDataConverter;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Kai.pojo.SuchKriteriumFreifeld;
import de.ixnovo.spring.PojoHelper;

import java.util.Arrays;
import java.util.List;

public class SuchKriteriumFreifelderConverter extends DBDataConverter<List<SuchKriteriumFreifeld>,Object> {

	public SuchKriteriumFreifelderConverter() {

	}

	@Override
	public List<SuchKriteriumFreifeld> convert2Java(Object dbvalue) {
		// Only non-blank Strings are parsed, and null, blank strings or other types yield null.
		if(dbvalue instanceof String && !dbvalue.toString().trim().isEmpty()) {
			try {
				// Arrays.asList returns a fixed-size list, so adding to the result throws
				// UnsupportedOperationException.
				return Arrays.asList(PojoHelper.json2pojo(SuchKriteriumFreifeld[].class, B2Utils.decompress(dbvalue.toString())));
			} catch (JsonProcessingException ex) {
				throw new RuntimeException(ex);
			}
		}
		return null;
	}

	@Override
	public Object convert2Jdbc(List<SuchKriteriumFreifeld> javavalue) {
		if(javavalue!=null && javavalue instanceof List) {
			try {
				return B2Utils.compress( PojoHelper.pojo2json( javavalue.toArray( new SuchKriteriumFreifeld[0] ) ) );
			} catch (JsonProcessingException ex) {
				throw new RuntimeException(ex);
			}
		}
		// Only reached for a null list, so null is returned.
		return javavalue;
	}

}
