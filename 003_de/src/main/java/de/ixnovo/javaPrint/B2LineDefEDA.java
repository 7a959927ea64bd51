package de.ixnovo.javaPrint;

import java.util.Hashtable;

/**
* Definition und Beschreibung einer Datenzeile im EDA-Format.
*/
public class B2LineDefEDA
{
	public String identifier;
	
	public Hashtable fieldDefs;

	private B2RSLGroupEDA rslGroup;


	/**
	* Der Identifier entspricht den Spalten 8 bis 14 einer I-Zeile.
	*/
	public B2LineDefEDA(String id)
	{
		fieldDefs = new Hashtable();
		identifier = id;
		rslGroup = null;
	}

	/**
	* Fügt eine Felddefinition hinzu; die Feldnummer muss eindeutig sein.
	*/
	public void addFieldDef(B2FieldDefEDA fieldDef) throws Exception
	{
		// Field numbers must be unique; a duplicate has already replaced the old entry when the
		// exception is thrown.
		if (fieldDefs.put(fieldDef.fieldNumber, fieldDef) != null) {
			throw new Exception("Feld-Definition nicht eindeutig " + fieldDef);
		}
	}
	
	/**
	* Die RSLGroup wird nur gesetzt, solange noch keine gesetzt ist.
	*/
	public void setRSLGroup(B2RSLGroupEDA g) throws Exception {
		if (rslGroup == null) {
			rslGroup = g;
		}
	}
	
	public B2RSLGroupEDA getRSLGroup() {
		return rslGroup;
	}
}
