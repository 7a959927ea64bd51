/*
 * Holds one NDS line definition: the raw definition line, its split fields, its field definitions
 * sorted by identifier, and the source ID that keeps same-named lines from different sources
 * apart.
 */
package de.ixnovo.javaPrint;

import java.util.TreeMap;

/**
* Definition und Beschreibung einer Datenzeile im NDS-Format.
*/
public class B2LineDefNDS
{
	private String sourceID;
		
	public TreeMap fieldDefs = new TreeMap();
	
	private String zeile;
	
	private String[] woerter;

	
	public B2LineDefNDS(String sourceID, String zeile, String[] woerter)
	{
		this.sourceID = sourceID;
		this.zeile = zeile;
		this.woerter = woerter;		
	}
		
	public B2LineDefNDS(String zeile, String[] woerter)
	{
		this("", zeile, woerter);
	}
	
	/**
	* Fügt eine Felddefinition hinzu; der Identifier muss eindeutig sein.
	*/
	public void addFieldDef(B2FieldDefNDS fieldDef) throws Exception
	{
		if (fieldDefs.put(fieldDef.getIdentifier(), fieldDef) != null) {
			throw new Exception("Feld-Definition nicht eindeutig " + fieldDef);
		}
	}
	
	public String getLineNr() {
		return woerter[2];
	}
	
	/**
	 * Fields 1 and 2 joined by '-', the same form that B2LayoutDefNDS uses for lookups.
	 */
	public String getIdentifier() {
		return woerter[1] + "-" + woerter[2]; 
	}
	
	public String getSourceID() {
		return sourceID;
	}
	
	public String getBezeichnung() {
		return woerter[3];
	}
	
	@Override
	public String toString() {
		return zeile;
	}
}
