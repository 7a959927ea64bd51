/*
 * Reading from Excel trims the text and compresses it with B2Utils.compress; writing back trims
 * and decompresses it. Null passes through as null both ways, and both sides are typed String.
 */
package de.ixnovo.Kai.pojo.converter;

import de.ixnovo.Annotations.ExcelDataConverter;
import de.ixnovo.Basics.B2Utils;

public class ConnectionParamsExcelConverter extends ExcelDataConverter {

	public ConnectionParamsExcelConverter() {
	}

	@Override
	public Object convert2Java(Object value) {
		return value==null?null:B2Utils.compress(value.toString().trim());
	}

	@Override
	public Object convert2Excel(Object value) {
		return value==null?null:B2Utils.decompress(value.toString().trim());
	}

	@Override
	public Class<?> getJavaClass() {
		return String.class;
	}

	@Override
	public Class<?> getExcelClass() {
		return String.class;
	}

}
