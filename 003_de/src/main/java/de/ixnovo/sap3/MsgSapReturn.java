/*
 * A data group for a returned message. It registers the type key, id, number and message text,
 * followed by twenty 80-character string items named "msg_0" to "msg_19". Registration happens in
 * an instance initializer, so it runs on every construction right after the superclass
 * constructor.
 */
package de.ixnovo.sap3;

import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class MsgSapReturn	extends	B3DataGroupItem
{
	public B2DataElementKeyItem type = new B2DataElementKeyItem( 1 );
	public B2DataElementStringItem id = new B2DataElementStringItem( 20 );
	public B2DataElementIntegerItem number = new B2DataElementIntegerItem( 3 );
	public B2DataElementStringItem message = new B2DataElementStringItem( 220 );
	public B2DataElementIntegerItem msg_ix = new B2DataElementIntegerItem( 2 );
	public B2DataElementStringItem[] message_array = new B2DataElementStringItem[20];

	{
		registerItem( type, false );
		registerItem( id, false );
		registerItem( number, false );
		registerItem( message, false );

		for ( int i = 0; i < message_array.length; i++ )
		{
			// Creates each array element inside the call, so the array and the registered items
			// are the same objects.
			registerItem( "msg_" + i, message_array[i] = new B2DataElementStringItem( 80 ) );
		}
	}
	
	public MsgSapReturn()
	{
		super();
	}
}
