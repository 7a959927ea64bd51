/*
 * Converts linked inventory items to a single anlkey value after first creating per-client asset
 * tableaus. execute calls createAnlTableaus first. That method reads the mandanten rows, inserts
 * dialog and export tableaus with their fields from the XML definitions, updates each row's anlbu,
 * dialogtab and exporttab, and returns a map from trimmed mandant+haushalt to albmanhh. execute
 * then walks inventory rows with an application id and a non-blank anlbu01 or anlbu02. For each it
 * stores the normalized id and the key that createAnlKey builds from those values and the mapped
 * albmanhh. initFields sets per-application formula fields during tableau creation, and the static
 * msg list stops repeated warnings.
 */
package de.ixnovo.Kai.utils.convert;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Kai.XML;
import de.ixnovo.Kai.data.DtaAnlTab;
import de.ixnovo.Kai.data.DtaAnlTabField;
import de.ixnovo.halloServer.AbstractSql;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jdom2.Document;
import org.jdom2.Element;

public class ConvertAnlKey {

	/**
	 * Holds every warning text initFields has already logged, so each distinct text is logged
	 * once; it is static and never cleared here, so it persists across execute calls.
	 */
	private static ArrayList msg = new ArrayList();

	public static void execute(AbstractSql sql) throws Exception {
		B2Protocol.startTimer(0, "ConvertAnlKey");
		Map mCreatedTableaus = createAnlTableaus(sql);

		ResultSet rs = null;
		int count = 0;
		// The blank literals match fixed-width columns, four blanks for aapplid and twenty for
		// each anlbu field; this count only feeds the log line.
		rs = sql.executeQuery("SELECT count(*) from inventar where aapplid<>'    ' and (aanlbu01<>'                    ' or aanlbu02<>'                    ')", null);
		try {
			if (rs.next()) {
				B2Protocol.protocol(0, "" + rs.getInt(1) + " verknüpfte Inventargüter werden konvertiert:");
			}
		} finally {
			sql.close(rs);
		}
		// Uses the same filter as the count above, so the logged total matches the rows converted
		// unless the table changes in between.
		rs = sql.executeQuery("SELECT mandant, haushalt, nummer, aapplid, aanlbu01, aanlbu02 from inventar where aapplid<>'    ' and (aanlbu01<>'                    ' or aanlbu02<>'                    ') order by mandant, haushalt, nummer", null);
		try {
			while (rs.next()) {
				String mandant = rs.getString(1);
				if (mandant == null) mandant = "";
				String haushalt = rs.getString(2);
				if (haushalt == null) haushalt = "";
				String nummer = rs.getString(3);
				if (nummer == null) nummer = "";
				String applid = rs.getString(4);
				if (applid == null) applid = "";
				// INFN is rewritten to "info" exactly as in createAnlTableaus, so the INFO branch
				// of createAnlKey applies and the stored aapplid changes as well.
				if (applid.equalsIgnoreCase("INFN")) applid = "info";
				String anlbu01 = rs.getString(5);
				if (anlbu01 == null) anlbu01 = "";
				String anlbu02 = rs.getString(6);
				if (anlbu02 == null) anlbu02 = "";
				String albmanhh = (String) mCreatedTableaus.get(mandant.trim()+haushalt.trim());
				if (albmanhh == null) albmanhh = "";
				// The where clause uses the untrimmed column values as read, while every part
				// passed to createAnlKey is trimmed first.
				sql.executeUpdate(
						"UPDATE inventar set aapplid=?, anlkey=? where mandant=? and haushalt=? and nummer=?",
						new Object[] {
								applid,
								createAnlKey(mandant.trim(), haushalt.trim(), nummer.trim(), applid.trim(), albmanhh.trim(), anlbu01.trim(), anlbu02.trim()),
								mandant, haushalt, nummer
						}
				);
				count++;
				if (count%1000 == 0) B2Protocol.protocol(0, count+" Inventargüter konvertiert.");
			}
		} catch (Exception e) {
			B2Protocol.getInstance().error(e);
			// Rethrows after logging; the finally block still closes the result set, logs the
			// count reached and stops the timer.
			throw e;
		} finally {
			sql.close(rs);
			B2Protocol.protocol(0, count+" Inventargüter konvertiert.");
			B2Protocol.stopTimer(0, "ConvertAnlKey");
		}
	}

	/**
	 * Builds the key per application id, compared case-insensitively. ANKM and MACH deliberately
	 * return "" without logging. Unknown ids, and DAVA, KIRP or VMTO with an unusable albmanhh,
	 * fall through to the error log and also return "". Example: DAVA with albmanhh "123-45" and
	 * anlbu01 "X" gives fill("123",7) + fill("45",5) + "X".
	 */
	private static String createAnlKey(String mandant, String haushalt, String nummer, String applid, String albmanhh, String anlbu01, String anlbu02) throws Exception {
		if (applid.equalsIgnoreCase("ANKM")) {
			// mandantenbezogen, kein wert aus anlbu01/02
			return "";
		} else if (applid.equalsIgnoreCase("DAVA")) {
			// albmanhh: beraternr-mandantnr / anlbu01: firma
			if (albmanhh.length()>0) {
				// The -1 limit keeps trailing empty parts, so "123-" still splits into two parts
				// and builds a key, while "1-2-3" gives three parts and reaches the error log.
				String[] s = albmanhh.split("-", -1);
				if (s.length==2) return B2Convert.fill(s[0], 7) + B2Convert.fill(s[1], 5) + anlbu01.trim();
			}
		} else if (applid.equalsIgnoreCase("GISM")) {
			// einfacher String aus anlbu01
			return anlbu01;
		} else if (applid.equalsIgnoreCase("INFO")) {
			// einfacher String aus anlbu01
			return anlbu01;
		} else if (applid.equalsIgnoreCase("KIRP")) {
			// albmanhh: firnr(3)+hh(3)
			// anlbu01: hmdnr / anlbu02: ggjfhmdnr
			if (albmanhh.length()>=3) {
				// The first three characters are the client and the rest the budget; with albmanhh
				// "001" the budget part is "" before filling.
				String kirpMandant = albmanhh.substring(0, 3);
				String kirpHaushalt = albmanhh.substring(3);
				return B2Convert.fill(kirpMandant, 3) + B2Convert.fill(kirpHaushalt, 3) + B2Convert.fill(anlbu01, 12) + anlbu02;
			}
		} else if (applid.equalsIgnoreCase("KOMV")) {
			// albmanhh: NICHT VERWENDET / anlbu01: firma
			return anlbu01;
		} else if (applid.equalsIgnoreCase("MPS")) {
			// einfacher String aus anlbu01
			return anlbu01;
		} else if (applid.equalsIgnoreCase("SAPA")) {
			// einfacher String (albmanhh)(7)(anlbu01)(anlbu02)
			return B2Convert.fill(albmanhh, 7) + anlbu01 + anlbu02;
		} else if (applid.equalsIgnoreCase("SAPB")) {
			// einfacher String (albmanhh)(7)(anlbu01)(anlbu02)
			return B2Convert.fill(albmanhh, 7) + anlbu01 + anlbu02;
		} else if (applid.equalsIgnoreCase("SASK")) {
			// einfacher String (albmanhh)(4)(anlbu01)
			return B2Convert.fill(albmanhh, 4) + anlbu01;
		} else if (applid.equalsIgnoreCase("VMTO")) {
			// albmanhh: firmanr(3)+haushalt(3)
			// anlbu01: Inventarnr(12) / anlbu02: Changebuchung(5)
			if (albmanhh.length()>=3) {
				// Example: albmanhh "001002" gives "001" + "8S" + fill("002",3) + fill(anlbu01,12)
				// + fill(anlbu02,5) + "000000".
				return albmanhh.substring(0, 3) + "8S" + B2Convert.fill(albmanhh.substring(3), 3) + B2Convert.fill(anlbu01, 12) + B2Convert.fill(anlbu02, 5) + "000000";
			}
		} else if (applid.equalsIgnoreCase("MACH")) {
			// mandantenbezogen, kein wert aus anlbu01/02
			return "";
		}

		// Reached for any unmatched application id and for every failed length or format check
		// above; the caller then stores "" as anlkey.
		B2Protocol.protocol(0, "Konvertierungsfehler: ["+mandant+"]["+haushalt+"]["+nummer+"]["+applid+"]["+anlbu01+"]["+anlbu02+"]["+albmanhh+"]");
		return "";
	}

	/**
	 * Turns the tableau field whose database name identifies the application's client into a
	 * quoted literal formula taken from albmanhh; field names are compared case-insensitively. For
	 * example, KOMV with albmanhh "ABC" gives the FIRMA field kategorie "Formel" and formula
	 * "\"ABC\"". An invalid albmanhh leaves the field unchanged and logs an ACHTUNG line. Ids
	 * without a matching rule leave dta untouched.
	 */
	private static void initFields(String applid, String albmanhh, String fieldName, DtaAnlTabField dta) {
		if (applid.equalsIgnoreCase("ANKM")) {
			// mandantenbezogen
			if (fieldName.equalsIgnoreCase("MANDANT")) {
				dta.data.kategorie.setContent("Formel");
				dta.data.formel.setContent("\""+albmanhh+"\"");
			}
		} else if (applid.equalsIgnoreCase("DAVA")) {
			// albmanhh: beraternr-mandantnr / anlbu01: firma
			if (fieldName.equalsIgnoreCase("BERATERNR")) {
				if (albmanhh.indexOf("-")!=-1) {
					// The indexOf check guarantees at least two parts, so s[0] here and s[1] in
					// the MANDANTNR branch always exist.
					String[] s = albmanhh.split("-", -1);
					dta.data.kategorie.setContent("Formel");
					dta.data.formel.setContent("\""+s[0]+"\"");
				} else {
					// FEHLER - MELDEN
					String s = "ACHTUNG: "+applid+" - Anlagen-Kreis ungültig: "+albmanhh+" / Mandant="+dta.pKey.tabKey.manHH.mandant.toString()+" / Buchungskreis="+dta.pKey.tabKey.manHH.haushalt.toString();
					// The text includes the tableau's client and budget, so the warning appears
					// once per tableau instead of once per field, and still once for each affected
					// client.
					if (!msg.contains(s)) {
						msg.add(s);
						B2Protocol.protocol(0, s);
					}
				}
			} else if (fieldName.equalsIgnoreCase("MANDANTNR")) {
				if (albmanhh.indexOf("-")!=-1) {
					String[] s = albmanhh.split("-", -1);
					dta.data.kategorie.setContent("Formel");
					dta.data.formel.setContent("\""+s[1]+"\"");
				} else {
					// FEHLER - MELDEN
					String s = "ACHTUNG: "+applid+" - Anlagen-Kreis ungültig: "+albmanhh+" / Mandant="+dta.pKey.tabKey.manHH.mandant.toString()+" / Buchungskreis="+dta.pKey.tabKey.manHH.haushalt.toString();
					if (!msg.contains(s)) {
						msg.add(s);
						B2Protocol.protocol(0, s);
					}
				}
			}
		} else if (applid.equalsIgnoreCase("GISM")) {
			// einfacher String aus anlbu01
		} else if (applid.equalsIgnoreCase("INFO")) {
			// einfacher String aus anlbu01
		} else if (applid.equalsIgnoreCase("KIRP")) {
			// albmanhh: firnr(3)+hh(3) / anlbu01: hmdnr / anlbu02: ggjfhmdnr
			if (albmanhh.length()>=3) {
				if (fieldName.equalsIgnoreCase("MANDANT") || fieldName.equalsIgnoreCase("FIR") ) {
					dta.data.kategorie.setContent("Formel");
					dta.data.formel.setContent("\""+albmanhh.substring(0, 3)+"\"");
				} else if (fieldName.equalsIgnoreCase("HAUSHALT") || fieldName.equalsIgnoreCase("HAUHAL")) {
					// With exactly three characters only the client field is set, and the budget
					// field keeps its XML defaults.
					if (albmanhh.length()>3) {
						dta.data.kategorie.setContent("Formel");
						dta.data.formel.setContent("\""+albmanhh.substring(3)+"\"");
					}
				}
			} else {
				// FEHLER - MELDEN
				String s = "ACHTUNG: "+applid+" - Anlagen-Kreis ungültig: ["+albmanhh+"] / Mandant="+dta.pKey.tabKey.manHH.mandant.toString()+" / Buchungskreis="+dta.pKey.tabKey.manHH.haushalt.toString();
				if (!msg.contains(s)) {
					msg.add(s);
					B2Protocol.protocol(0, s);
				}
			}
		} else if (applid.equalsIgnoreCase("KOMV")) {
			// albmanhh: firma
			if (fieldName.equalsIgnoreCase("FIRMA")) {
				dta.data.kategorie.setContent("Formel");
				dta.data.formel.setContent("\""+albmanhh+"\"");
			}
		} else if (applid.equalsIgnoreCase("MPS")) {
			// einfacher String aus anlbu01
		} else if (applid.equalsIgnoreCase("SAPA")) {
			// albmanhh: mandant(3)+companycode
			if (albmanhh.length()>3) {
				// Needs more than three characters. For example, "100ABCD" sets MANDANT to "100"
				// and KEY_COMPANYCODE to "ABCD", while exactly three characters is reported as
				// invalid.
				if (fieldName.equalsIgnoreCase("MANDANT")) {
					dta.data.kategorie.setContent("Formel");
					dta.data.formel.setContent("\""+albmanhh.substring(0, 3)+"\"");
				} else if (fieldName.equalsIgnoreCase("KEY_COMPANYCODE")) {
					dta.data.kategorie.setContent("Formel");
					dta.data.formel.setContent("\""+albmanhh.substring(3)+"\"");
				}
			} else {
				// FEHLER - MELDEN
				String s = "ACHTUNG: "+applid+" - Anlagen-Kreis ungültig: "+albmanhh+" / Mandant="+dta.pKey.tabKey.manHH.mandant.toString()+" / Buchungskreis="+dta.pKey.tabKey.manHH.haushalt.toString();
				if (!msg.contains(s)) {
					msg.add(s);
					B2Protocol.protocol(0, s);
				}
			}
		} else if (applid.equalsIgnoreCase("SAPB")) {
			// albmanhh: mandant(3)+companycode
			if (albmanhh.length()>3) {
				if (fieldName.equalsIgnoreCase("MANDANT")) {
					dta.data.kategorie.setContent("Formel");
					dta.data.formel.setContent("\""+albmanhh.substring(0, 3)+"\"");
				} else if (fieldName.equalsIgnoreCase("KEY_COMPANYCODE")) {
					dta.data.kategorie.setContent("Formel");
					dta.data.formel.setContent("\""+albmanhh.substring(3)+"\"");
				}
			} else {
				// FEHLER - MELDEN
				String s = "ACHTUNG: "+applid+" - Anlagen-Kreis ungültig: "+albmanhh+" / Mandant="+dta.pKey.tabKey.manHH.mandant.toString()+" / Buchungskreis="+dta.pKey.tabKey.manHH.haushalt.toString();
				if (!msg.contains(s)) {
					msg.add(s);
					B2Protocol.protocol(0, s);
				}
			}
		} else if (applid.equalsIgnoreCase("SASK")) {
			// albmanhh: mand
			if (fieldName.equalsIgnoreCase("MAND")) {
				dta.data.kategorie.setContent("Formel");
				dta.data.formel.setContent("\""+albmanhh+"\"");
			}
		} else if (applid.equalsIgnoreCase("VMTO")) {
			// albmanhh: firmanr(3)+haushalt(3) / anlbu01: Inventarnr(12) / anlbu02: Changebuchung(5)
			if (albmanhh.length()>3) {
				// Here albmanhh must be longer than three characters, so "001002" sets FIRMA to
				// "001" and Haushalt to "002".
				if (fieldName.equalsIgnoreCase("FIRMA")) {
					dta.data.kategorie.setContent("Formel");
					dta.data.formel.setContent("\""+albmanhh.substring(0, 3)+"\"");
				} else if (fieldName.equalsIgnoreCase("Haushalt")) {
					dta.data.kategorie.setContent("Formel");
					dta.data.formel.setContent("\""+albmanhh.substring(3)+"\"");
				}
			} else {
				// FEHLER - MELDEN
				String s = "ACHTUNG: "+applid+" - Anlagen-Kreis ungültig: "+albmanhh+" / Mandant="+dta.pKey.tabKey.manHH.mandant.toString()+" / Buchungskreis="+dta.pKey.tabKey.manHH.haushalt.toString();
				if (!msg.contains(s)) {
					msg.add(s);
					B2Protocol.protocol(0, s);
				}
			}
		} else if (applid.equalsIgnoreCase("MACH")) {
			// mandantenbezogen
		}

	}

	/**
	 * Skips rows with empty mandant or haushalt, haushalt "0000", or empty anlbu. For the others
	 * it creates up to two tableaus named from mTabNames and records the names, or null, back in
	 * mandanten. A RuntimeException while building one tableau only drops that mode; any other
	 * exception aborts the whole conversion.
	 */
	private static Map createAnlTableaus(AbstractSql sql) throws Exception {
		// Map mit Mandant/Haushalt als Schlüssel und albmanhh als Wert
		Map result = new TreeMap();

		// Map der VORIGEN üblichen Namen für die Amort.systeme
		Map mTabNames = new TreeMap();
		// Keys are the application id followed by "Dialog" or "Export", looked up
		// case-sensitively; a mode or id with no entry here gets no tableau and a null table name.
		mTabNames.put("anlkExport", "ANLKEXP");
		mTabNames.put("davaExport", "DAVAEXP");
		mTabNames.put("gismDialog", "GISMDLG");
		mTabNames.put("infoDialog", "INFODLG");
		mTabNames.put("infoExport", "INFOEXP");
		mTabNames.put("kirpDialog", "KIRPDLG");
		mTabNames.put("kirpExport", "KIRPEXP");
		mTabNames.put("komvDialog", "KOMVDLG");
		mTabNames.put("mpsDialog",  "MPSDLG");
		mTabNames.put("mpsExport",  "MPSEXP");
		mTabNames.put("sapaDialog", "SAPADLG");
		mTabNames.put("sapaExport", "SAPAEXP");
		mTabNames.put("sapbDialog", "SAPBDLG");
		mTabNames.put("sapbExport", "SAPBEXP");
		mTabNames.put("saskDialog", "SASKDLG");
		mTabNames.put("saskExport", "SASKEXP");
		mTabNames.put("vmtoDialog", "VMTODLG");

		ResultSet rs = null;
		rs = sql.executeQuery("SELECT mandant, haushalt, albmanhh, anlbu from mandanten", null);
		try {
			while (rs.next()) {
				String mandant = rs.getString(1);
				if (mandant == null) mandant = "";
				String haushalt = rs.getString(2);
				if (haushalt == null) haushalt = "";
				if (mandant.length()==0) continue;
				if (haushalt.length()==0) continue;
				// Rows for budget "0000" never get tableaus or an albmanhh mapping.
				if (haushalt.equals("0000")) continue;
				String albmanhh = rs.getString(3);
				String applid = rs.getString(4);
				if (applid!=null && applid.equalsIgnoreCase("INFN")) applid = "info";
				if (applid==null || applid.length()==0) continue;
				// The albmanhh is stored before any tableau is attempted, so the mapping exists
				// even when creation fails; a null albmanhh is kept and execute turns it into "".
				result.put(mandant.trim()+haushalt.trim(), albmanhh);

				String[] modus = { "Dialog", "Export" };
				// Entries stay null for modes without a known name or with failed creation, and
				// those nulls are written to dialogtab and exporttab.
				String[] tabnames = { "", "" };
				for (int i=0; i<modus.length; i++) {
					// Versuchen, vorigen üblichen Namen zu verwenden
					tabnames[i] = (String) mTabNames.get(applid+modus[i]);
					if (tabnames[i]==null) continue;

					// Namen aller typenlosen FIDs holen
					ArrayList alFiNames = new ArrayList();
					// Runs again for each mode. It collects the trimmed names of untyped
					// definitions for this client, either for its own budget or for the shared
					// budget "0000".
					ResultSet rsFi = sql.executeQuery("SELECT name from freeitemsdef where mandant=? and (haushalt='0000' or haushalt=?) and haupttyp='   ' and untertyp='   '", new Object[] { mandant, haushalt });
					try {
						while (rsFi.next()) {
							alFiNames.add(rsFi.getString(1).trim());
						}
					} finally {
						sql.close(rsFi);
					}

					// Version aus XML JDOM
					try {
						Document document = XML.getAnlTabDocument(applid.trim(), modus[i].trim());

						// Tableau anlegen
						DtaAnlTab dtaAnlTab = new DtaAnlTab();
						dtaAnlTab.pKey.manHH.mandant.setContent(mandant);
						dtaAnlTab.pKey.manHH.haushalt.setContent(haushalt);
						dtaAnlTab.pKey.tabname.setContent(tabnames[i]);
						dtaAnlTab.data.applid.setContent(applid);
						dtaAnlTab.data.applmode.setContent(modus[i]);
						dtaAnlTab.data.bezeichnung.setContent("Erzeugt durch Datenkonvertierung");
						String version = document.getRootElement().getAttributeValue("version");
						// A missing or non-numeric version attribute throws NumberFormatException,
						// a RuntimeException, so this mode is dropped by the catch below.
						dtaAnlTab.data.version.setContent(Integer.valueOf(version));

						// The tableau row is inserted before its fields, so a later field failure
						// leaves this row in place while its name is cleared in mandanten.
						sql.executeUpdate("insert into anltab "+ dtaAnlTab.getInsertString(), new Object[] { dtaAnlTab });

						// Alle Felder importieren
						List resultList = XML.getResultList(applid, modus[i], "//feld");
						Iterator it = resultList.iterator();
						while (it.hasNext()) {
							Element element = (Element) it.next();
							DtaAnlTabField dta = XML.createDtaAnlTabFieldFromXml(dtaAnlTab.pKey, element);

							// Vorhandene FID ohne Typ wird per Formel referenziert
							String oldFiName = element.getChildText("oldfiname");
							// A field whose oldfiname matches an existing untyped definition
							// becomes the formula "#" plus that name; initFields runs next and can
							// overwrite it for the client fields.
							if (alFiNames.contains(oldFiName)) {
								dta.data.kategorie.setContent("Formel");
								dta.data.formel.setContent("#"+oldFiName);
							}
							String dbfieldname = element.getChildText("dbfieldname");
							if (dbfieldname==null) dbfieldname = "";
							initFields(applid.trim(), albmanhh == null ? "" : albmanhh.trim(), dbfieldname, dta);
							sql.executeUpdate("insert into anltabfields "+
									"(mandant,haushalt,tabname,fieldName,bezeichnung,"+
									"datatyp,len,scale,withthousandseparator,withleadingzeroes,"+
									"blankwhenzeroes,keyformat,fillchar,alignment,dateformat,"+
									"modus,kategorie,formel,werte) "+
									"values(?,?,?,?,?," +
									"?,?,?,?,?," +
									"?,?,?,?,?,"+
									"?,?,?,?)"
									,
									new Object[] {
											dta.pKey, dta.data.bezeichnung,
											dta.data.datatyp, dta.data.len, dta.data.scale,
											dta.data.withthousandseparator, dta.data.withleadingzeroes,
											dta.data.blankwhenzeroes, dta.data.keyformat, dta.data.fillchar,
											dta.data.alignment, dta.data.dateformat,
											dta.data.modus, dta.data.kategorie.toString(), dta.data.formel,
											dta.data.werte
									}
							);
						}
					} catch (RuntimeException e) {
						// Only RuntimeExceptions are handled here; the mode's table name is
						// cleared and the loop continues with the next mode.
						B2Protocol.protocol(0, "Anlagentableau kann nicht erstellt werden für "+applid+"-"+modus[i]);
						B2Protocol.getInstance().error(e);
						tabnames[i] = null;
					}
				}
				// Runs even if tableau creation failed; a failed tableau leaves its table name
				// null.
				sql.executeUpdate("update mandanten set anlbu=?, dialogtab=?, exporttab=? where mandant=? and haushalt=?",
						new Object[] { applid, tabnames[0], tabnames[1], mandant, haushalt }
				);
			}
		} catch (Exception e) {
			B2Protocol.getInstance().error(e);
			// Any other failure, such as a checked SQL error, is logged and rethrown, so execute
			// never reaches the inventory conversion.
			throw e;
		} finally {
			sql.close(rs);
		}
		return result;
	}
}
