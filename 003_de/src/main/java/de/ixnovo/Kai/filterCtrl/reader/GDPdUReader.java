/*
 * Imports GDPdU table exports from a directory the user picks. open builds a
 * TableDescriptorFactory for that directory and first settles the mandant. It takes the mandant
 * either from a configured dialog field or from the single record of the mandant table, which it
 * checks against the dialog's Berater and Mandant numbers. open then opens the first table whose
 * CSV file exists. getNextRecord drains that reader and moves on through tdIterator to later
 * existing files. It tags every row with its descriptor, the factory and the mandant's number
 * items. td, tdIterator and csvReader carry the position from open to later getNextRecord calls.
 */
package de.ixnovo.Kai.filterCtrl.reader;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.FileDialog;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.AnlBuProxy;
import de.ixnovo.Kai.XML;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.KaiClient;
import de.ixnovo.Kai.client.anl.ContextAnlDlg;
import de.ixnovo.Kai.freeItems.AnlTabField;
import de.ixnovo.Kai.utils.GDPdU.GDPdUHelper;
import de.ixnovo.Kai.utils.GDPdU.TableDescriptor;
import de.ixnovo.Kai.utils.GDPdU.TableDescriptorFactory;
import de.ixnovo.Translator.CSVReader;
import de.ixnovo.Translator.ReaderAdapter;

import java.awt.Component;
import java.io.File;
import java.util.Iterator;
import java.util.Map;

public class GDPdUReader extends ReaderAdapter {

	private TableDescriptorFactory tdf;
	private TableDescriptor td;
	private Iterator<TableDescriptor> tdIterator;
	private CSVReader csvReader;
	private B3DataGroupItem mandant;
	
	@Override
	public boolean open(Component parent, Object source) throws Exception {
		return open(parent, source, false);
	}
	
	public boolean open(Component parent, Object source, boolean withHeadline) throws Exception {
		
		// A cancelled dialog gives null, so open returns false and no state is set.
		String sourceDirName = FileDialog.execute(null, "GDPdUImport", "Import");
		
		if (sourceDirName != null) {
			tdf = new TableDescriptorFactory(sourceDirName);
			tdIterator = tdf.getTableDescriptors().iterator();
			
			// B3DataGroupItem mandant suchen
			CSVReader mandCSVReader = new CSVReader2();
			TableDescriptor tdMandant = tdf.getTableDescriptor(tdf.getMandantenTableUrl());
			// This URL marks an export without a mandant table, in which case the mandant number
			// is taken from the dialog context.
			if ("NO_MANDANT_URL".equals(tdMandant.getUrl())) {
				ContextAnlDlg contextAnlSKey = KaiClient.getInstance().getCtrlAnl().createAnlContext(DialogController.getInstance().user.getManHH(), null, false, true, false, false, 1, "Dialog", true, false, false);
				Map<String, AnlTabField> mAtf = contextAnlSKey.mAtf;
				
				String mandNrFieldName = AnlBuProxy.getInstance().getMandantFieldName();
				if (mandNrFieldName == null)
					throw new Exception("Feld für Mandant im Dialog-Tableau nicht konfiguriert.");
				
				AnlTabField mandNr = mAtf.get(mandNrFieldName);
				if (mandNr == null)
					throw new Exception("Feld " + mandNrFieldName + " nicht vorhanden.");
				
				mandant = new B3DataGroupItem();
				// The item holds 3 characters, and the value is copied through its external string
				// form. It is registered under the factory's mandant field name so getNextRecord
				// can look it up.
				B2DataElementStringItem mandantItem = new B2DataElementStringItem(3);
				mandantItem.fromExternalString(mandNr.getDataItem().toExternalString());
				mandantItem.setFieldName(tdf.getMandantFieldName());
				mandant.registerItem(mandantItem, false, tdf.getMandantFieldName());
			}
			else {
				// The record count is checked only when the mandant file opens. Otherwise mandant
				// is left unset.
				if (mandCSVReader.open(null, tdf.getDataDir() + "/" + tdMandant.getUrl(), tdMandant.getFieldNames().toArray(new String[0]))) {
					try {
						// Exactly one mandant record is required, and zero or more than one aborts
						// open.
						if (mandCSVReader.getRecordCount() == 0)
							throw new Exception("Kein Mandant in " + tdf.getMandantenTableUrl() + " gefunden.");
							
						if (mandCSVReader.getRecordCount() > 1)
							throw new Exception("Mehr als ein Mandant in " + tdf.getMandantenTableUrl() + " gefunden.");
						
						mandant = GDPdUHelper.createDataGroup(tdMandant, (Map) mandCSVReader.getNextRecord());
						
						// Mandant- und Berater-Nr. prüfen
						
						ContextAnlDlg contextAnlSKey = KaiClient.getInstance().getCtrlAnl().createAnlContext(DialogController.getInstance().user.getManHH(), null, false, true, false, false, 1, "Dialog", true, false, false);
						Map<String, AnlTabField> mAtf = contextAnlSKey.mAtf;
						
						// The dialog field is found by a dbfieldname made of the inventory master
						// table name followed by the Berater field name.
						String beraterNrFieldName = XML.getValueFromDocument(AnlBuProxy.getInstance().getApplID(), "Dialog", "//feld[dbfieldname='" + tdf.getInventarStammTableName() + tdf.getBeraterFieldName() + "']", "./@name");
						AnlTabField beraterNr = mAtf.get(beraterNrFieldName);
						if (beraterNr == null)
							throw new Exception("Feld " + beraterNrFieldName + " nicht vorhanden.");
						
						// Only the file's value is trimmed, so padding in the dialog value makes
						// the comparison fail.
						if (!beraterNr.getStringValue().equals(mandant.getItemByFieldName(tdf.getBeraterFieldName()).toString().trim()))
							throw new Exception("Keine Import-Daten für Berater-Nr. " + beraterNr.getStringValue() + " vorhanden.");
						
						String mandNrFieldName = XML.getValueFromDocument(AnlBuProxy.getInstance().getApplID(), "Dialog", "//feld[dbfieldname='" + tdf.getInventarStammTableName() + tdf.getMandantFieldName() + "']", "./@name");
						AnlTabField mandNr = mAtf.get(mandNrFieldName);
						if (mandNr == null)
							throw new Exception("Feld " + mandNrFieldName + " nicht vorhanden.");
						
						if (!mandNr.getStringValue().equals(mandant.getItemByFieldName(tdf.getMandantFieldName()).toString().trim()))
							throw new Exception("Keine Import-Daten für Mandant-Nr. " + mandNr.getStringValue() + " vorhanden.");
						
					} finally {
						// The mandant reader is closed even when one of the checks throws.
						mandCSVReader.close();
					}
				}
			}
			
			// Descriptors without a file are skipped, and the first existing file is opened. If
			// none exists, csvReader stays an unopened reader, yet open still returns true.
			while (tdIterator.hasNext()) {
				td = tdIterator.next();
				String csvFileName = tdf.getDataDir() + "/" + td.getUrl();
				csvReader = new CSVReader2();
				if (new File(csvFileName).exists()) {
					csvReader.open(null, csvFileName, td.getFieldNames().toArray(new String[0]));
					break;
				}
			}
			
			return true;
		}
		
		return false;
		
	}

	@Override
	public void close() throws Exception {
		// Only the reader of the table currently being read is closed.
		csvReader.close();
	}
	
	@Override
	public int getRecordCount() {
		// Each non-mandant table is opened separately, counted and closed. Missing files are
		// logged as severe and add nothing.
		int result = 0;
		for (TableDescriptor td : tdf.getTableDescriptors()) {
			if (!td.getUrl().equals(tdf.getMandantenTableUrl())) {
				String csvFileName = tdf.getDataDir() + "/" + td.getUrl();
				if (new File(csvFileName).exists()) {
					CSVReader tempCSVReader = new CSVReader2();
					try {
						if (tempCSVReader.open(null, csvFileName, td.getFieldNames().toArray(new String[0]))) {
							try { result += tempCSVReader.getRecordCount(); }
							finally { tempCSVReader.close(); }
						}
					} catch (Exception e) { throw new RuntimeException(e); }
				} else 
					B2Protocol.getInstance().severe("Keine Daten für " + td.getUrl() + " vorhanden.");
			}
		}
		return result;
	}

	@Override
	public String getName() {
		return "GDPdU-Reader";
	}
	
	@Override
	public Object getNextRecord(String sheetName) throws Exception {
		// When the current table is used up, the loop advances to the next descriptor. It skips
		// missing files, because record stays null for them. For an empty table A, a missing B and
		// a table C with rows, one call returns C's first row.
		Object record = csvReader.getNextRecord();
		while (record == null && tdIterator.hasNext()) {
			csvReader.close();
			csvReader = new CSVReader2();
			td = tdIterator.next();
			String csvFileName = tdf.getDataDir() + "/" + td.getUrl();
			if (new File(csvFileName).exists()) {
				csvReader.open(null, csvFileName, td.getFieldNames().toArray(new String[0]));
				record = csvReader.getNextRecord();
			}
		}
		if (record != null) {
			Map<String, Object> r = (Map<String, Object>) record;
			// The "@TD" and "@TDF" keys let row listeners tell which table a row came from. The
			// Berater and Mandant items then replace any column of the same name with the
			// mandant's values.
			r.put("@TD", td);
			r.put("@TDF", tdf);
			if (tdf.getBeraterFieldName() != null)
				r.put(tdf.getBeraterFieldName(), mandant.getItemByFieldName(tdf.getBeraterFieldName()));
			if (tdf.getMandantFieldName() != null)
				r.put(tdf.getMandantFieldName(), mandant.getItemByFieldName(tdf.getMandantFieldName()));
		}
		return record;
	}

}
