package de.ixnovo.Kai.print.factories;

import de.ixnovo.javaPrint.B2PaperElement;

import java.util.Vector;

/**
 * Page layout grouped per "seite"; every group begins with the same heading as a page, and the
 * foot prints the overall totals.
 */
public class InventarSeite extends PEFactory {
	Vector vLogo = new Vector();
	Vector vKopf = new Vector();
	Vector vFuss = new Vector();
    
	public InventarSeite() {
		super();
	}

	public static String getSortCriteria() {
		return "Seite";
	}
	
	public static String getLayoutName() {
		return "InventarSeite";
	}
	
	
	/**
	 * liefert eine Liste von Datenelementen, auf die hingruppiert wird<br>
	 * @return String Liste der zu Gruppierenden Felder, mehrere Felder mit ';'trennen
	 */
	public String getSortFields() {
		return "seite";
	}
	
	/**
	 * Erzeugt einen neuen PaperElement mit der Überschrift des Inventar-Verzeichnisses
	 * @return PaperElement für den Seitenanfang
	 * @throws Exception
	 */
	public B2PaperElement createPageTop() throws Exception {
		B2PaperElement paperEl = new B2PaperElement(ldef,columnsG);
		paperEl.initialize();
		paperEl.newLine(2.5);
		// The heading spans from column 0 across 17 units wide with style 2, over the whole
		// columnsG width.
		paperEl.put(0,1,17,"Inventar-Verzeichnis",2);
		return paperEl;
	}
	
	/**
	 * Erzeugt einen PaperElement für den Kopf einer Gruppe, gleich dem Seitenanfang
	 * @throws Exception
	 */
	public B2PaperElement createGroupTop() throws Exception {
		// Reuses the page heading so each new group repeats "Inventar-Verzeichnis".
		return createPageTop();
	}

	/**
	 * Erzeugt einen PaperElement für die Fußzeile der InventarGruppe
	 * @return PaperElement für die Fußzeile der InventarGruppe
	 * @throws Exception
	 */
	public B2PaperElement createGroupFoot() throws Exception {
		B2PaperElement paperEl = new B2PaperElement(ldef,columnsSumme);
		paperEl.initialize();
		// Leaves 55 units of space, then a double rule: two thick lines 10 units apart, above the
		// totals.
		paperEl.down(55);
		paperEl.put(0,strich(2));
		paperEl.down(10);
		paperEl.put(0,strich(2));
		paperEl.newLine(1);
		paperEl.put(0,1,15,"Gesamtsummen ",0);
		paperEl.put(0,printGroupFootField());
		// The totals element is built twice; the second build is only used for its height, so the
		// foot grows by exactly the height of the summed fields.
		paperEl.down(printGroupFootField().getTomsHeight());
		return paperEl;
	}
	
}
