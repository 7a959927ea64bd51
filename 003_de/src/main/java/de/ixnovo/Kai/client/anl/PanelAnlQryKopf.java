/*
 * Builds the heading row above the asset query list. It holds a toggle button for expanding all
 * rows and two caption texts, which are built from the application's Dialog XML field definitions.
 * It uses the same field query as PanelAnlQryZeile, so the key caption and data caption sit above
 * the matching texts in each row.
 */
package de.ixnovo.Kai.client.anl;

import de.ixnovo.Kai.AnlBuProxy;
import de.ixnovo.Kai.XML;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustButtonSmall;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustPlainText2;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollKopfPanel;

import java.util.List;

import org.jdom2.Element;

class PanelAnlQryKopf extends B2CustScrollKopfPanel {

	static int[] myRows = new int[] { 1, 6 };
	static int[] myColumns = new int[] { 1, 3, 1, 20, 1, 60, 1 };
	
	public PanelAnlQryKopf(int x, int y, int width, int height, ContextAnlQry context) {
		super(x, y, width, height, myRows, myColumns, context);

		// The button shows " - " when the number of open lines equals the number of assets with
		// inventory lines, otherwise "+". For example, 3 open of 3 gives " - ", and 2 of 3 gives
		// "+". Clicking it fires SHAL.
		registerItem(new B2CustButtonSmall(1, 1, 1, 1, (context.openLines.size() == context.invLines.size()) ? " - " : "+", 3, 2,	context)).defineAction("SHAL");

		// der Text für den Header
		StringBuffer sb1 = new StringBuffer();
		StringBuffer sb2 = new StringBuffer();

		// Only fields flagged isQueryDisplay="X" are considered, in document order.
		List<Element> l = XML.getResultList(AnlBuProxy.getInstance().getApplID(), "Dialog",
				"//feld[@isQueryDisplay='X']");
		for (Element e : l) {

			String attr;
			// Virtual-marker fields are skipped entirely, so they get no caption.
			attr = e.getAttributeValue("isVirtualMarker");
			if (attr != null && attr.equals("X")) {
				continue;
			}

			// Key fields feed the first caption and data fields the second. Each label is followed
			// by "/", and a field without a bezeichnung child adds nothing.
			attr = e.getAttributeValue("isPKey");
			if (attr != null && attr.equals("X")) {
				String bez = e.getChildText("bezeichnung");
				if (bez != null)
					sb1.append(bez).append("/");
				continue;
			}

			attr = e.getAttributeValue("isData");
			if (attr != null && attr.equals("X")) {
				String bez = e.getChildText("bezeichnung");
				if (bez != null)
					sb2.append(bez).append("/");
			}

		}

		String cap1 = sb1.toString();
		// The trailing slash is dropped, so "Nr/Typ/" becomes "Nr/Typ"; with no labels the caption
		// stays empty.
		if (cap1.endsWith("/"))
			cap1 = cap1.substring(0, cap1.length() - 1);

		String cap2 = sb2.toString();
		if (cap2.endsWith("/"))
			cap2 = cap2.substring(0, cap2.length() - 1);

		registerItem(new B2CustPlainText2(3, 1, 1, 1, cap1, 1, context));

		registerItem(new B2CustPlainText2(5, 1, 1, 1, cap2, 1, context));

	}

}
