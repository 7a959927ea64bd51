/*
 * Prints the detail lines of an inventory item's change history. The page top writes column
 * headings and a short rule. Each group head prints the changed field's name and its old and new
 * values, wrapped over as many lines as they need. A node with neither value yields
 * createEmptyElement instead. The page head reuses the group head and adds a continuation label
 * when the element has a column 9.
 */
package de.ixnovo.Kai.print.factories;

import de.ixnovo.Basics.B2Utils;
import de.ixnovo.javaPrint.B2PaperElement;

import java.util.ArrayList;

public class InvHistorieDeta extends PEFactory
{
	/**
	 * Thirteen column widths, indexed 0 to 12. Headings use columns 2, 3, 7 and 9; the values use
	 * 6 for "alt:"/"neu:" and 7 for the text.
	 */
	static int[] myColumns = new int[]
	{ 
			 60
			,370
			,230
			,70
			,110
			,120
			,130
			,290
			,200
			,70
			,30
			,360
			,1
			,
	};
	
	public static String getSortCriteria()
	{
		return "InvHistorieDeta";
	}

	public static String getLayoutName()
	{
		return "HistorienDetail zu Inventargut";
	}

	public String getSortFields()
	{
		// "-" is passed as the sort field list.
		return "-";
	}
	
	public B2PaperElement createPageTop() throws Exception
	{
		B2PaperElement paperEl = new B2PaperElement(ldef, myColumns);
		paperEl.initialize();

		paperEl.newLine();
		paperEl.put(2, 1, 10, "Benutzer", 0);
		paperEl.put(3, 1, 10, "Aktion", 0);
		paperEl.put(7, 1, 10, "Inhalt", 0);
		paperEl.put(9, 1, 10, "Fortsetzung", 0);
		paperEl.down(10);
		paperEl.put(0, strichKurz());
		
		return paperEl;
	}
	
	public B2PaperElement createPageHead() throws Exception
	{
		B2PaperElement paperEl = (B2PaperElement) createGroupHead().get(0);

		// The group head may come from createEmptyElement, whose columns are not myColumns, so
		// column 9 is written only when it exists.
		if (paperEl.getColumns().length > 9) paperEl.put(9, 1, 12, "Fortsetzung", 0);

		return paperEl;
	}
	
	public ArrayList createGroupHead() throws Exception
	{
		ArrayList al = new ArrayList();

		// A missing field counts as an empty value.
		String alt = "", neu = "";
		if (activeNode.existField("oldvalue")) alt = activeNode.getData("oldvalue");
		if (activeNode.existField("newvalue")) neu = activeNode.getData("newvalue");
		
		B2PaperElement paperEl = new B2PaperElement(ldef, myColumns);
		paperEl.initialize();
		
		// When both values are blank after trimming, the empty element is used in place of the one
		// just built.
		if (alt.trim().length() <= 0 && neu.trim().length() <= 0)
		{
			paperEl = createEmptyElement();
		} else {
			paperEl.newLine();
			// The field name is cut to one line at width 520 in font 10.
			paperEl.put(2, 1, 10, B2Utils.getWrappedString(activeNode.getData("feldname").trim(), 520, ldef.getFont(10), "...")[0], 0);
			
			if (alt.trim().length() > 0)
			{
				// The value is wrapped at width 800 in font 10. Lines go into column 7 with a
				// newLine between them but none after the last; three wrapped lines give two
				// newLines.
				String[] altArray = B2Utils.getWrappedString2(alt.trim(), 800, ldef.getFont(10));
				paperEl.put(6, 1, 10, "alt:", 0);
				for (int i=0; i<altArray.length; i++)
				{
					paperEl.put(7, 1, 10, altArray[i].trim(), 0);
					if (i < altArray.length-1)
						paperEl.newLine();
				}
				// Tests the trimmed new value, so a line is added after the old one only when a
				// new value follows.
				if (neu.trim().length() > 0) paperEl.newLine();
			}
			
			if (neu.trim().length() > 0)
			{
				String[] neuArray = B2Utils.getWrappedString2(neu.trim(), 800, ldef.getFont(10));
				paperEl.put(6, 1, 10, "neu:", 0);
				for (int i=0; i<neuArray.length; i++)
				{
					paperEl.put(7, 1, 10, neuArray[i].trim(), 0);
					if (i < neuArray.length-1)
						paperEl.newLine();
				}
			}
		}

		if (paperEl!=createEmptyElement()) al.add(paperEl);
		
		return al;
	}
	
}
