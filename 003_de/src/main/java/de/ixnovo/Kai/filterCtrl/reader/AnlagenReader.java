/*
 * Imports assets by paging through the Anlagenbuchhaltung proxy's ANLQRY query. open runs only
 * when the proxy is initialized, and it builds the query request from the field map of a freshly
 * created dialog context. parse pulls pages through getNextRecord until it gets null and hands
 * each page to the registered row listeners. getNextRecord stores every response in a field, which
 * getRecord then returns. A failed server call aborts the whole import instead of ending it
 * quietly.
 */
package de.ixnovo.Kai.filterCtrl.reader;

import de.ixnovo.Kai.AnlBuProxy;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.KaiClient;
import de.ixnovo.Kai.client.anl.ContextAnlDlg;
import de.ixnovo.Kai.filterCtrl.ImportAbortException;
import de.ixnovo.Translator.IRowListener;
import de.ixnovo.Translator.ReaderAdapter;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;

import java.awt.Component;

public class AnlagenReader extends ReaderAdapter {
	
	private B3MessageQryRequest req;
	private B3MessageQryResponse resp;
	
	
	@Override
	public boolean open(Component parent, Object source) throws Exception {
		return open(parent, source, false);
	}
	
	public boolean open(Component parent, Object source, boolean withHeadline) throws Exception {
		
		DialogController dc = DialogController.getInstance();
		
		if (AnlBuProxy.getInstance().isInitialized()) {
			
			// The context supplies the mAtf field map that the proxy turns into the query request.
			ContextAnlDlg context = KaiClient.getInstance().getCtrlAnl().createAnlContext(dc.user.getManHH(), null, false, true, false, false, 0, "Dialog", true, false, true);
			req = AnlBuProxy.getInstance().createQryReq(context.mAtf);
			
			return true;
		}
		else throw new Exception("Schnittstelle zur Anlagenbuchhaltung ist deaktiviert.");
	}
	
	@Override
	public void parse(String sheetName) throws Exception {
		
		Object record;
		// The index goes up on each listener call, not once per page. With two listeners, the
		// first page reaches them as rows 0 and 1.
		int rowIdx = 0;
		while ((record = getNextRecord()) != null) {
			for (IRowListener l : getRowListenerList())
				l.getRow(sheetName, rowIdx++, record);
		}
		
	}

	@Override
	public String getName() {
		return "Import Anlagen";
	}
	
	@Override
	public Object getNextRecord() throws Exception {
		
		// A new response is created for every call, so getRecord reflects only the latest page.
		resp = AnlBuProxy.getInstance().createQryResp();
		
		if (AnlBuProxy.getInstance().anfragen3("ANLQRY", "IQRY", req, resp) == 0) {
			// Unlike the inventory readers, this copies the token before checking the count.
			req.token.copyFrom(resp.token);
			if (resp.count.getContent() > 0)
				return resp;
			
			return null;
		} 
		
		// A non-zero return code throws ImportAbortException with the proxy's message, which stops
		// the import.
		throw new ImportAbortException("", AnlBuProxy.getInstance().getMessage());
	}
	
	@Override
	public Object getRecord() {
		return resp;
	}

	@Override
	public Object getSource() {
		return req;
	}
	
	
}
