/*
 * Holds the state of the inventory search dialog built by PanelInvQry: the user, the secondary
 * search key, a result map from each found record to its free fields, and lists of open, detail,
 * batch and delete lines. It also keeps the child contexts for the update and update-error
 * dialogs, the asset key lookups and a selection dialog, plus record counts and rights flags. The
 * class itself only sets starting values; it has no logic of its own.
 */
package de.ixnovo.Kai.client.inventar;

import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.anl.ContextAnlDlg;
import de.ixnovo.Kai.client.select.ContextSelect;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaInvSKey01;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.Kai.freeItems.FreeItem;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.ScreenItems2.DefaultElements.B2CustScrollAndSlidePanel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContextInvQry extends B2DialogContext {
	
	
	public ContextInvQry(DialogController dialogController)
	{
            super(dialogController, PanelInvQry.class);
	}
	
	public User user;
	
	public DtaInvSKey01 invSKey01 = new DtaInvSKey01();
	
	public B2DataElementKeyItem token = new B2DataElementKeyItem(100);
	
	public DtaInv selectedItem = null;
	
	/** Ergebnis der Suche */
	public java.util.Map<DtaInv,java.util.Map<String,FreeItem>> result = null;
	
	public boolean showMoreButton = false;
	
	public B2CustScrollAndSlidePanel scrollPanel = null;
	
	public ArrayList<DtaInv> openLines = new ArrayList<DtaInv>();
	public ArrayList<DtaInv> detailLines = new ArrayList<DtaInv>();
	
	public boolean readyToClean = false;
	
	/** Liste der Bedingungen die beim Suchstring zusammengebaut werden */
	public Map<String,String> whereLines = null;
	
	/** Zeigt das Popup Fenster an, das es erlaubt die aktuellen Where-Bedingungen zu löschen */
	public boolean popupWhereLines = false;
	
	/**
	 * Starts as an empty string, not null, so it can be compared before anything is assigned.
	 */
	public String markContextID = "";
	
	public ContextInvUpd contextInvUpd = null;
	public ContextInvUpdErr contextInvUpdErr = null;
	
	public int totalRecordCount;
	public int listedRecordCount;
	
	public boolean hasAlles = false;
	
	public ContextAnlDlg contextAnlPKey = null;
	public ContextAnlDlg contextAnlSKey = null;
	
	public ContextSelect contextSelect = null;
	
	/**
	 * Both string items are sized 18, the same as the fields with these names in ContextInv.
	 */
	public B2DataElementStringItem suchArt = new B2DataElementStringItem(18);
	public B2DataElementStringItem zuordnung = new B2DataElementStringItem(18);
	
	/** Soll popupAnlagenSuche angezeigt werden */
	public boolean showPopupAnlagenSuche;
	
	/**
	 * isStapel starts false, and the two lists start empty rather than null, so they can be
	 * iterated without a null check.
	 */
	public boolean isStapel = false;
	public List<DtaInv> stapelItems = new ArrayList<DtaInv>();
	public List<DtaInv> deleteItems = new ArrayList<DtaInv>();
	
	public DtaMandant dtaMandant = null;
	
	public boolean deleteInventarGranted;
	public boolean darfOfflineErfassen;

        public de.ixnovo.Kai.pojo.Suchkriterium suchkriterien;
}
