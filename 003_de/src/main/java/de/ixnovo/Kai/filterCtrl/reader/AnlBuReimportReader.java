/*
 * Builds a paged inventory query like the undo reader's but without any user input, so open always
 * returns true. open must create the request before getNextRecord uses it. getNextRecord returns
 * each non-empty response page and copies its token into the request for the following call. An
 * empty page or a nonzero call result ends reading with null.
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

public class AnlBuReimportReader extends ReaderAdapter {
	
	protected B3MessageQryRequest req;
	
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
				+ "i.aapplid='" + B2Convert.fill(AnlBuProxy.getInstance().getApplID(), 4) + "' "
				+ "and i.anlkey<>' ' and not i.anlkey is null "
				+ "and i.iskoppelnummer='X' "
				+ "and not (i.nummer>='" 
				+ templateRange[0] + "' and i.nummer<='" 
				+ templateRange[1] + "') " );
		
		return true;
	}
	
	@Override
	public Object getNextRecord(String sheetName) throws Exception {
		
		B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryInvResp);
		DialogController dc = DialogController.getInstance();
		
		if (dc.con.anfragen3("INVQRY", "IQRY", req, resp) == 0) {
			if (resp.count.getContent() == 0)
				return null;
			
			req.token.copyFrom(resp.token);
			return resp;
		} 
		
		return null;
	}
	
	@Override
	public String getName() {
		return "Reimport Anlagenbuchhaltung";
	}
	
	@Override
	public Object getRecord() {
		return req;
	}


}
