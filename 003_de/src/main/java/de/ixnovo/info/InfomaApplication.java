/*
 * Declares the backend operations Application delegates to, one for each of its five transaction
 * states. Each operation takes the parsed request, a prepared response or null, and the operation
 * code, and returns the body to append to the reply.
 */
package de.ixnovo.info;

import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.halloServer.messages.B3MessageGetRequest;
import de.ixnovo.halloServer.messages.B3MessageGetResponse;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;

public interface InfomaApplication {

	/**
	 * Does nothing unless an implementation overrides it to release resources; Application calls
	 * it from its own destroy.
	 */
	default public void destroy() {
		
	}
	
	
	public B2DataItem anlqry(B3MessageQryRequest req, B3MessageQryResponse resp, String opCode) throws Exception;
	
	public B2DataItem anlget(B3MessageGetRequest  req, B3MessageGetResponse resp, String opCode) throws Exception;
	
	public B2DataItem anlput(B3MessagePutRequest  req, B3MessagePutResponse resp, String opCode) throws Exception;
	
	public B2DataItem anlbox(B3MessageQryRequest  req, B3MessageQryResponse resp, String opCode) throws Exception;
	
	public B2DataItem anldlg(B3MessagePutRequest  req, B3MessageGetResponse resp, String opCode) throws Exception;

}
