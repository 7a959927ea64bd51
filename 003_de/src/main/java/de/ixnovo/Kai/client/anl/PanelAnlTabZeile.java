package de.ixnovo.Kai.client.anl;

import de.ixnovo.Kai.data.DtaAnlTabField;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2C;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollZeilePanel;

import org.jdom2.Element;

/**
 * One field of an asset tableau in the list of PanelAnlTabBody, in the columns of PanelAnlTabKopf:
 * name, description, its definition in the tableau XML (data type and length; greyed when the
 * field is no longer defined there) and, for the applmode "Dialog", the key mark and the mode.
 */
class PanelAnlTabZeile extends B2CustScrollZeilePanel {

	static int[] myRows = { 1, 6, 1 };

	public PanelAnlTabZeile(int x, int y, int width, int height, DtaAnlTabField dta, Element e, boolean flip, ContextAnlTab context) {
		super(x, y, width, height, myRows, PanelAnlTabKopf.myColumns, flip, dta, context);

		String key = "{" + dta.pKey.fieldName.toString().trim();
		String definition = "nicht im Tableau definiert";
		if (e != null && e.getChild("definition") != null) {
			Element def = e.getChild("definition");
			definition = def.getChildTextTrim("datatyp") + (def.getChildText("len") == null ? "" : " (" + def.getChildTextTrim("len") + ")");
		}
		if (e != null) {
			registerItem("lblName" + key, new B2CustPlainText2(1, 1, 1, 1, dta.pKey.fieldName.toString().trim(), 1, context));
			registerItem("lblBezeichnung" + key, new B2CustPlainText2(3, 1, 1, 1, dta.data.bezeichnung.toString().trim(), 1, context));
			registerItem("lblDefinition" + key, new B2CustPlainText2(5, 1, 1, 1, definition, 1, context));
		} else {
			registerItem("lblName" + key, new B2CustPlainText2C(1, 1, 1, 1, dta.pKey.fieldName.toString().trim(), 1, context));
			registerItem("lblBezeichnung" + key, new B2CustPlainText2C(3, 1, 1, 1, dta.data.bezeichnung.toString().trim(), 1, context));
			registerItem("lblDefinition" + key, new B2CustPlainText2C(5, 1, 1, 1, definition, 1, context));
		}
		if (context.editItem.data.applmode.toString().trim().equals("Dialog")) {
			registerItem("lblAdditiv" + key, new B2CustPlainText2(9, 1, 1, 1, e != null && "X".equals(e.getAttributeValue("isPKey")) ? "X" : "", 3, context));
			registerItem("lblModus" + key, new B2CustPlainText2(11, 1, 1, 1, dta.data.modus.toString().trim(), 1, context));
		}
	}
}
