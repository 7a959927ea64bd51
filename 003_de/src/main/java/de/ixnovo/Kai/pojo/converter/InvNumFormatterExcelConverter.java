/*
 * convert2Java hands the Excel text to InvNumFormatterFactory.getFormatterClassName, and
 * convert2Excel hands the Java value to getFormatterName. Null stays null; any non-null value is
 * cast to String, so another type throws ClassCastException.
 */
package de.ixnovo.Kai.pojo.converter;

import de.ixnovo.Annotations.ExcelDataConverter;
import de.ixnovo.Kai.formatter.InvNumFormatterFactory;

public class InvNumFormatterExcelConverter extends ExcelDataConverter {

	public InvNumFormatterExcelConverter() {
	}

	@Override
	public Object convert2Java(Object value) {
		return value==null?null:InvNumFormatterFactory.getFormatterClassName((String)value);
	}

	@Override
	public Object convert2Excel(Object value) {
		return value==null?null:InvNumFormatterFactory.getFormatterName((String)value);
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
