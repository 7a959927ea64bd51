/*
 * Reads layout definitions in an NDS format and passes each data line, bound to its line
 * definition, to the subclass's analyseI. Character 11 tells the kinds apart: '0' marks definition
 * lines split on ';', and other characters up to '9' mark data lines.
 */
package de.ixnovo.javaPrint;

import java.util.Hashtable;

public abstract class B2LayoutDefNDS extends B2LayoutDef
{
	/**
	* Listenname des aktuellen Layouts.
	*/	
	public String listName;

	private Hashtable lineDefs = new Hashtable();


	/**
	* Analysiert eine Zeile ohne Quell-ID.
	*/
	@Override
	public void analyseLine(String zeile) throws Exception
	{
		analyseLine("", zeile);
	}
	
	/**
	* Analysiert eine Zeile; die sourceID trennt die Zeilendefinitionen
	* verschiedener Quellen.
	*/
	@Override
	public void analyseLine(String sourceID, String zeile) throws Exception
	{
		if (zeile.length() < 12) {
			return;
		}
	
		String id = zeile.substring(11, 12);
		
		if (id.equals("0")) {
			analyseD(sourceID, zeile);
		}
		else if (id.compareTo("9") <= 0) {
			if (!zeile.substring(0, 10).trim().equals("LAYOUT")) {
				// The key is sourceID, the trimmed first ten characters, '-' and character 11,
				// matching the key stored for a type-2 definition; an unknown key passes null.
				analyseI(new B2LineNDS(zeile, (B2LineDefNDS)lineDefs.get(sourceID + zeile.substring(0, 10).trim() + "-" + zeile.substring(11, 12))));
			}
		}
	}

	private void analyseD(String sourceID, String zeile) throws Exception
	{
		String woerter[];

		// The -1 limit keeps trailing empty fields, so field positions stay fixed.
		woerter = zeile.substring(13).split(";", -1);
	
		// Listenname
		if (woerter[0].equals("1")) {
			listName = woerter[1];
		}
		else if (woerter[0].equals("2")) {
			B2LineDefNDS lineDef = new B2LineDefNDS(sourceID, zeile, woerter);
			
			// The same sourceID and identifier defined twice throws.
			if (lineDefs.put(lineDef.getSourceID() + lineDef.getIdentifier(), lineDef) != null) {
				throw new Exception("Zeile mehrfach definiert: " + zeile);
			}
		}
		else if (woerter[0].equals("3")) {
			B2LineDefNDS lineDef = (B2LineDefNDS)lineDefs.get(sourceID + woerter[1] + "-" + woerter[2]);
			
			if (lineDef == null) {
				throw new Exception("Definition der DatenZeile fehlt: " + zeile);
			}

			lineDef.addFieldDef(new B2FieldDefNDS(zeile, woerter));
		}
	}
	
	/**
	* Ruft eine Datenzeile ab.
	*
	* @param	lin	Die Datenzeile, die zu analysieren
	*					ist.
	* @exception	Exception
	*/
	public abstract void analyseI(B2LineNDS lin) throws Exception;
}
