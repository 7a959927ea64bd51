/*
 * Builds the printed blocks for a report grouped by main type and subtype. The group head draws a
 * filled box with the label "Typ", the combined key and the combined description. The subtype part
 * is added only when the trimmed subtype is non-empty. The page head reuses the group head with a
 * continuation label, and the foot repeats the combined key above the block from
 * printGroupFootField. getHauptTyp and getUnterTyp resolve the descriptions from their caches.
 */
package de.ixnovo.Kai.print.factories;

import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Kai.cache.HTypenCache;
import de.ixnovo.Kai.cache.KeyConverter;
import de.ixnovo.Kai.cache.UTypenCache;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaHType;
import de.ixnovo.Kai.data.DtaUType;
import de.ixnovo.javaPrint.B2PaperElement;

import java.util.ArrayList;

public class HauptUnterTyp extends PEFactory
{
	public HauptUnterTyp()
	{
		super();
	}
	
	public HauptUnterTyp(String variante)
	{
		super(variante);
	}

	public static String getSortCriteria()
	{
		return "Typ/U-Typ";
	}

	public static String getLayoutName()
	{
		return "Summen je Typ/U-Typ";
	}

	public String getSortFields()
	{
		// Sort order: main type, then subtype.
		return "haupttyp;untertyp";
	}
	
	public B2PaperElement createPageHead() throws Exception
	{
		// The cast is needed because createGroupHead returns a raw ArrayList.
		B2PaperElement paperEl = (B2PaperElement) createGroupHead().get(0);

		paperEl.put(3, 1, 12, "Fortsetzung", 0);

		return paperEl;
	}

	public ArrayList createGroupHead() throws Exception
	{
		ArrayList al = new ArrayList();

		B2PaperElement paperEl;
		paperEl = new B2PaperElement(ldef, columnsUeber);
		paperEl.initialize();
		paperEl.down(-10);
		// The box anchors for columns 0 and 3 are set 10 units above the first line, then the
		// cursor is restored.
		paperEl.setVPoint("BOX", 0, 1, 1, 0, 0);
		paperEl.setVPoint("BOX", 3, 1, 1, 1, 0);
		paperEl.down(10);

		paperEl.newLine(1.0);
		paperEl.put(0, 1, 12, "Typ", 0);
		// Trimmed length, as in the footer, so a subtype of only blanks counts as absent here too.
		int len = activeNode.getData("untertyp").trim().length();
		// Example: main type "10" with subtype "02" prints "10/02"; with a blank subtype it prints
		// "10". The untrimmed values are printed.
		paperEl.put(1, 1, 13, activeNode.getData("haupttyp") + (len > 0 ? "/" + activeNode.getData("untertyp") : ""), 0);
		// The subtype description is looked up only when a subtype is present, and it is joined to
		// the main description by " / ".
		paperEl.put(2, 1, 12, getHauptTyp(activeNode.getData("haupttyp")) + (len > 0 ? " / " + getUnterTyp(activeNode.getItem("haupttyp").toString(), activeNode.getItem("untertyp").toString()) : ""), 0);

		// Moving down 15 before fillBox extends the box below the text; the cursor then moves back
		// up 15.
		paperEl.down(15);

		paperEl.fillBox("BOX");

		paperEl.down(-15);

		al.add(paperEl);

		return al;
	}

	public B2PaperElement createGroupFoot() throws Exception
	{
		int len = activeNode.getData("untertyp").trim().length();
		
		B2PaperElement paperEl = new B2PaperElement(ldef, columnsSumme);
		paperEl.initialize();

		paperEl.newLine(1.0);
		paperEl.put(0, 1, 13, "Typ ", 0);
		// Uses the same key format as the group head, so head and foot of a group show the same
		// key.
		paperEl.put(1, 1, 13, activeNode.getData("haupttyp") + (len>0 ? "/" + activeNode.getData("untertyp") : ""), 0);

		paperEl.put(0, printGroupFootField());
		paperEl.down(printGroupFootField().getTomsHeight());

		return paperEl;
	}
	
	public String getHauptTyp(String hauptTyp) throws Exception
	{
		DialogController dc = DialogController.getInstance();
		// The cache key joins getManHH with the main type key; a miss gives an empty description.
		DtaHType d = dc.cacheManager.get(HTypenCache.class).get(KeyConverter.getHTypeKey(dc.user.getManHH(), hauptTyp));
		if (d == null) return "";
		// Only the first line of the description wrapped at width 980 in font 12 is kept.
		return B2Utils.getWrappedString(d.data.bezeichnung.toString().trim(), 980, ldef.getFont(12), "...")[0];
	}

	public String getUnterTyp(String hauptTyp, String unterTyp) throws Exception
	{
		DialogController dc = DialogController.getInstance();
		// The subtype key also includes the main type, since the same subtype key can occur under
		// different main types.
		DtaUType d = dc.cacheManager.get(UTypenCache.class).get(KeyConverter.getUTypeKey(dc.user.getManHH(), hauptTyp, unterTyp));
		if (d == null) return "";
		return B2Utils.getWrappedString(d.data.bezeichnung.toString().trim(), 980, ldef.getFont(12), "...")[0];
	}
}
