package de.ixnovo.Kai.print.factories;

import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Kai.cache.KeyConverter;
import de.ixnovo.Kai.cache.RaumCache;
import de.ixnovo.Kai.data.DtaRaum;
import de.ixnovo.javaPrint.B2InfoNode;
import de.ixnovo.javaPrint.B2PaperElement;

import java.util.ArrayList;

/**
 * Groups by "raum"; the room name is looked up by building and floor taken from the ancestor
 * nodes.
 */
public class Raum extends PEFactory {
	
	public Raum() {
		super();
	}
	
	public Raum(String variante) {
		super(variante);
	}
	
	public static String getSortCriteria() {
		return "Raum";
	}
	
	public static String getLayoutName() {
		return "Summen je Raum";
	}
	
	/**
	 * liefert eine Liste von Datenelementen, auf die hingruppiert wird<br>
	 * @return String Liste der zu Gruppierenden Felder, mehrere Felder mit ';'trennen
	 */
	public String getSortFields() {
		return "raum";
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
		B2InfoNode parentNode = activeNode.getParent();
		// Walks up to the nearest ancestor that has "etage", then from there up to the one with
		// "gebaeude"; the building search starts at the floor node itself.
		while (parentNode != null && !parentNode.existField("etage")){
			parentNode = parentNode.getParent();
		}
		B2InfoNode grandPaNode = parentNode;
		while (grandPaNode != null && !grandPaNode.existField("gebaeude")){
			grandPaNode = grandPaNode.getParent();
		}
		paperEl.put(0,1,12,dtaMandant.data.bezeichnungRaum.getContent().trim(),0);
		paperEl.put(1,1,13,activeNode.getData("raum"),0);
		// Without both ancestors the name lookup is skipped and only the label and room key are
		// printed.
		if (parentNode != null && grandPaNode != null){
			paperEl.put(2,1,12,getRaum(grandPaNode.getItem("gebaeude").toString(),parentNode.getItem("etage").toString(),activeNode.getItem("raum").toString()),0);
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
		paperEl.put(0,1,13,dtaMandant.data.bezeichnungRaum.getContent().trim()+" ",0);
		paperEl.put(1,1,13,activeNode.getData("raum"),0);
		paperEl.put(0,printGroupFootField());
		// The fields are built a second time only for their height.
		paperEl.down(printGroupFootField().getTomsHeight());
		return paperEl;
	}

	public String getRaum(String gebaeude, String etage, String raum) throws Exception {
		// Uses the dc field, which setDC can replace, while the other factories fetch the
		// controller directly.
		DtaRaum d = dc.cacheManager.get(RaumCache.class).get(KeyConverter.getRaumKey(dc.user.getManHH(), gebaeude,etage,raum));
		if (d == null) return "";
		return B2Utils.getWrappedString(d.data.bezeichnung.toString().trim(),980,ldef.getFont(12),"...")[0];
	}

}
