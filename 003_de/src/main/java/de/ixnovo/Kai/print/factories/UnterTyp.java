/*
 * Builds the print elements for a report grouped by sub-type ("U-Typ") and sorted by main type,
 * then sub-type. createGroupHead draws a filled box with the label, the sub-type code of
 * activeNode and its description looked up in the sub-type cache. createPageHead reuses that head
 * and adds "Fortsetzung" to mark a group continued on a new page. createGroupFoot prints the label
 * and code above the element returned by printGroupFootField.
 */
package de.ixnovo.Kai.print.factories;

import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Kai.cache.KeyConverter;
import de.ixnovo.Kai.cache.UTypenCache;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaUType;
import de.ixnovo.javaPrint.B2PaperElement;

import java.util.ArrayList;

/**
 * PEFactory für UnterTypen-Gruppierung
 */
public class UnterTyp extends PEFactory {

	public UnterTyp() {
		super();
	}

	public UnterTyp(String variante) {
		super(variante);
	}

	public static String getSortCriteria() {
		return "U-Typ";
	}

	public static String getLayoutName() {
		return "Summen je U-Typ";
	}

	public String getSortFields() {
		return "haupttyp;untertyp";
	}
	
	public B2PaperElement createPageHead() throws Exception
	{
		// Takes the first element of the list that createGroupHead builds, so the repeated head
		// matches the group head plus the continuation label in column 3.
		B2PaperElement paperEl = (B2PaperElement)createGroupHead().get(0);
		paperEl.put(3, 1, 12, "Fortsetzung", 0);
		return paperEl;
	}

	public ArrayList createGroupHead() throws Exception
	{
		ArrayList al = new ArrayList();
		B2PaperElement paperEl = new B2PaperElement(ldef, columnsUeber);
		paperEl.initialize();
		// Sets the two BOX points 10 units above the text line, then steps back, so the box starts
		// just above the text.
		paperEl.down(-10);
		paperEl.setVPoint("BOX", 0, 1, 1, 0, 0);
		paperEl.setVPoint("BOX", 3, 1, 1, 1, 0);
		paperEl.down(10);
		paperEl.newLine(1.0);
		paperEl.put(0, 1, 12, "U-Typ", 0);
		paperEl.put(1, 1, 13, activeNode.getData("untertyp"), 0);
		
		paperEl.put(2, 1, 12, getUnterTyp(activeNode.getItem("haupttyp").toString(), activeNode.getItem("untertyp").toString()), 0);
		// The box is filled down to 15 units below the line, and the cursor is moved back so the
		// box adds no extra advance.
		paperEl.down(15);
		paperEl.fillBox("BOX");
		paperEl.down(-15);
		al.add(paperEl);
		return al;
	}

	public B2PaperElement createGroupFoot() throws Exception
	{
		B2PaperElement paperEl = new B2PaperElement(ldef, columnsSumme);
		paperEl.initialize();
		paperEl.newLine(1.0);
		paperEl.put(0, 1, 13, "U-Typ", 0);
		paperEl.put(1, 1, 13, activeNode.getData("untertyp"), 0);
		paperEl.put(0, printGroupFootField());
		// Moves down by the height of the foot field's element, so the following output starts
		// below it.
		paperEl.down(printGroupFootField().getTomsHeight());
		return paperEl;
	}
	
	public String getUnterTyp(String hauptTyp, String unterTyp) throws Exception {
		DialogController dc = DialogController.getInstance();
		DtaUType d = dc.cacheManager.get(UTypenCache.class).get(KeyConverter.getUTypeKey(dc.user.getManHH(), hauptTyp, unterTyp));
		// A sub-type with no cache entry prints an empty description instead of failing.
		if (d == null) return "";
		// Trims the description and wraps it to width 980 in font 12, keeping only the first line;
		// "..." marks the cut.
		return B2Utils.getWrappedString(d.data.bezeichnung.toString().trim(), 980, ldef.getFont(12), "...")[0];
	}
	
}
