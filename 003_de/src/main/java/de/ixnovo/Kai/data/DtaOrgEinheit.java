/*
 * Record pairing a DtaOrgEinheitPKey with a data group of bezeichnung and fremdschluessel.
 * CacheableData accessors forward to pKey, so mandant and BucKr come from its nested manHH and the
 * key array holds just orgeinheit; toString shows the trimmed bezeichnung.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaOrgEinheit extends B3DataGroupItem implements CacheableData {
	
	public DtaOrgEinheitPKey pKey = new DtaOrgEinheitPKey();
	public DtaOrgEinheitData data = new DtaOrgEinheitData();
	
	public DtaOrgEinheit()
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
