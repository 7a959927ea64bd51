/*
 * Parses a fixed-width definition line: the field number comes from zero-based characters 53–55,
 * the one-based position from 24–26 and the length from 27–29.
 */
package de.ixnovo.javaPrint;

public class B2FieldDefEDA {

	public int position,
		length;
	public String fieldNumber,
		lineOriginal;

/**
 * B2FieldDefEDA constructor
 */
public B2FieldDefEDA (String zeile) {
	lineOriginal=zeile;
	// Feldnummer
	fieldNumber=zeile.substring(53,56);
	// Stelle
	position=Integer.parseInt(zeile.substring(24,27));
	// Laenge
	length=Integer.parseInt(zeile.substring(27,30));
}
@Override
public String toString()
{
	return lineOriginal;
}
}
