/*
 * Registers an object as a link target by mapping it in layoutDef.targets to the page file name
 * with a four-character page number. Writes an HTML anchor named from the object's hash code.
 */
package de.ixnovo.javaPrint;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2FileOutputStream;

public class B2DrawTarget extends B2Draw {

	private Object object;

/**
 * B2DrawTarget Konstruktor
 */
public B2DrawTarget(Object newObject,int pageNumber,B2LayoutDef layoutDef) {
	super();
	object=newObject;
	layoutDef.targets.put(object,layoutDef.getHtmlFileName()+"-"+new String(B2Convert.toChars(pageNumber,4))+".html");
}


public void writeHtml(B2FileOutputStream out) throws Exception
{
	out.schreibe("<a name=\"btf_" + Integer.toHexString(object.hashCode()) + "\">&nbsp;</a>");
}
}
