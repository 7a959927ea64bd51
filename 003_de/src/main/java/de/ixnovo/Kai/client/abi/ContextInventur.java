/*
 * Holds the state of the inventory management view described by inventurVerwaltung.xml: the table
 * model with its sorter and filter, the selected and edited records, filter values with their
 * choice lists, and flags for button visibility and field editing. InventurRowFilter reads the
 * three filter strings for each row and clears selectedItem when that row is filtered out.
 */
package de.ixnovo.Kai.client.abi;

import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaAbiStamm;
import de.ixnovo.jGoodies.B2XmlContext;
import de.ixnovo.jGoodies.table.XmlTableDefaultRowSorter;
import de.ixnovo.jGoodies.table.model.XmlTableModel;

import java.util.Date;
import java.util.List;
import java.util.TreeSet;

public class ContextInventur extends B2XmlContext {
	public XmlTableModel<DtaAbiStamm> model;
	public XmlTableDefaultRowSorter<XmlTableModel<DtaAbiStamm>> rowSorter;
	public InventurRowFilter rowFilter;

	/**
	 * InventurRowFilter compares this by reference and sets it to null when its row is excluded.
	 */
	public DtaAbiStamm selectedItem;
	public B2DataElementKeyItem editYearItem = new B2DataElementKeyItem(4,'9','0',1, true, false);
	public B2DataElementKeyItem editNrItem = new B2DataElementKeyItem(5);
	public DtaAbiStamm editItem = null;

	public Date datumStart;
	public Date datumEnde;

	/**
	 * A null filter string turns that check off; for the status, "laufende Inventuren" keeps rows
	 * with a status below 4, and any other value must equal the status text, ignoring case.
	 */
	public String filterInventurStatus;
	public String filterJahr;
	public String filterZyklus;

	public String klarTextStatus;

	public List<String> inventurStati;
	public TreeSet<String> inventurJahre;
	public TreeSet<String> inventurZyklen;

	public boolean isBK0000;

	public boolean filterEnabled;

	public boolean isBtnHinzufuegenVisible;
	public boolean isBtnDruckenVisible;
	public boolean isBtnAendernVisible;
	public boolean isBtnSachplanVisible;
	public boolean isBtnInventurEroeffnenVisible;
	public boolean isBtnLoeschenVisible;
	public boolean isBtnGaengeVisible;
	public boolean isBtnStartenVisible;
	public boolean isBtnZuruecksetzenVisible;
	public boolean isBtnZaehlungBeendenVisible;
	public boolean isBtnMitarbeiterInformierenVisible;
	public boolean isBtnStatistikVisible;
	public boolean isBtnNachbearbeitenVisible;
	public boolean isBtnInventurBeendenVisible;
	public boolean isBtnErgebnisVisible;
	public boolean isBtnUeberpruefenVisible;

	public boolean isEdtBezeichnungEnabled;
	public boolean isEdtJahrEnabled;
	public boolean isEdtLeiterEnabled;

	/**
	 * Konstuktor
	 * @throws Exception
	 */
	public ContextInventur() throws Exception {
		super(DialogController.getInstance(), "inventurVerwaltung.xml");
	}
}
