/*
 * Group of a 20-wide key string and three boolean flags, all starting as false.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementBooleanItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaModulKonfigData extends B3DataGroupItem {

	public B2DataElementStringItem key = new B2DataElementStringItem(20);
	public B2DataElementBooleanItem bewegung = new B2DataElementBooleanItem(false);
	public B2DataElementBooleanItem meldeClient = new B2DataElementBooleanItem(false);
	public B2DataElementBooleanItem anlbu = new B2DataElementBooleanItem(false);
	
	public DtaModulKonfigData()
	{
		super();
		
		// Field names are set before registerItems(false) runs, and they differ from the Java
		// field names, for example with a hyphen in "Inventar-Bewegungen".
		bewegung.setDbFieldName("Inventar-Bewegungen");
		meldeClient.setDbFieldName("Meldeclient");
		anlbu.setDbFieldName("Anlagenbuchhaltung");
		
		registerItems(false);
	}
	
}
