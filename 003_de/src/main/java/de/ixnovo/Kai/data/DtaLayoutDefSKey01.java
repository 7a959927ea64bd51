/*
 * Holds a layout-definition key for caching, with mandant and BucKr delegated to the nested manHH
 * key while the cache key array carries only the userid.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaLayoutDefSKey01 extends B3DataGroupItem implements CacheableData {
	public DtaLayoutDefSKey01() {
		super();
		// Field initializers run after super() and before this call, so manHH and userid already
		// exist when registerItems runs.
		registerItems(true);
	}

	public DtaMandantPKey manHH = new DtaMandantPKey();
	public B2DataElementKeyItem userid = new B2DataElementKeyItem(50);

	@Override
	public String getBucKr() {
		return manHH.getBucKr();
	}

	@Override
	public String[] getKey() {
		// Returns a one-element array, so two entries with the same userid but different mandants
		// give the same key here.
		return new String[] { userid.toInternalString() };
	}

	@Override
	public String getMandant() {
		return manHH.getMandant();
	}

	@Override
	public void setBucKr(String value) {
		manHH.setBucKr(value);

	}

	@Override
	public void setKey(String... value) {
		// Only the first element is read; extra values are ignored and an empty array throws
		// ArrayIndexOutOfBoundsException.
		userid.fromInternalString(value[0]);
	}

	@Override
	public void setMandant(String value) {
		manHH.setMandant(value);
	}
}
