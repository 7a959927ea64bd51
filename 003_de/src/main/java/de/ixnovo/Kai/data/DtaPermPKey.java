/*
 * Key group of a 3-wide mandant, a 50-wide userid and a 4-wide buckr, registered with
 * registerItems(true). The accessors use getContent and setContent on each item directly; the key
 * array holds userid alone.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaPermPKey extends B3DataGroupItem {

	public B2DataElementKeyItem mandant = new B2DataElementKeyItem(3);
	public B2DataElementKeyItem userid = new B2DataElementKeyItem(50);
	public B2DataElementKeyItem buckr = new B2DataElementKeyItem(4);
	
	public DtaPermPKey()
	{
		super();
		registerItems(true);
	}

	public String getBucKr() {
		return buckr.getContent();
	}

	public String[] getKey() {
		return new String[] {userid.getContent()};
	}

	public String getMandant() {
		return mandant.getContent();
	}

	public void setBucKr(String value) {
		buckr.setContent(value);
	}

	public void setKey(String... value) {
		// Only value[0] is read; a call with no arguments throws ArrayIndexOutOfBoundsException.
		userid.setContent(value[0]);
	}

	public void setMandant(String value) {
		mandant.setContent(value);
	}		
}
