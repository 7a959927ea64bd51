/*
 * Exports each record's asset fields as text lines to a file and marks the record's inventory
 * items as assigned with status "K". open has to run first: it resets the running line number,
 * opens tempOut with extension txt or csv and writes the header if there is one. Each write call
 * takes an Object array holding the inventory items, the field map, the message list and the batch
 * number. It sets the assignment status, prints the export lines and advances the line number, so
 * line numbers continue across records.
 */
package de.ixnovo.Kai.filterCtrl.writer;

import de.ixnovo.Kai.AnlBuProxy;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.KaiClient;
import de.ixnovo.Kai.client.anl.CtrlAnl;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.filterCtrl.ImportException;
import de.ixnovo.Kai.freeItems.AnlTabField;
import de.ixnovo.Translator.FileWriter;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Schreibt einfach alle ausgwählten Inventargüter in eine Textdatei.
 * Dabei ist nicht nur ein Dateiname anzugeben sondnern auch eine komplette Pfadangabe. 
 */
public class AnlBuFileWriter extends FileWriter
{
	/**
	 * Running line number passed to getExportString; set to 1 by the four-argument open and
	 * advanced by the number of lines each record produced.
	 */
	private int lineNr;
	
	@SuppressWarnings("static-access")
	@Override
	public boolean open(Component parent, Object destination, Map<String, Map<Integer, String>> recordDescriptorList, boolean overwrite) throws Exception
	{
		// Reset here so that every file opened this way numbers its lines from 1 again.
		lineNr = 1;
		String fileExt = "txt";
		// The application IDs "entr" and "wip5" get a csv extension; all others keep txt.
		if(AnlBuProxy.getInstance().getApplID().equals("entr") || AnlBuProxy.getInstance().getApplID().equals("wip5"))
			fileExt = "csv";
		if( super.open(parent, destination, "Datei-Export", "Export", fileExt, overwrite) )
		{
			// header
			String exportHeader = AnlBuProxy.getInstance().getExportHeaderString();
			// The header is only printed when the proxy supplies one, so a null header leaves the
			// file without a header line.
			if(exportHeader != null)
				tempOut.println(exportHeader);
			return true;
		}
		return false;

	}

	@Override
	public boolean open(Component parent, Object dest) throws Exception
	{
		// Delegates to the three-argument open with overwrite set to true.
		return open( parent, dest, true );
	}

	@SuppressWarnings({ "unchecked", "static-access" })
	@Override
	public void write(Object record) throws Exception
	{
		DialogController dc = DialogController.getInstance();
		
		// Record layout: slot 0 holds the inventory items, 1 the field map, 2 the message list and
		// 3 the batch number; any other layout fails in these casts.
		Object[] r = (Object[]) record;
		
		Vector<DtaInv> vInv = (Vector<DtaInv>) r[0];
		TreeMap<String, AnlTabField> mAtf = (TreeMap<String, AnlTabField>) r[1];
		ArrayList<String[]> messages = (ArrayList<String[]>) r[2];
		String batchNum = (String) r[3];
	
		// With no field map nothing is written or assigned.
		if( mAtf != null )
		{
			// A key is generated only when the existing one is incomplete, so complete keys are
			// exported unchanged.
			if( !CtrlAnl.isKeyComplete(mAtf) )
				CtrlAnl.generateKey(mAtf);
			
			String[] s = AnlBuProxy.getInstance().getExportString(lineNr, mAtf);
			try
			{
				// The assignment is set before any line is printed, so if it fails none of this
				// record's lines reach the file.
				KaiClient.getInstance().getCtrlAnl().setZuordnungStatus(vInv, mAtf, batchNum, "K", false, true);
				messages.add(new String[]{"ZUO", KaiClient.getInstance().getCtrlAnl().getPrintKey(mAtf), vInv.size() + " Inventargüter zugeordnet."});

				for(int i=0;i<s.length;i++)
				{
					// Embedded newlines become "/" so that each export string stays on one
					// physical line, and the line end is always CRLF.
					tempOut.print(s[i].replaceAll("\n", "/") + "\r\n");
				}
				// Example: starting at 1, a record producing 3 lines moves the next record's
				// numbering to 4.
				lineNr += s.length;
				messages.add(new String[]{"WRT", KaiClient.getInstance().getCtrlAnl().getPrintKey(mAtf), "Datensatz exportiert."});
			}
			catch(Exception e)
			{
				// On failure the status is set to "?" only if the first item's iskoppelnummer flag
				// is true. Any error here, including from an empty item vector, is swallowed so
				// that the original error is the one reported.
				try
				{
					if(vInv.get(0).data.iskoppelnummer.isTrue())
					{
						KaiClient.getInstance().getCtrlAnl().setZuordnungStatus(vInv, mAtf, batchNum, "?", false, false);
					}
				}
				catch(Exception e2)
				{
				}
				throw new ImportException("***", KaiClient.getInstance().getCtrlAnl().getPrintKey(mAtf), e.getMessage());
			}
		}
		r[2] = messages;		
	}
	
	@Override
	public String getName()
	{
		return "Datei-Export";
	}

}
