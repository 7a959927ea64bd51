/*
 * A single-field group holding checkSum as a string item. It is registered with false, where the
 * other groups here pass true.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaGangChkSum extends B3DataGroupItem {

	public B2DataElementStringItem checkSum = new B2DataElementStringItem(19);
	
	public DtaGangChkSum() {
		super();
		registerItems(false);
	}
	
}
