/*
 * Passes the root element of a parsed JDOM document to the subclass's analyseXMLElement, which
 * does all interpretation.
 */
package de.ixnovo.javaPrint;

import org.jdom2.Document;
import org.jdom2.Element;

/**
* Layout-Definitionen im XML-Format lesen.
*/
public abstract class B2LayoutDefXML extends B2LayoutDef
{
	@Override
	public void analyseXML(Document doc) throws Exception
	{
		analyseXMLElement(doc.getRootElement());
	}

	public abstract void analyseXMLElement(Element elem) throws Exception;
}
