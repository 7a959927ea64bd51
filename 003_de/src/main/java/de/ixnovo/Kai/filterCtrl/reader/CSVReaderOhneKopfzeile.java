/*
 * Reads CSV files that have no header line. The column names come from the dbfieldname entries of
 * the application's "Dialog" configuration.
 */
package de.ixnovo.Kai.filterCtrl.reader;

import de.ixnovo.Kai.AnlBuProxy;
import de.ixnovo.Kai.XML;
import de.ixnovo.Translator.CSVReader;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

public class CSVReaderOhneKopfzeile extends CSVReader {
	
	@Override
	public boolean open(Component parent, Object source) throws Exception {
		
		List<String> fieldnames = new ArrayList<String>();
		XML.getResultList(AnlBuProxy.getInstance().getApplID(), "Dialog", "//feld/dbfieldname")
			.forEach(n -> {	fieldnames.add(n.getText()); });
		// The first configured name is dropped, so the file's first column maps to the second
		// entry. An empty list makes this throw.
		fieldnames.remove(0);
		
		return open(parent, source, fieldnames.toArray(new String[0]));
	}
	
	@Override
	protected void initParameter() throws Exception {
		// This only delegates and adds no parameters of its own.
		super.initParameter();
	}
	
	@Override
	public String getName() {
		return "CSV-Import ohne Kopfzeile";
	}

}
