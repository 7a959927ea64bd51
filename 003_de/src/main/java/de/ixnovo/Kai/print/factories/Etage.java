/*
 * Builds the print elements for a report grouped by the "etage" field. It follows the same pattern
 * as the other factories: a boxed group head, a page head that reuses it with "Fortsetzung", and a
 * group foot above the inherited footer field. The floor description is looked up in the etage
 * cache. Its key needs the "gebaeude" value of the nearest ancestor node that has that field.
 */
package de.ixnovo.Kai.print.factories;

import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Kai.cache.EtageCache;
import de.ixnovo.Kai.cache.KeyConverter;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaEtage;
import de.ixnovo.javaPrint.B2InfoNode;
import de.ixnovo.javaPrint.B2PaperElement;

import java.util.ArrayList;

public class Etage extends PEFactory{
	
	public Etage() {
	}
	
	public Etage(String variante) {
		super(variante);
	}

	public static String getSortCriteria() {
		return "Etage";
	}

	public static String getLayoutName() {
		return "Summen je Etage";
	}

	@Override
	public String getSortFields() {
		return "etage";
	}

    @Override
	public B2PaperElement createPageHead() throws Exception {
		B2PaperElement paperEl = createGroupHead().get(0);
		paperEl.put(3, 1, 12, "Fortsetzung", 0);
		return paperEl;
	}

    @Override
	public ArrayList<B2PaperElement> createGroupHead() throws Exception {
		ArrayList<B2PaperElement> al = new ArrayList<B2PaperElement>();
		B2PaperElement paperEl = new B2PaperElement(ldef, columnsUeber);
		paperEl.initialize();
		paperEl.down(-10);
		paperEl.setVPoint("BOX", 0, 1, 1, 0, 0);
		paperEl.setVPoint("BOX", 3, 1, 1, 1, 0);
		paperEl.down(10);
		paperEl.newLine(1.0);
		// Unlike the bereich header, label and value are printed even when etage is empty. Only
		// the description depends on finding a "gebaeude" ancestor.
		B2InfoNode parentNode = activeNode.getParent();
        while (parentNode != null && !parentNode.existField("gebaeude")) {
			parentNode = parentNode.getParent();
		}
		paperEl.put(0, 1, 12, dtaMandant.data.bezeichnungEtage.getContent().trim(), 0);
		paperEl.put(1, 1, 13, activeNode.getData("etage"), 0);
		// The description lookup uses getItem(...).toString() rather than getData. Without an
		// ancestor that has a gebaeude, column 2 stays empty.
		if (parentNode != null) {
			paperEl.put(	2,
									1,
									12,
									getEtage(	parentNode.getItem("gebaeude").toString(),
															activeNode.getItem("etage").toString()),
															0);
		}
	
		// Filling the box 15 units lower and moving back keeps the frame below the text without
		// moving the cursor on.
		paperEl.down(15);
		paperEl.fillBox("BOX");
		paperEl.down(-15);
		al.add(paperEl);
		return al;
	}

    @Override
	public B2PaperElement createGroupFoot() throws Exception {
		B2PaperElement paperEl = new B2PaperElement(ldef, columnsSumme);
		paperEl.initialize();
		paperEl.newLine(1.0);
		paperEl.put(0, 1, 13, dtaMandant.data.bezeichnungEtage.getContent().trim() + " ", 0);
		paperEl.put(1, 1, 13, activeNode.getData("etage"), 0);

		paperEl.put(0, printGroupFootField());
		paperEl.down(printGroupFootField().getTomsHeight());
		return paperEl;
	}

	/**
	 * Returns "" for a cache miss. Otherwise it returns the first wrapped element of the trimmed
	 * description, keyed by the user's getManHH, the building and the floor.
	 */
	public String getEtage(String gebaeude, String etage) throws Exception {
		DtaEtage d;
		DialogController dc = DialogController.getInstance();
		d = dc.cacheManager.get(EtageCache.class).get(		
				KeyConverter.getEtageKey(	dc.user.getManHH(),
															gebaeude,
															etage));
		if (d == null)
			return "";
		else
			return B2Utils.getWrappedString(d.data.bezeichnung.toString().trim(), 980, ldef.getFont(12), "...")[0];
	}
}
