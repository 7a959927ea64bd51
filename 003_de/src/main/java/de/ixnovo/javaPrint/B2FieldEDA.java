/*
 * Cuts one field's text from a record line using the definition's one-based position and length,
 * and logs it in test mode. The line must be at least position-1+length characters long.
 */
package de.ixnovo.javaPrint;

import de.ixnovo.Basics.B2Protocol;

public class B2FieldEDA {

	public B2FieldDefEDA fieldDef;
	public String content;
	public B2LayoutDef layoutDef;

/**
 * B2FieldEDA constructor
 */
public B2FieldEDA (String zeile,B2FieldDefEDA def,B2LayoutDef newLayoutDef) throws Exception {
	fieldDef=def;
	layoutDef=newLayoutDef;
	content=zeile.substring(def.position-1,def.position-1+def.length);
	if (layoutDef.testMode) B2Protocol.protocol("Feld " + def.fieldNumber + ": >" + content + "<");
}
}
