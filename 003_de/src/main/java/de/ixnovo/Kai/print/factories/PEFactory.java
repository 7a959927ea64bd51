package de.ixnovo.Kai.print.factories;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.DataItems.B2DataElementBooleanItem;
import de.ixnovo.DataItems.B2DataElementDateItem;
import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementNumericItem;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.PojoConverter;
import de.ixnovo.Kai.cache.KeyConverter;
import de.ixnovo.Kai.cache.RubrikCache;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.freeitemsdef.FidMethods;
import de.ixnovo.Kai.data.DtaFreeItem;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.Kai.print.layouts.LayoutInvListe;
import de.ixnovo.javaPrint.B2Constants;
import de.ixnovo.javaPrint.B2InfoNode;
import de.ixnovo.javaPrint.B2LayoutDef;
import de.ixnovo.javaPrint.B2PaperElement;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Base of all print factories. The static column arrays are shared by every subclass and must not
 * be changed at runtime. ldef and activeNode must be set through setLayout and setNode before any
 * create method runs.
 */
public abstract class PEFactory implements B2Constants {
	static int[] columns={400,400,400,350,350,100};
	static int[] columnsG= {1900,100};
	static int[] columnsSumme = {430,240,860,70,350};
	static int[] columnsUeber ={430,240,860,420};
	boolean top=false;
	
	B2InfoNode activeNode;
	LayoutInvListe ldef;
	TreeMap<String, String> mSortField = new TreeMap<String, String>();
	TreeMap<String, String> mFieldData = new TreeMap<String, String>();
	DialogController dc;
	protected DtaMandant dtaMandant;

	PEFactory() {
		// The variant string is not kept; both constructors only load the dialog controller and
		// the client data.
		this("");
	}
	
	PEFactory(String variante) {
		dc = DialogController.getInstance();
		// Client data comes from the logged-in user's parameters, so labels such as
		// bezeichnungOrgeinheit follow the current client.
		dtaMandant = PojoConverter.convertToDataGroup(dc.user.getBuckrParams(), DtaMandant.class);
	}
	
	public abstract String getSortFields();
	
	/**
	 * Erzeugt eine neuen PaperElement für den Seitenanfang
	 * @return PaperElement Seitenanfang
	 * @throws Exception
	 */
	public B2PaperElement createPageTop() throws Exception {
		return createEmptyElement();
	}
	
	/**
	 * Erzeugt eine neuen PaperElement für den Seitenkopf 
	 * @return PaperElement Seitenkopf
	 * @throws Exception
	 */
	public B2PaperElement createPageHead() throws Exception {
		return createEmptyElement();
	}
	
	/**
	 * Erzeugt einen PaperElement für das Seiten-Fuss 
	 * @return PaperElement für das Seiten-Fuss
	 * @throws Exception
	 */
	public B2PaperElement createPageFoot() throws Exception {
		return createEmptyElement();
	}
	
	/**
	 * Erzeugt einen PaperElement für das Seiten-Output 
	 * @return Element für das Seiten-Output
	 * @throws Exception
	 */
	public B2PaperElement createPageBottom() throws Exception {
		return createEmptyElement();
	}

	/**
	 * Erzeugt einen PaperElement für den Kopf einer Gruppe
	 * 
	 * @return PaperElement für den Kopf einer Gruppe
	 * @throws Exception
	 */
	public B2PaperElement createGroupTop() throws Exception {
		return createEmptyElement();
	}
	/**
	 * Erzeugt die PaperElemente für den Kopf der Gruppe
	 * 
	 * @return Liste der PaperElemente für den Kopf der Gruppe, leer wenn kein Kopf vorhanden
	 * @throws Exception
	 */
	public ArrayList createGroupHead() throws Exception {
		return new ArrayList();
	}
	/**
	 * Erzeugt einen PaperElement für das Gruppenfuss
	 * @return PaperElement für das Gruppenfuss
	 * @throws Exception
	 */
	public B2PaperElement createGroupFoot() throws Exception {
		return createEmptyElement();
	}
	
	/**
	 * Erzeugt einen PaperElement für das Gruppen-Output 
	 * @return PaperElement für das Gruppen-Output
	 * @throws Exception
	 */
	public B2PaperElement createGroupBottom() throws Exception {
		return createEmptyElement();
	}
	
	
	/**
     * Liefert die Standard-Summenfelder: Anzahl, Mengen und die sichtbaren freien Felder
     */
	public B2PaperElement printGroupFootField() throws Exception {
	    B2PaperElement paperEl = new B2PaperElement(ldef,columnsSumme);
	    paperEl.put(2,1,12,"Anzahl",0);
	    paperEl.put(2,1,12,activeNode.getData("?anzahl"),1);
	    Iterator it = ldef.mMengenFelder.keySet().iterator();
	    while (it.hasNext()){
	    	String key = it.next().toString();
	    	String einheit = ldef.mMengenFelder.get(key);
	    	
	    	try {
	    		if (activeNode.existField(key)){
	    			B2DataElementDecimalItem mengeWert = (B2DataElementDecimalItem)activeNode.getItem(key);
	    			// Quantities of zero or below are left out completely.
	    			if (mengeWert.getContentUnscaled()>0){
	    				paperEl.newLine(1);
		    			paperEl.put(2,1,12,"Menge",0);
		    			paperEl.put(2,1,12,mengeWert,1);
		    			paperEl.put(3,1,12," "+einheit,0);
	    			}
	    		}
	    	} catch (Exception ex){
	            B2Protocol.protocol(0,"---- Fehler bei Mengen Ausgabe von "+key+" "+ex.toString());
	            B2Protocol.getInstance().error(ex); 
	    	}
	    	
	    }
	    // Rebuilds mSortField for this node, so the free field order follows rubric and field
	    // position, not the node's field order.
	    sortFieldsNode(activeNode);
	    Iterator it1 = mSortField.keySet().iterator();
        while (it1.hasNext()){
        	String key = it1.next().toString();
        	String name = mSortField.get(key);
            
        	try {
				paperEl.newLine(1);
			   	// Free fields ("#" prefix) get their definition's label, wrapped to 650 units; the
			   	// map is assumed non-empty, and any of its entries supplies the label.
			   	if (name.length()>0 && name.substring(0,1).equals("#")){
			   		Map<String, DtaFreeItem> dfiMap = ldef.mapFreeDef.get( name.substring(1));
			   		Map.Entry<String, DtaFreeItem> dfiMapEntry = dfiMap.entrySet().iterator().next();
				    String[] strc = B2Utils.getWrappedString(dfiMapEntry.getValue().data.bezeichnung.toString().trim(),650,ldef.getFont(12),"...");
				    if (strc[0].trim().length()>0) paperEl.put(2,1,12,strc[0].trim(),0);
			   	}
		        // All three branches put the same value; numeric and date items are right-aligned
		        // like other text.
		        if (activeNode.getItem(name) instanceof B2DataElementNumericItem){
					paperEl.put(2,1,12,activeNode.getData(name),1);
			    } else if (activeNode.getItem(name) instanceof B2DataElementDateItem){
				    paperEl.put(2,1,12,activeNode.getData(name),1);
			    } else {
			    	paperEl.put(2,1,12,activeNode.getData(name),1);
			    }
        	} catch (Exception ex){
	            B2Protocol.protocol(0,"---- Fehler bei Mengen Ausgabe von "+key+" "+ex.toString());
	            B2Protocol.getInstance().error(ex); 
	    	}
		}
	    return paperEl;
	}
	
	/**
	 * Erzeugt einen Strich mit Dicke 1
	 * @throws Exception
	 */
	public B2PaperElement strich() throws Exception {
	    return strich(1);
	}
	
	/**
	 * Erzeugt einen Strich in der angegebenen Dicke
	 * @throws Exception
	 */
	public B2PaperElement strich(int dicke) throws Exception {
		B2PaperElement strich = new B2PaperElement(ldef,columnsG);
		strich.initialize();
		// Moves up 1 before the line and back down after it, so the rule takes no vertical space
		// of its own.
		strich.down(-1);
		strich.putHLine(0,2,dicke);
		strich.down(1);
		return strich;
	}
    
	public B2PaperElement strichKurz() throws Exception {
    	// Leaves out the first 430-unit column, matching the label column of columnsSumme and
    	// columnsUeber, so the line begins under the values.
    	int[] columns = {430,1470,100};
    	B2PaperElement strich = new B2PaperElement(ldef,columns);	    
	    strich.initialize();
	    strich.down(-1);
	    strich.putHLine(1,1,1);
	    strich.down(1);
	    return strich;
	}
	
	/**
	 * Erzeugt ein einfaches leeres PaperElement als Ersatz für null
	 * @return leeres PaperElement
	 */
	protected B2PaperElement createEmptyElement() {
		B2PaperElement paperEl = new B2PaperElement(ldef,new int[]{1});
		paperEl.initialize();
		return paperEl;
	}

	/**
	 * Füllt mSortField mit den sichtbaren freien Feldern des Knotens, sortiert nach
	 * Rubrik- und Feldposition, und mFieldData mit den Rubrikbezeichnungen dieser Felder.
	 * @param activeNode Knoten in Nodetree
	 */
	public void sortFieldsNode(B2InfoNode activeNode) {
		// New maps on each call, so no entries of an earlier node remain.
		mSortField = new TreeMap<String, String>();
		mFieldData = new TreeMap<String, String>();
		Enumeration en = activeNode.dataNames();
		while (en.hasMoreElements()){
			String name = (String)en.nextElement();
			StringBuffer sb = new StringBuffer();
			// Only names starting with "#" are free fields; the rest of the name is the database
			// field name.
			boolean freeItem = (name.length()>0 && name.substring(0,1).equals("#"));
			if (freeItem){
				String dbName = name.substring(1);
				for(int ix1=0;ix1<ldef.stringFreeItem.length;ix1++){
					if (ldef.stringFreeItem[ix1].trim().equals(dbName.trim())){
						try {
							DtaFreeItem dfi = null;
							Map<String, DtaFreeItem> fiMap = ldef.mapFreeDef.get(dbName);
							// Suchkey generieren
							String nname = B2Convert.fill(dbName, 8);
							if (!activeNode.existField("haupttyp")){
								dfi = fiMap.get("      "+nname);
							} else {
								if (!activeNode.existField("untertyp")){
									String htyp = B2Convert.fill(activeNode.getData("haupttyp"),3);
									dfi = fiMap.get(htyp+"   "+nname);
								} else {
									String htyp = B2Convert.fill(activeNode.getData("haupttyp"),3);
									String utyp = B2Convert.fill(activeNode.getData("untertyp"),3);
									// Exakte Zuweisung
									dfi = fiMap.get(htyp+utyp+nname);
									if (dfi == null) dfi = fiMap.get(htyp+"   "+nname);
									if (dfi == null) dfi = fiMap.get("      "+nname);	
								}
							}
							// Falls kein exakter Key existiert durchsuche alle durch und vergleiche die lfd. Nr.
							if (dfi == null){
								for (Map.Entry<String, DtaFreeItem> entry : fiMap.entrySet()) {
									// Fallback: any definition whose key ends with the same name,
									// whatever its type; the first in map order wins.
									if (entry.getKey().substring(6).equals(nname)) {
										dfi = entry.getValue();
										break;
									}
								}
							}
							
							if (dfi != null){
								// Rubrik und Feld
								DtaRubrik dtaRubrik = dc.cacheManager.get(RubrikCache.class).get(KeyConverter.getRubrikKey(dfi));
								if (dtaRubrik != null){
								    //Datenkomponente für Sortierkennzeichen
								    B2DataElementBooleanItem sichtbar = (B2DataElementBooleanItem)activeNode.getItem("RubrikSichtbar-"+dfi.data.rubrik.getContent());
								    if (sichtbar.isTrue()){
								    	sb.append(Methods.getRubrikSortKey(dtaRubrik,"Position"));
								    	sb.append(FidMethods.getSortKey(dfi,"Position" ));
								    	sb.append(dbName);
								    	// Sort key is rubric position + field position + name; the
								    	// name keeps keys distinct when positions are equal.
								    	mSortField.put(sb.toString(), name);
									    mFieldData.put(name, dtaRubrik.data.bezeichnung.toExternalString().trim());
								    }
								}
							}
						}catch (Exception e1){
							B2Protocol.getInstance().error(e1);
						}
						// Stops at the first matching entry in stringFreeItem, so duplicates are
						// ignored.
						break;
					}
				}	
			}
		}
	}

	public void setNode(B2InfoNode activeNode){
		this.activeNode=activeNode;
	}
	
	public String getVariante() {
		return "";
	}
	public void setLayout(B2LayoutDef ldef) {
		this.ldef=(LayoutInvListe) ldef;
	}
	public void setGroupTop(boolean top){
		this.top=top;
	}

	public void setDC(DialogController dc2) {
		dc=dc2;
	}
}
