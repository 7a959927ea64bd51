/*
 * Passes requests on to an SAPApplication and builds slash-padded export lines for asset rows. The
 * static field names are read once from the sapa XML resources by database field name, and
 * fnMapping translates group field names for lookups. getExportString draws a new asset number
 * from a shared counter, writes the coupling key into the row, maps the row into an export group
 * and serialises it through putToBuf. It then stores the asset number and sub number back into the
 * row.
 */
package de.ixnovo.sapa;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.Basics.B2Convert;
import de.ixnovo.DataItems.B2DataElementDateItem;
import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.XML;
import de.ixnovo.Kai.freeItems.AnlTabField;
import de.ixnovo.halloServer.AbstractApplication;

import java.util.Iterator;
import java.util.Map;

public class Application extends AbstractApplication
{
	/**
	 * Seeded from the clock in units of 100 ms and only incremented under the class lock, so
	 * numbers within one run do not repeat.
	 */
	private static long baseAnlNr = System.currentTimeMillis()/100;
	private static String mandantFieldName = XML.getValueFromDocument("sapa", "Export", "//feld[dbfieldname='MANDANT']","./@name");
	private static String bucKrFieldName   = XML.getValueFromDocument("sapa", "Export", "//feld[dbfieldname='KEY_COMPANYCODE']","./@name");	
	private static String assetFieldName   = XML.getValueFromDocument("sapa", "Export", "//feld[dbfieldname='GENERALDATA_ASSET']","./@name");		
	private static String subNumberFieldName   = XML.getValueFromDocument("sapa", "Export", "//feld[dbfieldname='GENERALDATA_SUBNUMBER']","./@name");			
	private static String abgangFieldName   = XML.getValueFromDocument("sapa", "Dialog", "//feld[dbfieldname='POSTINGINFORMATION@DEACT_DATE']","./@name");			
	private SAPApplication sapApplication = new SAPApplication();
	private static Map<String, String> fnMapping = XML.getATF2FNMapping("sapa", "Export");
	
	

	
	@Override
	public void destroy()
	{
		sapApplication.destroy();	
	}

	@Override
	public void execute(B2ByteBuffer request, B2ByteBuffer response)
	{
		sapApplication.execute(request, response);
	}

	
	public static boolean canDialogNeuanlage() { return true; }
	public static boolean canAnlagenAbgleich() { return true; }
	public static boolean canDialogVerbinden() { return true; }
	public static boolean canDirektUeberleitung() { return true; }
	
	
	/**
	 * The fill count is 12 minus the digit count, so an 11-digit counter value gets one leading
	 * '0'.
	 */
	public static synchronized String createNewAnlNum()
	{
		String newNum = ""+baseAnlNr++;
		String fill = B2Convert.fill("", 12-newNum.length(), '0');
		return fill+newNum;
	}

	
	public static String[] getExportString(int lineNr,Map<String,AnlTabField> mFields, String exportKoppelFieldName)
	{
		
		// Each call consumes a new asset number, also when no coupling field name is given.
		String assetNum = createNewAnlNum();

		if (exportKoppelFieldName != null)
		{
			
			if (mandantFieldName != null && bucKrFieldName != null)
			{
				String mandant = mFields.get(mandantFieldName).getStringValue();
				String bucKr = mFields.get(bucKrFieldName).getStringValue();
				AnlTabField atf = mFields.get(exportKoppelFieldName);			
				// The key joins mandant, company code, asset number and sub number 0000; it is set
				// before mapping, so the export group sees it.
				atf.setStringValue(mandant+bucKr+assetNum+"0000");
			}
		}
		
		
		
		B3DataGroupItem grp = new B3DataGroupItem();
		XML.registerItemsFromResource("sapa","Export",grp,true,false,true);	
		XML.mapAtf2AnlDta(mFields, grp);
		// These two fields are removed from the group and so are not written.
		grp.deRegister("A0001");
		grp.deRegister("A0002");
		
		B2ByteBuffer bbuf = new B2ByteBuffer();
		putToBuf(grp, bbuf);		
		
		// Asset and sub number reach the row only after the buffer is written, so they are not
		// part of this export line.
		if (assetFieldName != null)
		{
			AnlTabField atf = mFields.get(assetFieldName);
			atf.setStringValue(assetNum);
		}
		if (subNumberFieldName!= null)
		{
			AnlTabField atf = mFields.get(subNumberFieldName);
			atf.setStringValue("0000");
		}
		
		
		String ret[] = {bbuf.toString()};
		
		return ret;
	}

	
	/**
	 * Writes fields in the group's field order, descending into subgroups. Zero numbers and blank
	 * strings or dates become slashes filled to the external length, or to 8 for dates. Other
	 * numbers are trimmed and filled to that length, while strings and dates use their internal
	 * form.
	 */
	private static void putToBuf(B3DataGroupItem grp, B2ByteBuffer buf)
	{
		for (Iterator<?> it = grp.fieldNameIterator();it.hasNext();)
		{
			B2DataItem dItem = grp.getItemByFieldName(fnMapping.get(it.next().toString()));
			
			if (dItem instanceof B3DataGroupItem)
			{
				putToBuf((B3DataGroupItem)dItem, buf);
			}
			else if (dItem instanceof B2DataElementDecimalItem)
			{
				B2DataElementDecimalItem item = (B2DataElementDecimalItem)dItem;
				if (item.getContentUnscaled() == 0) buf.add(B2Convert.fill("/", item.extLen()));
				else buf.add(B2Convert.fill(item.toExternalString().trim(), item.extLen()));
			}
			else if (dItem instanceof B2DataElementIntegerItem)
			{
				B2DataElementIntegerItem item = (B2DataElementIntegerItem)dItem;
				if (item.getContent() == 0) buf.add(B2Convert.fill("/", item.extLen()));
				else buf.add(B2Convert.fill(item.toExternalString().trim(), item.extLen()));
			}
			else if (dItem instanceof B2DataElementDateItem)
			{
				B2DataElementDateItem item = (B2DataElementDateItem)dItem;
				if (item.getContent().trim().length() == 0) buf.add(B2Convert.fill("/", 8));
				else buf.add(item.toInternalString());
			}
			else if (dItem instanceof B2DataElementStringItem)
			{
				B2DataElementStringItem item = (B2DataElementStringItem)dItem;
				if (item.getContent().trim().length() == 0) buf.add(B2Convert.fill("/", item.extLen()));
				else buf.add(item.toInternalString());
			}				
		}
	}

	
	/**
	 * A missing or blank deactivation-date field yields an empty string.
	 */
	public static String getAbgangText(Map<String,AnlTabField> mFields)
	{
		AnlTabField atf = mFields.get(abgangFieldName);
		if (atf == null || atf.getStringValue().trim().length() == 0) return "";
		return "abgegangen";
	}
}
