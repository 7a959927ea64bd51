/*
 * State of the label type dialog bound to etiTyp.xml: a new DtaEtiTyp, paper format and
 * orientation choices with their current values, a validity flag, decimal items for label width
 * and height, a mode and button visibility flags.
 */
package de.ixnovo.Kai.client.etiketten;

import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaEtiTyp;
import de.ixnovo.jGoodies.B2XmlContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContextEtiTyp extends B2XmlContext {
	public DtaEtiTyp dtaEtiTyp = new DtaEtiTyp();

	// Einrichtungen für Papierformate
	public String papierFormat = "A4";
	/**
	 * Copying into an ArrayList makes the list growable; Arrays.asList alone is fixed-size and
	 * would throw on add or remove.
	 */
	public List<String> papierFormate = new ArrayList<>(Arrays.asList("A4", "Benutzerdefiniertes Format"));
	/**
	 * Both defaults, "A4" and "Hochformat", are entries of their choice lists.
	 */
	public String papierOrientierung = "Hochformat";
	public List<String> papierOrientierungen = new ArrayList<>(Arrays.asList("Hochformat", "Querformat"));

	public boolean isValidEtikett = true;
	public B2DataElementDecimalItem etikettenBreite = new B2DataElementDecimalItem(6, 2, 0);
	public B2DataElementDecimalItem etikettenHoehe = new B2DataElementDecimalItem(6, 2, 0);

	public int modus;
	public boolean isEtiTypHinzufuegenSichtbar;
	public boolean isEtiTypAendernSichtbar;
	public boolean isEtiTypOeffnenSichtbar;

	public ContextEtiTyp() throws Exception {
		super(DialogController.getInstance(), "etiTyp.xml");
	}
}
