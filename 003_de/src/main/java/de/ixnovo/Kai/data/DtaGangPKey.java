/*
 * Builds the key of a Gang from the DtaAbiStammPKey abikey plus gangnr. Mandant and BucKr go
 * through abikey.manHH's own getters and setters, and getKey returns abinummer then gangnr.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaGangPKey extends B3DataGroupItem implements CacheableData {

	public DtaAbiStammPKey abikey = new DtaAbiStammPKey();
	public B2DataElementKeyItem gangnr = new B2DataElementKeyItem(3, '9', '0', 0, false);
	
	public DtaGangPKey() {
		super();
		registerItems(true);
	}
	
	@Override
	public String getBucKr() {
		return abikey.manHH.getBucKr();
	}

	@Override
	public String[] getKey() {
		return new String[]{ abikey.abinummer.toInternalString(), gangnr.toInternalString() };
	}

	@Override
	public String getMandant() {
		return abikey.manHH.getMandant();
	}

	@Override
	public void setBucKr(String value) {
		abikey.manHH.setBucKr(value);
	}

	@Override
	public void setKey(String... value) {
		// Expects two values in getKey's order. Fewer throw ArrayIndexOutOfBoundsException, and
		// more are ignored.
		abikey.abinummer.fromInternalString(value[0]);
		gangnr.fromInternalString(value[1]);
	}

	@Override
	public void setMandant(String value) {
		abikey.manHH.setMandant(value);
	}

}
