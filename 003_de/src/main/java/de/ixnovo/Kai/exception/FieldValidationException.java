/*
 * Checked exception that carries a message plus the name of the field it concerns, which
 * getFieldname reads back.
 */
package de.ixnovo.Kai.exception;

public class FieldValidationException extends Exception {

	private String fieldname;

	public FieldValidationException(String fieldname, String message) {
		super(message);
		this.fieldname = fieldname;
	}

	public String getFieldname() {
		return fieldname;
	}

}
