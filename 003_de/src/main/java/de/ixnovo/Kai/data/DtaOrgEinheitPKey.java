/*
 * Key group nesting a DtaMandantPKey as manHH plus a 10-wide orgeinheit item, which forms the
 * one-element key array.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaOrgEinheitPKey extends B3DataGroupItem implements CacheableData {

	public DtaMandantPKey manHH = new DtaMandantPKey();
	public B2DataElementKeyItem orgeinheit = new B2DataElementKeyItem(10);
	
	public DtaOrgEinheitPKey()
	{
		super();
		registerItems(true);
	}

	@Override
	public String getBucKr() {
		// Reads manHH.haushalt directly, which yields the same value as manHH.getBucKr().
		return manHH.haushalt.toInternalString();
	}

	@Override
	public String[] getKey() {
		return new String[] { orgeinheit.toInternalString() };
	}

	@Override
	public String getMandant() {
		return manHH.mandant.toInternalString();
	}

	@Override
	public void setBucKr(String value) {
		manHH.setBucKr(value);
	}

	@Override
	public void setKey(String... value) {
		// Only value[0] is read; extra arguments are ignored, and a call with no arguments throws
		// ArrayIndexOutOfBoundsException.
		orgeinheit.fromInternalString(value[0]);
	}

	@Override
	public void setMandant(String value) {
		manHH.setMandant(value);
	}
}
