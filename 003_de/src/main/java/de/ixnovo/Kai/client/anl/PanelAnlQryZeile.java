/*
 * Renders one asset row in the query list. It has an optional expand button, a key text and a data
 * text built from the Dialog XML fields flagged isQueryDisplay, and an optional more button. The
 * asset's virtual flag selects which text class renders it.
 */
package de.ixnovo.Kai.client.anl;

import de.ixnovo.DataItems.B2DataElementBooleanItem;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.AnlBuProxy;
import de.ixnovo.Kai.XML;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButton;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButtonSmall;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2C;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollZeilePanel;

import java.util.List;

import org.jdom2.Element;

class PanelAnlQryZeile extends B2CustScrollZeilePanel {

	static int[] myRows = new int[] { 1, 6, 1 };
	static int[] myColumns = new int[] { 1, 3, 1, 20, 1, 58, 3 };
	
	public PanelAnlQryZeile(int x, int y, int width, int height, B3DataGroupItem anl, boolean rowCol, ContextAnlQry context) {
		super(x, y, width, height, myRows, myColumns, rowCol, anl, context);

		// anlKai is the asset's virtual flag, read through the field name from AnlBuProxy; it is
		// null when no such name is configured.
		B2DataElementBooleanItem anlKai = 
                (AnlBuProxy.getInstance().getIsVirtualFieldName() == null ? 
                null :
                (B2DataElementBooleanItem)anl.getItemByFieldName(
                AnlBuProxy.getInstance().getIsVirtualFieldName()));
		
		// The asset counts as virtual only if the flag field exists and is true.
		boolean virtuell = anlKai != null && anlKai.isTrue();

		// sind Inventare vorhanden?
		if (context.invLines.containsKey(anl)) {
			// The expand button appears only for assets with an invLines entry. It shows " - "
			// while the asset is in openLines and otherwise "+", and it fires SHOW with the asset.
			registerItem(new B2CustButtonSmall(1, 1, 1, 1,
					(context.openLines.contains(anl)) ? " - " : "+",
					3, 2,
					context)).defineAction("SHOW", anl);
		}

		// der Text für die Zeile
		StringBuffer sb1 = new StringBuffer();
		StringBuffer sb2 = new StringBuffer();

		// This is the same field query as in PanelAnlQryKopf, so the texts line up under the
		// heading captions.
		List<Element> l = XML.getResultList(AnlBuProxy.getInstance().getApplID(),
				"Dialog", "//feld[@isQueryDisplay='X']");
		for (Element e : l) {

			String attr;
			attr = e.getAttributeValue("isVirtualMarker");
			if (attr != null && attr.equals("X")) {
				continue;
			}

			attr = e.getAttributeValue("isPKey");
			if (attr != null && attr.equals("X")) {
				String name = e.getAttributeValue("name");
				if (name != null) {
					// Every listed key or data field name must resolve to a B2DataElementItem in
					// the asset, because the result is cast and then read with toString. Key
					// values are appended untrimmed, while data values are trimmed, and each value
					// is followed by a space.
					B2DataElementItem deItem = (B2DataElementItem) anl
							.getItemByFieldName(name);
					sb1.append(deItem.toString()).append(" ");
				}
				continue;
			}

			attr = e.getAttributeValue("isData");
			if (attr != null && attr.equals("X")) {
				String name = e.getAttributeValue("name");
				if (name != null) {
					B2DataElementItem deItem = (B2DataElementItem) anl
							.getItemByFieldName(name);
					sb2.append(deItem.toString().trim()).append(" ");
				}

			}

		}

		// Virtual assets are drawn with B2CustPlainText2C, the same class used for inventory
		// lines, and other assets with B2CustPlainText2.
		if (virtuell) {
			registerItem(new B2CustPlainText2C(3, 1, 1, 1, sb1.toString(), 1, context));
			registerItem(new B2CustPlainText2C(5, 1, 1, 1, sb2.toString(), 1, context));
		}
		else {
			registerItem(new B2CustPlainText2(3, 1, 1, 1, sb1.toString(), 1, context));
			registerItem(new B2CustPlainText2(5, 1, 1, 1, sb2.toString(), 1, context));
		}
		
		// The row's own more button (IMOR, with the asset) appears only when the asset is both in
		// moreButtons and expanded.
		if (context.moreButtons.contains(anl) && context.openLines.contains(anl)) {
			registerItem(new B2CustButton(5, 1, 1, 1, "Mehr ...", 3,
					3, context)).defineAction("IMOR", anl);
		}

	}

}
