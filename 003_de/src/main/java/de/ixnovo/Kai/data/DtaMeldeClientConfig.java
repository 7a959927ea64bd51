/*
 * Config record made of pKey and data, keyed by mandant alone. Mandant and key accessors forward
 * to pKey; there is no BucKr, so getBucKr returns null to every caller and setBucKr discards its
 * value.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaMeldeClientConfig extends B3DataGroupItem implements CacheableData{

	public DtaMeldeClientConfigPKey pKey = new DtaMeldeClientConfigPKey();
	public DtaMeldeClientConfigData data = new DtaMeldeClientConfigData();
	
	public DtaMeldeClientConfig()
	{
		super();
		registerItems();
	}
	
	@Override
	public String toString() {
		// Built from pKey rather than from a data field, so the display text comes from the key
		// group.
		return pKey.toString().trim();
	}

	@Override
	public String getMandant() {
		return pKey.getMandant();
	}

	@Override
	public void setMandant(String value) {
		pKey.setMandant(value);
	}

	@Override
	public String getBucKr() {
		return null;
	}

	@Override
	public void setBucKr(String value) {}

	@Override
	public String[] getKey() {
		return pKey.getKey();
	}

	@Override
	public void setKey(String... value) {
		pKey.setKey(value);
	}

}
