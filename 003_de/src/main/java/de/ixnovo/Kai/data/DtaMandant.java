/*
 * Record made of a key group pKey and a data group data. Every CacheableData accessor forwards to
 * pKey, and toString shows the trimmed bezeichnung from data.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaMandant extends B3DataGroupItem implements CacheableData {

	public DtaMandantPKey pKey = new DtaMandantPKey();
	public DtaMandantData data = new DtaMandantData();
	
	public DtaMandant()
	{
		super();
		registerItems();
	}
	
	@Override
	public String toString() {
		return data.bezeichnung.toString().trim();
	}

	@Override
	public String getBucKr() {
		return pKey.getBucKr();
	}

	@Override
	public String[] getKey() {
		// DtaMandantPKey.getKey returns an empty array, so mandant and haushalt reach callers only
		// through getMandant and getBucKr.
		return pKey.getKey();
	}

	@Override
	public String getMandant() {
		return pKey.getMandant();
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
