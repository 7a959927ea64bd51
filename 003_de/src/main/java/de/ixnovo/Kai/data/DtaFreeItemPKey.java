/*
 * Builds the key of a free item from the type key DtaUTypePKey, which holds haupttyp, untertyp and
 * manHH, plus name. Mandant and BucKr are read from typeKey.hauptTypeKey.manHH. getKey flattens
 * haupttyp, untertyp and name into one array.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaFreeItemPKey extends B3DataGroupItem implements CacheableData {

	public DtaUTypePKey typeKey = new DtaUTypePKey();
	public B2DataElementKeyItem name = new B2DataElementKeyItem(8);
	
	public DtaFreeItemPKey() {
		super();
		registerItems(true);
	}
	
	@Override
	public String getBucKr() {
		return typeKey.hauptTypeKey.manHH.haushalt.toInternalString();
	}

	@Override
	public String[] getKey() {
		return new String[]{
			typeKey.hauptTypeKey.haupttyp.toInternalString(),
			typeKey.untertyp.toInternalString(),
			name.toInternalString()
		};
	}

	@Override
	public String getMandant() {
		return typeKey.hauptTypeKey.manHH.mandant.toInternalString();
	}

	@Override
	public void setBucKr(String value) {
		typeKey.hauptTypeKey.manHH.setBucKr(value);
	}

	@Override
	public void setKey(String... value) {
		// Reads three values in the order getKey returns them. A shorter array throws
		// ArrayIndexOutOfBoundsException after the earlier items have been set.
		typeKey.hauptTypeKey.haupttyp.fromInternalString(value[0]);
		typeKey.untertyp.fromInternalString(value[1]);
		name.fromInternalString(value[2]);
	}

	@Override
	public void setMandant(String value) {
		typeKey.hauptTypeKey.manHH.setMandant(value);
	}

}
