/*
 * convert2Java trims the Excel text and encrypts it with B2Utils.encryptAES, while convert2Excel
 * trims and decrypts it for export, so the Java side holds the encrypted form. Null passes through
 * unchanged.
 */
package de.ixnovo.Kai.pojo.converter;

import de.ixnovo.Annotations.ExcelDataConverter;
import de.ixnovo.Basics.B2Utils;

public class PasswordExcelConverter extends ExcelDataConverter {

	public PasswordExcelConverter() {
	}

	@Override
	public Object convert2Java(Object value) {
		return value==null?null:B2Utils.encryptAES(value.toString().trim());
	}

	@Override
	public Object convert2Excel(Object value) {
		return value==null?null:B2Utils.decryptAES(value.toString().trim());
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
