/*
 * Field group of mail sending settings: address, SMTP host and port, an SSL flag, login name and
 * password, four message text fields, a subject, a 50-wide user value and a link text. The
 * constructor registers them with registerItems(true) and then types the boolean item.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementBooleanItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaMeldeClientConfigData extends B3DataGroupItem {

	public B2DataElementStringItem emailadresse = new B2DataElementStringItem(255);
	public B2DataElementStringItem smtphost = new B2DataElementStringItem(255);
	/**
	 * The port is stored as a 5-wide string, wide enough for any value up to 65535; nothing here
	 * checks that it is numeric.
	 */
	public B2DataElementStringItem smtpport = new B2DataElementStringItem(5);
	/**
	 * Built without a default value, unlike the boolean items in DtaMandantData.
	 */
	public B2DataElementBooleanItem usessl = new B2DataElementBooleanItem();
	public B2DataElementStringItem username = new B2DataElementStringItem(255);
	public B2DataElementStringItem password = new B2DataElementStringItem(255);
	public B2DataElementStringItem emailmessagefield1 = new B2DataElementStringItem(255);
	public B2DataElementStringItem emailmessagefield2 = new B2DataElementStringItem(255);
	public B2DataElementStringItem emailmessagefield3 = new B2DataElementStringItem(255);
	public B2DataElementStringItem emailmessagefield4 = new B2DataElementStringItem(255);
	public B2DataElementStringItem emailbetreff = new B2DataElementStringItem(255);
	public B2DataElementStringItem meldeclientuser = new B2DataElementStringItem(50);
	public B2DataElementStringItem leitfadenlink = new B2DataElementStringItem(255);
	
	public DtaMeldeClientConfigData()
	{
		super();
		registerItems(true);
		// As with the boolean items in DtaMandantData, the native type is set after registration.
		usessl.setDbNativeType(4);
	}
}
