/*
 * Holds a single 50-wide string item, bez, registered without a column name, as the data part that
 * DtaComboBox registers after its key.
 */
package de.ixnovo.kirp.data;

import de.ixnovo.DataItems.B2DataGroupItem;

@SuppressWarnings("serial")
public class DtaComboBoxData extends B2DataGroupItem {

	public de.ixnovo.DataItems.B2DataElementStringItem bez = new de.ixnovo.DataItems.B2DataElementStringItem(
			50);

	/**
	 * constructor
	 */
	public DtaComboBoxData() {
		registerItem(bez, false);
	}/* end constructor */
	
}/* end class */
