/*
 * Immutable holder for one field change: six strings set once by the constructor and only read
 * back through getters, so the original value and the computed value stay side by side for display
 * or comparison.
 */
package de.ixnovo.Kai.client.anl;

public class AnlChangeItem {
	private final String name;
	private final String fieldName;
	private final String bezeichnung;
	private final String updateMode;
	private final String origValue;
	private final String calcedValue;

	/**
	 * No argument is checked, so null values are stored as given.
	 */
	public AnlChangeItem(String name, String fieldName, String bezeichnung,
			String updateMode, String origValue, String calcedValue) {
		this.name = name;
		this.fieldName = fieldName;
		this.bezeichnung = bezeichnung;
		this.updateMode = updateMode;
		this.origValue = origValue;
		this.calcedValue = calcedValue;
	}

	public String getName() {
		return name;
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getBezeichnung() {
		return bezeichnung;
	}

	public String getUpdateMode() {
		return updateMode;
	}

	public String getOrigValue() {
		return origValue;
	}

	public String getCalcedValue() {
		return calcedValue;
	}
	

}
