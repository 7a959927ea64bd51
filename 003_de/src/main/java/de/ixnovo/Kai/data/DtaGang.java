/*
 * Joins a DtaGangPKey with a DtaGangData. All CacheableData accessors forward to pKey, so the key
 * alone decides mandant, BucKr and the two-part key.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaGang extends B3DataGroupItem implements CacheableData {

	public DtaGangPKey pKey = new DtaGangPKey();
	public DtaGangData data = new DtaGangData();

	
	/**
	 * registerItems is called without an argument here, as in DtaFreeItem.
	 */
	public DtaGang() {
		super();
		registerItems();
	}

	@Override
	public String getBucKr() {
		return pKey.getBucKr();
	}

	@Override
	public String getMandant() {
		return pKey.getMandant();
	}

	@Override
	public String[] getKey() {
		return pKey.getKey();
	}

	@Override
	public void setBucKr(String value) {
		pKey.setBucKr(value);
	}

	@Override
	public void setKey(String... value) {
		pKey.setKey(value);
	}

	@Override
	public void setMandant(String value) {
		pKey.setMandant(value);
	}
	
}
