package de.ixnovo.sap3;

/**
 * Position of one column in the fixed-width lines of BAPI_HELPVALUES_GET: the column's field name,
 * and the offset and length that DESCRIPTION_FOR_HELPVALUES gives for it. Used by sap3 and sapa.
 */
public class SAPFieldBoundary {

	private final String name;
	private int offset;
	private int length;

	public SAPFieldBoundary(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setLength(int length) {
		this.length = length;
	}

	/**
	 * The column's text in one HELPVALUES line, without the blanks that fill it to its length; an
	 * empty string where the line ends before the column.
	 */
	public String getValue(String helpValue) {
		if (helpValue == null || offset >= helpValue.length())
			return "";
		String value = helpValue.substring(offset, Math.min(helpValue.length(), offset + length));
		return value.replaceAll("\\s+$", "");
	}

	@Override
	public String toString() {
		return name + "[" + offset + "," + length + "]";
	}
}
