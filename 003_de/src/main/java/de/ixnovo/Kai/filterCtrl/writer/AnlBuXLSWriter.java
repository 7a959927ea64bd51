/*
 * Writes each record's export lines as spreadsheet rows through the inherited XLSWriter write,
 * turning each semicolon-separated field of a line into its own cell. After the rows are written,
 * the record's inventory items are marked as assigned with status "K". There is no running line
 * number; -1 is passed instead.
 */
package de.ixnovo.Kai.filterCtrl.writer;

import de.ixnovo.Kai.AnlBuProxy;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.KaiClient;
import de.ixnovo.Kai.client.anl.CtrlAnl;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.freeItems.AnlTabField;
import de.ixnovo.Translator.XLSWriter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class AnlBuXLSWriter extends XLSWriter
{
	@SuppressWarnings({ "unchecked", "static-access" })
	@Override
	public void write(Object record) throws Exception
	{
		DialogController dc = DialogController.getInstance();
		
		Object[] r = (Object[]) record;
		
		Vector<DtaInv> vInv = (Vector<DtaInv>) r[0];
		TreeMap<String, AnlTabField> mAtf = (TreeMap<String, AnlTabField>) r[1];
		ArrayList<String[]> messages = (ArrayList<String[]>) r[2];
		String batchNum = (String) r[3];
		
		if( mAtf != null )
		{
			if( !CtrlAnl.isKeyComplete(mAtf) )
				CtrlAnl.generateKey(mAtf);
		
			// -1 is passed in place of a line number because rows here are not numbered.
			String[] row = AnlBuProxy.getInstance().getExportString(-1, mAtf);
			for(int i=0; i<row.length; i++)
			{
				// The limit -1 keeps trailing empty fields: "a;;b;" gives four cells "a", "", "b",
				// "".
				String[] fields = row[i].split(";", -1);
				// LinkedHashMap keeps the keys field_0, field_1, … in insertion order, so the
				// cells stay in field order.
				Map<String,String> mRecord = new LinkedHashMap<String, String>();
				for(int j=0; j<fields.length; j++)
				{
					mRecord.put("field_" + j, fields[j]);
				}
				super.write(mRecord);
			}
			
			messages.add(new String[]{"WRT", KaiClient.getInstance().getCtrlAnl().getPrintKey(mAtf), "Datensatz exportiert."});
			// The rows are already written at this point, so an exception from the assignment
			// leaves them in the sheet with no ZUO message.
			KaiClient.getInstance().getCtrlAnl().setZuordnungStatus(vInv, mAtf, batchNum, "K", false, true);
			messages.add(new String[]{"ZUO", KaiClient.getInstance().getCtrlAnl().getPrintKey(mAtf), vInv.size() + " Inventargüter zugeordnet."});
		}
		r[2] = messages;
	
	}
	

	@Override
	public String getName()
	{
		return "Datei-Export";
	}

}
