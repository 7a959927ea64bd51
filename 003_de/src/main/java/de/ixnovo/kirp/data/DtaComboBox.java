/*
 * Pairs the combo box key group with its one-field data group in one record, registering the key
 * before the data.
 */
package de.ixnovo.kirp.data;

import de.ixnovo.DataItems.B2DataGroupItem;

@SuppressWarnings("serial")
public class DtaComboBox extends B2DataGroupItem {
	public DtaComboBoxPKey pKey = new DtaComboBoxPKey();

	public DtaComboBoxData data = new DtaComboBoxData();

	/**
	 * constructor
	 */
	public DtaComboBox() {
		registerItem(pKey);
		registerItem(data);
	}
}

/* end class */
