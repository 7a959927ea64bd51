/*
 * Builds the print elements for a report grouped by the "bereich" field of the current info node.
 * The group head is a boxed line with the tenant's label for this field, the node's value and a
 * description. The description is read from the bereich cache, keyed by the nearest ancestor node
 * that has an "orgeinheit". The page head reuses the group head and adds "Fortsetzung". The group
 * foot repeats the label and value above the inherited footer field. All methods read the
 * inherited activeNode, ldef and dtaMandant for the group being printed.
 */
package de.ixnovo.Kai.print.factories;

import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Kai.cache.BereichCache;
import de.ixnovo.Kai.cache.KeyConverter;
import de.ixnovo.Kai.cache.OrgeinheitCache;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaBereich;
import de.ixnovo.Kai.data.DtaOrgEinheit;
import de.ixnovo.javaPrint.B2InfoNode;
import de.ixnovo.javaPrint.B2PaperElement;

import java.util.ArrayList;

public class BereichOhneOrg extends PEFactory {
	
	public static String getSortCriteria() {
		return "U.-Einheit";
	}

	public static String getLayoutName() {
		return "Summen je U.-Einheit";
	}

	@Override
	public String getSortFields() {
		return "bereich";
	}

    @Override
	public B2PaperElement createPageHead() throws Exception {
		// Each page head is a newly built group head for the current node, with "Fortsetzung"
		// added in column 3 to mark a group continued from an earlier page.
		B2PaperElement paperEl = createGroupHead().get(0);
		paperEl.put(3, 1, 12, "Fortsetzung", 0);
		return paperEl;
	}

    @Override
	public ArrayList<B2PaperElement> createGroupHead() throws Exception {
		ArrayList<B2PaperElement> al = new ArrayList<B2PaperElement>();
		B2PaperElement paperEl = new B2PaperElement(ldef, columnsUeber);
		paperEl.initialize();
		// The box points are set 10 units above the current position, and the cursor is then moved
		// back, so the frame starts above the first text line.
		paperEl.down(-10);
		paperEl.setVPoint("BOX", 0, 1, 1, 0, 0);
		paperEl.setVPoint("BOX", 3, 1, 1, 1, 0);
		paperEl.down(10);
		paperEl.newLine(1.0);
		// An empty bereich prints "keiner" in place of a value and skips the description lookup.
		if (activeNode.getData("bereich").length() > 0) {
			paperEl.put(0, 1, 12, dtaMandant.data.bezeichnungBereich.getContent().trim() + " ", 0);
			paperEl.put(1, 1, 13, activeNode.getData("bereich"), 0);
			// nächsten übergeordneten Knoten mit Organisationseinheit suchen
			B2InfoNode parentNode = activeNode.getParent();
            while (parentNode != null && !parentNode.existField("orgeinheit")) {
				parentNode = parentNode.getParent();
			}
			// If no ancestor has an "orgeinheit", the description column stays empty.
			if (parentNode != null) {
				paperEl.put(	2,
										1,
										12,
										getBereich(		parentNode.getData("orgeinheit"),
																activeNode.getData("bereich")),
																0);
			}
		} else {
			paperEl.put(0, 1, 12, dtaMandant.data.bezeichnungBereich.getContent().trim() + " ", 0);
			paperEl.put(1, 1, 12, "keiner  ", 0);
		}
		// The box is filled 15 units below the text and the cursor is moved back, so the frame
		// encloses the line while the cursor returns to the text position.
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
        paperEl.put(0, 1, 13, dtaMandant.data.bezeichnungBereich.getContent().trim() + " ", 0);
        paperEl.put(1, 1, 13, activeNode.getData("bereich"), 0);

        paperEl.put(0, printGroupFootField());
        // The cursor advances by the footer field's height so that what follows starts below it.
        paperEl.down(printGroupFootField().getTomsHeight());
        return paperEl;
    }

	/**
	 * Returns "" when the cache has no entry for the user's getManHH key and this organisation.
	 * Otherwise it returns only the first element that getWrappedString yields for the trimmed
	 * description.
	 */
	public String getOrgEinheit(String organisation) throws Exception {
		DtaOrgEinheit d;
		DialogController dc = DialogController.getInstance();
		d =
			dc.cacheManager.get(OrgeinheitCache.class).get(
		                                    KeyConverter.getOrgeinheitKey(dc.user.getManHH(), organisation));
		if (d == null)
			return "";
		else
			return  B2Utils.getWrappedString(d.data.bezeichnung.toString().trim(), 980, ldef.getFont(12), "...")[0];
	}

	/**
	 * The key combines the user's getManHH, the organisation and the bereich, so the same bereich
	 * under another organisation finds a different entry.
	 */
	public String getBereich(String organisation, String bereich) throws Exception {
		DtaBereich d;
		DialogController dc = DialogController.getInstance();
		d = dc.cacheManager.get(BereichCache.class).get(
				KeyConverter.getBereichKey(		dc.user.getManHH(),
															organisation,
															bereich));
		if (d == null)
			return "";
		else
			return B2Utils.getWrappedString(d.data.bezeichnung.toString().trim(), 980, ldef.getFont(12), "...")[0];

	}

}
