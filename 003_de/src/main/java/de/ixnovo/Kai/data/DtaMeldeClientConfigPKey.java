/*
 * Key group holding only a 3-wide mandant item that getMandant and setMandant read and write.
 * There is no BucKr, so getBucKr returns null and setBucKr does nothing; the key array is always
 * empty and setKey ignores its input.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaMeldeClientConfigPKey extends B3DataGroupItem implements CacheableData {

	public B2DataElementKeyItem mandant = new B2DataElementKeyItem(3);
	
	public DtaMeldeClientConfigPKey()
	{
		super();
		registerItems(true);
	}

	@Override
	public String getMandant() {
		return mandant.toInternalString();
	}

	@Override
	public void setMandant(String value) {
		mandant.fromInternalString(value);
	}

	@Override
	public String getBucKr() {
		return null;
	}

	@Override
	public void setBucKr(String value) {
	}

	@Override
	public String[] getKey() {
		return new String[0];
	}

	@Override
	public void setKey(String... value) {
	}
}
