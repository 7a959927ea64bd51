/*
 * Describes one field from a split definition line and turns a record's text into a typed data
 * item. Word 5 chooses the type, words 6 and 7 give the one-based position and the length, and
 * word 8 gives the decimals. The identifier is built from word 3 plus words 9 and 10.
 */
package de.ixnovo.javaPrint;

import de.ixnovo.DataItems.B2DataElementDateItem;
import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataElementStringItem;

import java.util.Arrays;

public class B2FieldDefNDS {

	private int anzNachkomma,
		length,
		position;
	private String defZeile,
		identifier;
	private String[] woerter;
	private static String leer1200;

static {
	// Padding with 1200 blanks lets substring succeed as long as position plus length does not
	// exceed the record length plus 1200.
	char[] c1200=new char[1200];
	Arrays.fill(c1200,' ');
	leer1200=new String(c1200);
}

public B2FieldDefNDS(String nDSDefZeile,String[] woerter) {
	defZeile=nDSDefZeile;
	this.woerter=woerter;
	// The position is stored zero-based.
	position=Integer.parseInt(woerter[6])-1;
	length=Integer.parseInt(woerter[7]);
	if (woerter[8].length()==0) anzNachkomma=0;
	else anzNachkomma=Integer.parseInt(woerter[8]);
	identifier=woerter[3];
	// Words 9 and 10 are zero-padded to three characters and appended with hyphens, and empty
	// words are skipped: "AB", "7", "12" gives "AB-007-012".
	for (int i=9; i<11; i++) {
		if (woerter[i].length()>2) identifier=identifier+"-"+woerter[i];
		else if (woerter[i].length()>1) identifier=identifier+"-0"+woerter[i];
		else if (woerter[i].length()>0) identifier=identifier+"-00"+woerter[i];
	}
}


public String getBezeichnung()
{
	return woerter[4];
}


public String getIdentifier()
{
	return identifier;
}


public B2DataElementItem createDataElement(String contentString) throws Exception {
	return createDataElement(contentString,false);
}


public B2DataElementItem createDataElement(String contentString,boolean internalDateFormat) throws Exception {
	B2DataElementItem dataElement;

	// Type codes: X is a string, S a key item, D a date in format 2, and P or 9 an integer when
	// word 8 is empty or a decimal otherwise. Any other code is read as a string.
	if (woerter[5].equals("X")) {
		dataElement=new B2DataElementStringItem(length);
	}
	else if (woerter[5].equals("S")) {
		dataElement=new B2DataElementKeyItem(length,'X',' ',0,true,false);
	}
	else if (woerter[5].equals("D")) {
		// externes Datumsformat
		dataElement=new B2DataElementDateItem(2);
	}
	else if (woerter[5].equals("P") || woerter[5].equals("9")) {
		if (woerter[8].equals("")) dataElement=new B2DataElementIntegerItem(length,1,true,false);
		else dataElement=new B2DataElementDecimalItem(length,anzNachkomma,1,true,false,false);
	}
	else {
		dataElement=new B2DataElementStringItem(length);
	}
	String contentString1=(contentString+leer1200).substring(position,position+length);
	// With internalDateFormat set, a date field is replaced by a format-4 item parsed from the
	// internal string. Every other field is parsed from the external string.
	if (internalDateFormat && dataElement instanceof B2DataElementDateItem) {
		// internes Datumsformat
		dataElement=new B2DataElementDateItem(4);
		dataElement.fromInternalString(contentString1);
	}
	else dataElement.fromExternalString(contentString1);
	return dataElement;
}
@Override
public String toString()
{
	return defZeile;
}
}
