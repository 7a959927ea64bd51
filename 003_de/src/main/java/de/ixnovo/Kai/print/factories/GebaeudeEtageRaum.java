/*
 * Builds the printed blocks for a report grouped by building, then floor, then room. The group
 * head draws one boxed row per level. Each row holds the level's label from dtaMandant and a
 * nested two-column element with the key (font 13) and the description from the matching cache.
 * The page head reuses the group head with a continuation label, and the foot joins the non-blank
 * keys into one caption above the block from printGroupFootField. Each lookup builds its cache key
 * from getManHH and the keys of all enclosing levels.
 */
package de.ixnovo.Kai.print.factories;

import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Kai.cache.EtageCache;
import de.ixnovo.Kai.cache.GebaeudeCache;
import de.ixnovo.Kai.cache.KeyConverter;
import de.ixnovo.Kai.cache.RaumCache;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaEtage;
import de.ixnovo.Kai.data.DtaGebaeude;
import de.ixnovo.Kai.data.DtaRaum;
import de.ixnovo.javaPrint.B2PaperElement;

import java.util.ArrayList;

public class GebaeudeEtageRaum extends PEFactory 
{
	public static String getSortCriteria()
	{
		return "Standort";
	}

	public static String getLayoutName()
	{
		return "Summen je Gebäude / Etage / Raum";
	}

	public String getSortFields()
	{
		// Semicolon-separated sort order: building first, then floor, then room.
		return "gebaeude;etage;raum";
	}
	
	public B2PaperElement createPageHead() throws Exception
	{
		// The page head is the first group-head element plus "Fortsetzung" in column 3.
		B2PaperElement paperEl = createGroupHead().get(0);

		paperEl.put(3, 1, 12, "Fortsetzung", 0);

		return paperEl;
	}

	public ArrayList<B2PaperElement> createGroupHead() throws Exception
	{
		ArrayList<B2PaperElement> al = new ArrayList<B2PaperElement>();

		B2PaperElement paperEl;
		paperEl = new B2PaperElement(ldef, columnsUeber);
		paperEl.initialize();
		// The box anchors for columns 0 and 3 are set 10 units above the first line, then the
		// cursor is restored.
		paperEl.down(-10);
		paperEl.setVPoint("BOX", 0, 1, 1, 0, 0);
		paperEl.setVPoint("BOX", 3, 1, 1, 1, 0);
		paperEl.down(10);

		paperEl.newLine(1.0);
		paperEl.put(0, 1, 12, dtaMandant.data.bezeichnungGebaeude.getContent().trim(), 0);
		
		// The nested element has columns 330 and 650: the key goes in the first, the description
		// in the second. It is placed in column 1 of the outer element, which then moves down by
		// its height, so a wrapped row cannot overlap the next one.
		B2PaperElement pE = new B2PaperElement(ldef, new int[]{330, 650});
		pE.initialize();
		pE.put(0, 1, 13, activeNode.getData("gebaeude").toString().trim(), 0);
		pE.put(1, 1, 12, getGebaeude(activeNode.getItem("gebaeude").toString()), 0);
		paperEl.put(1, pE);
		paperEl.down(pE.getTomsHeight());
		
		paperEl.newLine(1.0);
		paperEl.put(0, 1, 12, dtaMandant.data.bezeichnungEtage.getContent().trim(), 0);
		// The same nested element is initialized again before it is filled with the floor row.
		pE.initialize();
		pE.put(0, 1, 13, activeNode.getData("etage").toString().trim(), 0);
		// The floor lookup needs the building key too, because the floor cache key is built from
		// both.
		pE.put(1, 1, 12, getEtage(activeNode.getItem("gebaeude").toString(), activeNode.getItem("etage").toString()), 0);
		paperEl.put(1, pE);
		paperEl.down(pE.getTomsHeight());
		
		paperEl.newLine(1.0);
		paperEl.put(0, 1, 12, dtaMandant.data.bezeichnungRaum.getContent().trim(), 0);
		// Reinitialized again for the room row, whose lookup uses building, floor and room keys.
		pE.initialize();
		pE.put(0, 1, 13, activeNode.getData("raum").toString().trim(), 0);
		pE.put(1, 1, 12, getRaum(activeNode.getItem("gebaeude").toString(), activeNode.getItem("etage").toString(), activeNode.getItem("raum").toString()), 0);
		paperEl.put(1, pE);
		paperEl.down(pE.getTomsHeight());

		// Moving down 15 lets fillBox extend below the last row; the cursor is then moved back up.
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
		paperEl.put(0, 1, 13, "Summen ", 0);
		// Blank floor or room keys are left out of the caption, so there is no trailing separator.
		// Example: building "A", floor "2", blank room gives "A - 2".
		StringBuffer sb = new StringBuffer();
		sb.append(activeNode.getData("gebaeude").toString().trim());
		if (activeNode.getData("etage").toString().trim().length() > 0)
			sb.append(" - " + activeNode.getData("etage").toString().trim());
		if (activeNode.getData("raum").toString().trim().length() > 0)
			sb.append(" - " + activeNode.getData("raum").toString().trim());
		paperEl.put(1, 1, 13, sb.toString(), 0);

		// Unlike the single-level report, a new line is started before the sum block.
		paperEl.newLine(1.0);
		paperEl.put(0, printGroupFootField());
		paperEl.down(printGroupFootField().getTomsHeight());

		return paperEl;
	}
	
	public String getGebaeude(String gebaeude) throws Exception
	{
		DialogController dc = DialogController.getInstance();
		DtaGebaeude d = dc.cacheManager.get(GebaeudeCache.class).get(KeyConverter.getGebaudeKey(dc.user.getManHH(), gebaeude));
		// A building missing from the cache gives an empty description.
		if (d == null) return "";
		// Only the first line of the description wrapped at width 980 in font 12 is returned.
		return B2Utils.getWrappedString(d.data.bezeichnung.toString().trim(), 980, ldef.getFont(12), "...")[0];
	}
	
	public String getEtage(String gebaeude, String etage) throws Exception
	{
		DialogController dc = DialogController.getInstance();
		// Floor cache key: getManHH, building key and floor key; a miss gives an empty string.
		DtaEtage d = dc.cacheManager.get(EtageCache.class).get(KeyConverter.getEtageKey(dc.user.getManHH(), gebaeude, etage));
		if (d == null) return "";
		return B2Utils.getWrappedString(d.data.bezeichnung.toString().trim(), 980, ldef.getFont(12), "...")[0];
	}
	
	public String getRaum(String gebaeude, String etage, String raum) throws Exception
	{
		DialogController dc = DialogController.getInstance();
		// Room cache key: getManHH plus building, floor and room keys; a miss gives an empty
		// string.
		DtaRaum d = dc.cacheManager.get(RaumCache.class).get(KeyConverter.getRaumKey(dc.user.getManHH(), gebaeude, etage, raum));
		if (d == null) return "";
		return B2Utils.getWrappedString(d.data.bezeichnung.toString().trim(), 980, ldef.getFont(12), "...")[0];
	}
}
