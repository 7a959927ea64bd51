/*
 * Holds the state of the table-editing dialog: the root, selected and edited TabellenViewDaten
 * nodes, their table model, the column names, the cache filter modes and the filter text. All of
 * it is handed to B2XmlContext together with the DialogController singleton and the
 * tabellenBearbeiten.xml descriptor.
 */
package de.ixnovo.Kai.client.tabellen;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilterModes;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.Kai.data.DtaTabellen;
import de.ixnovo.jGoodies.B2XmlContext;
import de.ixnovo.jGoodies.table.model.XmlTableModel;

import java.util.ArrayList;
import java.util.List;

public class ContextTabellen extends B2XmlContext
{
	public TabellenViewDaten          tabellenViewDaten;
	public XmlTableModel<TabellenViewDaten> model;
	public TabellenViewDaten          selectedValue;
	public TabellenViewDaten          editValue;
	public boolean                    extendet;
	public DtaMandant                 dtaMandant;
	/**
	 * Starts empty, not null. TabellenViewDaten uses its six default names only in place of a null
	 * list, so this list must hold the column names before a node is built with it.
	 */
	public ArrayList<String>          feldnamen                    = new ArrayList<String>();
	public boolean										showWholeKey                 = false;
	public boolean                    showLastKey                  = false;
	public boolean                    isStammdatenInfoDialog       = false;
	public List<CacheFilterModes>     cacheFilterModesList;
	public B2DataElementStringItem    filterText                   = new B2DataElementStringItem(50);
	public DtaTabellen								dtaTabellen;
	
	/**
	 * Constructor
	 */
	public ContextTabellen()
	{
		super(DialogController.getInstance(), "tabellenBearbeiten.xml");
	}
}
