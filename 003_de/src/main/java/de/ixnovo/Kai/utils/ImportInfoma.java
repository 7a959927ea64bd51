/*
 * Imports pipe-separated inventory rows from a text file into a Fixed Asset table of a second
 * database, whose connection settings are stored in the Kai database. main checks the arguments
 * and lets the user pick the file. It then opens the Kai database from the configuration file,
 * reads the named connection through conget, and opens the target database with the class and name
 * found there. getLastKoppelNummer seeds a counter that numbers rows arriving without an asset
 * number. Each line is mapped onto the fields of a data group built from the XML descriptions and
 * inserted as one row.
 */
package de.ixnovo.Kai.utils;

import de.ixnovo.Basics.B2Parameter;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Basics.FileDialog;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.XML;
import de.ixnovo.Kai.data.DtaConnection;
import de.ixnovo.Kai.data.DtaConnectionPKey;
import de.ixnovo.halloServer.AbstractSql;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Utility zum Import der Inventare im Infoma Format.
 * Aktuell nur als Kommandozeile
 */
public class ImportInfoma {
	/**
	 * Reads the connection row for client and name and returns its configparams column,
	 * decompressed, as properties. A missing row raises an exception naming the connection, and
	 * the result set is closed in either case.
	 */
	private static Properties conget(AbstractSql sql,String mandant,String verbindungsname) throws Exception {
		DtaConnectionPKey pKey=new DtaConnectionPKey();
		DtaConnection dtaConnection = new DtaConnection();
		pKey.setMandant(mandant);
		pKey.name.fromExternalString(verbindungsname);
		ResultSet rs=sql.executeQuery("select " + dtaConnection.getSelectString() + "from connections where " + pKey.getWhereString(), new Object[]{pKey});
		try {
			if(rs.next()) {
				dtaConnection.setContent(rs);
			} else {
				throw new Exception("Verbindung " + pKey.name.toString().trim() + " nicht vorhanden.");
			}
		} finally {
			sql.close(rs);
		}
		Properties properties = new Properties();
		properties.load(new ByteArrayInputStream(B2Utils.decompress(dtaConnection.data.configparams.toString().trim()).getBytes()));
		return properties;
	}
	
	/**
	 * Returns the number after the first three characters of the top-ranked asset number, e.g.
	 * KAI12 gives 12, or 0 when nothing matches or the value is null. A non-numeric remainder
	 * makes parseInt throw.
	 */
	private static int getLastKoppelNummer(String tablePrefix,AbstractSql sql) throws Exception {
		// Only numbers with the KAI prefix are considered. Longer numbers rank first, so KAI10
		// ranks above KAI9.
		ResultSet rs = sql.executeQuery("select" + sql.getSelectPrefix(1) + "No_ from ["+tablePrefix+"Fixed Asset] where No_ like 'KAI%'" + sql.getSelectSuffix("{fn LENGTH(No_)} desc, No_ desc", 1), null);
		String result;
		try {
			if(!rs.next())
				return 0;
			else {
				result=rs.getString(1);
				if (result == null) return 0;
			}
		} finally {
			sql.close(rs);
		}
		return Integer.parseInt(result.substring(3).trim());
	}

	public static void main(String[] args) {
		Properties serverProperties=new Properties();
		AbstractSql sql=null;
		AbstractSql sqlInfoma=null;
		
		try{
			// A failure here is ignored, and the dialogs then use the default look and feel.
			try {UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");}catch(Exception e){}
			
			// Konfigurationsdateinamen muss uebergeben werden
			if(args.length<1) {
				B2Protocol.protocol(0,"Die Konfigurationsdatei wurde nicht angegeben.");
				System.exit(1);
			}
			if(args.length<2) {
				B2Protocol.protocol(0,"Mandant wurde nicht angegeben.");
				System.exit(2);
			}
			if(args.length<3) {
				B2Protocol.protocol(0,"Verbindungsname fehlt.");
				System.exit(3);
			}

			// Only reached with at least three arguments; each missing one has already ended the
			// program with exit code 1, 2 or 3.
			String mandant = args[1];
			String verbindungsname = args[2];
			
			String importDatei = FileDialog.execute(null, "Import Infoma", "Import","txt");
			// Cancelling the dialog returns here with both connections still null, so main ends
			// without reaching System.exit(0).
			if(importDatei==null)
				return;
			
			//Konfigurationsparameter laden
			if(args.length>0){
				B2Parameter.getInstance().load(args[0]);
				serverProperties.putAll(B2Parameter.getInstance().getProperties());
			}

			String dbClass=serverProperties.getProperty("Kai_dbClass");
			String dbName=serverProperties.getProperty("Kai_dbName");
			
			//SQL-Klasse laden
			try {
				// The class is looked up in the halloServer package and must offer a static
				// getInstance(String) taking the database name; a missing method or a result that
				// is no AbstractSql falls into the last catch.
				@SuppressWarnings("rawtypes")
				Class cl = Class.forName("de.ixnovo.halloServer." + dbClass);
				Method m = cl.getMethod("getInstance", new Class[]{String.class});
				sql = (AbstractSql) m.invoke(null, dbName);
			}catch(ClassNotFoundException cnfe)
			{
				throw new Exception("Datenbank-Klasse " + dbClass + " nicht gefunden.",cnfe);
			}catch(InvocationTargetException ite)
			{
				throw new Exception("Datenbank-Klasse " + dbClass + " kann nicht geladen werden.",ite);
			}catch(Exception e)
			{
				throw new Exception("Datenbank-Konfiguration fehlerhaft:\n" + e.toString(),e);
			}
			
			//Verbindung zu Infoma lesen
			Properties infoProps=null;
			infoProps=conget(sql,mandant,verbindungsname);

			String tablePrefix=infoProps.getProperty("tablePrefix");
			// From here on dbClass and dbName describe the target database, not the Kai database.
			dbClass=infoProps.getProperty("dbClass");
			dbName=infoProps.getProperty("dbName");
			
			//SQL-Klasse laden
			try {
				@SuppressWarnings("rawtypes")
				Class cl = Class.forName("de.ixnovo.halloServer." + dbClass);
				Method m = cl.getMethod("getInstance", new Class[]{String.class});
				sqlInfoma = (AbstractSql) m.invoke(null, dbName);
			}catch(ClassNotFoundException cnfe)
			{
				throw new Exception("Datenbank-Klasse " + dbClass + " nicht gefunden.",cnfe);
			}catch(InvocationTargetException ite)
			{
				throw new Exception("Datenbank-Klasse " + dbClass + " kann nicht geladen werden.",ite);
			}catch(Exception e)
			{
				throw new Exception("Datenbank-Konfiguration fehlerhaft:\n" + e.toString(),e);
			}
			
			// Holds the last number in use; it is incremented before each use, so the first new
			// number is one above it.
			int lastKoppel=getLastKoppelNummer(tablePrefix,sqlInfoma);
			
			//Datengruppe aus XML-Dateien laden
			B3DataGroupItem daten = new B3DataGroupItem();
			XML.registerItemsFromResource("info", "dialog", daten, true, false, true); //XML-Beschreibungen laden

			
			BufferedReader reader = new BufferedReader(new FileReader(importDatei));
			String zeile;
			int i=0,j;
			try {
			zeile=reader.readLine();
			while(zeile!=null) {
				i++;
				// split drops trailing empty strings, so a line ending in empty fields yields
				// fewer values and fails the count check below.
				String[] werte = zeile.split("\\|");
				j=0;
				java.util.Collection<String> fieldNames=daten.fieldNames();
				if(werte.length!=fieldNames.size())
					throw new Exception("Fehler in Zeile " + i + ":Falsche Anzahl von Werten (Group=" + fieldNames.size() + ", Datei=" + werte.length + ").");
				
				// Values are taken by position, so the file's column order must match the
				// iteration order of fieldNames.
				for(String fieldName : fieldNames) {
					// Only fields whose DB field name starts with [Fixed Asset] receive a value. Other
					// fields lose their DB field name so they stay out of the insert, yet still
					// count as a column.
					B2DataElementItem item = (B2DataElementItem)daten.getItemByFieldName(fieldName);
					if(item.getDbFieldName() == null || !item.getDbFieldName().startsWith("[Fixed Asset]"))
						item.setDbFieldName(null);
					else
						item.fromExternalString(werte[j]);
					j++;
				}
				// Kai-Inventarnummer muss gesetzt werden
				B2DataElementItem itemByFieldName = (B2DataElementItem)daten.getItemByFieldName(XML.getATF2FNMapping("info", "dialog").get("[Fixed Asset].[No_]"));
				// Example: with the counter at 41, the first row without a number gets Kai42 and
				// the next one Kai43.
				if(itemByFieldName.isContentEmpty()) {
					itemByFieldName.fromExternalString("Kai" + (++lastKoppel));
				}
				
				// insert ausfuehren
				String insertString=daten.getInsertString().toString().replaceAll("\\[Fixed Asset\\]\\.","");
				sqlInfoma.executeUpdate("insert into ["+tablePrefix+"Fixed Asset] " + insertString, new Object[]{daten});

				zeile=reader.readLine();
			}
			} finally {
				reader.close();
			}
			// i counts every line read, which equals the rows inserted on success; an empty file
			// reports 0 with the plural text.
			if(i==1)
 				JOptionPane.showConfirmDialog(null, "Es wurde " + i + " Datensatz eingespielt.", "Fertig", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
			else 
				JOptionPane.showConfirmDialog(null, "Es wurden " + i + " Datens\u00e4tze eingespielt.", "Fertig", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
		}catch(Exception e) {
			// Any failure, such as a wrong value count, stops the import at that line; the message
			// is logged and shown.
			B2Protocol.protocol(0, e.getMessage());
			B2Protocol.getInstance().error(e);
			JOptionPane.showConfirmDialog(null, e.getMessage(), "Fehler", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
		}
		finally{ //aufraeumen, Datenbankverbindung abmelden
			if(sql!=null)
				sql.shutdown();
			if(sqlInfoma!=null)
				sqlInfoma.shutdown();
		}
		// Reached after success and after a handled error alike, so the exit status is 0 in both
		// cases.
		System.exit(0);
	}

}
