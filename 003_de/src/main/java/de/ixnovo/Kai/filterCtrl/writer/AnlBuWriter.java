/*
 * Sends each record to the asset interface online instead of to a file. If the key is complete and
 * an ANLGET request finds the asset, the inventory items are assigned to it. Otherwise, if the
 * proxy allows new creation, the fields are validated, a key is generated, the asset is created
 * with ANLPUT and the items are assigned to it. All open variants only return true, because there
 * is nothing to open. Results go into the message list in record slot 2; failures are raised as
 * ImportException.
 */
package de.ixnovo.Kai.filterCtrl.writer;

import de.ixnovo.Kai.AnlBuProxy;
import de.ixnovo.Kai.XML;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.KaiClient;
import de.ixnovo.Kai.client.anl.CtrlAnl;
import de.ixnovo.Kai.data.DtaAnlTab;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.filterCtrl.ImportException;
import de.ixnovo.Kai.freeItems.AnlTabField;
import de.ixnovo.Translator.WriterAdapter;
import de.ixnovo.halloServer.messages.B3MessageGetRequest;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;

/**
 * Schreibt alle ausgewählten Inventargüter in die AnlBu-Schnittstelle
 * (direkte Verbindung Online).
 */
public class AnlBuWriter extends WriterAdapter
{
	/**
	 * There is no resource to prepare, so every open variant returns true without side effects.
	 */
	@Override
	public boolean open(Component parent, Object destination, boolean uebeschreiben) throws Exception
	{
		return true;
	}

	@Override
	public boolean open(Component parent, Object dest) throws Exception
	{
		return true;
	}

	@Override
	public boolean open(Component parent, Object destination, Map<String, Map<Integer, String>> recordDescriptorList, boolean overwrite) throws Exception
	{
		return true;
	}

	@SuppressWarnings({ "unchecked", "static-access" })
	@Override
	public void write(Object record) throws Exception
	{
		DialogController dc = DialogController.getInstance();
		
		Object[] r = (Object[]) record;
		
		Vector<DtaInv> vInv = (Vector<DtaInv>) r[0];
		Map<String, AnlTabField> mAtf = (Map<String, AnlTabField>) r[1];
		ArrayList<String[]> messages = (ArrayList<String[]>) r[2];
		String batchNum = (String) r[3];
		
		if( mAtf != null )
		{
			// The "Dialog" table for the user's parameters must exist before an existing asset is
			// looked up.
			DtaAnlTab dialogTab = CtrlAnl.getDtaAnlTab(dc.cacheManager, dc.user.getBuckrParams(), dc.user.getManHH(), "Dialog");
			
			if( dialogTab != null 
					&& CtrlAnl.isKeyComplete(mAtf, 0)) 
			{
				B3MessageGetRequest req = AnlBuProxy.getInstance().createGetReq(mAtf);
				// A result of 0 means the asset was found.
				if( AnlBuProxy.getInstance().anfragen3("ANLGET", "IANZ", req, null) == 0 )
				{
					StringBuffer sb = new StringBuffer();
					// Anlagegut gefunden, jetzt wird zugeordnet.
					try
					{
						// Items of an existing asset get status "X", with both flags true, unlike
						// the false flags used after creating a new asset.
						KaiClient.getInstance().getCtrlAnl().setZuordnungStatus(vInv, mAtf, batchNum, "X", true, true);
						int count = vInv.size(); 
						// Example: count 1 gives "1 Inventargut zugeordnet.", count 3 gives "3
						// Inventargüter zugeordnet.".
						sb.append( count ).append(count==1?" Inventargut zugeordnet.":" Inventargüter zugeordnet.");
					}
					catch(Exception e)
					{
						sb.append("Zuordnung fehlgeschlagen: ").append(e.getMessage());
						// The exception is keyed by the first inventory item's number; if the
						// vector is empty this get throws instead.
						throw new ImportException( vInv.get(0).pKey.nummer.toString(), sb.toString() );
					}
					messages.add(new String[]{"ZUO", KaiClient.getInstance().getCtrlAnl().getPrintKey(mAtf), sb.toString() });
					r[2] = messages;
					// Returning here keeps an asset that already exists from being created again.
					return;
				}
			}
			// Reached when the dialog table is missing, the key is incomplete or the lookup
			// returned nonzero. If neither creation option is enabled, the record is skipped
			// without any message.
			if( AnlBuProxy.getInstance().canDialogNeuanlage() 
					|| AnlBuProxy.getInstance().doesNeuanlageWithExportTableau()	)
			{
				String msg = KaiClient.getInstance().getCtrlAnl().validateAnlbuFields(mAtf);
				if( msg != null )
					throw new ImportException( KaiClient.getInstance().getCtrlAnl().getPrintKey(mAtf), vInv.get(0).pKey.nummer.toString() + ": " + msg );

				// Unlike the file writers, the key is generated unconditionally here, and only
				// after the fields passed validation.
				CtrlAnl.generateKey(mAtf);
				
				String mode;
				// When both options are enabled, creation through the export tableau wins.
				if( AnlBuProxy.getInstance().doesNeuanlageWithExportTableau() )
				{
					mode = "Export";
				}
				else
				{
					mode = "Dialog";
				}
				
				B3MessagePutRequest req = AnlBuProxy.getInstance().createPutReq(mAtf, mode);
				B3MessagePutResponse resp = AnlBuProxy.getInstance().createPutResp(mode);
				// A nonzero result goes to the else branch, which reports the proxy's message.
				if( AnlBuProxy.getInstance().anfragen3("ANLPUT", "IWRT", req, resp) == 0 )
				{
					StringBuffer sb = new StringBuffer();
					
					// Daten aus der Antwort in die Felder übernehmen.
					XML.mapAnlDta2Atf(resp.data, mAtf);

					// The creation message is added before the assignment, so it is never added
					// when ANLPUT fails.
					messages.add(new String[]{"WRT", KaiClient.getInstance().getCtrlAnl().getPrintKey(mAtf), "Anlagegut angelegt." });
					
					try
					{
						// Status "K" is used for export-mode creation and "X" for dialog-mode
						// creation.
						KaiClient.getInstance().getCtrlAnl().setZuordnungStatus(vInv, mAtf, batchNum, mode.equals("Export")?"K":"X", false, false);
						int count = vInv.size(); 
						sb.append( count ).append(count==1?" Inventargut zugeordnet.":" Inventargüter zugeordnet.");
					}
					catch(Exception e)
					{
						sb.append("Zuordnung fehlgeschlagen: ").append(e.getMessage());
						throw new ImportException( vInv.get(0).pKey.nummer.toString(), sb.toString() );
					}
					messages.add(new String[]{"ZUO", KaiClient.getInstance().getCtrlAnl().getPrintKey(mAtf), sb.toString() });
				}
				else
				{
					throw new ImportException(vInv.get(0).pKey.nummer.toString(), AnlBuProxy.getInstance().getMessage());
				}
			}
		}	
		r[2] = messages;
	}
	
	@Override
	public String getName()
	{
		return "Direkte Verbindung";
	}

}
