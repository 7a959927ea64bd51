package de.ixnovo.javaPrint;

import java.util.Hashtable;

/**
* Layout-Definitionen im EDA-Format lesen.
*/
public abstract class B2LayoutDefEDA extends B2LayoutDef
{
	private final int MODE_NOTHING = 0;
	private final int MODE_RSL = 1;
	private final int MODE_DESCRIPTION = 2;
		
	private int iPrologMode;

	private boolean bInLineData;
	
	private boolean bInRSL;

	private B2RSLGroupEDA rslGroup;
	
	/**
	* die erste RSL-Group, die gelesen wird
	*/
	public B2RSLGroupEDA mainRslGroup;

	private Hashtable lineDefs = new Hashtable();
	
	@Override
	public void analyseLine(String zeile) throws Exception
	{
		String workZeile;
		
	
		if (workMode=='A') {
			if (!bInLineData) {
				
				// The 14-character prefix puts the raw text at column 14, where analyseD reads its
				// marker.
				workZeile = " DA01         " + zeile;
				
				if ((zeile.length() >= 10) && (zeile.substring(0, 10).equals("#LINE-DATA"))) {
					bInLineData = true;
				}
			}
			else {
				if (bInRSL) {
					
				}
				
				// eine Zeile, die nicht mit einer Ziffer beginnt, beendet den RSL-Block
				if ((zeile.length() >= 1) && (!Character.isDigit(zeile.charAt(0)))) {
					// Only a non-empty line starting with a non-digit ends the RSL block. Empty
					// lines keep it open.
					bInRSL = false;
				}
				
				if ((!bInRSL) && (zeile.length() >= 4) && (zeile.substring(0, 4).equals("#RSL"))) {
					bInRSL = true;
				}
				
				if (bInRSL) {
					workZeile = " DA01         " + zeile;
				}
				else if (zeile.length() >= 4) {
					// For example, "ABCxyz" becomes " IABC xyz", with the first three characters
					// placed after " I".
					workZeile = " I" + zeile.substring(0, 3) + " " + zeile.substring(3);
				}
				else if (zeile.length() == 3) {
					workZeile = " I" + zeile.substring(0, 3);
				}
				else {
					workZeile = " I";
				}
			}
		}
		else {
			workZeile = zeile;
		}
				
		
		if (workZeile.length() >= 2) {
			if (workZeile.substring(1, 2).equals("D")) {
				analyseD(workZeile);
			}
			else if (workZeile.substring(1, 2).equals("I")) {
				if ((workZeile.length() >= 14) && (!workZeile.substring(7, 14).trim().equals(""))) {
					B2LineDefEDA lineDefEDA = (B2LineDefEDA)lineDefs.get(workZeile.substring(7, 14));
					
					if (lineDefEDA == null) {
						throw new Exception("Undefinierte DatenZeile: " + workZeile);
					}
				
					// The definition takes the group most recently opened by "#RSL" before the
					// data line is built from it.
					lineDefEDA.setRSLGroup(rslGroup);
					B2LineEDA lineEDA = new B2LineEDA(workZeile, lineDefEDA, getRSLGroup(lineDefEDA), this);
					analyseI(lineEDA);
					
					// Resets the mode, so later D lines without a "#" header are no longer added
					// to an RSL group or the descriptions.
					iPrologMode = MODE_NOTHING;			
				}	
			}
		}
	}
	
	private void analyseD(String zeile) throws Exception
	{
		if (zeile.length() < 15) {
			return;
		}
		
		if (zeile.substring(14, 15).equals("#")) {
			if (zeile.substring(14).trim().equals("#RSL")) {
				iPrologMode = MODE_RSL;
				rslGroup = new B2RSLGroupEDA();
				
				// The first group opened is kept as mainRslGroup. Later "#RSL" headers only
				// replace rslGroup.
				if (mainRslGroup == null) {
					mainRslGroup = rslGroup;
				}
				
			}
			else if (zeile.substring(14).trim().equals("#DESCXRIPTION")) {
				iPrologMode = MODE_DESCRIPTION;
			}
			else {
				iPrologMode = MODE_NOTHING;
			}
		}
		else {
			if (iPrologMode == MODE_RSL) {
				rslGroup.addLine(zeile);
			}
			else if (iPrologMode == MODE_DESCRIPTION) {
				analyseDescxription(zeile);
			}
		}				
	}
	
	private void analyseDescxription(String zeile) throws Exception {
		// The identifier spans columns 14 to 20, which is the same seven-character key used in
		// analyseLine. Lines without "FLD" at columns 21 to 23 only register the definition.
		String identifier = zeile.substring(14, 21);
		
		B2LineDefEDA lineDef = (B2LineDefEDA) lineDefs.get(identifier);
		
		if (lineDef == null) {
			lineDef = new B2LineDefEDA(identifier);
			lineDefs.put(identifier, lineDef);
		}
		
		if ((zeile.length() >= 24) && (zeile.substring(21, 24).equals("FLD"))) {
			lineDef.addFieldDef(new B2FieldDefEDA(zeile));			
		}
	}
	
	public B2RSLGroupEDA getRSLGroup(B2LineDefEDA lineDefEDA) throws Exception {
		return lineDefEDA.getRSLGroup();
	}

	/**
	* Ruft eine Datenzeile ab.
	*
	* @param	lin	Die Datenzeile, die zu analysieren
	*					ist.
	* @exception	Exception
	*/
	public abstract void analyseI(B2LineEDA lin) throws Exception;
		
}
