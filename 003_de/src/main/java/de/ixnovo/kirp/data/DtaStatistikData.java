package de.ixnovo.kirp.data;

import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataGroupItem;

/**
 * Data part of the asset statistics record of the KIRP host: acquisition value, depreciation and
 * book value of the asset in the budget year (the fields of the statistics tableau).
 */
@SuppressWarnings("serial")
public class DtaStatistikData extends B2DataGroupItem {
	public B2DataElementDecimalItem anschaffungswert = new B2DataElementDecimalItem(15, 2, 1, true, false);
	public B2DataElementDecimalItem abschreibung = new B2DataElementDecimalItem(15, 2, 1, true, false);
	public B2DataElementDecimalItem buchwert = new B2DataElementDecimalItem(15, 2, 1, true, false);

	public DtaStatistikData() {
		registerItem(anschaffungswert, false, "ANSWER");
		registerItem(abschreibung, false, "ABSWER");
		registerItem(buchwert, false, "BUCWER");
	}
}
