/*
 * Builds the print elements for a report grouped by fixed asset. The group head picks one label
 * from the node's noaanlbu, iskoppelnummer, aapplid and anlkey values: unassigned, Koppelnummer,
 * prepared assignment, or an asset key with its description or with a foreign application ID.
 * createPageHead reuses that head and adds "Fortsetzung" for continuation pages. createGroupFoot
 * repeats the same decision chain on the sum columns and then appends the group foot field from
 * PEFactory. The head and foot chains are duplicated, so a change to one must be mirrored in the
 * other.
 */
package de.ixnovo.Kai.print.factories;

import de.ixnovo.Kai.AnlBuProxy;
import de.ixnovo.Kai.client.KaiClient;
import de.ixnovo.javaPrint.B2PaperElement;

import java.util.ArrayList;

public class AnlageGutAktiv extends PEFactory {
	
	public static String getSortCriteria() {
		return "Anlagegut";
	}

	public static String getLayoutName() {
		return "Summen je Anlagegut";
	}

	@Override
	public String getSortFields() {
		// Semicolon-separated sort keys; these are the same four fields that the label logic in
		// the group head and foot reads from activeNode.
		return "noaanlbu;iskoppelnummer;aapplid;anlkey";
	}

	@Override
	public B2PaperElement createPageHead() throws Exception {
		// Takes the first element of a freshly built group head, so a continuation page repeats
		// the current group's label with "Fortsetzung" in column 3.
		B2PaperElement paperEl = (B2PaperElement) createGroupHead().get(0);
		paperEl.put(3, 1, 12, "Fortsetzung", 0);
		return paperEl;
	}

	@Override
	public ArrayList createGroupHead() throws Exception {
		ArrayList al = new ArrayList();
		B2PaperElement paperEl = new B2PaperElement(ldef, columnsUeber);
		// The two "BOX" corner points in columns 0 and 3 are registered 10 units above the current
		// position, and the position then returns before the further 60-unit move to the text row.
		paperEl.down(-10);
		paperEl.setVPoint("BOX", 0, 1, 1, 0, 0);
		paperEl.setVPoint("BOX", 3, 1, 1, 1, 0);
		paperEl.down(10);
		paperEl.down(60);
		paperEl.put(0, 1, 12, "Anlagegut", 0);

		// All three of aapplid, iskoppelnummer and noaanlbu must be blank for "nicht zugeordnet".
		// If only iskoppelnummer is set, for example "5" with aapplid "", the node falls through
		// to the application-ID comparison below.
		if (activeNode.getData("aapplid").trim().length() == 0
				&& activeNode.getData("iskoppelnummer").trim().length() == 0
				&& activeNode.getData("noaanlbu").trim().length() == 0) {
			paperEl.put(1, 1, 2, "nicht zugeordnet", 0);
		} else {
            // Own application: a set Koppelnummer wins over anlkey, and an empty anlkey means the
            // assignment is only prepared.
            if (activeNode.getData("aapplid").trim().equals(AnlBuProxy.getInstance().getApplID())) {
                if (activeNode.getData("iskoppelnummer").trim().length() > 0) {
                    paperEl.put(1, 1, 2, "Koppelnummer", 0);
                } else
                if (activeNode.getData("anlkey").trim().length() == 0) {
                    paperEl.put(1, 1, 2, "Zuordnung vorbereitet", 0);
                } else {
                    // Key and description come from two separate controller lookups for the
                    // current user's ManHH and are joined as "key - bez".
                    String key = KaiClient.getInstance().getCtrlAnl().getPrintKey(dc.user.getManHH(),activeNode.getItem("anlkey").toString());
                    String bez = KaiClient.getInstance().getCtrlAnl().getPrintData(dc.user.getManHH(),activeNode.getItem("anlkey").toString());
                    paperEl.put(1, 1, 13, key + " - " + bez, 0);
                }
            } else {
                // Foreign application: noaanlbu is checked first. Example: aapplid "X", noaanlbu
                // blank and anlkey blank prints "Zuordnung vorbereitet (X)".
                if (activeNode.getData("noaanlbu").trim().length() > 0) {
                    paperEl.put(1, 1, 2, "nicht zuordnen", 0);
                } else
                if (activeNode.getData("anlkey").trim().length() == 0) {
                    paperEl.put(1, 1, 2, "Zuordnung vorbereitet (" + activeNode.getData("aapplid").trim() + ")", 0);
                } else {
                    // Only the key is looked up here; the text names the foreign application ID,
                    // with a suffix showing whether a Koppelnummer is set.
                    String key = KaiClient.getInstance().getCtrlAnl().getPrintKey(dc.user.getManHH(),activeNode.getData("anlkey"));
                    if (activeNode.getData("iskoppelnummer").trim().length() > 0) {
                        paperEl.put(	1,
                                1,
                                13,
                                key
                        + " - "
                        + activeNode.getData("aapplid").trim()
                        + "-Koppelnummer", 0);
                    } else {
                        paperEl.put(	1,
                                1,
                                13,
                                key
                        + " - "
                        + activeNode.getData("aapplid").trim()
                        + "-Anlagegut", 0);
                    }
                }
            }
		}
		// fillBox runs 15 units below the text row so that the box encloses it; the position then
		// moves back up to the text row.
		paperEl.down(15);
		paperEl.fillBox("BOX");
		paperEl.down(-15);

		al.add(paperEl);
		return al;
	}

	@Override
	public B2PaperElement createGroupFoot() throws Exception {
		// Uses the sum column layout columnsSumme instead of the heading layout columnsUeber.
		B2PaperElement paperEl = new B2PaperElement(ldef, columnsSumme);
		paperEl.initialize();
		paperEl.newLine(1.0);
		paperEl.put(0, 1, 13, "Anlagegut", 0);

        // Same label chain as in createGroupHead; keep both in step.
        if (activeNode.getData("aapplid").trim().length() == 0
                && activeNode.getData("iskoppelnummer").trim().length() == 0
                && activeNode.getData("noaanlbu").trim().length() == 0) {
            paperEl.put(1, 1, 2, "nicht zugeordnet", 0);
        } else {
            if (activeNode.getData("aapplid").trim().equals(AnlBuProxy.getInstance().getApplID())) {
                if (activeNode.getData("iskoppelnummer").trim().length() > 0) {
                    paperEl.put(1, 1, 2, "Koppelnummer", 0);
                } else
                if (activeNode.getData("anlkey").trim().length() == 0) {
                    paperEl.put(1, 1, 2, "Zuordnung vorbereitet", 0);
                } else {
                    String key = KaiClient.getInstance().getCtrlAnl().getPrintKey(dc.user.getManHH(),activeNode.getItem("anlkey").toString());
                    String bez = KaiClient.getInstance().getCtrlAnl().getPrintData(dc.user.getManHH(),activeNode.getItem("anlkey").toString());
                    paperEl.put(1, 1, 13, key + " - " + bez, 0);
                }
            } else {
                if (activeNode.getData("noaanlbu").trim().length() > 0) {
                    paperEl.put(1, 1, 2, "nicht zuordnen", 0);
                } else
                if (activeNode.getData("anlkey").trim().length() == 0) {
                    paperEl.put(1, 1, 2, "Zuordnung vorbereitet (" + activeNode.getData("aapplid").trim() + ")", 0);
                } else {
                    String key = KaiClient.getInstance().getCtrlAnl().getPrintKey(dc.user.getManHH(),activeNode.getData("anlkey"));
                    if (activeNode.getData("iskoppelnummer").trim().length() > 0) {
                        paperEl.put(	1,
                                1,
                                13,
                                key
                        + " - "
                        + activeNode.getData("aapplid").trim()
                        + "-Koppelnummer", 0);
                    } else {
                        paperEl.put(	1,
                                1,
                                13,
                                key
                        + " - "
                        + activeNode.getData("aapplid").trim()
                        + "-Anlagegut", 0);
                    }
                }
            }
        }

		paperEl.newLine(1.0);
		// Appends the group foot field from PEFactory in column 0 and advances by its height, so
		// the next element starts below it.
		paperEl.put(0, printGroupFootField());
		paperEl.down(printGroupFootField().getTomsHeight());
		return paperEl;
	}

}
