/*
 * Permission record of pKey and data that does not implement CacheableData. Its accessors read and
 * write pKey's mandant, userid and buckr items directly through getContent and setContent.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaPerm extends B3DataGroupItem {

	public DtaPermPKey pKey = new DtaPermPKey();
	public DtaPermData data = new DtaPermData();
	
	public DtaPerm() {
		super();
		registerItems();
	}

	public String getBucKr() {
		return pKey.buckr.getContent();
	}

	public String[] getKey() {
		return new String[] {pKey.userid.getContent()};
	}

	public String getMandant() {
		return pKey.mandant.getContent();
	}

	public void setBucKr(String value) {
		pKey.buckr.setContent(value);
	}

	/**
	 * Only value[0] reaches userid; an empty call throws ArrayIndexOutOfBoundsException.
	 */
	public void setKey(String... value) {
		pKey.userid.setContent(value[0]);
	}

	public void setMandant(String value) {
		pKey.mandant.setContent(value);
	}

}
