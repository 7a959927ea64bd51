/*
 * Reads semicolon-separated lines into maps keyed by the configured field names. The tokenizer
 * treats only '"' as a quote and only ';' as a separator.
 */
package de.ixnovo.Kai.filterCtrl.reader;

import de.ixnovo.Translator.CSVReader;

import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sonderzeichen und Leerzeichen in Strings sind erlaubt.
 * Strings müssen von Hochkommata umschlossen sein.
 * @example
 * 1.58;128.00;45.70;17.49;105,81;-41,26;"[8000]Ventilfreimach-Einrichter";23,30;0.42
 */
public class CSVReader2 extends CSVReader {

	private StreamTokenizer createStreamTokenizer(String record) {
		StreamTokenizer st = new StreamTokenizer(new StringReader(record.toString()));
		st.quoteChar('\"');
		// ordinaryChars first clears the default meanings of these ranges, namely whitespace for
		// space, comment for '/' and number parsing for digits. wordChars then makes them word
		// characters, so a value like 128.00 stays text and spaces remain inside a field.
		st.ordinaryChars(33, 33);
		st.ordinaryChars(32, 32);
		st.ordinaryChars(35, 58);
		st.ordinaryChars(60, 64);
		st.wordChars(33, 33);
		st.wordChars(32, 32);
		st.wordChars(35, 58);
		st.wordChars(60, 64);
		return st;
	}
	
	@Override
	public Object getNextRecord() throws Exception {
		record = in.readLine();
		
		Map<String, String> result = null;
		// An empty line gives null, which ends reading like end of file. A line of only blanks
		// gives an empty map.
		if (record != null && record.toString().length() > 0) {
			result = new LinkedHashMap<String,String>();
			
			if (record.toString().trim().length() <= 0) return result;
			
			StreamTokenizer st = createStreamTokenizer(record.toString());
			int i=0;
			while (st.nextToken() != StreamTokenizer.TT_EOF) {
				String s = st.sval;
				// Columns beyond the known names get keys counted from 1, so the tenth column with
				// nine names becomes "feld10".
				if (i < fieldNames.length)
					result.put(fieldNames[i], s);
				else
					result.put("feld" + (i+1), s);
				// nextToken clears sval for the ';' token, so an empty field is stored as null and
				// nothing is skipped. For "1;;2", field 1 gets "1", field 2 gets null and field 3
				// gets "2".
				if (s != null)
					st.nextToken(); // skip last separator
				i++;
			}		
		}
		
		return result;
	}
}
