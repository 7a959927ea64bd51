/*
 * Holds a Gang's attributes: ansager, aufschreiber, kontrolleur and inventurleiter, the dates
 * datumstart and datumende, status, the pair numvon and numbis, resourceid and bemerkung.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementDateItem;
import de.ixnovo.DataItems.B2DataElementFormatItem;
import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.formatter.InvNumFormatterFactory;

public class DtaGangData extends B3DataGroupItem {

	public B2DataElementStringItem ansager = new B2DataElementStringItem(50);
	public B2DataElementStringItem aufschreiber = new B2DataElementStringItem(50);
	public B2DataElementStringItem kontrolleur = new B2DataElementStringItem(50);
	public B2DataElementStringItem inventurleiter = new B2DataElementStringItem(50);
	/**
	 * datumstart and datumende are date items built with the same argument.
	 */
	public B2DataElementDateItem datumstart = new B2DataElementDateItem(4);
	public B2DataElementDateItem datumende = new B2DataElementDateItem(4);
	public B2DataElementIntegerItem status = new B2DataElementIntegerItem(1);
	/**
	 * numvon and numbis are format items that each take InvNumFormatterFactory.getInstance() when
	 * the object is constructed. They share whatever that factory returns, so a change there
	 * alters how both values are formatted.
	 */
	public B2DataElementFormatItem numvon = new B2DataElementFormatItem(30, InvNumFormatterFactory.getInstance());
	public B2DataElementFormatItem numbis = new B2DataElementFormatItem(30, InvNumFormatterFactory.getInstance());
	public B2DataElementKeyItem resourceid = new B2DataElementKeyItem(8);
	public B2DataElementStringItem bemerkung = new B2DataElementStringItem(50);

	public DtaGangData() {
		super();
		registerItems(true);
	}
	
}
