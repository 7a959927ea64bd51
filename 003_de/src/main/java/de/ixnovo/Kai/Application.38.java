package de.ixnovo.Kai;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.Kai.data.DtaFreeItem;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaInvData;
import de.ixnovo.Kai.data.DtaInvPKey;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.Kai.freeItems.FormelFunctions;
import de.ixnovo.Kai.freeItems.FreeItem;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.halloServer.AbstractApplication;
import de.ixnovo.halloServer.AbstractSql;
import de.ixnovo.halloServer.messages.B3MessageListener;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Application extends AbstractApplication implements B3MessageListener {

	private AbstractSql				sql;
	private ServiceProvider 		serviceProvider;

	/**
	 * Validates one inventory record for the operation named by opCode. It stops at the first
	 * problem, puts the message into the message text, usually marks the offending field with 'X'
	 * and returns false. On success it may still change data: the disposal reason and disposal
	 * date can be cleared at the end.
	 */
	private boolean validateInvData(User user, DtaInvPKey key, DtaInvData data, DtaInvPKey keyOld, DtaInvData dataOld, String opCode, boolean insertTmpRecord) throws Exception {
		// Pflichtfelder und Konsistenz prüfen
		List<String> errors = new ArrayList<>();
		DtaMandant dtaMandant = getMandantHaushalt(key.manHH);
		if (data.bez.isContentEmpty()) {
			data.bez.setFAttribut('X');
			setMessageText("Bezeichnung erforderlich.");
			return false;
		} else {
			if (data.bez.toString().trim().equalsIgnoreCase("unbekanntes Inventargut")) {
				data.bez.setFAttribut('X');
				setMessageText("Ungültige Bezeichnung \"unbekanntes Inventargut\".");
				return false;
			}
		}
		// Pattern records (numbers in the template range) carry only type and unit. Location,
		// organisation, disposal and accounting fields must stay empty.
		if (Methods.isInTemplateRange(key.nummer.toString())) {
			// A type is required only when the client has any main types defined. With an empty
			// type table an empty Typ is accepted.
			if (data.hauptTyp.isContentEmpty() && count("haupttypen", key.manHH, null, 1) > 0) {
				data.hauptTyp.setFAttribut('X');
				setMessageText("Typ erforderlich.");
				return false;
			} else if (!data.hauptTyp.isContentEmpty() && count("haupttypen", key.manHH, new B2DataElementItem[] {data.hauptTyp}, 1) == 0) {
				data.hauptTyp.setFAttribut('X');
				setMessageText("Typ " + data.hauptTyp.toString().trim() + " nicht vorhanden.");
				return false;
			} else if (data.unterTyp.isContentEmpty() && count("untertypen", key.manHH, new B2DataElementItem[] {data.hauptTyp}, 1) > 0) {
				data.unterTyp.setFAttribut('X');
				setMessageText("U-Typ erforderlich.");
				return false;
			} else if (!data.unterTyp.isContentEmpty() && count("untertypen", key.manHH, new B2DataElementItem[] {data.hauptTyp, data.unterTyp}, 1) == 0) {
				data.unterTyp.setFAttribut('X');
				setMessageText("U-Typ " + data.unterTyp.toString().trim() + " nicht vorhanden.");
				return false;
			} else if (data.einheit.isContentEmpty() && count("mengeneinheit", key.manHH, null, 1) > 0) {
				data.einheit.setFAttribut('X');
				setMessageText("Mengeneinheit erforderlich.");
				return false;
			} else if (!data.einheit.isContentEmpty() && count("mengeneinheit", key.manHH, new B2DataElementItem[] {data.einheit}, 1) == 0) {
				data.einheit.setFAttribut('X');
				setMessageText("Mengeneinheit " + data.einheit.toString().trim() + " nicht vorhanden.");
				return false;
			} else if (!data.gebaeude.isContentEmpty() || !data.etage.isContentEmpty() || !data.raum.isContentEmpty()) {
				setMessageText("Muster dürfen keine Standorte enthalten.");
				return false;
			} else if (!data.orgEinheit.isContentEmpty() || !data.bereich.isContentEmpty()) {
				setMessageText("Muster dürfen keine Org.-Einheiten enthalten.");
				return false;
			} else if (!data.fremdschluessel.isContentEmpty()) {
				setMessageText("Muster dürfen keinen Fremdschlüssel enthalten.");
				return false;
			} else if (!data.anlkey.isContentEmpty()) {
				setMessageText("Muster dürfen keine Verbindung zur Anlagenbuchhaltung enthalten.");
				return false;
			} else if (!data.applid.isContentEmpty()) {
				setMessageText("Muster dürfen keine Anlagennummer enthalten.");
				return false;
			} else if (!data.batchnum.isContentEmpty()) {
				setMessageText("Muster dürfen keine Batchnummer enthalten.");
				return false;
			} else if (!data.datumAbgang.isContentEmpty()) {
				setMessageText("Muster dürfen kein Abgangsdatum enthalten.");
				return false;
			} else if (!data.kzAbgang.isContentEmpty()) {
				setMessageText("Muster dürfen keinen Status enthalten.");
				return false;
			} else if (!data.grundabgang.isContentEmpty()) {
				setMessageText("Muster dürfen keinen Abgangsgrund enthalten.");
				return false;
			}
		} else {
			// Muster ---------------------------------------------------
			if (!data.invMuster.isContentEmpty() && (dataOld == null || !dataOld.invMuster.isContentEqual(data.invMuster))) {
				// The lookup in "inventar" compares by the column named on the item. It is
				// switched to "nummer" so the pattern is found by its inventory number, then set
				// back to "invMuster" once it exists.
				data.invMuster.setDbFieldName("nummer");
				if (count("inventar", key.manHH, new B2DataElementItem[] {data.invMuster}, 0) == 0) {
					data.invMuster.setFAttribut('X');
					setMessageText("Muster " + data.invMuster.toString().trim() + " nicht vorhanden.");
					return false;
				} else {
					data.invMuster.setDbFieldName("invMuster");
				}
			}
			// Prüfen, ob das Abgangsdatum vor dem Zugangsdatum liegt
			if (!data.datumAbgang.isContentEmpty() && data.datumAbgang.toInternalString().compareTo(data.datumZugang.toInternalString()) < 0) {
				data.datumAbgang.setFAttribut('X');
				setMessageText("Datum Abgang liegt vor Datum Zugang.");
				// Both halves must hold. IUPN, a new record (dataOld null), a changed Typ/U-Typ or
				// a changed key satisfy both. IWRN alone passes only the first half, so for IWRN
				// the type is checked only when one of the other reasons also applies.
				return false;
			} else if ((opCode.equals("IUPN") || opCode.equals("IWRN") || dataOld == null || (dataOld != null && (!data.hauptTyp.isContentEqual(dataOld.hauptTyp) || !data.unterTyp.isContentEqual(dataOld.unterTyp))) || (keyOld != null && !keyOld.isContentEqual(key))) &&
					(opCode.equals("IUPN") || dataOld == null || (dataOld != null && (!data.hauptTyp.isContentEqual(dataOld.hauptTyp) || !data.unterTyp.isContentEqual(dataOld.unterTyp))) || (keyOld != null && !keyOld.isContentEqual(key)))) {
				if (data.hauptTyp.isContentEmpty() && count("haupttypen", key.manHH, null, 1) > 0) {
					data.hauptTyp.setFAttribut('X');
					setMessageText("Typ erforderlich.");
					return false;
				} else if (!data.hauptTyp.isContentEmpty() && count("haupttypen", key.manHH, new B2DataElementItem[] {data.hauptTyp}, 1) == 0) {
					data.hauptTyp.setFAttribut('X');
					setMessageText("Typ " + data.hauptTyp.toString().trim() + " nicht vorhanden.");
					return false;
				} else if (data.unterTyp.isContentEmpty() && count("untertypen", key.manHH, new B2DataElementItem[] {data.hauptTyp}, 1) > 0) {
					data.unterTyp.setFAttribut('X');
					setMessageText("U-Typ erforderlich.");
					return false;
				} else if (!data.unterTyp.isContentEmpty() && count("untertypen", key.manHH, new B2DataElementItem[] {data.hauptTyp, data.unterTyp}, 1) == 0) {
					data.unterTyp.setFAttribut('X');
					setMessageText("U-Typ " + data.unterTyp.toString().trim() + " nicht vorhanden.");
					return false;
				}
			}
			// Organisational unit and area are revalidated only for new records, changed values or
			// a changed key. An unchanged record keeps passing even if the master data no longer
			// contains its values.
			if (dataOld == null || (dataOld != null && (!data.orgEinheit.isContentEqual(dataOld.orgEinheit) || !data.bereich.isContentEqual(dataOld.bereich))) || (keyOld !=null && !keyOld.isContentEqual(key))) {
				if (data.orgEinheit.isContentEmpty() && count("orgeinheit", key.manHH, null, 1) > 0) {
					data.orgEinheit.setFAttribut('X');
					setMessageText(dtaMandant.data.bezeichnungOrgeinheit.getContent().trim() + " erforderlich.");
					return false;
				} else if (!data.orgEinheit.isContentEmpty() && count("orgeinheit", key.manHH, new B2DataElementItem[] {data.orgEinheit}, 1) == 0) {
					data.orgEinheit.setFAttribut('X');
					setMessageText(dtaMandant.data.bezeichnungOrgeinheit.getContent().trim() + " " + data.orgEinheit.toString().trim() + " nicht vorhanden.");
					return false;
				} else if (data.bereich.isContentEmpty() && count("bereich", key.manHH, new B2DataElementItem[] {data.orgEinheit}, 1) > 0) {
					data.bereich.setFAttribut('X');
					setMessageText(dtaMandant.data.bezeichnungBereich.getContent().trim() + " erforderlich.");
					return false;
				} else if (!data.bereich.isContentEmpty() && count("bereich", key.manHH, new B2DataElementItem[] {data.orgEinheit, data.bereich}, 1) == 0) {
					data.bereich.setFAttribut('X');
					setMessageText(dtaMandant.data.bezeichnungBereich.getContent().trim() + " " + data.bereich.toString().trim() + " nicht vorhanden.");
					return false;
				}
			}
			// Building, floor and room are validated top-down. Each level is required only if the
			// master data has entries under the parent level chosen.
			if (dataOld == null || (dataOld != null && (!data.gebaeude.isContentEqual(dataOld.gebaeude) || !data.etage.isContentEqual(dataOld.etage) || !data.raum.isContentEqual(dataOld.raum))) || (keyOld !=null && !keyOld.isContentEqual(key))) {
				if (data.gebaeude.isContentEmpty() && count("gebaeude", key.manHH, null, 1) > 0) {
					data.gebaeude.setFAttribut('X');
					setMessageText(dtaMandant.data.bezeichnungGebaeude.getContent().trim() + " erforderlich.");
					return false;
				} else if (!data.gebaeude.isContentEmpty() && count("gebaeude", key.manHH, new B2DataElementItem[] {data.gebaeude}, 1) == 0) {
					data.gebaeude.setFAttribut('X');
					setMessageText(dtaMandant.data.bezeichnungGebaeude.getContent().trim() + " " + data.gebaeude.toString().trim() + " nicht vorhanden.");
					return false;
				} else if (data.etage.isContentEmpty() && count("etagen", key.manHH, new B2DataElementItem[] {data.gebaeude}, 1) > 0) {
					data.etage.setFAttribut('X');
					setMessageText(dtaMandant.data.bezeichnungEtage.getContent().trim() + " erforderlich.");
					return false;
				} else if (!data.etage.isContentEmpty() && count("etagen", key.manHH, new B2DataElementItem[] {data.gebaeude, data.etage}, 1) == 0) {
					data.etage.setFAttribut('X');
					setMessageText(dtaMandant.data.bezeichnungEtage.getContent().trim() + " " + data.etage.toString().trim() + " nicht vorhanden.");
					return false;
				} else if (data.raum.isContentEmpty() && count("raeume", key.manHH, new B2DataElementItem[] {data.gebaeude, data.etage}, 1) > 0) {
					data.raum.setFAttribut('X');
					setMessageText(dtaMandant.data.bezeichnungRaum.getContent().trim() + " erforderlich.");
					return false;
				} else if (!data.raum.isContentEmpty() && count("raeume", key.manHH, new B2DataElementItem[] {data.gebaeude, data.etage, data.raum}, 1) == 0) {
					data.raum.setFAttribut('X');
					setMessageText(dtaMandant.data.bezeichnungRaum.getContent().trim() + " " + data.raum.toString().trim() + " nicht vorhanden.");
					return false;
				}
			}
			// Prüfen, ob bei laufender ABI Änderungen durchgeführt werden dürfen
			if (opCode.equals("REORG")) {
				// For REORG the new record serves as its own old record. All the old/new
				// comparisons below then find no change, so the running-inventory checks are
				// skipped. The quantity block also runs only if the key changed.
				dataOld = data;
			}
			// These update opcodes read dataOld without a null check, so callers must pass the
			// previous record for them.
			if ((opCode.equals("IUPD") || opCode.equals("ISUP") || opCode.equals("ITST") || (opCode.equals("ISTS")) || opCode.equals("REORG"))) {
				if (!dataOld.gebaeude.toString().equals(data.gebaeude.toString()) ||
						!dataOld.etage.toString().equals(data.etage.toString()) ||
						!dataOld.raum.toString().equals(data.raum.toString()) ||
						!dataOld.orgEinheit.toString().equals(data.orgEinheit.toString()) ||
						!dataOld.bereich.toString().equals(data.bereich.toString()) ||
						!dataOld.hauptTyp.toString().equals(data.hauptTyp.toString()) ||
						!dataOld.unterTyp.toString().equals(data.unterTyp.toString()) ||
						!dataOld.kzAbgang.toString().equals(data.kzAbgang.toString())) {
					// Any change to location, organisation, type or status is refused while an
					// inventory covering this record is running. A non-null result holds that
					// inventory's number.
					String abiNummer = checkInventarAgainstAbiBereich(key, data);
					if (abiNummer != null) {
						setMessageText("Inventargut kann wegen laufender Inventur " + abiNummer.trim() +  " nicht geändert werden.");
						return false;
					}
				}
				// While the record is assigned to an inventory, changing the asset link is refused
				// once the item already has a temporary inventory row.
				if (!data.abinummer.isContentEmpty()) {
					if (!dataOld.applid.isContentEqual(data.applid) ||
							!dataOld.anlkey.isContentEqual(data.anlkey) ||
							!dataOld.noaAnlBu.isContentEqual(data.noaAnlBu)) {
						// Abfrage, ob es das Anlagengut in der Inventur schon gibt
						ResultSet rsInvTmp = sql.executeQuery(
								"select count(*) from inventartmp where mandant=? and haushalt=? and abinummer=? and nummer=?",
								new Object[] { key.manHH.mandant, key.manHH.haushalt, data.abinummer, key.nummer });
						try {
							if (rsInvTmp.next() && rsInvTmp.getInt(1) > 0) {
								setMessageText("Inventargut kann wegen laufender Inventur " + data.abinummer.toString().trim() +  " nicht geändert werden.");
								return false;
							}
						} finally {
							// Closes the result set on both the early-return path and the normal
							// path.
							sql.close(rsInvTmp);
						}
					}
				}
			} else if (opCode.equals("IWRI") || opCode.equals("IUPI") || opCode.equals("IUPN") || opCode.equals("IWRN") || opCode.equals("CHKI") || opCode.equals("CHKN")) {
				// es gibt nichts zu tun
			} else {
				// Every opcode not listed above is treated as creating a record, so the
				// running-inventory check applies to the new values.
				String abiNummer = checkInventarAgainstAbiBereich(key, data);
				if (abiNummer != null) {
					setMessageText("Inventargut kann wegen laufender Inventur " + abiNummer.trim() +  " nicht angelegt werden.");
					return false;
				}
			}
			// For IWRI a quantity of zero is always rejected, whether or not anything changed.
			if (opCode.equals("IWRI") && data.menge.getContentUnscaled() == 0) {
				data.menge.myFAttribut = 'X';
				setMessageText("Menge erforderlich.");
				return false;
			} else if (dataOld == null || (dataOld != null && (data.menge.getContentUnscaled() != dataOld.menge.getContentUnscaled() || !data.einheit.toString().equals(dataOld.einheit.toString()))) || (keyOld !=null && !keyOld.isContentEqual(key))) {
				// A unit is required only for a non-zero quantity and only if units are defined.
				// The final branch still rejects a zero quantity.
				if (data.menge.getContentUnscaled() != 0 && data.einheit.isContentEmpty() && count("mengeneinheit", key.manHH, null, 1) > 0) {
					data.einheit.setFAttribut('X');
					setMessageText("Mengeneinheit erforderlich.");
					return false;
				} else if (!data.einheit.isContentEmpty() && count("mengeneinheit", key.manHH, new B2DataElementItem[] {data.einheit}, 1) == 0) {
					data.einheit.setFAttribut('X');
					setMessageText("Mengeneinheit " + data.einheit.toString().trim() + " nicht vorhanden.");
					return false;
				} else if (data.menge.getContentUnscaled() == 0) {
					data.menge.myFAttribut = 'X';
					setMessageText("Menge erforderlich.");
					return false;
				}
			}
			// Freifelder überprüfen Pflichtfelder und konsistenz
			final boolean isInInventur = opCode.equals("IWRI") || opCode.equals("IUPI");
			Map<String, DtaFreeItem> fiDefs = getFiDefs(key.manHH, data.hauptTyp, data.unterTyp, null);
			String fiString, fiStringOld;
			String xmlStringOld = "";
			// The free-field data is stored compressed. For new records the old XML stays empty,
			// so every old field value reads as empty.
			String xmlString = B2Utils.decompress(data.freeItemsData.toString());
			if (dataOld != null) {
				xmlStringOld = B2Utils.decompress(dataOld.freeItemsData.toString());
			}
			Map<String, DtaRubrik> rubrikMap = getRubrikMap(key.manHH);
			Map<DtaRubrik, Boolean> sichtbarBerechnetMap = new HashMap<>();
			DtaInv dtaInv = new DtaInv();
			dtaInv.pKey.copyFrom(key);
			dtaInv.data.copyFrom(data);
			// Formulas for value lists and rubric visibility are evaluated against a copy of the
			// record being validated.
			FormelFunctions formelFunctions = new FormelFunctions(serviceProvider, user, dtaInv);
			for (DtaFreeItem dfi: fiDefs.values()) {
				final String fiName = dfi.pKey.name.toString().trim();
				DtaRubrik dtaRubrik = rubrikMap.get(dfi.data.rubrik.toString());
				if (dtaRubrik == null) {
					setMessageText("Rubrik " + dfi.data.rubrik.getContent() + " nicht gefunden!");
					return false;
				}
				// Rubriken mit Bewegungen werden nicht geprüft
				if (dtaRubrik.data.bewegung.getContent()) {
					continue;
				}
				// mögliche Inhalte auf Zulässigkeit prüfen
				if (dfi.data.kategorie.toString().trim().equals("Werte") || dfi.data.kategorie.toString().trim().equals("Werte2")) {
					// das ist ein Feld mit Werteliste
					Map<String, FreeItem> mFi = new HashMap<>();
					// A fresh FreeItem map is built from all definitions and filled with the
					// current values, so value-list formulas can refer to other fields.
					for (Map.Entry<String, DtaFreeItem> entry : fiDefs.entrySet()) {
						mFi.put(entry.getKey(), new FreeItem(entry.getValue()));
					}
					FreeItem.xmlStringToFreeItems(data.freeItemsData.toString(), mFi);
					FreeItem fi = mFi.get(dfi.pKey.name.toString().trim());
					if (fi.getKategorie().equals("Werte")) {
						B2DataElementItem importItem = (B2DataElementItem) fi.getDataItem().clone();
						importItem.fromExternalString(fi.getStringValue());
						// On IWRI an empty field that is not a laptop sync field is accepted
						// without a value-list lookup.
						if (opCode.equals("IWRI") && !fi.isLaptopSyncfeld() && importItem.isContentEmpty()) {
							// das müssen wir nicht prüfen
						} else {
							// Values are compared as typed items, not as raw text, so formatting
							// differences in equal values do not cause a mismatch.
							Object objWerte = fi.getWerteVorrat(0, mFi, formelFunctions);
							if (objWerte instanceof String[]) {
								String[] werte = (String[]) objWerte;
								boolean bFound = false;
								for (String wert: werte) {
									B2DataElementItem wertItem = (B2DataElementItem) fi.getDataItem().clone();
									wertItem.fromExternalString(wert);
									if (wertItem.isContentEqual(importItem)) {
										bFound = true;
										break;
									}
								}
								if (!bFound) {
									setMessageText(fi.getName() + ": Wert \"" + fi.getStringValue() + "\" nicht in der Werteliste vorhanden.");
									return false;
								}
							}
						}
					} else if (fi.getKategorie().equals("Werte2")) {
						// Case-insensitive match of "ANLBU(" anywhere in the formula. Such lists
						// are not checked here.
						if (fi.getFormel().matches("(?i).*ANLBU(.*).*")) {
							// Formeln mit ANLBU werden hier nicht geprüft
						} else {
							errors.clear();
							Object objWerte = fi.getWerteVorrat(0, mFi, formelFunctions, errors);
							// Only the first error produced while building the list is reported.
							if (!errors.isEmpty()) {
								setMessageText(errors.get(0));
								return false;
							}
							if (objWerte instanceof String[]) {
								B2DataElementItem importItem = (B2DataElementItem) fi.getDataItem().clone();
								importItem.fromExternalString(fi.getStringValue());
								if (opCode.equals("IWRI") && !fi.isLaptopSyncfeld() && importItem.isContentEmpty()) {
									// das müssen wir nicht prüfen
								} else {
									String[] werte = (String[]) objWerte;
									boolean bFound = false;
									for (String wert: werte) {
										B2DataElementItem wertItem = (B2DataElementItem) fi.getDataItem().clone();
										wertItem.fromExternalString(wert);
										if (wertItem.isContentEqual(importItem)) {
											bFound = true;
											break;
										}
									}
									if (!bFound) {
										setMessageText(fi.getName() + ": Wert \"" + fi.getStringValue() + "\" nicht in der Werteliste vorhanden.");
										return false;
									}
								}
							} else if (objWerte instanceof Map) {
								Map<?, ?> werte = (Map<?, ?>) objWerte;
								String value = fi.getStringValue().trim();
								// An empty value is accepted when the map is empty. A non-empty
								// value fails against an empty map.
								if (!value.equals("") || werte.size() > 0) {
									boolean wertFound = false;
									for (Object actObjWert: werte.keySet()) {
										// A null key in the value map stands for the empty value.
										if (actObjWert == null) {
											if (value.length() == 0) {
												wertFound = true;
												break;
											}
										} else {
											if (actObjWert.toString().trim().equals(value)) {
												wertFound = true;
												break;
											}
										}
									}
									if (!wertFound) {
										setMessageText(fi.getName() + ": Wert \"" + fi.getStringValue() + "\" nicht in der Werteliste vorhanden.");
										return false;
									}
								}
							}
						}
					}
				}
				// Pflichtfelder prüfen
				if (isInInventur && dfi.data.laptoppflichtfeld.getContent() == 1 ||!isInInventur && dfi.data.pflichtfeld.getContent() == 1) {
					// bei nicht sichtbaren Rubriken keinen Pflichtfeldfehler ausgeben
				} else {
					// Felder mit Meldung: gefüllter Inhalt wird als Meldung ausgegeben
					if (isInInventur && dfi.data.laptoppflichtfeld.getContent() == 2 || !isInInventur && dfi.data.pflichtfeld.getContent() == 2) {
						fiString = FreeItem.extractDataFromXmlString(fiName, xmlString).trim();
						if (fiString.length() > 0) {
							setMessageText("Meldung: " + fiString);
							return false;
						}
					}
					continue;
				}
				// sind die anzuzeigen?
				Boolean isRubrikSichtbar = sichtbarBerechnetMap.get(dtaRubrik);
				if (isRubrikSichtbar == null) {
					isRubrikSichtbar = Methods.isRubrikSichtbar(formelFunctions, dtaRubrik, fiDefs);
					sichtbarBerechnetMap.put(dtaRubrik, isRubrikSichtbar);
				}
				if (!isRubrikSichtbar) {
					continue;
				}
				fiStringOld = FreeItem.extractDataFromXmlString(fiName, xmlStringOld).trim();
				fiString = FreeItem.extractDataFromXmlString(fiName, xmlString).trim();
				FreeItem fi = new FreeItem(dfi);
				// The clone is taken before the value is set, so it holds the field's empty state.
				// Equal values mean the field was left unfilled.
				FreeItem compareFi = (FreeItem) fi.clone();
				fi.setStringValue(fiString);
				if (fi.getStringValue().equals(compareFi.getStringValue())) {
					// Creating and checking opcodes always require a visible mandatory field to be
					// filled.
					if (opCode.equals("IWRT") || opCode.equals("IWRI") || opCode.equals("CHKN") || opCode.equals("CHCK") || opCode.equals("IWRN")) {
						setMessageText("Freifeld \"" + dfi.data.bezeichnung.toString().trim() + "\" muss gefüllt werden.");
						data.fiNameWithError.setContent(fiName);
						return false;
					} else if (fiStringOld.length() > 0 && (opCode.equals("IUPD") || opCode.equals("IUPI") || opCode.equals("IUPN") || opCode.equals("CHKI") || opCode.equals("CHCK"))) {
						setMessageText("Freifeld \"" + dfi.data.bezeichnung.toString().trim() + "\" muss gefüllt werden.");
						data.fiNameWithError.setContent(fiName);
						return false;
					}
				}
			}
		}
		// Allgemeine Konsistenzprüfungen
		if (data.kzAbgang.isContentEmpty()) {
			data.grundabgang.setContent("");
		}
		if (!data.kzAbgang.toString().equals("A")) {
			data.datumAbgang.setContent("");
		}
		return true;
	}

}
