/*
 * Holds the choices of the dialog loaded from druckAuswahl.xml: one boolean per print option, each
 * starting false, plus the key of the gang concerned. The constructor binds to the
 * DialogController singleton and passes on any exception the base frame context throws.
 */
package de.ixnovo.Kai.client.gang;

import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaGangPKey;
import de.ixnovo.jGoodies.B2XmlInternalFrameContext;

public class ContextDruckAuswahl extends B2XmlInternalFrameContext
{


	public boolean kontrollblatt=false;
	public boolean barcodesNeue=false;
	public boolean barcodesVorhandene=false;
	public boolean zaehlListeListe=false;
	public boolean zaehlListeListeMitLeerSeiten=false;
	public boolean zaehlListeMitAenderungen=false;
	public boolean leereZaehlListe=false;
	public boolean zaehlListeMitBemerkung=false;
	public boolean zaehlListeMitBeschreibung=false;
	public boolean zaehlListeSortiert=false;
	/**
	 * The constructor does not set this, so it stays null until a caller assigns it.
	 */
	public DtaGangPKey dtaGangPKey;
	
	public ContextDruckAuswahl() throws Exception
	{
		super(DialogController.getInstance(), "druckAuswahl.xml");
	}
}
