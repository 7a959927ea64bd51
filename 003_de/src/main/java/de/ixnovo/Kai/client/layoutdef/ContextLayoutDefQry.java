/*
 * Holds the state for the list of saved layout definitions: the user and client context, the
 * query's where clause, the selected record and the search options. The constructor ties it to
 * PanelLayoutDefQry.
 */
package de.ixnovo.Kai.client.layoutdef;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.select.ContextSelect;
import de.ixnovo.Kai.data.DtaLayoutDef;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.ScreenItems2.B2DialogContext;

import java.util.Collection;

/**
 * Contextklasse für PanelLayoutDefQry
 * @see PanelLayoutDefQry
 * 
 *
 */
public class ContextLayoutDefQry extends B2DialogContext {
	
	public User 		      user;
	public Mandant 	          mandant;
	public DtaMandantPKey     manHH = new DtaMandantPKey();
	/**
	 * The inline comment says the user has full rights on every client.
	 */
	public boolean            isGlobalAdmin; // Benutzer ist auf allen Mandanten voll berechtigt
	
	public String                whereKlausel = null;
	/**
	 * When this is non-null, PanelLayoutDefQryBottom also offers Anzeigen and Drucken next to
	 * Hinzufügen.
	 */
	public DtaLayoutDef          selectedItem = null;
	public ContextSelect         contextSelect = null;
	public Collection<String>	 values = null;
	public B2DataElementStringItem  suchArt      = new B2DataElementStringItem(18);
	public B2DataElementStringItem  zuordnung    = new B2DataElementStringItem(18);
	
	/**
	 * Default false; both flags start off.
	 */
	public boolean isStapel = false;
	public boolean mitPopup = false;
	
	/**
	 * Konstruktor für dieses Panel
	 * @param aController
	 */
	public ContextLayoutDefQry(DialogController aController) {
		super(aController, PanelLayoutDefQry.class);
	}
}
