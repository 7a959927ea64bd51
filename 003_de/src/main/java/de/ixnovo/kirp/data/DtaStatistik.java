/*
 * Joins DtaAnlStatPKey, which nests DtaAnlPKey and adds a 4-wide hhjahr, with a DtaStatistikData
 * group, registering the key first.
 */
package de.ixnovo.kirp.data;

import de.ixnovo.DataItems.B2DataGroupItem;

@SuppressWarnings("serial")
public class DtaStatistik extends B2DataGroupItem {

	public DtaAnlStatPKey pKey = new DtaAnlStatPKey();

	public DtaStatistikData data = new DtaStatistikData();

	/**
	 * constructor
	 */
	public DtaStatistik() {
		registerItem(pKey);
		registerItem(data);
	}
}

/* end class */
