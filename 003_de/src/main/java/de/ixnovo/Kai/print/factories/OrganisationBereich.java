package de.ixnovo.Kai.print.factories;

import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Kai.cache.BereichCache;
import de.ixnovo.Kai.cache.KeyConverter;
import de.ixnovo.Kai.cache.OrgeinheitCache;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaBereich;
import de.ixnovo.Kai.data.DtaOrgEinheit;
import de.ixnovo.javaPrint.B2PaperElement;

import java.util.ArrayList;

/**
 * Groups by unit and then by area; the head shows both keys as "unit / area" and the area's name.
 */
public class OrganisationBereich extends PEFactory {
	
	public static String getSortCriteria() {
		return "Org-.Einheit/U.-Einheit";
	}
	
	public static String getLayoutName() {
		return "Summen je Org.-Einheit und U.-Einheit";
	}
	
	/**
	 * liefert eine Liste von Datenelementen, auf die hingruppiert wird<br>
	 * @return String Liste der zu Gruppierenden Felder, mehrere Felder mit ';'trennen
	 */
	public String getSortFields() {
		return "orgeinheit;bereich";
	}
	
	/**
	 * Erzeugt eine neuen PaperElement für den Seitenkopf
	 * @return PaperElement Seitenkopf
	 * @throws Exception
	 */
	public B2PaperElement createPageHead() throws Exception {
		B2PaperElement paperEl = createGroupHead().get(0);
		paperEl.put(3,1,12,"Fortsetzung",0);
		return paperEl;
		
	}
	
	/**
	 * Erzeugt einen PaperElement für den Kopf der Gruppe
	 * 
	 * @return Liste mit dem PaperElement für den Kopf der Gruppe
	 * @throws Exception
	 */
	public ArrayList<B2PaperElement> createGroupHead() throws Exception {
		ArrayList<B2PaperElement> al = new ArrayList<B2PaperElement>();
		B2PaperElement paperEl = new B2PaperElement(ldef,columnsUeber);
		paperEl.initialize();
		paperEl.down(-10);
		paperEl.setVPoint("BOX",0,1,1,0,0);
		paperEl.setVPoint("BOX",3,1,1,1,0);
		paperEl.down(10);
		paperEl.newLine(1);
		// An empty unit key prints "Org.-Einheit: keine"; the area is then not shown even if set.
		if (activeNode.getData("orgeinheit").length() <= 0){
			paperEl.put(0,1,12,"Org.-Einheit: keine",0);
		}else{
			paperEl.put(0,1,12,"Org.-Einheit ",0);
			paperEl.put(1,1,13,activeNode.getData("orgeinheit")+" / "+activeNode.getData("bereich"),0);
			// The name lookup uses both keys, since an area key is only unique within its unit.
			paperEl.put(2,1,12,getBereich(activeNode.getData("orgeinheit"),activeNode.getData("bereich")),0);
		}
		paperEl.down(15);
		paperEl.fillBox("BOX");
		paperEl.down(-15);
		al.add(paperEl);
		return al;
	}
	/**
	 * Erzeugt einen PaperElement für das Gruppenfuss
	 * 
	 * @return PaperElement für das Gruppenfuss
	 * @throws Exception
	 */
	public B2PaperElement createGroupFoot() throws Exception {
		B2PaperElement paperEl = new B2PaperElement(ldef,columnsSumme);
		paperEl.initialize();
		paperEl.newLine(1);
		paperEl.put(0,1,13,"Org.-Einheit ",0);
		paperEl.put(1,1,13,activeNode.getData("orgeinheit")+" / "+activeNode.getData("bereich"),0);
		paperEl.put(0,printGroupFootField());
		paperEl.down(printGroupFootField().getTomsHeight());
		return paperEl;
	}
	
	/**
	 * Returns "" when the unit is not cached; otherwise the first wrapped line of its name, 980
	 * units wide in font 12.
	 */
	public String getOrgEinheit(String organisation) throws Exception {
		DialogController dc = DialogController.getInstance();
		DtaOrgEinheit d = dc.cacheManager.get(OrgeinheitCache.class).get(KeyConverter.getOrgeinheitKey(dc.user.getManHH(), organisation));
		if (d == null) return "";
		return B2Utils.getWrappedString(d.data.bezeichnung.toString().trim(),980,ldef.getFont(12),"...")[0];	
	}

	public String getBereich(String organisation, String bereich) throws Exception {
		DialogController dc = DialogController.getInstance();
		DtaBereich d = dc.cacheManager.get(BereichCache.class).get(KeyConverter.getBereichKey(dc.user.getManHH(), organisation,bereich));
		if (d == null) return "";
		return B2Utils.getWrappedString(d.data.bezeichnung.toString().trim(),980,ldef.getFont(12),"...")[0];
	}

}
