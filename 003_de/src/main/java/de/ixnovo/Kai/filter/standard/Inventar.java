/*
 * Converts inventory items (DtaInv plus their free fields) between flat column maps and the data
 * model, in both directions. processImportRecord takes one map of column name to text, loads any
 * existing item, applies templates, checks permissions and asset-accounting links, and copies
 * columns over. It returns an array: [0] the item, [1] the visible free fields, [2] "IWRT" for
 * insert or "IUPD" for update, and [3] the loaded item on update. processExportRecord builds the
 * same column names from an item, and createRecordDescriptorList lists them in order, so exported
 * files can be read back by the import. All three read the user, connection and caches from the
 * DialogController singleton.
 */
package de.ixnovo.Kai.filter.standard;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.Kai.AnlBuProxy;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.UserSession;
import de.ixnovo.Kai.cache.RubrikCache;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilterModes;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.KaiClient;
import de.ixnovo.Kai.client.anl.CtrlAnl;
import de.ixnovo.Kai.client.freeitemsdef.FidMethods;
import de.ixnovo.Kai.client.inventar.CtrlInventar;
import de.ixnovo.Kai.data.DtaAnlTab;
import de.ixnovo.Kai.data.DtaFreeItem;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaInvFremdSKey;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.Kai.filter.IExportFilter;
import de.ixnovo.Kai.filter.IImportFilter;
import de.ixnovo.Kai.filterCtrl.ImportException;
import de.ixnovo.Kai.freeItems.AnlTabField;
import de.ixnovo.Kai.freeItems.FormelFunctions;
import de.ixnovo.Kai.freeItems.FormelParser;
import de.ixnovo.Kai.freeItems.FreeItem;
import de.ixnovo.halloServer.messages.B3MessageGetRequest;
import de.ixnovo.halloServer.messages.B3MessageGetResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Import- und Export-Filter für Inventargüter
 */
public class Inventar implements IImportFilter, IExportFilter {

	/**
	 * Haushalt of the last Buchungskreis for which AnlBuProxy was initialised; kept across records
	 * so init runs again only when an imported item's Haushalt differs from the previous one.
	 */
	private String anlBuckr = null;
	
	/**
	 * Copies one column into item, looking first under the item's DB field name and then under
	 * alternativName. A present but empty string still overwrites the item. If neither column
	 * exists, the item keeps its current value, so a missing column means "no change".
	 */
	private void setValue( Map<String,String> record, B2DataElementItem item, String alternativName) throws Exception {
		String value = record.get( item.getDbFieldName());
		if( value != null) {
			item.fromExternalString(value);
			return;
		}
		if( alternativName != null) {
			value = record.get( alternativName);
			if( value != null) {
				item.fromExternalString(value);
				return;
			}			
		}
	}
	
	
	/**
	 * record must be a Map<String,String> of column name to text; free-field columns are keyed "#"
	 * plus the field name. Steps: set the key, load any existing item, block items in an open
	 * Inventur, apply the template, validate the asset link and status fields, copy the free
	 * fields, recompute formulas and drop hidden rubrics. Any failure ends up as an
	 * ImportException carrying the item number.
	 */
	@Override
	public Object[] processImportRecord(Object record) throws Exception {
		Object[] result = new Object[4];

		DtaInv dtaInv = new DtaInv();
		try {
			DialogController dc = DialogController.getInstance();
			DtaInv altInv = null;
			Map<String, FreeItem> altFreeItems = null;
	
			@SuppressWarnings("unchecked")
			Map<String,String> m = (Map<String, String>) record;
	
			dtaInv.pKey.manHH.mandant.copyFrom(dc.user.getManHH().mandant);

			// normalerweise verwendet man den Buchungskreis des importierenden
			// Users
			dtaInv.pKey.manHH.copyFrom(dc.user.getManHH());

			// jedoch bei fremdverwalteten Gütern ("Extern-Import") ist ein
			// abweichender Buchungskreis vorhanden
			String bucKr = m.get("BucKr");
			// An empty BucKr column counts as absent, so the user's own Buchungskreis set above
			// stays in effect.
			if( "".equals( bucKr))
				bucKr = null;
			if( bucKr != null)
				dtaInv.pKey.manHH.haushalt.fromExternalString(bucKr);

			String invNum = m.get(dtaInv.pKey.nummer.getDbFieldName());
			if (invNum != null && invNum.length() != 0)
				dtaInv.pKey.nummer.setContent(invNum.trim());

			String fremdSchluessel = m.get(dtaInv.data.fremdschluessel.getDbFieldName());
			if (fremdSchluessel != null && fremdSchluessel.length() != 0)
				dtaInv.data.fremdschluessel.fromExternalString(fremdSchluessel.trim());

			// Runs before the lookup. A user whose Buchungskreis string is "0000" may import into
			// any BucKr; any other user only into their own. The message names the Fremdschlüssel
			// when no number was given.
			if (bucKr != null && !dc.user.getBucKreisString().equals("0000") && !dc.user.getBucKreisString().equals(dtaInv.pKey.manHH.haushalt.toString()))
				throw new ImportException(dtaInv.pKey.nummer.isContentEmpty() ? dtaInv.data.fremdschluessel.toString().trim() : dtaInv.pKey.nummer.toString().trim(), "Falscher Buchungskreis " + bucKr + ".");

			// This class's getImportMode returns INSERT, so every record is treated as new and no
			// lookup is made; the branch below runs only when getImportMode returns another mode.
			if (getImportMode() == INSERT) {
				result[2] = "IWRT";
			} else {
	
				int rc;
				// Items without a number but with a Fremdschlüssel are looked up by mandant and
				// Fremdschlüssel (request IANF); all others by the full primary key (IANZ). rc 0
				// means found, and the stored record then replaces dtaInv entirely.
				if (dtaInv.pKey.nummer.isContentEmpty() && !dtaInv.data.fremdschluessel.isContentEmpty()) {
					B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getInvFremdReq);
					B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getInvFremdResp);
					((DtaInvFremdSKey) req.pKey).mandant.copyFrom(dtaInv.pKey.manHH.mandant);
					((DtaInvFremdSKey) req.pKey).fremdschluessel.copyFrom(dtaInv.data.fremdschluessel);
					rc = dc.con.anfragen3("INVGET", "IANF", req, resp);
					if( rc == 0) {
						dtaInv.copyFrom(resp.data);
					}
				} else {
					B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getInvReq);
					B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getInvResp);
					req.pKey.copyFrom(dtaInv.pKey);
					rc = dc.con.anfragen3("INVGET", "IANZ", req, resp);
					if( rc == 0) {
						dtaInv.copyFrom(resp.data);
					}
				}
				// A found item must lie in the requested BucKr, or, with no BucKr column and a
				// user other than "0000", in the user's own one. Otherwise the row is rejected
				// rather than updating an item of another Buchungskreis.
				if( rc == 0) {
					if (bucKr != null && !dtaInv.pKey.manHH.haushalt.toString().trim().equals(bucKr)) {
						throw new ImportException(dtaInv.pKey.nummer.toString().trim(), "Inventar mit Fremdschlüssel "
								+ dtaInv.data.fremdschluessel.toString().trim() + " ist bereits im Buchungskreis "
								+ dtaInv.pKey.manHH.haushalt.toString().trim() + " vorhanden.");
					} else if (bucKr == null && !dc.user.getBucKreisString().equals("0000") && !dtaInv.pKey.manHH.haushalt.toString().equals(dc.user.getBucKreisString())) {
						throw new ImportException(dtaInv.pKey.nummer.toString().trim(), "Inventar mit Fremdschlüssel "
								+ dtaInv.data.fremdschluessel.toString().trim() + " ist bereits im Buchungskreis "
								+ dtaInv.pKey.manHH.haushalt.toString().trim() + " vorhanden.");
					} else {
						// Keeps a separate copy of the stored item and its free fields. At the end
						// these supply the old values of fields whose rubric is hidden.
						altInv = new DtaInv();
						altInv.copyFrom(dtaInv);
						altFreeItems = FidMethods.getFreeItems(dc.cacheManager, altInv, null);
						result[3] = altInv;
						result[2] = "IUPD";
					}
	
				} else if (getImportMode() == UPDATE) {
					// In UPDATE mode a missing item is an error carrying the server message; any
					// other mode falls back to inserting it.
					throw new ImportException(dtaInv.pKey.nummer.toString().trim(), dc.con.getMessage());
				} else {
					result[2] = "IWRT";
				}
			}
	
			// result[2] has been set on every path by now. A non-blank abinummer on the item
			// blocks both insert and update. Users with "0000" also see the BucKr in the message.
			if (dtaInv.data.abinummer.toString().trim().length() > 0) {
				if( dc.user.getBucKreisString().equals("0000"))
					throw new ImportException(dtaInv.pKey.nummer.toString().trim(), "Inventargut kann wegen laufender Inventur "
							+ dtaInv.pKey.manHH.getBucKr().toString() + "/"
							+ dtaInv.data.abinummer.toString().trim() + " nicht geändert werden.");
				else
					throw new ImportException(dtaInv.pKey.nummer.toString().trim(), "Inventargut kann wegen laufender Inventur "
							+ dtaInv.data.abinummer.toString().trim() + " nicht geändert werden.");
			}
	
			////////////////////////////////////////////////////////////////////////
			// Schlüsselfelder für Freie Felder müssen explizit ersetzt
			// werden
			//
	
			fremdSchluessel = m.get(dtaInv.data.fremdschluessel.getDbFieldName());
			// Each of these four fields takes the column value when present and otherwise keeps
			// the loaded value. They are written into dtaInv before getFreeItems and getMuster,
			// which read them.
			if( fremdSchluessel == null)
				fremdSchluessel = dtaInv.data.fremdschluessel.toString();
			String invMusterNum = m.get(dtaInv.data.invMuster.getDbFieldName());
			if( invMusterNum == null)
				invMusterNum = dtaInv.data.invMuster.toString();
			String haupttyp = m.get(dtaInv.data.hauptTyp.getDbFieldName());
			if( haupttyp == null)
				haupttyp = dtaInv.data.hauptTyp.toString();
			String untertyp = m.get(dtaInv.data.unterTyp.getDbFieldName());
			if( untertyp == null)
				untertyp = dtaInv.data.unterTyp.toString();

			dtaInv.data.fremdschluessel.fromExternalString(fremdSchluessel);

			dtaInv.data.invMuster.fromExternalString(invMusterNum);
			dtaInv.data.hauptTyp.fromExternalString(haupttyp);
			dtaInv.data.unterTyp.fromExternalString(untertyp);

			Map<String, FreeItem> freeItems = FidMethods.getFreeItems(dc.cacheManager, dtaInv, null);
			Map<String, DtaInv> musterMap = CtrlInventar.getMuster(dc.con, 
					dtaInv.pKey.manHH.mandant.toString(), dtaInv.pKey.manHH.haushalt.toString(),
					haupttyp, untertyp, false);

			// The template is looked up by the template number from the record or the stored item.
			// A missing template is an error only for inserts; updates go on without one.
			DtaInv dtaMusterInv = musterMap.get(invMusterNum);
			if (result[2].equals("IWRT") && invMusterNum.trim().length() > 0
					&& dtaMusterInv == null)
				throw new ImportException(dtaInv.pKey.nummer.toString().trim(), "Vorlage " + invMusterNum + " nicht vorhanden.");
	
			// With a template, the Bezeichnung always comes from it and the Beschreibung only on
			// insert. Free fields flagged "H" are always copied from it, fields flagged "W" only
			// on insert. Example: on update a "W" field keeps its stored value and an "H" field is
			// reset to the template's.
			if (dtaMusterInv != null) {
				dtaInv.data.bez.copyFrom(dtaMusterInv.data.bez);
				if( result[2].equals("IWRT"))
					dtaInv.data.beschreib.copyFrom(dtaMusterInv.data.beschreib);
	
				Map<String, FreeItem> freeItemsMuster = FidMethods.getFreeItems(dc.cacheManager, dtaMusterInv, null);
				for (Map.Entry<String, FreeItem> entry : freeItemsMuster.entrySet()) {
					FreeItem fi = freeItems.get(entry.getKey());
					if( fi != null && (fi.getMusterFlag().equals("H") || (fi.getMusterFlag().equals("W") && result[2].equals("IWRT")))) {
						fi.setStringValue(entry.getValue().getStringValue());
					}			
				}
			}
	
			String bez = m.get(dtaInv.data.bez.getDbFieldName());
			if( bez != null && !bez.trim().isEmpty()) {
				// A Bezeichnung column that differs from the template's, ignoring case and outer
				// blanks, is rejected; with no template it simply overwrites.
				if( (dtaMusterInv != null) && !dtaInv.data.bez.toString().trim().equalsIgnoreCase( bez.trim()))
					throw new ImportException(dtaInv.pKey.nummer.toString().trim(), "Abweichende Bezeichnung zur Vorlage " + dtaInv.data.invMuster.toString());
				dtaInv.data.bez.fromExternalString(bez);
			}

			// Anlagenbuchhaltung??
			String applid = null;
			// For these four asset-link fields, a present column whose value is null becomes "",
			// and a missing column falls back to the stored value. The permission checks below
			// therefore see a missing column as unchanged.
			if( m.containsKey( dtaInv.data.applid.getDbFieldName())) {
				applid = m.get(dtaInv.data.applid.getDbFieldName());
				if( applid == null)
					applid = "";
			}
			else
				applid = dtaInv.data.applid.toString();

			String anlkey = null;
			if( m.containsKey( dtaInv.data.anlkey.getDbFieldName())) {
				anlkey = m.get(dtaInv.data.anlkey.getDbFieldName());
				if( anlkey == null)
					anlkey = "";
			}
			else
				anlkey = dtaInv.data.anlkey.toString();

			String iskoppelnummer = null;
			if( m.containsKey( dtaInv.data.iskoppelnummer.getDbFieldName())) {
				iskoppelnummer = m.get(dtaInv.data.iskoppelnummer.getDbFieldName());
				if( iskoppelnummer == null)
					iskoppelnummer = "";
			}
			else
				iskoppelnummer = dtaInv.data.iskoppelnummer.toString();

			String noaAnlBu = null;
			if( m.containsKey( dtaInv.data.noaAnlBu.getDbFieldName())) {
				noaAnlBu = m.get(dtaInv.data.noaAnlBu.getDbFieldName());
				if( noaAnlBu == null)
					noaAnlBu = "";
			}
			else
				noaAnlBu = dtaInv.data.noaAnlBu.toString();

			try {
				// Initialises the asset-accounting proxy only when an applid is set and the
				// Haushalt changed since the last call. Its failure message is reported against
				// this item.
				if( !applid.isEmpty() && !dtaInv.pKey.manHH.haushalt.toString().equals( anlBuckr)) {
					AnlBuProxy.getInstance().init( dtaInv.pKey.manHH, true);
					anlBuckr = dtaInv.pKey.manHH.haushalt.toString();
				}
			} catch (Exception e) {
				throw new ImportException(dtaInv.pKey.nummer.toString().trim(), e.getMessage());
			}

			// Without ANL_NICHTZUORDNEN the "nicht zuordnen" value must match the stored one
			// exactly after trimming.
			if( !dc.user.granted(UserSession.ANL_NICHTZUORDNEN)) {
				// keine Berechtigung
				if( !dtaInv.data.noaAnlBu.toString().trim().equals(noaAnlBu.trim()))
					throw new ImportException(dtaInv.pKey.nummer.toString().trim(), "Keine Berechtigung zur Änderung der Anlagenverknüpfung.");
			}

			// Without ANL_ZUORDNEN, a change of applid or anlkey is refused when the Koppelnummer
			// stays the same. The values are only compared here; they are written further down,
			// and only with the permission.
			if( !dc.user.granted(UserSession.ANL_ZUORDNEN)) {
				if( (!dtaInv.data.applid.toString().trim().equals( applid.trim()) ||
					   !dtaInv.data.anlkey.toString().trim().equals( anlkey.trim())) &&
					   dtaInv.data.iskoppelnummer.toString().trim().equals( iskoppelnummer.trim()))
					throw new ImportException(dtaInv.pKey.nummer.toString().trim(), "Keine Berechtigung zur Änderung der Anlagenverknüpfung.");
				
			}

			if( dc.user.granted(UserSession.ANL_NICHTZUORDNEN))
				setValue(m, dtaInv.data.noaAnlBu,null);

			if( dc.user.granted(UserSession.ANL_ZUORDNEN)) {
				// Rules are checked only when at least one of the four link fields changes, so an
				// unchanged, already stored link is not checked again.
				if( !applid.trim().equals( dtaInv.data.applid.toString().trim()) ||
						!anlkey.trim().equals( dtaInv.data.anlkey.toString().trim()) ||
						!iskoppelnummer.trim().equals( dtaInv.data.iskoppelnummer.toString().trim()) ||
						!noaAnlBu.trim().equals( dtaInv.data.noaAnlBu.toString().trim())) {
					// "nicht zuordnen" und Anlagennummer schließen sich aus
					if( noaAnlBu.trim().length() != 0 && anlkey.trim().length() != 0)
						throw new ImportException(dtaInv.pKey.nummer.toString().trim(), "Zuordnung zur Anlagenbuchhaltung ungülig: \"nicht zuordnen\" und Anlagennummer angegeben.");

					// Koppelnummer ohne Anlagennummer ist nicht zulässig
					if( iskoppelnummer.trim().length() != 0 && anlkey.trim().length() == 0)
						throw new ImportException(dtaInv.pKey.nummer.toString().trim(), "Zuordnung zur Anlagenbuchhaltung ungülig: keine Koppelnummer angegeben.");
					
					// Koppelnummern nur, wenn die Anlagenbuchhaltung einen Reimport erlaubt
					if( iskoppelnummer.trim().length() != 0 &&
							AnlBuProxy.getInstance().isInitialized() &&
							!AnlBuProxy.getInstance().canReimport()) 
						throw new ImportException(dtaInv.pKey.nummer.toString().trim(), "Koppelnummern sind für " + applid + " nicht zulässig.");

					// Anlagennummer gegen die Anlagenbuchhaltung prüfen
					if( AnlBuProxy.getInstance().isInitialized() &&
							AnlBuProxy.getInstance().canDialogVerbinden() &&
							applid.trim().equals( AnlBuProxy.getInstance().getApplID()) &&
							iskoppelnummer.trim().length() == 0 &&
							anlkey.trim().length() != 0){
						// The anlkey is split into the fields of the asset table layout for this
						// Buchungskreis. It must be complete at level 2, and the asset must then
						// be found via getAnl, which returns 0 on success.
						DtaAnlTab dtaAnlTab = CtrlAnl.getDtaAnlTab(dc.cacheManager, dc.user.getBuckrParams(), dtaInv.pKey.manHH);
						Map<String, AnlTabField> mFields = CtrlAnl.createAtfList(AnlBuProxy.getInstance().getApplID(), dtaAnlTab.data.applmode.toString().trim(), true, false, false, true, null);
						CtrlAnl.key2Map(anlkey, mFields);
		
						if (!CtrlAnl.isKeyComplete(mFields, 2))
							throw new ImportException(dtaInv.pKey.nummer.toString().trim(), "Anlagennummer ungülig: " + anlkey);
		
						if (KaiClient.getInstance().getCtrlAnl().getAnl(dtaInv.pKey.manHH, mFields) != 0)
							throw new ImportException(dtaInv.pKey.nummer.toString().trim(), AnlBuProxy.getInstance().getMessage());
					}
				}
				// batchnum, like the three link fields, is taken from the record only for users
				// with ANL_ZUORDNEN.
				setValue(m, dtaInv.data.applid,null);
				setValue(m, dtaInv.data.anlkey,null);
				setValue(m, dtaInv.data.iskoppelnummer,null);
				setValue(m, dtaInv.data.batchnum,null);
			}

			setValue(m, dtaInv.data.beschreib,null);
			setValue(m, dtaInv.data.orgEinheit,null);

			// Standortspalten mit und ohne "Standortx" zulassen
			setValue(m, dtaInv.data.bereich,"UEinheit");

			// The location columns accept either the DB field name or the column names used by the
			// export, so exported files can be imported again.
			setValue(m, dtaInv.data.gebaeude,"Standort1");
			setValue(m, dtaInv.data.etage,"Standort2");
			setValue(m, dtaInv.data.raum,"Standort3");
			setValue(m, dtaInv.data.kzAbgang,null);
			setValue(m, dtaInv.data.datumZugang,null);
			setValue(m, dtaInv.data.datumAbgang,null);
			setValue(m, dtaInv.data.menge,null);
			setValue(m, dtaInv.data.einheit,null);
			setValue(m, dtaInv.data.grundabgang,null);

			// else-if chain, so only the first broken rule is reported. kzAbgang must be empty, A,
			// U or L; a disposal date needs "A"; a reason needs any status. Example: kzAbgang "U"
			// with a datumAbgang fails the second rule. These plain Exceptions become
			// ImportExceptions in the outer catch.
			if (!dtaInv.data.kzAbgang.isContentEmpty()
					&& !dtaInv.data.kzAbgang.toString().equals("A")
					&& !dtaInv.data.kzAbgang.toString().equals("U")
					&& !dtaInv.data.kzAbgang.toString().equals("L")) {
				throw new Exception("Abgangskennzeichen ungültig. Die Spalte \"kzAbgang\" enthält ein unzulässiges Zeichen: "
						+ dtaInv.data.kzAbgang.toString() + ". Zulässig sind: A, L, U.");
			} else if (!dtaInv.data.kzAbgang.toString().equals("A")
					&& !dtaInv.data.datumAbgang.isContentEmpty()) {
				throw new Exception("Abgangsdatum darf nur bei aktiviertem Abgangskennzeichen angegeben werden.");
			} else if (dtaInv.data.kzAbgang.isContentEmpty()
					&& !dtaInv.data.grundabgang.isContentEmpty()) {
				throw new Exception("Grund darf nur bei Eingabe eines Status angegeben werden.");
			}
	
			// Built after all plain fields are set, because it is given dtaInv and is later used
			// for value lists, formulas and rubric visibility.
			FormelFunctions formelFunctions = new FormelFunctions(KaiClient.getInstance().getServiceProvider(), dc.user.getUser(), dtaInv);


			//
			//////////////////////////////////////////////////////////
			// Nur noch die verbleibenden freien Felder werden von der Tabelle
			// übernommen
			for (FreeItem fi : freeItems.values()) {
				// Only present columns whose text differs from the current value are processed;
				// equal or missing columns leave the field, including template values, untouched.
				String newValue = m.get("#" + fi.getName());
				if (newValue != null) {
	
					String oldValue = fi.getStringValue();
					if (!oldValue.equals(newValue)) {
						
						
						// A template-bound "H" field must keep the template value that was copied
						// in above.
						if( dtaMusterInv != null && fi.getMusterFlag().equals("H"))
							throw new ImportException(dtaInv.pKey.nummer.toString().trim(), fi.getName() + ": abweichender Feldinhalt zur Vorlage "
									+ dtaInv.data.invMuster.toString());
	
						// Anlagenfelder muss man extra prüfen, ob es erlaubt ist,
						// Werte daraus zu setzen
						if (fi.getKategorie().equals("Werte2") && fi.getFormel().matches("(?i).*ANLBU(.*).*")) {
							if( !dc.user.granted(dtaInv.pKey.manHH, 21))
								throw new ImportException(dtaInv.pKey.nummer.toString().trim(), fi.getName() + ": Keine Berechtigung zur Änderung der Anlagenwerte.");

							boolean bFound = false;
							List<String> errors = new ArrayList<>();
							// Any error while computing the value list aborts the row, and only
							// the first error is shown.
							Object objWerte = fi.getWerteVorrat(0, freeItems,
								formelFunctions, errors);
							if( !errors.isEmpty()) {
								throw new ImportException(dtaInv.pKey.nummer.toString().trim(), errors.get(0));
							}
							if( objWerte instanceof String[] ) {
								
								// Werte über den Datentyp des Feldes vergleichen
								B2DataElementItem importItem = fi.getDataItem().clone();
								importItem.fromExternalString(newValue);
								String[] werte = (String[]) fi.getWerteVorrat( formelFunctions);

								for( String wert : werte ) {
									B2DataElementItem wertItem = fi.getDataItem().clone();
									wertItem.fromExternalString(wert);

									if( wertItem.isContentEqual(importItem)) {
										bFound=true;
										break;
									}
								}
							} else if( objWerte instanceof Map) {
								// Schlüssel der Map auf den Importwert prüfen
								Map<?,?> werte = (Map<?,?>) objWerte;
								// For map-valued lists only the keys count, compared trimmed. A
								// null key matches an empty or blank import value.
								for( Object actObjWert : werte.keySet()) {
									if( actObjWert == null) {
										// ein null-Schlüssel steht für den Leerwert
										if( newValue.trim().length() == 0) {
											bFound = true;
											break;
										}
									}
									else if( actObjWert.toString().trim().equals(newValue.trim())) {
										bFound = true;
										break;
									}
								}
							} else
								throw new Exception("unbekannte Klasse");
							if (!bFound) 
								throw new ImportException(dtaInv.pKey.nummer.toString().trim(), fi.getName() + ": Wert \"" + newValue + "\" nicht in der Werteliste vorhanden.");
						}
	
						try {
							// Conversion errors are rethrown with the field name in front so the
							// row message points to the column.
							fi.setStringValue(newValue);
						} catch (Exception e) {
							throw new Exception(fi.getName() + ":" + e.getMessage());      
						}
					}
				}
	
			}

			FormelParser fp = new FormelParser();
			fp.init(freeItems, formelFunctions);
			// Recomputes every formula after the imported values are in, so both the derived
			// fields and the visibility check below use the new values.
			fp.computeAllFormeln(false);
			
			Map<String, DtaRubrik> rubrikList = dc.cacheManager.get(RubrikCache.class).getAll(dtaInv.pKey.manHH,
					CacheFilterModes.FLAT);

			// Prüfung der Rubricksichtbarkeit
			Map<String, DtaRubrik> rubrikVisibleList = new HashMap<String, DtaRubrik>();
			for (Map.Entry<String, DtaRubrik> entry : rubrikList.entrySet()) {
				String rubrikSichtbarkeit = Methods.calcRubrikSichtbarkeit(formelFunctions, entry.getValue(), freeItems);
				// Rubrics whose visibility evaluates to "N" or "A", in any case, are hidden; all
				// others are visible.
				if (!(rubrikSichtbarkeit.equalsIgnoreCase("N") || rubrikSichtbarkeit.equalsIgnoreCase("A")))
					rubrikVisibleList.put(entry.getKey(), entry.getValue());
			}

			// The TreeMap orders the result by field key. A field in a hidden rubric is dropped on
			// insert. On update it is replaced by its stored version when one exists, so hidden
			// fields keep their database values.
			Map<String, FreeItem> freeItemsResult = new TreeMap<String, FreeItem>();
			for (Map.Entry<String, FreeItem> entry : freeItems.entrySet()) {
				if (rubrikVisibleList.containsKey(entry.getValue().getRubrik()))
					freeItemsResult.put(entry.getKey(), entry.getValue());
				else if (altFreeItems != null) {
					// Sollte die Rubrik nicht sichtbar sein, aber ein Freies Feld enthalten
					// werden die alten Werte aus der Datenbank übernommen.
					FreeItem altFreeItem = altFreeItems.get(entry.getKey());
					if (altFreeItem != null)
						freeItemsResult.put(entry.getKey(), altFreeItem);
				}
			}

			result[0] = dtaInv;
			result[1] = freeItemsResult;
			return result;
		} catch (Exception e) {
			// ImportExceptions already carry their row context and pass through; every other
			// exception is wrapped with the item number.
			if( e instanceof ImportException)
				throw e;
			throw new ImportException(dtaInv.pKey.nummer.toString().trim(), e.getMessage());
		}
	}

	/**
	 * data[0] is the item and data[1] says whether to write a BucKr column. The optional data[2]
	 * limits free fields to rubrics selected in a map keyed by BucKr plus rubric name. Insertion
	 * order of the LinkedHashMap gives the column order, which matches createRecordDescriptorList.
	 */
	@Override
	public Object processExportRecord(Object[] data) throws Exception {
		DialogController dc = DialogController.getInstance();

		DtaInv dtaInv = (DtaInv) data[0];
		Boolean exportBucKrColumn = (Boolean) data[1];
		
		Map<String,DtaRubrik> selectedRubrikMap = null;
		if( data.length > 2)
			selectedRubrikMap = (Map<String, DtaRubrik>) data[2];

		Map<String, String> result = new LinkedHashMap<String, String>();

		if( exportBucKrColumn)
			result.put("BucKr",dtaInv.pKey.manHH.haushalt.toString().trim());
		result.put(dtaInv.pKey.nummer.getDbFieldName(), dtaInv.pKey.nummer.toString().trim());
		result.put(dtaInv.data.fremdschluessel.getDbFieldName(), dtaInv.data.fremdschluessel.toString().trim());
		result.put(dtaInv.data.bez.getDbFieldName(), dtaInv.data.bez.toString().trim());
		result.put(dtaInv.data.beschreib.getDbFieldName(), dtaInv.data.beschreib.toString().trim());
		result.put(dtaInv.data.hauptTyp.getDbFieldName(), dtaInv.data.hauptTyp.toString().trim());
		result.put(dtaInv.data.unterTyp.getDbFieldName(), dtaInv.data.unterTyp.toString().trim());
		result.put(dtaInv.data.invMuster.getDbFieldName(), dtaInv.data.invMuster.toString().trim());
		result.put(dtaInv.data.orgEinheit.getDbFieldName(), dtaInv.data.orgEinheit.toString().trim());
		// These alias columns are the same names processImportRecord accepts as alternatives.
		result.put("UEinheit", dtaInv.data.bereich.toString().trim());

		result.put("Standort1", dtaInv.data.gebaeude.toString().trim());
		result.put("Standort2", dtaInv.data.etage.toString().trim());
		result.put("Standort3", dtaInv.data.raum.toString().trim());
		result.put(dtaInv.data.kzAbgang.getDbFieldName(), dtaInv.data.kzAbgang.toString().trim());
		result.put(dtaInv.data.datumZugang.getDbFieldName(), dtaInv.data.datumZugang.toString().trim());
		result.put(dtaInv.data.datumAbgang.getDbFieldName(), dtaInv.data.datumAbgang.toString().trim());
		result.put(dtaInv.data.menge.getDbFieldName(), dtaInv.data.menge.toString().trim());
		result.put(dtaInv.data.einheit.getDbFieldName(), dtaInv.data.einheit.toString().trim());
		result.put(dtaInv.data.noaAnlBu.getDbFieldName(), dtaInv.data.noaAnlBu.toString().trim());
		result.put(dtaInv.data.applid.getDbFieldName(), dtaInv.data.applid.toString().trim());
		// Unlike every other column, anlkey is not passed through trim().
		result.put(dtaInv.data.anlkey.getDbFieldName(), B2Convert.withoutTrailingBlanks( dtaInv.data.anlkey.toString()));
		result.put(dtaInv.data.iskoppelnummer.getDbFieldName(), dtaInv.data.iskoppelnummer.toString().trim());
		result.put(dtaInv.data.batchnum.getDbFieldName(), dtaInv.data.batchnum.toString().trim());
		result.put(dtaInv.data.grundabgang.getDbFieldName(), dtaInv.data.grundabgang.toString().trim());
		result.put(dtaInv.data.datumErfassung.getDbFieldName(), dtaInv.data.datumErfassung.toString().trim());
		result.put(dtaInv.data.datumLetzteInventur.getDbFieldName(), dtaInv.data.datumLetzteInventur.toString().trim());
		result.put(dtaInv.data.datumStatusAenderung.getDbFieldName(), dtaInv.data.datumStatusAenderung.toString().trim());
		result.put(dtaInv.data.useridStatusAenderung.getDbFieldName(), dtaInv.data.useridStatusAenderung.toString().trim());
	
		// Freie Felder
		Map<String, FreeItem> freeItems = FidMethods.getFreeItems(dc.cacheManager, dtaInv, null);
		
		Map<String, DtaRubrik> rubrikList = dc.cacheManager.get(RubrikCache.class).getAll(dtaInv.pKey.manHH, CacheFilterModes.FLAT);
		// Prüfung der Rubricksichtbarkeit
		Map<String, DtaRubrik> rubrikVisibleList = new HashMap<String, DtaRubrik>();
		
		// ggf. Rubrik-Vorauswahl
		FormelFunctions formelFunctions = new FormelFunctions(KaiClient.getInstance().getServiceProvider(), dc.user.getUser(), dtaInv);
		// A rubric is exported only if it is selected, when a selection was given, and it is
		// visible: an empty fsichtbar counts as visible without evaluation. Unlike the import, no
		// formulas are recomputed first.
		for (Map.Entry<String, DtaRubrik> entry : rubrikList.entrySet()) {
			// bei gesetztem Filter muss die Rubrik ausgewählt sein
			if( (selectedRubrikMap == null || selectedRubrikMap.get( entry.getValue().pKey.getBucKr()+entry.getValue().pKey.rubrik.getContent()) != null) && 
				// Rubrik ist sichtbar?
					(entry.getValue().data.fsichtbar.isContentEmpty() || Methods.isRubrikSichtbar2(formelFunctions, entry.getValue(), freeItems)))
				rubrikVisibleList.put(entry.getKey(), entry.getValue());
		}
		rubrikList = rubrikVisibleList;

		// Free-field values use the same "#" plus name columns that processImportRecord reads.
		for( Map.Entry<String, FreeItem> entry : freeItems.entrySet()) 
			if( rubrikList.containsKey( entry.getValue().getRubrik()))
				result.put("#"+entry.getValue().getName(), entry.getValue().getStringValue());
		
		return result;
	}

	@Override
	public String getImportName() {
		return "Inventargüter Neuanlage";
	}

	@Override
	public String getExportName() {
		return "Inventargüter";
	}

	/**
	 * Fixed to INSERT, which skips the lookup of existing items in processImportRecord.
	 */
	@Override
	public int getImportMode() {
		return INSERT;
	}

	/**
	 * Returns one entry, named by getExportName, that maps column index to column name. params may
	 * hold a single Object[] whose element 1 is the rubric selection map, in the same key form as
	 * the export.
	 */
	@Override
	public Map<String, Map<Integer,String>> createRecordDescriptorList(Object...params) {
		Map<String, Map<Integer,String>> result = new LinkedHashMap<String, Map<Integer,String>>();
		Map<String, DtaRubrik> selectedRubrikMap = null;
		if( params.length == 1 && params[0] instanceof Object[]) {
			Object[] o = (Object[]) params[0];
			if( o.length > 1)
				selectedRubrikMap = (Map<String, DtaRubrik>) o[1];
		}

		DialogController dc = DialogController.getInstance();
		Map<String, DtaRubrik> rubriken = dc
				.cacheManager.get(RubrikCache.class).getAll(dc.user.getManHH(), CacheFilterModes.EXTENDEDVIEW);

		DtaInv dtaInv = new DtaInv();

		int colIdx = 0;
		Map<Integer,String> ird = new LinkedHashMap<Integer,String>();
		result.put(getExportName(), ird);

		// The BucKr column is listed only for a "0000" user and then takes index 0, shifting every
		// later index by one.
		if( DialogController.getInstance().user.getBucKreisString().equals("0000")) 
			ird.put(colIdx++,"BucKr");
		ird.put(colIdx++, dtaInv.pKey.nummer.getDbFieldName());
		ird.put(colIdx++, dtaInv.data.fremdschluessel.getDbFieldName());
		ird.put(colIdx++, dtaInv.data.bez.getDbFieldName());
		ird.put(colIdx++, dtaInv.data.beschreib.getDbFieldName());
		ird.put(colIdx++, dtaInv.data.hauptTyp.getDbFieldName());
		ird.put(colIdx++, dtaInv.data.unterTyp.getDbFieldName());
		ird.put(colIdx++, dtaInv.data.invMuster.getDbFieldName());
		ird.put(colIdx++, dtaInv.data.orgEinheit.getDbFieldName());
		ird.put(colIdx++, "UEinheit");
		ird.put(colIdx++, "Standort1");
		ird.put(colIdx++, "Standort2");
		ird.put(colIdx++, "Standort3");
		ird.put(colIdx++, dtaInv.data.kzAbgang.getDbFieldName());
		ird.put(colIdx++, dtaInv.data.datumZugang.getDbFieldName());
		ird.put(colIdx++, dtaInv.data.datumAbgang.getDbFieldName());
		ird.put(colIdx++, dtaInv.data.menge.getDbFieldName());
		ird.put(colIdx++, dtaInv.data.einheit.getDbFieldName());
		
		ird.put(colIdx++, dtaInv.data.noaAnlBu.getDbFieldName());
		ird.put(colIdx++, dtaInv.data.applid.getDbFieldName());
		ird.put(colIdx++, dtaInv.data.anlkey.getDbFieldName());
		ird.put(colIdx++, dtaInv.data.iskoppelnummer.getDbFieldName());
		ird.put(colIdx++, dtaInv.data.batchnum.getDbFieldName());
		ird.put(colIdx++, dtaInv.data.grundabgang.getDbFieldName());
		ird.put(colIdx++, dtaInv.data.datumErfassung.getDbFieldName());
		
		ird.put(colIdx++, dtaInv.data.datumLetzteInventur.getDbFieldName());
		ird.put(colIdx++, dtaInv.data.datumStatusAenderung.getDbFieldName());
		ird.put(colIdx++, dtaInv.data.useridStatusAenderung.getDbFieldName());

		// Freie Felder
		Set<String> fidNames = new TreeSet<String>();
		// Each definition's rubric is looked up first under its own mandant and BucKr, then under
		// BucKr "0000". A field is listed only if its rubric exists, has bewegung false and passes
		// the selection. The TreeSet sorts the names and lists each name once, even if several
		// definitions share it.
		for (DtaFreeItem dtaFreeItem : FidMethods.getAllFreeItemsDef(DialogController.getInstance().user.getManHH(), CacheFilterModes.EXTENDEDVIEW).values()) {
			// Muss kein Berechtigungsproblem sein, sollte nur anzeigen, ob die Rubrik dem Freien Feld zugeordnet werden kann.
			DtaRubrik rubrik = rubriken.get( dtaFreeItem.pKey.getMandant() + dtaFreeItem.pKey.getBucKr() + dtaFreeItem.data.rubrik.getContent());
			if( rubrik == null)
				rubrik = rubriken.get( dtaFreeItem.pKey.getMandant() + "0000" + dtaFreeItem.data.rubrik.getContent());
			
			// bei gesetztem Filter muss die Rubrik ausgewählt sein
			if( (selectedRubrikMap == null || (rubrik != null && selectedRubrikMap.get( rubrik.pKey.getBucKr() + rubrik.pKey.rubrik.getContent()) != null)) &&
				rubrik != null && rubrik.data.bewegung.isFalse())
				fidNames.add("#"+dtaFreeItem.pKey.name.toString().trim());
		}

		// Free-field columns follow the fixed columns, so their indexes start right after the last
		// fixed one.
		for( String fidName: fidNames)
			ird.put(colIdx++, fidName);

		return result;
	}


}
