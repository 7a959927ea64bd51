/*
 * Renders the top-level history of an item. The group top carries the column titles. Each history
 * entry becomes one line with its date and optional time, the user and the action text. Page top
 * and group foot are empty elements. The page header repeats the current entry with a continuation
 * note in column 10.
 */
package de.ixnovo.Kai.print.factories;

import de.ixnovo.Basics.B2Parameter;
import de.ixnovo.javaPrint.B2PaperElement;

import java.util.ArrayList;

public class InvHistorieTop extends PEFactory
{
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
		return "InvHistorie";
	}

	public static String getLayoutName()
	{
		return "Historie zu Inventargut";
	}

	public String getSortFields()
	{
		return "-";
	}
	
	public B2PaperElement createPageHead() throws Exception
	{
		ArrayList al = createGroupHead();
		B2PaperElement paperEl = (B2PaperElement) al.get(0);
		// Column 10 exists in the thirteen-entry layout and lies to the right of the date, user
		// and text columns.
		paperEl.put(10, 1, 10, "Fortsetzung", 0);

		return paperEl;
	}

	public B2PaperElement createPageTop() throws Exception
	{
		return createEmptyElement();
	}
	
	public B2PaperElement createGroupTop() throws Exception
	{
		B2PaperElement paperEl = new B2PaperElement(ldef, myColumns);
		paperEl.initialize();

		paperEl.newLine();
		paperEl.put(1, 1, 10, "Historie", 0);
		paperEl.put(2, 1, 10, "Benutzer", 0);
		paperEl.put(3, 1, 10, "Aktion", 0);
		paperEl.put(7, 1, 10, "Inhalt", 0);
		paperEl.down(10);
		paperEl.put(0, strichKurz());
		
		return paperEl;
	}
	
	public ArrayList createGroupHead() throws Exception
	{
		ArrayList al = new ArrayList();

		B2PaperElement paperEl = new B2PaperElement(ldef, myColumns);
		paperEl.initialize();
		
		String text = activeNode.getData("text1");
		// "Inventargut " is 12 characters long, so substring(12) removes exactly that prefix
		// before the rest is trimmed.
		if (text.startsWith("Inventargut "))
			text = text.substring(12).trim();
		String timeStamp = activeNode.getData("timestamp");
		// The timestamp is read by position: characters 0–3 are the year, 4–5 the month, 6–7 the
		// day, rearranged as day.month.year. It must have at least 8 characters, or 12 when times
		// are shown.
		String datumZeit = timeStamp.substring(6,8)+"."+timeStamp.substring(4,6)+"."+timeStamp.substring(0,4);
		// The time is appended only when the hideTimes parameter equals "false" in any case; with
		// no parameter set, the default "false" shows it. Characters 8–9 and 10–11 become
		// hours:minutes.
		if (B2Parameter.getInstance().get("hideTimes", "false").equalsIgnoreCase("false"))
			datumZeit += "  "+timeStamp.substring(8,10)+":"+timeStamp.substring(10,12);
		
		paperEl.newLine();
		paperEl.put(3, 1, 10, text, 0);
		paperEl.put(2, 1, 10, activeNode.getData("userid"), 0);
		paperEl.put(1, 1, 10, datumZeit, 0);
		
		al.add(paperEl);

		return al;
	}

	public B2PaperElement createGroupFoot() throws Exception
	{
		return createEmptyElement();
	}
}
