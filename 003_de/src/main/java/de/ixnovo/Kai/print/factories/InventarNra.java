package de.ixnovo.Kai.print.factories;

import de.ixnovo.javaPrint.B2PaperElement;

import java.util.ArrayList;

public class InventarNra extends InventarNrAllg {

	public InventarNra() {
		super();
	}
	
	public static String getLayoutName() {
		return "Inventargut ohne Barcode";
	}
	
	/**
	 * Erzeugt die PaperElemente für den Kopf der InventarGruppe
	 * @return Liste der PaperElemente für den Kopf der InventarGruppe
	 * @throws Exception
	 */
	public ArrayList createGroupHead() throws Exception {
		ArrayList al = new ArrayList();
		// Reuses the first element of the parent's group head; the parent's head list must hold at
		// least one element or get(0) throws.
		B2PaperElement paperEl =(B2PaperElement)super.createGroupHead().get(0);
		paperEl.newLine(1);
		
		// Shifts down 15 units only for the number, then back up 15 so the shared remainder of the
		// head starts at the unshifted position.
		paperEl.down(15);
    	paperEl.put(0,1,15,activeNode.getData("nummer"), 0);
		paperEl.down(-15);
		super.createGroupHeadRest(paperEl, false, al);
		return al;
	}
}
