/*
 * Search key for inventory queries. It holds Mandant and Haushalt, the list kind, the status, and
 * a date range with a three-character marker for each bound. It also holds three text slots of up
 * to 20000 characters each, for a where clause, a search-field where clause and a join clause.
 * registerItems() registers all items together after the field initializers have run.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementDateItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

/**
 * Suchkey 01
 * <ul>
 * <li>Mandant & Haushalt </li>
 * <li>Datum von / bis Felder</li>
 * <li>Platz f&uuml;r weitere Join-/Where-Klauseln</li>
 * <li>ListArt</li>
 * <li>status</li>
 * </ul>
 * 
 */
public class DtaInvSKey01 extends B3DataGroupItem {

	public DtaMandantPKey					manHH					= new DtaMandantPKey();
	
	public B2DataElementStringItem	listArt				= new B2DataElementStringItem(21);
	public B2DataElementStringItem	status		 		= new B2DataElementStringItem(14);
	public B2DataElementDateItem		datumVon			= new B2DataElementDateItem(4);
	public B2DataElementDateItem		datumBis			= new B2DataElementDateItem(4);
	public B2DataElementStringItem	kennzDatumVon	= new B2DataElementStringItem(3);
	public B2DataElementStringItem	kennzDatumBis	= new B2DataElementStringItem(3);
	public B2DataElementStringItem	whereKlausel	= new B2DataElementStringItem(20000);
	public B2DataElementStringItem	suchfeldWhereKlausel	= new B2DataElementStringItem(20000);
	public B2DataElementStringItem	joinKlausel		= new B2DataElementStringItem(20000);

  /**
   * Konstruktor.
   */
  public DtaInvSKey01() {
    super();
    registerItems();
  }

}
