/*
 * Renumbers the name attributes of the feld elements for an application id and mode. It then
 * writes the t_anlbu document to the file named in the third argument as raw UTF-8 XML.
 */
package de.ixnovo.Kai.utils;

import de.ixnovo.Kai.XML;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.List;

import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * Utility zum Reorganisieren des XML Dokumets für t_anlbu
 *
 */
public class ReorgAnlBuXML {
	
	public static void main(String[] args) throws Exception {
				
		String applid=args[0].trim();
		String applmode=args[1].trim();
		String filename=args[2].trim(); // Dateiname für den Export
	
		DecimalFormat fieldNameFormatter = new DecimalFormat("'A'0000");
		fieldNameFormatter.format(Integer.parseInt("0100"));
		
		List<Element> elementList=XML.getResultList(applid, applmode, "//feld"); //Felder laden
		int fieldNumber=0;
		for(Element element : elementList) {
			Attribute attr=element.getAttribute("name");
			String name=attr.getValue();
			
			if(name.equals("A0001") || name.equals("A0002")) continue;
			
			// A0001 and A0002 keep their names; every other field gets the next step of 10,
			// formatted as A0010, A0020 and so on.
			fieldNumber+=10;
			attr.setValue(fieldNameFormatter.format(fieldNumber));
		}
		
		Document doc=XML.getAnlTabDocument(applid, applmode);

		Format fmt = Format.getRawFormat();
		fmt.setEncoding(StandardCharsets.UTF_8.name());
		try (FileOutputStream out=new FileOutputStream(filename)) {
			(new XMLOutputter(fmt)).output(doc,out);
		}
	}
}
