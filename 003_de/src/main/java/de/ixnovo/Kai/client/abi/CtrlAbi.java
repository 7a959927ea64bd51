package de.ixnovo.Kai.client.abi;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Parameter;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.PojoConverter;
import de.ixnovo.Kai.cache.AbiStammCache;
import de.ixnovo.Kai.cache.GangCache;
import de.ixnovo.Kai.cache.KeyConverter;
import de.ixnovo.Kai.cache.RaumListeCache;
import de.ixnovo.Kai.client.SubCtrl;
import de.ixnovo.Kai.client.anmeld.ContextAnmeld;
import de.ixnovo.Kai.client.gang.ContextGangSelect;
import de.ixnovo.Kai.data.DtaGang;
import de.ixnovo.Kai.data.DtaInvFotoGetResp;
import de.ixnovo.Kai.data.DtaInvFotoTmpGetReq;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.Kai.data.DtaZaehlListe;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.halloServer.messages.B3MessageGetRequest;
import de.ixnovo.halloServer.messages.B3MessageGetResponse;
import de.ixnovo.jGoodies.table.XmlTableSettings;
import de.ixnovo.jGoodies.table.model.XmlTableModel;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TreeMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CtrlAbi extends SubCtrl {

	private static DecimalFormat INT_12 = new DecimalFormat("###,###,###,##0");

	@Autowired
	private ServiceProvider serviceProvider;

	public CtrlAbi() {
        super(
                ContextInventur.class,
				ContextBereich.class,
				ContextBereichFormel.class,
				ContextRaumSelect.class,
				ContextAufnahme.class,
				ContextNachQry.class,
				ContextNach.class,
				ContextDruckAuswahlNachbearbeitung.class,
				ContextSonstigeBemerkung.class,
				ContextInventarSelect.class,
				ContextAutoFertig.class,
				ContextAbiStatistik.class,
				ContextRaumExit.class,
				ContextFotoShow.class
		);
    }

	@Override
    public void onInitContext(String opecod, B2DialogContext oldContext, B2DialogContext newContext) throws ServiceException {
    	if( newContext instanceof ContextNach) {
			ContextNach contextNach = (ContextNach)newContext;
			contextNach.filterList = new ArrayList<String>();
			// The first entry is 18 blanks, meaning "no filter". The other labels are padded to
			// the same 18 characters. Differences only make sense when ersterf is false, and
			// "fertige ausblenden" is offered only while status is below 4. This list is built the
			// same way for ContextNachQry further down, so both places must stay in step.
			contextNach.filterList.add(B2Convert.fill("",18));
			if( contextNach.abiStamm.data.ersterf.isFalse() ) contextNach.filterList.add("nur Differenzen   ");
			if( contextNach.abiStamm.data.status.getContent() < 4 ) contextNach.filterList.add("fertige ausblenden");
			contextNach.filterList.add("nur Ignorierte    ");
			// Any value of hideTimes other than "false" (case ignored) drops the time of day from
			// the displayed dates.
			if( B2Parameter.getInstance().get("hideTimes", "false").equalsIgnoreCase("false") ) {
				contextNach.dateTimeFormat = new SimpleDateFormat("dd.MM.yyyy - HH:mm");
			} else {
				contextNach.dateTimeFormat = new SimpleDateFormat("dd.MM.yyyy");
			}
    		initFremdschluesselMap(contextNach);
    		initShowExpIgnNeu(contextNach);
    		// The auto-finish button shows only in mode 2 and only when results exist. This relies
    		// on initShowExpIgnNeu having filled resultMap just above, so the order of these calls
    		// matters.
    		contextNach.isBtnAutoFertigVisible = contextNach.mode==2 && !contextNach.resultMap.isEmpty();
    	} else if( newContext instanceof ContextInventur ) {
			ContextInventur contextInventur = (ContextInventur)newContext;
			// Table settings are cleared on every entry into the inventory overview, before the
			// model is built.
			XmlTableSettings.clear();
			// Budget area "0000" is flagged separately. The same check is repeated for
			// ContextBereich.
			contextInventur.isBK0000 = dc.user.getManHH().haushalt.toString().equals("0000");
			contextInventur.inventurStati = new ArrayList<String>();
			contextInventur.inventurStati.add("laufende Inventuren");
			for( String s : Const.inventurStatus ) {
				contextInventur.inventurStati.add(s);
			}
			contextInventur.rowFilter = new InventurRowFilter(contextInventur);
			// Order matters: the row filter must exist before initModel, and filter, edit and
			// button setup follow the model.
			initModel(contextInventur);
			initInventurFilter(contextInventur);
			initEdit(contextInventur);
			initButtons(contextInventur);
		} else if(newContext instanceof ContextAufnahme ) {
			ContextAufnahme contextAufnahme = (ContextAufnahme)newContext;
			contextAufnahme.dtaMandant = PojoConverter.convertToDataGroup(dc.user.getBuckrParams(), DtaMandant.class);
			// InputMode-Liste eintragen:
			contextAufnahme.inputModeList = new ArrayList<String>();
			contextAufnahme.inputModeList.add("InventarNr.");
    		// ContextAufnahme can be opened from room selection or from login. From any other
    		// previous context, gang, abistamm and editItem are left unset, and only initNummer
    		// runs.
    		if( oldContext instanceof ContextRaumSelect ) {
    			ContextRaumSelect contextRaumSelect = (ContextRaumSelect)oldContext;
    			contextAufnahme.gang = contextRaumSelect.gang;
    			contextAufnahme.abistamm = contextRaumSelect.abiStamm;
    			contextAufnahme.standort = contextRaumSelect.selectedItem;
    			contextAufnahme.autoErfassung = contextRaumSelect.autoErfassung;
    			contextAufnahme.inputMode = contextRaumSelect.inputMode;
    			if( contextAufnahme.abistamm.data.ersterf.isFalse() ) {
    				contextAufnahme.inputModeList.add("Fremdschlüssel");
    				contextAufnahme.inputModeList.add("InvNr & FS");
				}
    			// wenn inputMode noch leer ist, wird dieser auf InventarNr. gesetzt
    			if( contextAufnahme.inputMode.isContentEmpty() ) {
    				contextAufnahme.inputMode.fromExternalString("InventarNr.");
				}
    			// neuen Datensatz anlegen
    			contextAufnahme.editItem = new DtaZaehlListe();
    			contextAufnahme.editItem.pKey.gangkey.abikey.manHH.copyFrom(dc.user.getManHH());
    			contextAufnahme.editItem.pKey.gangkey.copyFrom(contextAufnahme.gang.pKey);
    			// wenn standort == null, dann muss der aus dem Standorte-Cache ermittelt werden
				if( contextAufnahme.standort == null ) {
					contextAufnahme.standort = dc.cacheManager.get(RaumListeCache.class).get(
							KeyConverter.getRaumListeKey(
									contextRaumSelect.gang.pKey.abikey.manHH,
									contextRaumSelect.gang.pKey.abikey.abinummer.toString(),
									contextRaumSelect.gang.pKey.gangnr.toString(),
									contextRaumSelect.gebaeude.toString(),
									contextRaumSelect.etage.toString(),
									contextRaumSelect.raum.toString()
							)
					);
					// Standort nicht gefunden: Eingabefelder in ContextRaumSelect
					// als fehlerhaft markieren, damit der Anwender sie korrigieren kann
					if( contextAufnahme.standort == null ) {
						contextRaumSelect.gebaeude.setFAttribut('X');
						contextRaumSelect.etage.setFAttribut('X');
						contextRaumSelect.raum.setFAttribut('X');
						throw new RuntimeException("Standort "+contextRaumSelect.gebaeude.toString()+"-"+contextRaumSelect.etage.toString()+"-"+contextRaumSelect.raum.toString()+" nicht gefunden.");
					}
				}
    		} else if( oldContext instanceof ContextAnmeld ) {
    			ContextAnmeld contextAnmeld = (ContextAnmeld)oldContext;
    			contextAufnahme.gang = dc.cacheManager.get(GangCache.class).get(contextAnmeld.dtaRaumListe.pKey.gangkey);
    			contextAufnahme.abistamm = dc.cacheManager.get(AbiStammCache.class).get(contextAnmeld.dtaRaumListe.pKey.gangkey.abikey);
    			contextAufnahme.standort = contextAnmeld.dtaRaumListe;
    			// From login, automatic entry is always turned off and the mode is always
    			// InventarNr., so the empty check below never applies on this path.
    			contextAufnahme.autoErfassung.setFalse();
    			contextAufnahme.inputMode.setContent("InventarNr.");
    			// Coming from login, the inventory must exist and be in status 2 ("gestartet"),
    			// otherwise data entry is refused. The null check must come before the status
    			// check.
    			if( contextAufnahme.abistamm == null ) {
    				throw new RuntimeException("Inventur "+contextAnmeld.dtaRaumListe.pKey.gangkey.abikey.abinummer+" nicht vorhanden.");
				}
    			if( contextAufnahme.abistamm.data.status.getContent() != 2 ) {
    				throw new RuntimeException("Inventur "+contextAnmeld.dtaRaumListe.pKey.gangkey.abikey.abinummer+" befindet sich nicht im Status \"gestartet\".");
				}
    			if( contextAufnahme.abistamm.data.ersterf.isFalse() ) {
    				contextAufnahme.inputModeList.add("Fremdschlüssel");
    				contextAufnahme.inputModeList.add("InvNr & FS");
				}
    			// wenn inputMode noch leer ist, wird dieser auf InventarNr. gesetzt
				if( contextAufnahme.inputMode.isContentEmpty() ) {
					contextAufnahme.inputMode.fromExternalString("InventarNr.");
				}
    			// neuen Datensatz anlegen
    			contextAufnahme.editItem = new DtaZaehlListe();
    			contextAufnahme.editItem.pKey.gangkey.abikey.manHH.copyFrom(dc.user.getManHH());
    			contextAufnahme.editItem.pKey.gangkey.copyFrom(contextAnmeld.dtaRaumListe.pKey.gangkey);
    		}
			initNummer(contextAufnahme);
		} else if( newContext instanceof ContextDruckAuswahlNachbearbeitung) {
			ContextDruckAuswahlNachbearbeitung context = (ContextDruckAuswahlNachbearbeitung)newContext;
			context.kurz = true;
			if( oldContext instanceof ContextNach) {
    			ContextNach contextNach = (ContextNach)oldContext;
    			context.ergebnisHeadMap = new TreeMap<>();
    			// The edited result goes into the head map only when the result map is not empty.
    			// With an empty result map, the print selection gets an empty map.
    			if( !contextNach.resultMap.isEmpty() ) {
    				context.ergebnisHeadMap.put(contextNach.editItem.invNummerVon.toString(), contextNach.editItem);
    			}
    			context.abiStamm = contextNach.abiStamm;
    			// Druck aus ContextNachQry? Dann ist selectedItem == contextNach.editItem, sonst ist selectedItem == null
				if( context.getWindow().getPreviousContext(oldContext) instanceof ContextNachQry ) {
					context.selectedItem = contextNach.editItem;
				} else {
					context.selectedItem = null;
				}
    			context.filterList = contextNach.filterList;
    			context.filter.copyFrom(contextNach.filter);
    			context.helpParameter = context.abiStamm.data.status.getContent()<4 ? "ZAEHL" : "ERG";
    		} else if( oldContext instanceof ContextNachQry) {
    			ContextNachQry contextNachQry = (ContextNachQry)oldContext;
    			context.ergebnisHeadMap = contextNachQry.ergebnisHeadMap;
    			context.abiStamm = contextNachQry.abiStamm;
				context.selectedItem = contextNachQry.selectedItem;
				context.filterList = new ArrayList<String>();
				context.filterList.add(B2Convert.fill("",18));
				if( context.abiStamm.data.ersterf.isFalse() ) context.filterList.add("nur Differenzen   ");
				if( context.abiStamm.data.status.getContent() < 4 ) context.filterList.add("fertige ausblenden");
				context.filterList.add("nur Ignorierte    ");
    			context.helpParameter = context.abiStamm.data.status.getContent()<4 ? "ZAEHL" : "ERG";
			}
		} else if( newContext instanceof ContextSonstigeBemerkung ) {
			// sonstige Bemerkung aus der Nachbearbeitung heraus anzeigen
			ContextNach contextNach = (ContextNach)oldContext;
			ContextSonstigeBemerkung contextSonstigeBemerkung = (ContextSonstigeBemerkung)newContext;
			// editItem und sonstigeBemerkung zur Anzeige eintragen
			contextSonstigeBemerkung.editItem = contextNach.selectedItem;
			contextSonstigeBemerkung.sonstigeBemerkung = contextSonstigeBemerkung.editItem.data.nachbemerkung.getContent();
		} else if( newContext instanceof ContextBereich) {
			ContextBereich contextBereich = (ContextBereich)newContext;
			contextBereich.mandant = PojoConverter.convertToDataGroup(dc.user.getBuckrParams(), DtaMandant.class);
			contextBereich.isBK0000 = dc.user.getManHH().haushalt.toString().equals("0000");
			initBereichFormelCount(contextBereich);
		} else if( newContext instanceof ContextRaumSelect) {
			ContextRaumSelect contextRaumSelect = (ContextRaumSelect)newContext;
			contextRaumSelect.dtaMandant = PojoConverter.convertToDataGroup(dc.user.getBuckrParams(), DtaMandant.class);
    	} else if( newContext instanceof ContextBereichFormel ) {
			// Bereichsformel aus der Bereichserfassung heraus anzeigen
			ContextBereich contextBereich = (ContextBereich)oldContext;
			ContextBereichFormel contextBereichFormel = (ContextBereichFormel)newContext;
			// editItem und formel zur Anzeige eintragen
			contextBereichFormel.editItem = contextBereich.editItem;
			contextBereichFormel.formel = contextBereich.editItem.data.formel.getContent().trim();
		} else if( newContext instanceof ContextInventarSelect ) {
    		ContextInventarSelect contextInventarSelect = (ContextInventarSelect)newContext;
    		Object selectedItem = null;
			contextInventarSelect.ausnachbearbeitung = oldContext instanceof ContextNach;
			if( oldContext instanceof ContextNach ) {
				ContextNach contextNach = (ContextNach)oldContext;
				// The table shows the foreign-key entries stored for the selected item. An empty
				// table clears the preselection.
				contextInventarSelect.tableModel = new XmlTableModel<>(contextNach.fremdschluesselMap.get(contextNach.selectedItem).values());
				selectedItem = contextNach.selectedItem;
			} else if( oldContext instanceof ContextAufnahme ) {
				ContextAufnahme contextAufnahme = (ContextAufnahme)oldContext;
				contextInventarSelect.tableModel = new XmlTableModel<>(contextAufnahme.dtaZaehlListeMap.values());
			}
			if( contextInventarSelect.tableModel.isEmpty() ) {
				contextInventarSelect.selectedItem = null;
			} else {
				contextInventarSelect.selectedItem = selectedItem;
			}
		} else if( newContext instanceof ContextNachQry ) {
			initShowExpIgnNeu((ContextNachQry)newContext);
		} else if( newContext instanceof ContextAbiStatistik ) {
			ContextAbiStatistik contextAbiStatistik = (ContextAbiStatistik)newContext;
			if( oldContext instanceof ContextInventur ) {
				// statistik der inventur aus der inventurverwaltung heraus
				ContextInventur contextInventur = (ContextInventur)oldContext;
				contextAbiStatistik.abiPKey.copyFrom(contextInventur.selectedItem.pKey);
				contextAbiStatistik.abiStatus = contextInventur.selectedItem.data.status.getContent();
				// gänge der abi ermitteln
				contextAbiStatistik.gaenge = new ArrayList<>();
				for( DtaGang gang : dc.cacheManager.get(GangCache.class).getAll(contextAbiStatistik.abiPKey).values() ) {
					contextAbiStatistik.gaenge.add(gang.pKey.gangnr);
				}
				// ersten gang auswählen, wenn vorhanden
				if( contextAbiStatistik.gaenge.size() > 0 ) {
					contextAbiStatistik.selectedGang.copyFrom(contextAbiStatistik.gaenge.get(0));
				}
				contextAbiStatistik.isFromInventurVerwaltung = true;
				getStatistik(contextAbiStatistik);
			} else if( oldContext instanceof ContextGangSelect ) {
				// statistik des gang(es) aus der gangverwaltung heraus
				ContextGangSelect contextGangSelect = (ContextGangSelect)oldContext;
				contextAbiStatistik.abiPKey.copyFrom(contextGangSelect.selectedItem.pKey.abikey);
				// Opening from gang management always sets status 2 and contains exactly the one
				// selected gang.
				contextAbiStatistik.abiStatus = 2;
				contextAbiStatistik.gaenge = new ArrayList<>();
				contextAbiStatistik.gaenge.add(contextGangSelect.selectedItem.pKey.gangnr);
				contextAbiStatistik.selectedGang.copyFrom(contextAbiStatistik.gaenge.get(0));
				contextAbiStatistik.isFromInventurVerwaltung = false;
				getStatistik(contextAbiStatistik);
			}
		} else if( newContext instanceof ContextFotoShow ) {
			ContextFotoShow contextFotoShow = (ContextFotoShow)newContext;
			if( oldContext instanceof ContextAufnahme ) {
				ContextAufnahme contextAufnahme = (ContextAufnahme)oldContext;
				// foto holen
				B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getFotoTmpReq);
				B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getFotoTmpResp);
				((DtaInvFotoTmpGetReq)req.pKey).pKey.copyFrom(contextAufnahme.selectedItem.pKey);
				int rc = dc.con.anfragen3("FOTOTMPGET", "IANZ", req, resp);
				// Return code 1 from the first request means the temporary photo is no longer held
				// on the server. Any other nonzero code is reported with the connection's own
				// message. Later packet requests treat every nonzero code the same way.
				if( rc == 1 ) {
					// server: foto nicht gefunden
					throw new RuntimeException("Foto ist nicht mehr gespeichert.");
				} else if( rc != 0 ) {
					throw new RuntimeException(dc.con.getMessage());
				} else {
					// Foto in Paketen holen
					B2DataElementStringItem fileName = new B2DataElementStringItem(255);
					fileName.copyFrom(((DtaInvFotoGetResp)resp.data).fileName);
					byte[] fileData = ((DtaInvFotoGetResp)resp.data).data.daten.getByteContent();
					int fileLen = fileData.length;
					byte[] fotoDaten = new byte[0];
					int pos = 0;
					// Photo download loop: the first FOTOTMPGET reply already carries the first
					// packet. Each pass appends the last packet, then requests the next one from
					// pos, which is the total byte count collected so far. The loop ends only when
					// the server returns an empty packet. For example, packets of 4000, 4000 and
					// 1500 bytes give requests at pos 4000, 8000 and 9500, and the reply at 9500
					// is empty.
					while( fileLen>0 ) {
						// filedata anhängen
						ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
						try {
							outputStream.write(fotoDaten);
							outputStream.write(fileData);
						} catch (IOException e) {
							e.printStackTrace();
							throw new RuntimeException(e);
						}
						fotoDaten = outputStream.toByteArray();
						pos = fotoDaten.length;
						// noch ein Paket ab pos holen...
						req = MessageFactory.newGetReq(MessageFactory.getFotoTmpReq);
						resp = MessageFactory.newGetResp(MessageFactory.getFotoTmpResp);
						((DtaInvFotoTmpGetReq)req.pKey).pKey.copyFrom(contextAufnahme.selectedItem.pKey);
						((DtaInvFotoTmpGetReq)req.pKey).fileName.copyFrom(fileName);
						((DtaInvFotoTmpGetReq)req.pKey).pos.setContent(""+pos);
						if( (rc=dc.con.anfragen3("FOTOTMPGET", "IANZ", req, resp)) == 0 ) {
							fileData = ((DtaInvFotoGetResp)resp.data).data.daten.getByteContent();
						} else
							throw new RuntimeException(dc.con.getMessage());
						fileLen = fileData.length;
					}
					contextFotoShow.invFotoFileData = fotoDaten;
				}
			}
		}
    }

}
