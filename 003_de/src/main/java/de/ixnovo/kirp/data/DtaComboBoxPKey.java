/*
 * Key part of DtaComboBox: albmanhh, a 20-wide string, followed by iD, a 50-wide string,
 * registered in that order without the column names that DtaManHH3 supplies.
 */
package de.ixnovo.kirp.data;

import de.ixnovo.DataItems.B2DataGroupItem;

@SuppressWarnings("serial")
public class DtaComboBoxPKey extends B2DataGroupItem {

	public de.ixnovo.DataItems.B2DataElementStringItem albmanhh = new de.ixnovo.DataItems.B2DataElementStringItem(
			20);
	public de.ixnovo.DataItems.B2DataElementStringItem iD = new de.ixnovo.DataItems.B2DataElementStringItem(
			50);

	/**
	 * constructor
	 */
	public DtaComboBoxPKey() {
		registerItem(albmanhh, false);
		registerItem(iD, false);
	}/* end constructor */
	
}/* end class */
