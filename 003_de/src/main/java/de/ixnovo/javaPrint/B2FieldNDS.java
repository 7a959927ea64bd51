/*
 * Pairs a field definition with the record line it was read from; subclasses must supply toString.
 */
package de.ixnovo.javaPrint;

public abstract class B2FieldNDS {

	B2FieldDefNDS fieldDef;
	String contentString;

public B2FieldNDS(B2FieldDefNDS nDSFDef,String contentZeile) throws Exception
{
	fieldDef=nDSFDef;
	contentString=contentZeile;
}


public B2FieldDefNDS getFieldDef()
{
	return fieldDef;
}


public String getContentString()
{
	return contentString;
}


@Override
public abstract String toString();
}
