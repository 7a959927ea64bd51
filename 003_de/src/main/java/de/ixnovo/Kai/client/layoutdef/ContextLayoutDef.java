/*
 * Holds the state that the layout-definition panels share: the record being edited, the eight
 * grouping levels and the field selections kept as strings. The constructor passes
 * PanelLayoutDef.class to the dialog base and fills each of the four eight-slot arrays, so the
 * panels can read and copy into any slot without null checks. The mode field chooses what the
 * panels show: 1 creates, 2 changes and 3 only displays, as the captions in PanelLayoutDef show.
 */
package de.ixnovo.Kai.client.layoutdef;

import de.ixnovo.DataItems.B2DataElementBooleanItem;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaFreeItem;
import de.ixnovo.Kai.data.DtaLayoutDef;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.ScreenItems2.B2DialogContext;

import java.util.ArrayList;
import java.util.Map;

/**
 * Contextklasse für PanelLayoutDef
 * @see PanelLayoutDef
 * 
 *
 */
public class ContextLayoutDef extends B2DialogContext {
	
	public Mandant mandant;
	public DtaMandantPKey manHH = new DtaMandantPKey();

	public int mode;
	public int pageBreakLevel = 0;
	
	/**
	 * sortCritOld gets a copy of each level's criterion when PanelLayoutDef01 builds its rows, so
	 * a later value can be compared with it.
	 */
	public B2DataElementStringItem[]   				sortCritOld 	= new B2DataElementStringItem[8];
	public B2DataElementStringItem[]   				sortCriterium 	= new B2DataElementStringItem[8];
	public B2DataElementStringItem[]   				layoutName 		= new B2DataElementStringItem[8];
	public B2DataElementBooleanItem[]  				umbruch 		= new B2DataElementBooleanItem[8];
	
	public DtaLayoutDef		editItem = null;
	/**
	 * Shown as an owner combo box in modes 1 and 2 when kannBesitzerAendern is set, and otherwise
	 * as an output field.
	 */
	public B2DataElementKeyItem	editUser = new B2DataElementKeyItem(50);
	public DtaLayoutDef		origItem = null;
	public int				panelIndex = 0;
	
	// für Controller:
	public  Map<String, Map<String, DtaFreeItem>> 	freeItemsDef = null;
	public  DtaFreeItem								selectedItem = null;
	public  boolean									kannBearbeiten = true;
	/**
	 * If this is true in mode 1 or 2, PanelLayoutDef reads userList.keySet(), so userList must
	 * then be non-null.
	 */
	public  boolean									kannBesitzerAendern = false;
	/**
	 * Both strings are semicolon-separated name lists. The row panels look for ";name;" in them,
	 * and free items in hisFelder carry a "#" before the name.
	 */
	public  String									freeitems = "";
	public  String									hisFelder = "";
	public  ArrayList<String>						alHiddenFids = null;
	public  Map<String, User>                       userList = null;

	/**
	 * Konstruktor für dieses Panel
	 * @param aController
	 */
	public ContextLayoutDef(DialogController aController) {
		super(aController, PanelLayoutDef.class);
		// Slots 0 to 7 match the eight grouping rows that PanelLayoutDef01 lays out.
		for ( int i=0; i<8; i++) {
			sortCriterium[i] 			= new B2DataElementStringItem(50);
			sortCritOld[i] 				= new B2DataElementStringItem(50);
			layoutName[i]               = new B2DataElementStringItem(50);
			umbruch[i]                  = new B2DataElementBooleanItem(false);
		}
	}
}
