/*
 * Builds the printed blocks for a report grouped by building. The group head draws a filled box
 * holding the building label from the client settings (dtaMandant), the building key and its
 * description, which getGebaeude looks up in the building cache. The page head reuses the group
 * head and adds a continuation label, so a group that runs onto a new page repeats its heading.
 * The group foot prints the label and key above the block from printGroupFootField.
 */
package de.ixnovo.Kai.print.factories;

import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Kai.cache.GebaeudeCache;
import de.ixnovo.Kai.cache.KeyConverter;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaGebaeude;
import de.ixnovo.javaPrint.B2PaperElement;

import java.util.ArrayList;

public class Gebaeude extends PEFactory 
{
	public Gebaeude()
	{
		super();
	}
	
	public Gebaeude(String variante)
	{
		super(variante);
	}

	public static String getSortCriteria()
	{
		return "Gebäude";
	}

	public static String getLayoutName()
	{
		return "Summen je Gebäude";
	}

	public String getSortFields()
	{
		return "gebaeude";
	}
	
	public B2PaperElement createPageHead() throws Exception
	{
		// The page head is the first group-head element with "Fortsetzung" added in column 3.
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
		// The cursor moves up 10 before the box anchors are set for columns 0 and 3, then moves
		// back down, so the box starts 10 units above the first text line.
		paperEl.down(-10);
		paperEl.setVPoint("BOX", 0, 1, 1, 0, 0);
		paperEl.setVPoint("BOX", 3, 1, 1, 1, 0);
		paperEl.down(10);

		paperEl.newLine(1.0);

		paperEl.put(0, 1, 12, dtaMandant.data.bezeichnungGebaeude.getContent().trim() + " ", 0);

		String gebaeude = activeNode.getData("gebaeude").toString().trim();
		// The key is wrapped to width 330 in font 13 only to test whether it fits. If it needs
		// more than one line, key and description share column 1; otherwise the description goes
		// in column 2.
		String[] felder2 = B2Utils.getWrappedString(gebaeude, 330, ldef.getFont(13));
		if (felder2.length > 1)
		{
			paperEl.put(1, 1, 13, gebaeude + " - " + getGebaeude(activeNode.getItem("gebaeude").toString()), 0);
		} else
		{
			paperEl.put(1, 1, 13, gebaeude, 0);
			paperEl.put(2, 1, 12, getGebaeude(activeNode.getItem("gebaeude").toString()), 0);
		}

		// Moving down 15 before fillBox lets the box reach below the last line; the cursor is then
		// moved back up 15.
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
		paperEl.put(0, 1, 13, dtaMandant.data.bezeichnungGebaeude.getContent().trim() + " ", 0);
		paperEl.put(1, 1, 13, activeNode.getData("gebaeude"), 0);

		paperEl.put(0, printGroupFootField());
		// The cursor moves down by the footer block's height so that later content starts below
		// it.
		paperEl.down(printGroupFootField().getTomsHeight());

		return paperEl;
	}
	
	public String getGebaeude(String gebaeude) throws Exception
	{
		DialogController dc = DialogController.getInstance();
		// The cache key joins the user's getManHH value with the building key. An unknown building
		// gives an empty description.
		DtaGebaeude d = dc.cacheManager.get(GebaeudeCache.class).get(KeyConverter.getGebaudeKey(dc.user.getManHH(), gebaeude));
		if (d == null) return "";
		// Only the first wrapped line at width 980 in font 12 is kept, so the description takes a
		// single line.
		return B2Utils.getWrappedString(d.data.bezeichnung.toString().trim(), 980, ldef.getFont(12), "...")[0];
	}
}
