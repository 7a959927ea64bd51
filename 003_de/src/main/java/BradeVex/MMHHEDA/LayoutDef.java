/*
 * Turns a stream of typed input lines into an object tree and hands that tree to a subclass for
 * printing. analyseI is called once per line and dispatches on the line's identifier. Header lines
 * fill the single IeHaushalt, request lines open an IeMittelAnf under it, and later lines add
 * previous-year rows, IeArt groups and IeZeile rows beneath the current request. The current*
 * fields carry the open position in the tree from one call to the next, so lines must arrive with
 * each parent before its children. Identifiers not listed are ignored, and preparePrint passes the
 * finished household to ieHaushaltPreparePrint.
 */
package BradeVex.MMHHEDA;

import de.ixnovo.javaPrint.B2LayoutDefEDA;
import de.ixnovo.javaPrint.B2LineEDA;

public abstract class LayoutDef extends B2LayoutDefEDA {
    // Hierarchische Felder
    public IeHaushalt  currentHaushalt = new IeHaushalt(this);
    	
    /**
     * Innermost open node at each level; each is replaced when a line opening a new node of that
     * level arrives.
     */
    public IeMittelAnf currentIeMittelAnf;
    public IeVorjahr   currentIeVorjahr;
    public IeArt       currentIeArt;
    public IeZeile     currentIeZeile;
    public IeMittelAnf parseIeMittelAnf; 
    
    public LayoutDef() throws Exception {}

    @Override
    public void analyseI(B2LineEDA lin) throws Exception{
    	// Allgemeine Anweisungen, die für das Ausfüllen aller Daten-Strukturen benötigt werden
    	String identifier = lin.linedef.identifier;

        if (identifier.equals("2PO0101")) {
        	currentHaushalt.analyseLine101(lin);
        } else if (identifier.equals("2PO0103")) {
        	currentHaushalt.analyseLine103(lin);
        } else if (identifier.equals("2PO0105")) {
        	// A 105 line parses into a fresh object, which becomes current and is added to the
        	// household only when there is no current request or it differs by equals.
        	// currentIeArt is then cleared so no group carries over into the new request; the 170
        	// branch works the same way.
        	parseIeMittelAnf=new IeMittelAnf(this);
        	parseIeMittelAnf.analyseLine105(lin);
        	if ((currentIeMittelAnf==null)||(!parseIeMittelAnf.equals(currentIeMittelAnf))) {
        		currentIeMittelAnf=parseIeMittelAnf;
        		currentHaushalt.addMember(currentIeMittelAnf);
        		currentIeArt=null;
        	}
        } else if (identifier.equals("2PO0106")) {
        	parseIeMittelAnf.analyseLine106(lin);
        } else if (identifier.equals("2PO0120")) {
        	currentIeVorjahr=new IeVorjahr(this);
        	currentIeMittelAnf.addJahr(currentIeVorjahr);
        	currentIeVorjahr.analyseLine120(lin);
        } else if (identifier.equals("2PO0121")) {
        	// Nonblank columns 14 to 17 start a new group; otherwise the row joins the group
        	// opened by an earlier 121 line of the same request. The line must be at least 18
        	// characters long for the substring.
        	if (!lin.zeile.substring(14,18).trim().equals("")) {
        		currentIeArt=new IeArt(this);
        		currentIeArt.analyseLine121(lin);
        		currentIeMittelAnf.addMember(currentIeArt);
        	}
        	currentIeZeile=new IeZeile(this);
        	currentIeZeile.analyseLine121(lin);
        	currentIeArt.addMember(currentIeZeile);
        } else if (identifier.equals("2PO0123")) {
        	parseIeMittelAnf.analyseLine123(lin);
        } else if (identifier.equals("2PO0124")) {
        	parseIeMittelAnf.analyseLine124(lin);
        } else if (identifier.equals("2PO0125")) {
        	parseIeMittelAnf.analyseLine125(lin);
        } else if (identifier.equals("2PO0126")) {
        	parseIeMittelAnf.analyseLine126(lin);
        } else if (identifier.equals("2PO0127")) {
        	parseIeMittelAnf.analyseLine127(lin);
        } else if (identifier.equals("2PO0128")) {
        	parseIeMittelAnf.analyseLine128(lin);
        } else if (identifier.equals("2PO0129")) {
        	parseIeMittelAnf.analyseLine129(lin);
        } else if (identifier.equals("2PO0130")) {
        	parseIeMittelAnf.analyseLine130(lin);
        } else if (identifier.equals("2PO0131")) {
        	parseIeMittelAnf.analyseLine131(lin);
        } else if (identifier.equals("2PO0140")) {
        	parseIeMittelAnf.analyseLine140(lin);
        } else if (identifier.equals("2PO0149")) {
        	currentIeMittelAnf.analyseLine149(lin);
        } else if (identifier.equals("2PO0175")) {
        	currentIeMittelAnf.analyseLine175(lin);
        } else if (identifier.equals("2PO0170")) {
        	parseIeMittelAnf=new IeMittelAnf(this);
        	parseIeMittelAnf.analyseLine170(lin);
        	if ((currentIeMittelAnf==null)||(!parseIeMittelAnf.equals(currentIeMittelAnf))) {
        		currentIeMittelAnf=parseIeMittelAnf;
        		currentHaushalt.addMember(currentIeMittelAnf);
        		currentIeArt=null;
        	}
        }
	} 
    
    @Override
    public void preparePrint() throws Exception{
        ieHaushaltPreparePrint(currentHaushalt);
    }
    
    public abstract void ieHaushaltPreparePrint(IeHaushalt ie) throws Exception;

}
