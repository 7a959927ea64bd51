/*
 * Builds the organisational-unit controls from the context's maps. If orgMap is empty, no controls
 * are added and the unit value is cleared. Otherwise column 0 holds a caption taken from the
 * client data over either a read-only field (zu true) or a combo box filled from orgMap. Column 2
 * repeats this pattern for the area, using berMap.
 */
package de.ixnovo.Kai.client.inventar;

import de.ixnovo.ScreenItems2.DefaultElements.B2CustComboBox;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustOutputField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustSubPanel;

class PanelInvOrga extends B2CustSubPanel {
	static int[] myColumns = {60, 1, 45, 1};
	static int[] myRows = {6, 8};

	public PanelInvOrga(int xins, int yins, int ww, int wh, ContextInv co, boolean zu) {
		super(xins, yins, ww, wh, myRows, myColumns, co);
		if (co.orgMap.size() > 0) {
			registerItem("lblOrgEinheit", new B2CustPlainText(0, 0, 1, 1, co.dtaMandant.data.bezeichnungOrgeinheit.getContent().trim(), 1, co));
			if (zu)
				registerItem("edtOrgEinheit", new B2CustOutputField(0, 1, 1, 1, co.inv.data.orgEinheit, 1, 4, co));
			else
				registerItem("cbxOrgEinheit", new B2CustComboBox(0, 1, 1, 1, co.inv.data.orgEinheit, 4, co)).defineAction("ISOR")
						.fuellen(co.orgMap);
			// Area controls appear only once a unit is chosen. An empty unit also clears the area
			// value, so no area is left over from an earlier unit.
			if (!co.inv.data.orgEinheit.isContentEmpty()) {
				if (co.berMap.size() > 0) {
					registerItem("lblUEinheit", new B2CustPlainText(2, 0, 1, 1, co.dtaMandant.data.bezeichnungBereich.getContent().trim(), 1, co));
					if (zu)
						registerItem("edtUEinheit", new B2CustOutputField(2, 1, 1, 1, co.inv.data.bereich, 1, 4, co));
					else
						registerItem("cbxUEinheit", new B2CustComboBox(2, 1, 1, 1, co.inv.data.bereich, 4, co)).defineAction("REFR")
								.fuellen(co.berMap);
				}
			} else
				co.inv.data.bereich.setContent("");
		} else
			co.inv.data.orgEinheit.setContent("");

	}
}
