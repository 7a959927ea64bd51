/*
 * Pages through inventory records from the server after asking the user for a batch number. open
 * must run first: it builds the query request for the user's manHH and keeps the entered batch
 * number as the source. Each getNextRecord call then sends that request and copies the returned
 * token back into it for the following call.
 */
package de.ixnovo.Kai.filterCtrl.reader;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Kai.AnlBuProxy;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaInvSKey01;
import de.ixnovo.Translator.ReaderAdapter;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;

import java.awt.Component;

import javax.swing.JOptionPane;

public class AnlBuReader extends ReaderAdapter {
	
	private Object source;
	private B3MessageQryRequest req;
	
	@Override
	public boolean open(Component parent, Object source) throws Exception {
		return open(parent, source, false);
	}
	
	public boolean open(Component parent, Object source, boolean withHeadline) throws Exception {
		
		DialogController dc = DialogController.getInstance();
		//Bereich der Archivmarkierungen
		String[] templateRange = (Methods.getTemplateRange());
		
		req = MessageFactory.newQryReq(MessageFactory.qryInvReq);
		((DtaInvSKey01) req.sKey).manHH.copyFrom(dc.user.getManHH());
		((DtaInvSKey01) req.sKey).whereKlausel.setContent(" and i.noaanlbu=' ' and "
						+ "(i.aapplid='" + B2Convert.fill(AnlBuProxy.getInstance().getApplID(), 4) + "' "
						+ "or (anlkey<>' ' and not anlkey is null)) "
						+ "and not (i.nummer>='" 
						+ templateRange[0] + "' and i.nummer<='" 
						+ templateRange[1] + "') " );

		// The input replaces the source argument. It is null when the dialog is cancelled, which
		// makes open return false.
		source = JOptionPane.showInputDialog(
				"Batch-Nummer:",
				AnlBuProxy.getInstance().getLastBatchNum()
			);
		
		this.source = source;
		
		return source != null;
	}
	
	@Override
	public String getName() {
		return "Undo Anlagenbuchhaltung";
	}
	
	@Override
	public Object getNextRecord(String sheetName) throws Exception {
		
		B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryInvResp);
		DialogController dc = DialogController.getInstance();
		
		// Only a zero result counts as success. A failed call or an empty page returns null, which
		// ends reading.
		if (dc.con.anfragen3("INVQRY", "IQRY", req, resp) == 0) {
			if (resp.count.getContent() == 0)
				return null;
			
			req.token.copyFrom(resp.token);
			return resp;
		} 
		
		return null;
	}
	
	@Override
	public Object getRecord() {
		return req;
	}

	@Override
	public Object getSource() {
		return source;
	}
	
	
}
