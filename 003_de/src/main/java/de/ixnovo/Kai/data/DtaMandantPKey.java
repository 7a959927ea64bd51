/*
 * Key group of a 3-wide mandant and a 4-wide haushalt item, used as the mandant key on its own and
 * nested as manHH in other key groups. getBucKr and setBucKr map to haushalt, getMandant and
 * setMandant to mandant.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaMandantPKey extends B3DataGroupItem implements CacheableData {

	public B2DataElementKeyItem mandant = new B2DataElementKeyItem(3);
	public B2DataElementKeyItem haushalt = new B2DataElementKeyItem(4);
	
	public DtaMandantPKey()
	{
		super();
		registerItems(true);
	}

	@Override
	public String getBucKr() {
		return haushalt.toInternalString();
	}

	@Override
	public void setBucKr(String value) {
		haushalt.fromInternalString(value);
	}

	@Override
	public String[] getKey() {
		// No further key parts exist: the key array is always empty, and setKey ignores whatever
		// it is given.
		return new String[0];
	}

	@Override
	public void setKey(String... value) {
	}

	@Override
	public String getMandant() {
		return mandant.toInternalString();
	}

	@Override
	public void setMandant(String value) {
		mandant.fromInternalString(value);
	}
}
