/*
 * Collects the record lines of one dunning notice: a line whose ID is exactly ABA10A-1 opens a new
 * IePosition, further ABA10A lines go to that position, and every other line is kept by ID for
 * content lookups.
 */
package BradeVex.MAHNNDS_CB;

import de.ixnovo.javaPrint.B2LineNDS;

import java.util.TreeMap;
import java.util.Vector;

/**
 * Container fuer alle ie-Daten im Kontext einer Mahnung
 */
public class IeMahnung {

	private IePosition currentIePosition;
	
	/**
	 * Alle Positionen
	 */
	public Vector<IePosition> positionen = new Vector<IePosition>();
	
	/**
	 * Mapt letzte Zeile pro id
	 */
	private TreeMap<String,B2LineNDS> lines = new TreeMap<String,B2LineNDS>();
	
	/**
	 * Call order matters, because ABA10A continuation lines land in the position opened most
	 * recently.
	 */
	void addLine(B2LineNDS lin){
		if(lin.getID().equals("ABA10A-1")){
			currentIePosition = new IePosition();
			positionen.add(currentIePosition);
			currentIePosition.addLine(lin);
		}else if(lin.getID().startsWith("ABA10A")){
			currentIePosition.addLine(lin);
		}else{
			// A repeated ID replaces the earlier line, so content reads the last one stored.
			lines.put(lin.getID(),lin);
		}
	}
	
	public String content(String linID, String fieldName) throws Exception {
		B2LineNDS lin = lines.get(linID);
		if(lin == null) return "";
		if(lin.existField(fieldName)){
			return lin.getFieldContent(fieldName,true);
		}else{
			return "";
		}
	}
	
}
