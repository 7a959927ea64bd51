package BradeVex.MAHNNDS_CB;

import de.ixnovo.javaPrint.B2LineNDS;

import java.util.TreeMap;

/**
 * Container fuer alle ie-Daten im Kontext einer Mahnungsposition
 */
public class IePosition {

	/**
	 * Mapt letzte Zeile pro id
	 */
	private TreeMap<String,B2LineNDS> lines = new TreeMap<String,B2LineNDS>();
	
	void addLine(B2LineNDS lin){
		lines.put(lin.getID(),lin);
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
