/*
 * Record pairing a DtaMengenEinheitPKey with a data group holding a 100-wide bezeichnung.
 * CacheableData accessors forward to pKey, so mandant and BucKr come from its nested manHH and the
 * key array holds just einheit; toString shows the trimmed bezeichnung.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaMengenEinheit extends B3DataGroupItem implements CacheableData {
	
	public DtaMengenEinheitPKey pKey = new DtaMengenEinheitPKey();
	public DtaMengenEinheitData data = new DtaMengenEinheitData();
	
	public DtaMengenEinheit()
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
