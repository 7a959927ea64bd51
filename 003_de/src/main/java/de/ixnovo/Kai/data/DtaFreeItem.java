/*
 * Pairs a DtaFreeItemPKey with a DtaFreeItemData. Every CacheableData accessor forwards to pKey,
 * and toString shows the trimmed bezeichnung from data.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaFreeItem extends B3DataGroupItem implements CacheableData {

	public DtaFreeItemPKey pKey = new DtaFreeItemPKey();
	public DtaFreeItemData data = new DtaFreeItemData();
	
	@Override
	public String toString() {
		return data.bezeichnung.toString().trim();
	}

	
	/**
	 * Calls registerItems with no argument, whereas the key and data classes pass true. pKey and
	 * data are already built by their initializers.
	 */
	public DtaFreeItem() {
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
