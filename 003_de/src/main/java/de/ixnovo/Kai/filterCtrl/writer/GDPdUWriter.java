/*
 * Writes the field map of each record as text lines to a txt file, under a header line, without
 * assigning inventory items. The two-argument open calls the three-argument one, which resets the
 * line number and opens the file. The four-argument open then prints the header. Records here have
 * only two slots: the field map and the message list.
 */
package de.ixnovo.Kai.filterCtrl.writer;

import de.ixnovo.Kai.AnlBuProxy;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.KaiClient;
import de.ixnovo.Kai.client.anl.CtrlAnl;
import de.ixnovo.Kai.freeItems.AnlTabField;
import de.ixnovo.Translator.FileWriter;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Map;

/**
 * Schreibt einfach alle ausgewählten Inventargüter in
 * eine Textdatei.
 *
 * Dabei ist nicht nur ein Dateiname anzugeben sondnern auch eine komplette Pfadangabe. 
 */
public class GDPdUWriter extends FileWriter
{
	/**
	 * Running line number for getExportString, reset to 1 by the three-argument open and advanced
	 * by each record's line count.
	 */
	private int lineNr;
	
	public GDPdUWriter()
	{
	}

	@Override
	public boolean open(Component parent, Object dest) throws Exception
	{
		return open( parent, dest, true );
	}

	@Override
	public boolean open(Component parent, Object dest, boolean uebeschreiben) throws Exception
	{
		lineNr = 1;
		return super.open( parent, dest, "Datei-Export", "Export", "txt", uebeschreiben );
	}

	@Override
	public boolean open(Component parent, Object destination, Map<String, Map<Integer, String>> recordDescriptorList, boolean overwrite) throws Exception
	{
		if( open( parent, destination, overwrite ) )
		{
			// header
			tempOut.println(AnlBuProxy.getInstance().getExportHeaderString());
			return true;
		}
		else
			return false;
	}

	@SuppressWarnings({ "unchecked", "static-access" })
	@Override
	public void write(String sheetName, Object record, String... additionalColumns) throws Exception
	{
		DialogController dc = DialogController.getInstance();
		
		// Layout: slot 0 holds the field map, slot 1 the message list; there is no null check, so
		// the field map is always exported.
		Object[] r = (Object[]) record;
		
		Map<String, AnlTabField> mAtf = (Map<String, AnlTabField>) r[0];
		ArrayList<String[]> messages = (ArrayList<String[]>) r[1];
	
		String[] s = AnlBuProxy.getInstance().getExportString(lineNr, mAtf);
		for(int i=0;i<s.length;i++)
		{
			// println ends lines with tempOut's own line separator rather than an explicit CRLF;
			// embedded newlines still become "/".
			tempOut.println(s[i].replaceAll("\n", "/"));
		}
		// Example: three lines starting at 5 make the next record start at 8.
		lineNr += s.length;
		messages.add(new String[]{"WRT", KaiClient.getInstance().getCtrlAnl().getPrintKey(mAtf), "Datensatz exportiert."});
		
		r[1] = messages;
	}

	@Override
	public String getName()
	{
		return "Datei-Export";
	}

}
