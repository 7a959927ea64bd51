package de.ixnovo.Kai;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Kai.data.DtaAnlTab;
import de.ixnovo.Kai.data.DtaAnlTabField;
import de.ixnovo.Kai.data.DtaBereich;
import de.ixnovo.Kai.data.DtaBereichPKey;
import de.ixnovo.Kai.data.DtaEtage;
import de.ixnovo.Kai.data.DtaEtagePKey;
import de.ixnovo.Kai.data.DtaFreeItem;
import de.ixnovo.Kai.data.DtaFreeItemPKey;
import de.ixnovo.Kai.data.DtaGangData;
import de.ixnovo.Kai.data.DtaGebaeude;
import de.ixnovo.Kai.data.DtaGebaeudePKey;
import de.ixnovo.Kai.data.DtaHType;
import de.ixnovo.Kai.data.DtaHTypePKey;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaInvData;
import de.ixnovo.Kai.data.DtaInvPKey;
import de.ixnovo.Kai.data.DtaInvTmp;
import de.ixnovo.Kai.data.DtaInvTmpData;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.Kai.data.DtaMandantData;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.data.DtaMengenEinheit;
import de.ixnovo.Kai.data.DtaMengenEinheitPKey;
import de.ixnovo.Kai.data.DtaOrgEinheit;
import de.ixnovo.Kai.data.DtaOrgEinheitPKey;
import de.ixnovo.Kai.data.DtaRaum;
import de.ixnovo.Kai.data.DtaRaumPKey;
import de.ixnovo.Kai.data.DtaUType;
import de.ixnovo.Kai.data.DtaUTypePKey;
import de.ixnovo.Kai.data.DtaZaehlListePKey;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.halloServer.AbstractApplication;
import de.ixnovo.halloServer.AbstractSql;
import de.ixnovo.halloServer.messages.B3MessageListener;
import de.ixnovo.spring.PojoHelper;
import de.ixnovo.spring.SQLHelper;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.filter.Filters;
import org.jdom2.input.SAXBuilder;
import org.jdom2.xpath.XPathExpression;
import org.jdom2.xpath.XPathFactory;

public class Application extends AbstractApplication implements B3MessageListener {

	private AbstractSql sql;

	private static Map<String, String> sapDepAreaList;

	/**
	 * Kopiert ein Inventar in die Zählliste.
	 * 
	 * @param pKey Primary Key der Zählliste, in die das Inventar eingebucht werden soll.
	 * @param data Daten des Inventars, das eingebucht werden soll.
	 * @return inserted key & data
	 * @throws Exception wenn irgendwas schiefgeht
	 */
	private DtaInvTmp insertInventarTmp(User user, String opCode, DtaZaehlListePKey pKey, DtaInvTmpData data) throws Exception {
		DtaInvTmp result = new DtaInvTmp();
		try {
			// A failed foreign-key check returns null without setting a return code here.
			if (!checkFremdschluessel(opCode, pKey, data))
				return null;
			// Schritt 1: Inventar aus Schlüssel und Daten aufbauen
			DtaInv inv = new DtaInv();
			inv.pKey.manHH.copyFrom(pKey.gangkey.abikey.manHH);
			inv.pKey.nummer.copyFrom(pKey.nummer);
			inv.data.copyFrom(data);
			// Schritt 2: Wenn Inventurgang, dann Inventurgangsdaten holen
			if (opCode.equals("IWRI")) {
				DtaGangData dtaGangData = new DtaGangData();
				ResultSet rs = sql.executeQuery("select " + dtaGangData.getSelectString() + "from gangliste where " + pKey.gangkey.getWhereString(), pKey.gangkey);
				try {
					if (rs.next())
						dtaGangData.setContent(rs);
					else
						throw new Exception("Inventur-Gang " + pKey.gangkey.gangnr.toString().trim() + " nicht vorhanden.");
					// Schritt 3: Inventarnummer generieren
					inv.pKey.nummer.fromExternalString(Methods.createNewNumber(sql,inv.pKey, null, false, false));
				} finally {
					sql.close(rs);
				}
			}
			// Schritt 4: Validieren
			if (!validateInvData(user, inv.pKey, inv.data, null, null, opCode, false)) {
				setReturnCode(1);
				// On a failed validation the caller's data is overwritten with the validated copy,
				// so any values the validation set or corrected reach the caller along with return
				// code 1.
				data.copyFrom(inv.data);
				return result;
			}
			// Gegebenenfalls noch vorhandenes Inventar wegwerfen
			sql.executeUpdate("delete from inventartmp where " + pKey.getWhereString(), pKey);
			// Schritt 5: Einbuchen
			if (sql.executeUpdate("insert into inventartmp " + result.getInsertString(), pKey, data) == 1) {
				setMessageText("Inventargut " + pKey.nummer.toString().trim() + " angelegt.");
				return result;
			} else {
				setReturnCode(1);
				setMessageText("Insert-Fehler.");
				return null;
			}
		} finally {
			// This finally block runs on every exit, including the early returns, so the returned
			// object always carries the caller's key and data; on the null returns it is simply
			// discarded.
			result.pKey.copyFrom(pKey);
			result.data.copyFrom(data);
		}
	}

	/**
	 * Ermittle den Hauptnamen zu einer bekannten Haupttypennummer.
	 * 
	 * @param key
	 *            Haupttypenschlüssel.
	 * @return Datentyp {@link DtaHType}.
	 * @throws Exception
	 *             Wenn irgendwas schiefgeht.
	 */
	public DtaHType getHauptType(DtaHTypePKey key) throws Exception {
		DtaHType result = new DtaHType();
		// The Buchungskreis condition from getBucKrWhere is placed between the mandant and
		// haupttyp predicates. The lookups below follow the same pattern.
		ResultSet rs = sql.executeQuery("select " + result.getSelectString() + " from haupttypen where mandant=? " + Methods.getBucKrWhere("", key.manHH.haushalt.toString(), true, false) + "and haupttyp=? ", key.manHH.mandant, key.haupttyp);
		try {
			// Only the first matching row is read. No match returns null rather than an empty
			// object.
			if (rs.next())
				result.setContent(rs);
			else
				return null;
		} finally {
			sql.close(rs);
		}
		return result;
	}

	/**
	 * Ermittle den Untertypennamen zu einer bekannten Untertypennummer.
	 * 
	 * @param key
	 *            Untertypenschlüssel.
	 * @return Datentyp {@link DtaUType}.
	 * @throws Exception
	 *             Wenn irgendwas schiefgeht.
	 */
	public DtaUType getUnterType(DtaUTypePKey key) throws Exception {
		DtaUType result = new DtaUType();
		ResultSet rs = sql.executeQuery("select " + result.getSelectString() + " from untertypen where mandant=? " + Methods.getBucKrWhere("", key.hauptTypeKey.manHH.haushalt.toString(), true, false) + " and haupttyp=? and untertyp=? ", key.hauptTypeKey.manHH.mandant, key.hauptTypeKey.haupttyp, key.untertyp);
		try {
			if (rs.next())
				result.setContent(rs);
			else
				return null;
		} finally {
			sql.close(rs);
		}
		return result;
	}

	/**
	 * Ermittle das Freifeld ID, den Namen und ob es verpflichtend ist.
	 * 
	 * @param key
	 *            Der Schlüssel des Freifeldes.
	 * @return Datentyp {@link DtaFreeItem}.
	 * @throws Exception
	 *             Wenn irgendwas schiefgeht.
	 */
	public DtaFreeItem getFreeItemsDef(DtaFreeItemPKey key) throws Exception {
		DtaFreeItem result = new DtaFreeItem();
		ResultSet rs = sql.executeQuery("select " + result.getSelectString() + " from freeitemsdef where " + key.getWhereString(), key);
		try {
			if (rs.next())
				result.setContent(rs);
			else
				return null;
		} finally {
			sql.close(rs);
		}
		return result;
	}

	/**
	 * Ermittle Gebäudenamen zu einer bekannten Gebäudenummer.
	 * 
	 * @param key
	 *            Gebäudenummer.
	 * @return Datentyp {@link DtaGebaeude}.
	 * @throws Exception
	 *             Wenn irgendwas schiefgeht.
	 */
	public DtaGebaeude getGebaeude(DtaGebaeudePKey key) throws Exception {
		DtaGebaeude result = new DtaGebaeude();
		ResultSet rs = sql.executeQuery("select " + result.getSelectString() + " from gebaeude where mandant=? " + Methods.getBucKrWhere("", key.manHH.haushalt.toString(), true, false) + " and gebaeude=? ", key.manHH.mandant, key.gebaeude);
		try {
			if (rs.next())
				result.setContent(rs);
			else
				return null;
		} finally {
			sql.close(rs);
		}
		return result;
	}

	/**
	 * Ermittle Etagennamen zu einer bekannten Etagennummer.
	 * 
	 * @param key
	 *            Etagenschlüssel.
	 * @return Datentyp {@link DtaEtage}.
	 * @throws Exception
	 *             Wenn irgendwas schiefgeht.
	 */
	public DtaEtage getEtage(DtaEtagePKey key) throws Exception {
		DtaEtage result = new DtaEtage();
		ResultSet rs = sql.executeQuery("select " + result.getSelectString() + " from etagen where mandant=? " + Methods.getBucKrWhere("", key.gebaeudeKey.manHH.haushalt.toString(), true, false) + " and gebaeude=? and etage=? ", key.gebaeudeKey.manHH.mandant, key.gebaeudeKey.gebaeude, key.etage);
		try {
			if (rs.next())
				result.setContent(rs);
			else
				return null;
		} finally {
			sql.close(rs);
		}
		return result;
	}

	/**
	 * Ermittle Raumnamen zu einer bekannten Raumnummer.
	 * 
	 * @param key
	 *            Raumschlüssel.
	 * @return Datentyp {@link DtaRaum}.
	 * @throws Exception
	 *             Wenn irgendwas schiefgeht.
	 */
	public DtaRaum getRaum(DtaRaumPKey key) throws Exception {
		DtaRaum result = new DtaRaum();
		ResultSet rs = sql.executeQuery("select " + result.getSelectString() + " from raeume where mandant=? " + Methods.getBucKrWhere("", key.etageKey.gebaeudeKey.manHH.haushalt.toString(), true, false) + " and gebaeude=? and etage=? and raum=? ", key.etageKey.gebaeudeKey.manHH.mandant, key.etageKey.gebaeudeKey.gebaeude, key.etageKey.etage, key.raum);
		try {
			if (rs.next())
				result.setContent(rs);
			else
				return null;
		} finally {
			sql.close(rs);
		}
		return result;
	}

	/**
	 * Ermittle Orgeinheitsnamen zu einer bekannten Orgeinheitsnummer.
	 * 
	 * @param key
	 *            Orgeinheitsschlüssel.
	 * @return Datentyp {@link DtaOrgEinheit}.
	 * @throws Exception
	 *             Wenn irgendwas schiefgeht.
	 */
	public DtaOrgEinheit getOrgeinheit(DtaOrgEinheitPKey key) throws Exception {
		DtaOrgEinheit result = new DtaOrgEinheit();
		ResultSet rs = sql.executeQuery("select " + result.getSelectString() + " from orgeinheit where mandant=? " + Methods.getBucKrWhere("", key.manHH.haushalt.toString(), true, false) + " and orgeinheit=? ", key.manHH.mandant, key.orgeinheit);
		try {
			if (rs.next())
				result.setContent(rs);
			else
				return null;
		} finally {
			sql.close(rs);
		}
		return result;
	}

	/**
	 * Ermittle Mengeneinheitsnamen zu einer bekannten Mengeneinheitsnummer.
	 * 
	 * @param key
	 *            Mengeneinheitsschlüssel.
	 * @return Datentyp {@link DtaMengenEinheit}.
	 * @throws Exception
	 *             Wenn irgendwas schiefgeht.
	 */
	public DtaMengenEinheit getMengeneinheit(DtaMengenEinheitPKey key) throws Exception {
		DtaMengenEinheit result = new DtaMengenEinheit();
		ResultSet rs = sql.executeQuery("select " + result.getSelectString() + " from mengeneinheit where mandant=? " + Methods.getBucKrWhere("", key.manHH.haushalt.toString(), true, false) + " and einheit=? ", key.manHH.mandant, key.einheit);
		try {
			if (rs.next())
				result.setContent(rs);
			else
				return null;
		} finally {
			sql.close(rs);
		}
		return result;
	}

	/**
	 * Ermittle Bereichsnamen zu einer bekannten Bereichsnummer.
	 * 
	 * @param key
	 *            Bereichsschlüssel.
	 * @return Datentyp {@link DtaBereich}.
	 * @throws Exception
	 *             Wenn irgendwas schiefgeht.
	 */
	public DtaBereich getBereich(DtaBereichPKey key) throws Exception {
		DtaBereich result = new DtaBereich();
		ResultSet rs = sql.executeQuery("select " + result.getSelectString() + " from bereich where mandant=? " + Methods.getBucKrWhere("", key.orgEinheitKey.manHH.haushalt.toString(), true, false) + " and orgeinheit=? and bereich=? ", key.orgEinheitKey.manHH.mandant, key.orgEinheitKey.orgeinheit, key.bereich);
		try {
			if (rs.next())
				result.setContent(rs);
			else
				return null;
		} finally {
			sql.close(rs);
		}
		return result;
	}

	private DtaMandant getMandantHaushalt(DtaMandantPKey pKey) throws Exception {
		Buchungskreis buckr = SQLHelper.selectSearchKey(sql, PojoConverter.convertToPojo(pKey, new Buchungskreis()),"SKEY_MANDANT_BUCKR");
		// For any Buchungskreis other than 0000, the record for 0000 is also loaded and merged
		// with it, so the 0000 record acts as the base for the specific one.
		if (!buckr.getBuckr().equals("0000")) {
			Buchungskreis bk0000 = PojoHelper.createPojoClone(buckr);
			bk0000.setBuckr("0000");
			bk0000 = SQLHelper.selectSearchKey(sql, bk0000, "SKEY_MANDANT_BUCKR");
			buckr = Methods.mergeBuckr(bk0000, buckr);
		}
		// The result keeps the requested key. Only its data comes from the merged Buchungskreis.
		DtaMandant result = new DtaMandant();
		result.pKey.copyFrom(pKey);
		result.data.copyFrom(PojoConverter.convertToDataGroup(buckr, DtaMandantData.class));
		return result;
	}

	/**
	 * A null mandant checks the tables of every mandant. Otherwise only the given one is checked.
	 */
	public static void updateAnlTab(AbstractSql sql, String mandant) throws Exception {
		B2Protocol.getInstance().startTimer(Level.WARNING, "Versionsprüfung Anlagen-Tableaus");
		DtaAnlTab anlTab = new DtaAnlTab();
		ResultSet rsAnlTab;
		if (mandant == null)
			rsAnlTab = sql.executeQuery("select " + anlTab.getSelectString() + " from anltab order by mandant", (Object[]) null);
		else
			rsAnlTab = sql.executeQuery("select " + anlTab.getSelectString() + " from anltab where mandant=? order by mandant", mandant);
		try {
			// Suche alle Applikationen durch
			while (rsAnlTab.next()) {
				// The interrupt check runs once per table, so a cancelled run stops between tables
				// and not in the middle of one.
				if (Thread.currentThread().isInterrupted())
					throw new RuntimeException("Vorgang abgebrochen.");
				anlTab.setContent(rsAnlTab);
				try (InputStream is = Methods.class.getResourceAsStream(
						"/anlbu/" + anlTab.data.applid.toString().trim() + "/" + anlTab.data.applmode.toString().trim().toLowerCase() + ".xml")) {
					// Tables with no matching XML resource under /anlbu/<applid>/<mode>.xml are
					// skipped silently.
					if (is != null) {
						SAXBuilder builder = new SAXBuilder();
						Document doc = builder.build(is);
						// The root element must carry a numeric version attribute. If it is
						// missing or not numeric, the exception propagates and ends the whole run.
						int version = Integer.valueOf(doc.getRootElement().getAttributeValue("version"));
						int oldVersion = anlTab.data.version.getContent();
						// Any difference in version, upward or downward, triggers a rebuild of the
						// field list. Equal versions leave the table untouched.
						if (oldVersion != version) {
							B2Protocol.getInstance().warning("Anlagen-Tableau " + anlTab.pKey.manHH.mandant.toString().trim() + "/" + anlTab.pKey.manHH.haushalt.toString().trim() + "/" + anlTab.pKey.tabname.toString().trim() + " wird von Version " + anlTab.data.version.toString().trim() + " nach Version " + version + " konvertiert.");
							// conversion required
							Map<String, DtaAnlTabField> dtaAtfOldMap = new TreeMap<String, DtaAnlTabField>();
							DtaAnlTabField dtaAtfOld = new DtaAnlTabField();
							ResultSet rsAnlTabField = sql.executeQuery("select " + dtaAtfOld.getSelectString() + " from anltabfields where " + dtaAtfOld.pKey.tabKey.getWhereString(), anlTab.pKey);
							try {
								while (rsAnlTabField.next()) {
									dtaAtfOld = new DtaAnlTabField();
									dtaAtfOld.setContent(rsAnlTabField);
									dtaAtfOldMap.put(dtaAtfOld.pKey.fieldName.toString(), dtaAtfOld);
								}
							} finally {
								sql.close(rsAnlTabField);
							}
							// prepare the xpath
							XPathExpression<Element> xpath = XPathFactory.instance().compile("//feld", Filters.element());
							List<Element> elementList = xpath.evaluate(doc);
							Map<String, DtaAnlTabField> mNewOrModified = new TreeMap<String, DtaAnlTabField>();
							// check the fields...
							for (Element element : elementList) {
								DtaAnlTabField dtaAtfNew = XML.createDtaAnlTabFieldFromXml(anlTab.pKey, element);
								dtaAtfOld = dtaAtfOldMap.get(dtaAtfNew.pKey.fieldName.toCompareString());
								if (dtaAtfOld != null) {
									// Feld in den alten Feldern gefunden... muss wohl kopiert werden!
									// Aber nicht geschützte Informationen...
									String s = element.getAttributeValue("ismodeprotected");
									if (s == null || !s.equals("X"))
										dtaAtfNew.data.modus.copyFrom(dtaAtfOld.data.modus);
									s = element.getAttributeValue("isquelleprotected");
									if (s == null || !s.equals("X"))
										dtaAtfNew.data.kategorie.copyFrom(dtaAtfOld.data.kategorie);
									// Formula, values and source are taken from the old row only
									// when it has content there, so an empty old value never wipes
									// a default coming from the XML.
									if (!dtaAtfOld.data.formel.isContentEmpty())
										dtaAtfNew.data.formel.copyFrom(dtaAtfOld.data.formel);
									if (!dtaAtfOld.data.werte.isContentEmpty())
										dtaAtfNew.data.werte.copyFrom(dtaAtfOld.data.werte);
									if (!dtaAtfOld.data.source.isContentEmpty())
										dtaAtfNew.data.source.copyFrom(dtaAtfOld.data.source);
									mNewOrModified.put(dtaAtfNew.pKey.fieldName.toString(), dtaAtfNew);
								} else {
									// Ganz neues Feld!
									// Bei alten SAP-Tableaus den Bewertungsbereich als Formel vorbelegen
									if (oldVersion < 20120120 && (anlTab.data.applid.toString().trim().equals("sapa") || anlTab.data.applid.toString().trim().equals("sap3"))) {
										String fieldName = dtaAtfNew.pKey.fieldName.toString().trim();
										String depArea = sapDepAreaList.get(fieldName);
										if (depArea != null) {
											dtaAtfNew.data.kategorie.fromExternalString("Formel"); 
											dtaAtfNew.data.formel.fromExternalString("\"" + depArea + "\"");
										}
									}				
									mNewOrModified.put(dtaAtfNew.pKey.fieldName.toString(), dtaAtfNew);
								}
							}
							// originale Daten wegschmeissen & neue eintragen...
							sql.executeUpdate("delete from anltabfields where " + anlTab.pKey.getWhereString() + " and not (fieldname like 'Z%')", anlTab.pKey);
							for (DtaAnlTabField dtaAtf : mNewOrModified.values()) {
								// sicherheitshalber vorher noch löschen
								// (für den Fall, dass irgendwelche Felder nach den zusätzlichen Feldern kommen!)
								if (dtaAtf.pKey.fieldName.toString().trim().startsWith("Z"))
									sql.executeUpdate("delete from anltabfields where " + dtaAtf.pKey.getWhereString(), dtaAtf.pKey);  
								sql.executeUpdate("insert into anltabfields " + dtaAtf.getInsertString(), dtaAtf);
							}
							// The version is stored only after all fields have been rewritten. If
							// the run fails before this point, the same conversion is attempted
							// again on the next run.
							sql.executeUpdate("update anltab set version=? where " + anlTab.pKey.getWhereString(), version, anlTab.pKey);
							B2Protocol.getInstance().warning("Anlagen-Tableau " + anlTab.pKey.manHH.mandant.toString().trim() + "/" + anlTab.pKey.manHH.haushalt.toString().trim() + "/" + anlTab.pKey.tabname.toString().trim() + " erfolgreich konvertiert.");
						}
					}
				}
			}
		} catch (Exception e) {
			B2Protocol.getInstance().error(e);
			throw e;
		} finally {
			sql.close(rsAnlTab);
			B2Protocol.getInstance().stopTimer(Level.WARNING, "Versionsprüfung Anlagen-Tableaus");
		}
	}

	/**
	 * Write a new or update an existing foreign key
	 * 
	 * @param opCode insert or update
	 * @param key key to be used
	 * @param data data to be written
	 * @throws Exception if anything goes wrong
	 */
	private void insertOrUpdateFremdschluessel(String opCode, DtaInvPKey key, DtaInvData data) throws Exception {
		try {
			if (opCode.equals("IWRT")) {
				if (!data.fremdschluessel.isContentEmpty()) {
					sql.executeUpdate("insert into inventarfremd (mandant, nummer, fremdschluessel) values(?, ?, ?)", key.manHH.mandant, key.nummer, data.fremdschluessel.toString().trim());
				}
			} else if (opCode.equals("IUPD")) {
				// For IUPD an empty foreign key removes the stored row. For IWRT an empty one
				// writes nothing.
				if (data.fremdschluessel.isContentEmpty()) {
					sql.executeUpdate("delete from inventarfremd where mandant=? and nummer=?", key.manHH.mandant, key.nummer);
				} else {
					// If the update touches no row, no foreign key was stored yet, so one is
					// inserted. IUPD therefore works whether or not a row already exists.
					if (sql.executeUpdate("update inventarfremd set fremdschluessel=? where mandant=? and nummer=?", data.fremdschluessel.toString().trim(), key.manHH.mandant, key.nummer) == 0) {
						sql.executeUpdate("insert into inventarfremd (mandant, nummer, fremdschluessel) values(?, ?, ?)", key.manHH.mandant, key.nummer, data.fremdschluessel.toString().trim());
					}
				}
			} else {
				// Only IWRT and IUPD are accepted; any other code fails before the database is
				// touched.
				throw new Exception("insertOrUpdateFremdschluessel: Unbekannter OpCode " + opCode);
			}
		} catch (SQLException sqle) {
			// A duplicate key means this foreign key already belongs to another inventory item.
			// The lookup finds that item so the message can name its number. If the lookup finds
			// nothing, a generic message is thrown instead.
			if (sql.isDuplicateKey(sqle)) {
				// Welche Nummer ist schuld?
				 ResultSet rs = sql.executeQuery("select nummer from inventarfremd where mandant=? and fremdschluessel=?", key.manHH.mandant, data.fremdschluessel.toString().trim());
				 try {
					 if (rs.next())
						 throw new Exception("Fremdschlüssel wird bereits für Inventar " + rs.getString(1).trim() + " verwendet.");
					 else
						 throw new Exception("Fremdschlüssel kann nicht abgespeichert werden.");
				 } finally {
					 sql.close(rs);
				 }
			} else {
				// All other SQL errors are passed through unchanged.
				throw sqle;
			}
		}
	}

	public static void cleanUpPermissions(AbstractSql sql) throws Exception {
		// Derby and Oracle get a NOT EXISTS form. All other databases get the multi-table DELETE
		// with LEFT JOIN. Both remove the same rows.
		if (sql.getDataBaseType().equals("Derby") || sql.getDataBaseType().equals("Oracle")) {
			// A permission is kept when its user id exists either under the permission's own
			// mandant or under the mandant passed as the parameter.
			sql.executeUpdate("DELETE from permissions p WHERE NOT EXISTS (SELECT 1 FROM benutzer b WHERE (b.mandant=p.mandant OR b.mandant=?) AND b.userid=p.userid)", "");
		} else {
			sql.executeUpdate("DELETE p FROM permissions p LEFT JOIN benutzer b ON (b.mandant=p.mandant OR b.mandant=?) and b.userid=p.userid where b.mandant is null", "");
		}
	}

	public static void cleanUpInventuren(AbstractSql sql, String mandant) throws Exception {
		// Alle aktiven Abinummern auf leer setzen, zu denen es keine gepflegte ABI gibt.
		int count = sql.executeUpdate("update inventar set abinummer=?"
				+ " where mandant=? and abinummer<>?"
				+ " and not exists (select 1 from abistamm a where a.mandant=inventar.mandant "
				+ " and a.haushalt=inventar.haushalt and a.abinummer=inventar.abinummer)",
				"", mandant, "");
		// Nothing is logged when no rows changed.
		if (count > 0) {
			B2Protocol.getInstance().severe(count+" Inventare freigegeben");
		}
	}

}
