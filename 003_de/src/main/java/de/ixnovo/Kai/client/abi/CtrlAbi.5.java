package de.ixnovo.Kai.client.abi;

import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.cache.AbiBereichCache;
import de.ixnovo.Kai.cache.KeyConverter;
import de.ixnovo.Kai.cache.RaumListeCache;
import de.ixnovo.Kai.client.SubCtrl;
import de.ixnovo.Kai.data.DtaAbiBereich;
import de.ixnovo.Kai.data.DtaAbiStammPKey;
import de.ixnovo.Kai.data.DtaErgListe;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaInvFremdSKey;
import de.ixnovo.Kai.data.DtaInvPKey;
import de.ixnovo.Kai.data.DtaInvStatistik;
import de.ixnovo.Kai.data.DtaInvStatistikData;
import de.ixnovo.Kai.data.DtaRaumListe;
import de.ixnovo.Kai.data.DtaRaumListeData;
import de.ixnovo.Kai.data.DtaRaumListePKey;
import de.ixnovo.Kai.data.DtaZaehlListe;
import de.ixnovo.Kai.data.StatistikZeile;
import de.ixnovo.Kai.utils.comparator.DtaErgListeComparator;
import de.ixnovo.ScreenItems2.B2Action;
import de.ixnovo.ScreenItems2.B2ActionQueue;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.halloServer.messages.B3MessageGetRequest;
import de.ixnovo.halloServer.messages.B3MessageGetResponse;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;
import javax.swing.JComboBox;
import org.springframework.stereotype.Component;

@Component
public class CtrlAbi extends SubCtrl {
	/**
	 * speichert die Änderung der Raumliste und übernimmt sie in den Cache
	 */
	private boolean updateRaumliste(String opCode, ContextAufnahme context) {
		B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putRlstReq);
		B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putRlstResp);

		// Key and data go into row 0 only; one room list entry is written per call.
		req.getPKeyZeile(0).copyFrom(context.contextRaumExit.editItem.pKey);
		req.getDataZeile(0).copyFrom(context.contextRaumExit.editItem.data);

		// On return code 0 the server's status and remark are taken over into the location and
		// then pushed into the cached room list, so the cache reflects what the server stored.
		if (dc.con.anfragen3("RLSTPUT", opCode, req, resp) == 0) {
			/*
			 * status und bemerkung aus der Antwort übernehmen
			 */
			context.standort.data.status.copyFrom(((DtaRaumListeData) resp.data).status);
			context.standort.data.bemerkung.copyFrom(((DtaRaumListeData) resp.data).bemerkung);

			DtaRaumListePKey dtaRaumListePKey = KeyConverter.getRaumListeKey(dc.user.getManHH(),
					context.standort.pKey.gangkey.abikey.abinummer.getContent(),
					context.standort.pKey.gangkey.gangnr.getContent(), context.standort.pKey.gebaeude.toString(),
					context.standort.pKey.etage.toString(), context.standort.pKey.raum.toString());

			DtaRaumListe dtaRaumListe = dc.cacheManager.get(RaumListeCache.class).get(dtaRaumListePKey);
			// A missing cache entry counts as failure even though the server write already
			// succeeded.
			if (dtaRaumListe == null) {
				context.getWindow().setStatusText("Raumliste wurde nicht gefunden.");
				return false;
			}
			dtaRaumListe.data.copyFrom(context.standort.data);
			return true;
		} else {
			context.getWindow().setStatusText(dc.con.getMessage());
			return false;
		} // if
	}

	public Map<String, DtaAbiBereich> getSortedBereiche(DtaAbiStammPKey abiStammPKey) {
		// Bernummern sortiert nach Gebäude, Etage, Raum, OrgEinheit, Bereich, HauptTyp, UnterTyp
		Map<String, DtaAbiBereich> mapIn = dc.cacheManager.get(AbiBereichCache.class).getAll(abiStammPKey);
		// The TreeMap orders by the concatenated string; fields are appended unpadded as toString
		// gives them, and the Bernummer at the end keeps keys distinct when all location fields
		// agree.
		Map<String, DtaAbiBereich> mapOut = new TreeMap<String, DtaAbiBereich>();
		for (DtaAbiBereich aBer : mapIn.values()) {
			StringBuffer sb = new StringBuffer();
			sb.append(aBer.data.gebaeude.toString());
			sb.append(aBer.data.etage.toString());
			sb.append(aBer.data.raum.toString());
			sb.append(aBer.data.orgeinheit.toString());
			sb.append(aBer.data.bereich.toString());
			sb.append(aBer.data.hauptTyp.toString());
			sb.append(aBer.data.unterTyp.toString());
			sb.append(aBer.pKey.bernummer.toString());
			mapOut.put(sb.toString(), aBer);
		}
		return mapOut;
	}

	/**
	 * @param context
	 * 	ContextNach
	 */
	private boolean updateErgebnisListe(ContextNach context) {
		B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putElstReq);
		B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putElstResp);

		// alle Einträge der Ergebnisliste zurückschreiben
		for (DtaErgListe dta : context.resultMap.values()) {
			req.getPKeyZeile(0).copyFrom(dta.pKey);
			req.getDataZeile(0).copyFrom(dta.data);
			// Each entry is sent in turn with the same request object; the first failure stops the
			// loop, leaving earlier entries already written.
			if (dc.con.anfragen3("ELSTPUT", "IUPD", req, resp) != 0) {
				context.getWindow().setStatusText(dc.con.getMessage());
				return false;
			} // if
		}
		return true;
	}
	
	/**
	 * fertige und unbearbeitete Einträge zählen
	 * @param context
	 * 	ContextNach
	 */
	private void countFertig(ContextNach context) {
		int countFertig = 0;
		int countUnbearbeitet = 0;
		for (DtaErgListe dta : context.resultMap.values()) {
			// Only entries of gang "999" are counted; chkfertig "X" means finished, any other
			// value counts as unprocessed.
			if (dta.pKey.gangnr.getContent().equals("999")) {
				if (dta.data.chkfertig.toString().equals("X")) {
					countFertig++;
				} else {
					countUnbearbeitet++;
				}
			} // if
		}
		context.editItem.fertig.setContent(countFertig);
		context.editItem.unbearbeitet.setContent(countUnbearbeitet);
	}
	
	
	public static String getStandortText(DtaErgListe dta) {
		StringBuffer standort = new StringBuffer();
		// Parts are nested: etage is shown only after a gebaeude, raum only after an etage, e.g.
		// "A-2-105"; an empty gebaeude yields "".
		if (!dta.data.gebaeude.isContentEmpty()) {
			standort.append(dta.data.gebaeude.toString().trim());
			if (!dta.data.etage.isContentEmpty()) {
				standort.append("-").append(dta.data.etage.toString().trim());
				if (!dta.data.raum.isContentEmpty()) {
					standort.append("-").append(dta.data.raum.toString().trim());
				}
			} // if
		} // if
		return standort.toString();
	}

	/**
	 * für das Label "Abinr"
	 * wenn origbuckr gefüllt => origbuckr, sonst manhh.haushalt
	 * @param context
	 * 	ContextNach mit dem Cache der Abinummern
	 * @param dta
	 * 	Eintrag der Ergebnisliste
	 * @return Abinummer, "" wenn leer, null wenn nicht ermittelbar
	 */
	public String getAbiNummerFromInventar(ContextNach context, DtaErgListe dta) {
		B2DataItem bucKr;
		if (dta.data.origbuckr.isContentEmpty()) {
			bucKr = dta.pKey.abikey.manHH.haushalt;
		} else {
			bucKr = dta.data.origbuckr;
		}
		// Cache key is the effective Buchungskreis plus inventory number, so the same number under
		// different origbuckr values is looked up separately; the key string is built the same way
		// here and in the put below, and both must stay in step.
		if (context.abinummerCache.containsKey(bucKr.toString() + dta.pKey.nummer.toString())) {
			return context.abinummerCache.get(bucKr.toString() + dta.pKey.nummer.toString());
		} else {
			String result = null;
			B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getInvReq);
			B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getInvResp);
			((DtaInvPKey) req.pKey).manHH.mandant.copyFrom(dta.pKey.abikey.manHH.mandant);
			((DtaInvPKey) req.pKey).manHH.haushalt.copyFrom(bucKr);
			((DtaInvPKey) req.pKey).nummer.copyFrom(dta.pKey.nummer);
			int rc = dc.con.anfragen3("INVGET", "IANZ", req, resp);
			// Return code 2 is treated like success and the response is read; any other code
			// leaves result null, which is cached too, so a failed lookup is not retried for this
			// context.
			if (rc == 0 || rc == 2) {
				if (((DtaInv) resp.data).data.abinummer.isContentEmpty()) {
					result = "";
				} else {
					if (dta.data.origbuckr.isContentEmpty()) {
						result = ((DtaInv) resp.data).data.abinummer.toString();
					} else {
						// With origbuckr set the label is prefixed, e.g. origbuckr "12" and
						// abinummer "4711" give "12/4711"; without it only the abinummer is shown.
						result = dta.data.origbuckr.toString() + "/" + ((DtaInv) resp.data).data.abinummer.toString();
					}
				}
			}
			// Null is stored as a real map value, which is why containsKey is checked above
			// instead of testing get() for null.
			context.abinummerCache.put(bucKr.toString() + dta.pKey.nummer.toString(), result);
			return result;
		}
	}

	public static String getInventurStatusCaption(String opCode) {
		if (opCode.equals("OPEN"))
			return "Inventur eröffnen";
		if (opCode.equals("STAR"))
			return "Inventur starten";
		if (opCode.equals("ENDE"))
			return "Zählung beenden";
		if (opCode.equals("FERT"))
			return "Inventur fertigstellen";
		return "?";
	}
	
	private void initNummer(ContextAufnahme context) {
		if (context.inputMode.toString().trim().equals("InventarNr.")) {
			context.nummer = (B2DataElementItem)context.invNumTemplate.clone();
		} else if (context.inputMode.toString().trim().equals("Fremdschlüssel")) {
			context.nummer = new B2DataElementStringItem(50);
		} else if (context.inputMode.toString().trim().equals("InvNr & FS")) {
			context.nummer = new B2DataElementStringItem(50);
		} else {
			// Any inputMode other than the three labels is rejected, so these strings must match
			// the values offered in the dialog.
			throw new RuntimeException("unbekannter InputMode " + context.inputMode);
		}
	}

	/**
	 * fremdschlüsselmap füllen
	 * @param contextNach
	 * 	ContextNach
	 */
	private void initFremdschluesselMap(ContextNach contextNach) {
		// The outer map is ordered by DtaErgListeComparator, so its key identity follows that
		// comparator rather than equals().
		contextNach.fremdschluesselMap = new TreeMap<DtaErgListe, Map<String, Object>>(DtaErgListeComparator.getInstance());
		for (DtaErgListe erg : contextNach.resultMap.values()) {
			if ((!erg.data.fremdschluessel.isContentEmpty()) && (!erg.pKey.gangnr.toString().equals("999"))) {
				/*
				 * bei einem nicht leeren Fremdschlüssel erstmal schauen, ob der mehrfach vergeben ist
				 */
				for (DtaErgListe erg2 : contextNach.resultMap.values()) {
					// A match needs a different object with the same foreign key whose gang is
					// neither "000" nor "999"; gang "000" and "999" entries never count as
					// duplicates, and the outer test already excludes "999" for erg itself.
					if ((erg != erg2) && (erg.data.fremdschluessel.isContentEqual(erg2.data.fremdschluessel) && (!erg2.pKey.gangnr.toString().equals("000")) && (!erg2.pKey.gangnr.toString().equals("999")))) {
						/*
						 * ja, erg hat gleichen Fremdschlüssel
						 * jetzt nachschauen, ob erg schon eingetragen ist
						 */
						Map<String, Object> map = contextNach.fremdschluesselMap.get(erg);
						// The inner map is created lazily and starts with erg itself, so every
						// stored map holds erg plus at least one other entry; the same creation
						// step repeats in both Bestand branches below.
						if (map == null) {
							/*
							 * nein, also erst mal erg eintragen
							 */
							map = new TreeMap<String, Object>();
							// Keys combine the prefix with gang and number, so two entries with
							// identical gang and number overwrite each other in the TreeMap and
							// sort by these strings.
							map.put("Gang: " + erg.pKey.gangnr.toString() + "/" + erg.pKey.nummer.toString(), erg);
							contextNach.fremdschluesselMap.put(erg, map);
						}
						/*
						 * zu erg den erg2 merken
						 */
						map.put("Gang: " + erg2.pKey.gangnr.toString() + "/" + erg2.pKey.nummer.toString(), erg2);
					}
				}

				/*
				 * jetzt noch aus dem Bestand einsammeln
				 */
				B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getInvFremdReq);
				B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getInvFremdResp);
				((DtaInvFremdSKey) req.pKey).mandant.copyFrom(erg.pKey.abikey.manHH.mandant);
				((DtaInvFremdSKey) req.pKey).fremdschluessel.copyFrom(erg.data.fremdschluessel);
				// Only return code 0 adds a stock entry; a missing or failed lookup leaves erg
				// with whatever duplicates were found, or with no map at all.
				if (dc.con.anfragen3("INVGET", "IANF", req, resp) == 0) {
					DtaInv dtaInv = ((DtaInv) resp.data);
					
					Map<String, Object> map = contextNach.fremdschluesselMap.get(erg);
					if (map == null) {
						/*
						 * nein, also erst mal erg eintragen
						 */
						map = new TreeMap<String, Object>();
						map.put("Gang: " + erg.pKey.gangnr.toString() + "/" + erg.pKey.nummer.toString(), erg);
						contextNach.fremdschluesselMap.put(erg, map);
					}
					/*
					 * zu erg den dtaInv merken
					 */
					map.put("Bestand: " + dtaInv.pKey.nummer.toString(), dtaInv);
				}
			} else if ((erg.data.fremdschluessel.isContentEmpty()) && (erg.pKey.gangnr.toString().equals("000"))) {
				/*
				 * aus dem Bestand ohne Fremdschlüssel
				 */
				/*
				 * jetzt noch aus dem Bestand einsammeln
				 */
				B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getInvReq);
				B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getInvResp);
				((DtaInvPKey) req.pKey).manHH.copyFrom(erg.pKey.abikey.manHH);
				((DtaInvPKey) req.pKey).nummer.copyFrom(erg.pKey.nummer);
				if (dc.con.anfragen3("INVGET", "IANZ", req, resp) == 0) {
					DtaInv dtaInv = new DtaInv();
					// The response data is copied into a fresh DtaInv so the stored object does
					// not share the response instance.
					dtaInv.copyFrom(resp.data);
					
					Map<String, Object> map = contextNach.fremdschluesselMap.get(erg);
					if (map == null) {
						/*
						 * nein, also erst mal erg eintragen
						 */
						map = new TreeMap<String, Object>();
						map.put("Gang: " + erg.pKey.gangnr.toString() + "/" + erg.pKey.nummer.toString(), erg);
						contextNach.fremdschluesselMap.put(erg, map);
					}
					/*
					 * zu erg den dtaInv merken
					 */
					map.put("Bestand: " + erg.pKey.nummer.toString(), dtaInv);
				}
			}
		}
	}
	
	@Override
	public boolean onKeyEvent(Stack<B2DialogContext> contextStack, KeyEvent e) {
		if ((e.getID() == KeyEvent.KEY_PRESSED) && (!e.isConsumed())) {
			/*
			 * Keyevent
			 */
			if ((e.getKeyCode() == KeyEvent.VK_ESCAPE)) {
				/*
				 * ESC gedrückt
				 */
				if (e.getSource() instanceof JComboBox) {
					/*
					 * kombofeld
					 */
					if (((JComboBox) e.getSource()).isPopupVisible()) {
						/*
						 * ESC-Event nur vom Kombobox
						 */
						return false;
					}
				}
				if (contextStack.peek() instanceof ContextAufnahme) {
					/*
					 * es ist ein Inventuraufnahmedialog
					 */
					ContextAufnahme contextAufnahme = (ContextAufnahme) contextStack.peek();
					// When the room exit context is active, ESC cancels the status change instead
					// of refreshing.
					if (contextAufnahme.contextRaumExit != null) {
						/*
						 * gerade das Context für RaumExit
						 * also Status änderung abbrechen
						 */
				    	B2ActionQueue.getInstance().addAndExecute(new B2Action(contextAufnahme, "CANCL", null));
						e.consume();
						return true;
					} else {
						/*
						 * context Standard
						 */
						if (!contextAufnahme.sperren) {
							/*
							 * ESC wird wie REFR behandelt
							 */
							resetAufnahmeDialog(contextAufnahme);
					    	B2ActionQueue.getInstance().addAndExecute(new B2Action(contextAufnahme, "REFR", null));
							e.consume();
							return true;
						} else {
							/*
							 * Raum ist gesperrt, ESC wird wie LEAV behandelt
							 */
					    	B2ActionQueue.getInstance().addAndExecute(new B2Action(contextAufnahme, "LEAV", null));
							e.consume();
							return true;
						}
					}
				}
			}
		}
		// Events not consumed above fall through to the base class handling.
		return super.onKeyEvent(contextStack, e);
	}

	public boolean isFilterExists(ContextDruckAuswahlNachbearbeitung context) {
		// More than one entry is required, so a single entry in the filter list counts as no
		// filter.
		return context.filterList.size() > 1;
	}

	public boolean isMitAenderungenMoeglich(ContextDruckAuswahlNachbearbeitung context) {
		// Changes are allowed only while the inventory status is below 4.
		return context.abiStamm.data.status.getContent() < 4;
	}
	
	public String getUrsprung(Object o) {
		if (o instanceof DtaZaehlListe) {
			return "Gang " + ((DtaZaehlListe) o).pKey.gangkey.gangnr.toString().trim();
		} else if (o instanceof DtaErgListe) {
			return "Gang " + ((DtaErgListe) o).pKey.gangnr.toString().trim();
		} else if (o instanceof DtaInv) {
			return "Bestand";
		} else {
			return "?";
		}
	}

	public String getNummer(Object o) {
		String invNum;
		if (o instanceof DtaZaehlListe) {
			invNum = ((DtaZaehlListe) o).pKey.nummer.toString().trim();
		} else if (o instanceof DtaErgListe) {
			invNum = ((DtaErgListe) o).pKey.nummer.toString().trim();
		} else if (o instanceof DtaInv) {
			invNum = ((DtaInv) o).pKey.nummer.toString().trim();
		} else {
			invNum = "?";
		}
		// Numbers starting with a backslash are shown as "?", which also hides the select button
		// below.
		return invNum.startsWith("\\") ? "?" : invNum;
	}

	public String getFremdschluessel(Object o) {
		if (o instanceof DtaZaehlListe) {
			return ((DtaZaehlListe) o).data.fremdschluessel.toString().trim();
		} else if (o instanceof DtaErgListe) {
			return ((DtaErgListe) o).data.fremdschluessel.toString().trim();
		} else if (o instanceof DtaInv) {
			return ((DtaInv) o).data.fremdschluessel.toString().trim();
		} else {
			return "?";
		}
	}

	public String getBezeichnung(Object o) {
		if (o instanceof DtaZaehlListe) {
			return ((DtaZaehlListe) o).data.bezeichnung.toString().trim();
		} else if (o instanceof DtaErgListe) {
			return ((DtaErgListe) o).data.bezeichnung.toString().trim();
		} else if (o instanceof DtaInv) {
			return ((DtaInv) o).data.bez.toString().trim();
		} else {
			return "?";
		}
	}
	
	public boolean isButtonAuswaehlenSichtbar(ContextInventarSelect context) {
		return context.selectedItem != null && !getNummer(context.selectedItem).equals("?");
	}
	
	public void initShowExpIgnNeu(ContextNachQry contextNachQry) {
		contextNachQry.isBtnExpIgnNeuVisible = false;
		// Mode 3 never shows the button.
		if (contextNachQry.mode != 3) {
			contextNachQry.isBtnExpIgnNeuVisible = countIgnorierteNeuerfassungen(contextNachQry.abiStamm) > 0;
		}
	}
	
	public void initShowExpIgnNeu(ContextNach contextNach) {
		contextNach.isBtnExpIgnNeuVisible = false;
		if (contextNach.mode != 3) {
			// When opened from ContextNachQry, the button is not shown here, since that context
			// decides it itself.
			if (!(contextNach.controller.getWindow(contextNach).getPreviousContext(contextNach) instanceof ContextNachQry)) {
				contextNach.isBtnExpIgnNeuVisible = countIgnorierteNeuerfassungen(contextNach.abiStamm) > 0;
			}
		}
	}
	
	/**
	 * zählt jeweils gesamt, in der Auswahl oder allgemein
	 */
	private void getStatistik(ContextAbiStatistik context) {
		context.anzAllg = new StatistikZeile();
		context.anzGang = new ArrayList<StatistikZeile>();
		context.anzGesamt = new ArrayList<StatistikZeile>();

		// Status 0 or below skips the server query and leaves all three results empty, so showAllg
		// returns false.
		if (context.abiStatus > 0) {
			B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryInvStatistikReq);
			B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.getInvStatistikResp);

			req.sKey.copyFrom(context.abiPKey);
			if (dc.con.anfragen3("STATQRY", "IQRY", req, resp) == 0) {
				for (int i = 0; i < resp.count.getContent(); i++) {
					String gangnr = ((DtaInvStatistik)resp.getZeile(i)).pKey.gangnr.toExternalString();
					DtaInvStatistikData data = ((DtaInvStatistik)resp.getZeile(i)).data;
					
					// Status 1 shows only the total from gang "999"; status 2 lists the selected
					// gang's figures and, from inventory administration, the "999" total; statuses
					// 3 and 4 list different detail sets from gang "999".
					if (context.abiStatus == 1) {
						/*
						 * alle
						 */
						if (gangnr.equals("999")) {
							context.anzAllg = new StatistikZeile();
							context.anzAllg.setText("Anzahl IG gesamt");
							context.anzAllg.setAnzahl(data.anzIG.getContent());
						}
					} else if (context.abiStatus == 2) {
						/*
						 * in einem Gang (context.selectedGang) oder alle
						 */
						if (gangnr.equals(context.selectedGang.toExternalString())) {
							/*
							 * in einem Gang
							 */
							StatistikZeile zeile = new StatistikZeile();
							if (context.isFromInventurVerwaltung) {
								zeile.setText("Anzahl IG in Gang " + gangnr + " gesamt");
							} else {
								zeile.setText("Anzahl IG gesamt");
							}
							zeile.setAnzahl(data.anzIG.getContent());
							context.anzGang.add(zeile);

							zeile = new StatistikZeile();
							zeile.setText("Anzahl gezählte IG");
							zeile.setAnzahl(data.anzCounted.getContent());
							context.anzGang.add(zeile);

							zeile = new StatistikZeile();
							zeile.setText("Anzahl nicht gezählte IG");
							zeile.setAnzahl(data.anzNotCounted.getContent());
							context.anzGang.add(zeile);

							zeile = new StatistikZeile();
							zeile.setText("Anzahl unbekannte IG");
							zeile.setAnzahl(data.anzUnknown.getContent());
							context.anzGang.add(zeile);

							zeile = new StatistikZeile();
							zeile.setText("Anzahl neue IG");
							zeile.setAnzahl(data.anzNew.getContent());
							context.anzGang.add(zeile);

							zeile = new StatistikZeile();
							zeile.setText("Anzahl Abgänge");
							zeile.setAnzahl(data.anzEx.getContent());
							context.anzGang.add(zeile);
						} else if (gangnr.equals("999")) {
							if (context.isFromInventurVerwaltung) {
								/*
								 * gesamt
								 */
								context.anzAllg = new StatistikZeile();
								context.anzAllg.setText("Anzahl IG gesamt");
								context.anzAllg.setAnzahl(data.anzIG.getContent());
							}
						}
					} else if (context.abiStatus == 3) {
						/*
						 * alle
						 */
						if (gangnr.equals("999")) {
							StatistikZeile zeile = new StatistikZeile();
							zeile.setText("Anzahl IG");
							zeile.setAnzahl(data.anzIG.getContent());
							context.anzGesamt.add(zeile);

							zeile = new StatistikZeile();
							zeile.setText("Anzahl fertige IG");
							zeile.setAnzahl(data.anzReady.getContent());
							context.anzGesamt.add(zeile);

							zeile = new StatistikZeile();
							zeile.setText("Anzahl unbearbeitete IG");
							zeile.setAnzahl(data.anzNotReady.getContent());
							context.anzGesamt.add(zeile);

							zeile = new StatistikZeile();
							zeile.setText("Anzahl ungeklärte IG");
							zeile.setAnzahl(data.anzUnexplained.getContent());
							context.anzGesamt.add(zeile);

							zeile = new StatistikZeile();
							zeile.setText("Anzahl Abgänge");
							zeile.setAnzahl(data.anzEx.getContent());
							context.anzGesamt.add(zeile);

							zeile = new StatistikZeile();
							zeile.setText("Anzahl ignorierte IG");
							zeile.setAnzahl(data.anzIgnored.getContent());
							context.anzGesamt.add(zeile);

							zeile = new StatistikZeile();
							zeile.setText("Anzahl neue IG");
							zeile.setAnzahl(data.anzNew.getContent());
							context.anzGesamt.add(zeile);

							zeile = new StatistikZeile();
							zeile.setText("Anzahl ignorierte neue IG");
							zeile.setAnzahl(data.anzIgnoredNew.getContent());
							context.anzGesamt.add(zeile);
						}
					} else if (context.abiStatus == 4) {
						/*
						 * alle
						 */
						if (gangnr.equals("999")) {
							StatistikZeile zeile = new StatistikZeile();
							zeile.setText("Anzahl IG");
							zeile.setAnzahl(data.anzIG.getContent());
							context.anzGesamt.add(zeile);

							zeile = new StatistikZeile();
							zeile.setText("Anzahl ignorierte IG");
							zeile.setAnzahl(data.anzIgnored.getContent());
							context.anzGesamt.add(zeile);

							zeile = new StatistikZeile();
							zeile.setText("Anzahl neue IG");
							zeile.setAnzahl(data.anzNew.getContent());
							context.anzGesamt.add(zeile);

							zeile = new StatistikZeile();
							zeile.setText("Anzahl ignorierte neue IG");
							zeile.setAnzahl(data.anzIgnoredNew.getContent());
							context.anzGesamt.add(zeile);

							zeile = new StatistikZeile();
							zeile.setText("Anzahl ungeklärte IG");
							zeile.setAnzahl(data.anzUnexplained.getContent());
							context.anzGesamt.add(zeile);

							zeile = new StatistikZeile();
							zeile.setText("Anzahl Abgänge");
							zeile.setAnzahl(data.anzEx.getContent());
							context.anzGesamt.add(zeile);
						}
					}
				}
			} else {
				// A failed statistics query is raised as a runtime exception with the server
				// message rather than shown in the status line.
				throw new RuntimeException(dc.con.getMessage());
			}
		}
	}
	
	public boolean showAllg(ContextAbiStatistik context) {
		// Relies on anzAllg never being null and on StatistikZeile text starting blank unless set.
		return context.anzAllg.text.trim().length() > 0;
	}
}
