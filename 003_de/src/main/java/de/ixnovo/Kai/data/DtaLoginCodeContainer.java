/*
 * Group that nests a DtaRaumListe and a DtaUser; both field initializers run before
 * registerItems() is called.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaLoginCodeContainer extends B3DataGroupItem {

	public DtaRaumListe dtaRaumListe = new DtaRaumListe();
	public DtaUser dtaUser = new DtaUser();
	
	public DtaLoginCodeContainer()
	{
		super();
		registerItems();
	}
}
