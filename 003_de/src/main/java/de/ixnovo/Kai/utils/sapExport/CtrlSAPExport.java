/*
 * Exports the inventory records of one chosen posting area (Buchungskreis) to a spreadsheet in a
 * dialog. On context init it loads the clients and posting areas the user may use online and that
 * are licensed, and sets the range from the first of the current month to today. export validates
 * the range, opens an XLSWriter with one "SAPExport" sheet, and gives processExportInventarRecord
 * to a B2ProgressBar with the writer and the selections. That method counts records, scans the
 * history for changes in the range, then pages through inventories and writes one row per match.
 * Results and errors go to the context's protocol text.
 */
package de.ixnovo.Kai.utils.sapExport;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2ProgressBar;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Exceptions.ServiceValidationException;
import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.PojoConverter;
import de.ixnovo.Kai.cache.CacheManager;
import de.ixnovo.Kai.data.DtaCountData;
import de.ixnovo.Kai.data.DtaHisDetail;
import de.ixnovo.Kai.data.DtaHisSKey01;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaInvSKey01;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.freeItems.FreeItemException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.pojo.Permission;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.enumeration.ManBuckrMode;
import de.ixnovo.Kai.shared.exception.LizenzException;
import de.ixnovo.ScreenItems2.B2Action;
import de.ixnovo.ScreenItems2.B2ActionQueue;
import de.ixnovo.ScreenItems2.B2DialogContext;
import de.ixnovo.ScreenItems2.B2SubCtrl;
import de.ixnovo.Translator.IFormatReaderWriter;
import de.ixnovo.Translator.XLSWriter;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;

import java.awt.event.KeyEvent;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.swing.ProgressMonitor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CtrlSAPExport extends B2SubCtrl {
	@Autowired
	private ServiceProvider serviceProvider;
	protected ProgressMonitor progressMonitor;

	public CtrlSAPExport() {
		super(ContextSAPExport.class);
	}

	/**
	 * Only a ContextSAPExport is initialised; any other context class is ignored. The status list
	 * is Const.selStatus without the "keine A/U/L" entry.
	 */
	@Override
	public void onInitContext(String opecod, B2DialogContext oldContext,
							  B2DialogContext newContext) throws ServiceException {
		if (newContext instanceof ContextSAPExport context) {
			initDialog(context);
			context.statusList = new ArrayList<>();
			for (String status : Const.selStatus) {
				// status "keine A/U/L" nicht in Liste
				if (!status.equals("keine A/U/L")) {
					context.statusList.add(status);
				}
			}
			context.protocol = new StringBuilder();
			try {
				// Keeps the first six characters of today's formatted date and appends "01", so
				// with a yyyyMMdd pattern this is the first day of the current month; if parsing
				// fails the start falls back to now.
				context.datumVon = Const.SDF_yyyyMMdd.parse(Const.SDF_yyyyMMdd.format(new Date()).substring(0, 6) + "01");
			} catch (ParseException e) {
				context.datumVon = new Date();
			}
			context.datumBis = new Date();
		}
	}

	/**
	 * Fills bucKrMap (client to posting-area key to Buchungskreis) and manMap (client key to
	 * Mandant), both sorted by key through TreeMap. It throws when no client is left, so the
	 * dialog never opens with an empty client list.
	 */
	private void initDialog(ContextSAPExport context) throws ServiceException {
		DialogController dc = DialogController.getInstance();
		context.user = dc.user.getUser();
		// Permissions are keyed as client and posting area joined by "|"; on duplicate keys the
		// merge function keeps the later permission.
		Map<String, Permission> perMap =
				serviceProvider.getUserService().getAllCompactBuckrPermissions(context.user, context.user, ManBuckrMode.ALL)
						.stream()
						.collect(Collectors.toMap(k -> k.getMandant() + "|" + k.getBuckr(), v -> v,
								(k1, k2) -> k2,
								TreeMap::new));
		context.bucKrMap = new TreeMap<>();
		for (Buchungskreis buckr : serviceProvider.getMandantenService().getAllBuchungskreiseWithParams(context.user, ManBuckrMode.ALL)) {
			// der "Default" Puffer-Buckr scheidet aus.
			if (buckr.getBuckr().equals("0000")) {
				continue;
			}
			Permission p = perMap.get(buckr.getMandant() + "|" + buckr.getBuckr());
			// A posting area without a permission entry, or with p_online of zero or less, is left
			// out, and so is its client if nothing else remains for it.
			if (p != null && p.getP_online() > 0) {
				Map<String, Buchungskreis> buckrMap = context.bucKrMap.get(buckr.getMandant());
				if (buckrMap == null) {
					context.bucKrMap.put(buckr.getMandant(), buckrMap = new TreeMap<>());
				}
				buckrMap.put(buckr.getBuckr(), buckr);
			}
		}
		// A client is kept only if bucKrMap has posting areas for it and it is licensed; a
		// LizenzException is logged and drops that client instead of failing the dialog.
		context.manMap = serviceProvider.getMandantenService().getAllMandanten(context.user, ManBuckrMode.ALL)
				.stream()
				.filter(m -> context.bucKrMap.containsKey(m.getMandant()))
				.filter(m -> {
					try {
						return serviceProvider.getLizenzService().isMandantLizensiert(m);
					} catch (LizenzException e) {
						B2Protocol.getInstance().error(e);
						return false;
					}
				})
				.collect(Collectors.toMap(Mandant::getMandant, v -> v, (k1, k2) -> k2, TreeMap::new));
		if (context.manMap.isEmpty()) {
			throw new ServiceException("Keine Mandanten verfügbar.");
		}

		// Preselects the session user's current client and posting area.
		context.selectedMandant = DialogController.getInstance().user.getMandant();
		context.selectedBuckr = DialogController.getInstance().user.getBuckr();
	}

	/**
	 * Delegates to selectedBuckrChanged, so a client change switches the session user to whatever
	 * posting area is selected at that moment.
	 */
	public void selectedMandantChanged(ContextSAPExport context) throws ServiceException {
		selectedBuckrChanged(context);
	}

	/**
	 * Moves the session user to the client and posting area of selectedBuckr; export later builds
	 * its cache and key from the same selection.
	 */
	public void selectedBuckrChanged(ContextSAPExport context) throws ServiceException {
		DialogController dc = DialogController.getInstance();
		dc.user.setMandant(serviceProvider, context.selectedBuckr.getMandant(),
				context.selectedBuckr.getBuckr());
	}

	/**
	 * Returns a new list, so callers cannot change bucKrMap; entries come out in ascending
	 * posting-area key order.
	 */
	public List<Buchungskreis> getBuckrList(ContextSAPExport context) {
		if (context.selectedMandant == null) {
			return new ArrayList<>();
		}
		return new ArrayList<>(context.bucKrMap.get(context.selectedMandant.getMandant()).values());

	}

	public void export(ContextSAPExport context) throws ServiceException {
		// A start after the end is rejected before the try block, so this validation exception
		// reaches the caller instead of the protocol. A missing date skips the check.
		if (context.datumVon != null && context.datumBis != null
			&& context.datumVon.after(context.datumBis)) {
			throw new ServiceValidationException("Das <Datum von> muss vor dem <Datum bis> liegen",
					"edtDatumVon", "edtDatumBis");
		}
		// A null date becomes "", which processExportInventarRecord treats as open: every string
		// compares greater than or equal to "", and an empty end drops the upper bound of the
		// inventory-date test.
		String datumVon = context.datumVon == null ? "" : Const.SDF_yyyyMMdd.format(context.datumVon);
		String datumBis = context.datumBis == null ? "" : Const.SDF_yyyyMMdd.format(context.datumBis);
		DtaMandantPKey manHH = PojoConverter.convertToDataGroup(context.selectedBuckr, DtaMandantPKey.class);

		DialogController dc = DialogController.getInstance();
		// Replaces the shared cache manager with one for the selected client before any record is
		// read.
		dc.cacheManager = new CacheManager(dc.con, manHH.getMandant());

		// berechne Dateiname
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd-HHmmss");

		XLSWriter writer = new XLSWriter();
		// The name follows "SAP-Export-<client>-<posting area>-<user id>-yyyyMMdd-HHmmss", so
		// repeated runs get distinct names down to the second.
		String fileName = "SAP-Export-" + context.selectedMandant.getMandant()
				+ "-" + context.selectedBuckr.getBuckr()
				+ "-" + context.user.getUserid()
				+ "-" + format.format(new Date());
		writer.setDefaultFileName(fileName);
		try {
			// When open returns false, only an abort line is logged and nothing is written.
			if (writer.open(context.getWindow().getDesktopPane(), null, createRecordDescriptorList(), false)) {
				if (writer instanceof IFormatReaderWriter formatWriter) {
					Map<String, Format> formate = getColumnFormate(manHH);
					formatWriter.setColumnFormate(formate);
				}
				try {
					context.getWindow().disableControls(null);
					// The progress bar gets this controller, the method name and the parameter
					// array; the array order must match the indices read in
					// processExportInventarRecord.
					B2ProgressBar pb = new B2ProgressBar("SAP-Export", this,
							"processExportInventarRecord",
							new Object[]{writer, context.selectedBuckr, datumVon, datumBis, context.selectedStatus, context.protocol});
					pb.start();
					// An exception captured during the run is rethrown here so the catch below
					// logs it and adds its message to the protocol.
					if (pb.getLastException() != null) {
						throw pb.getLastException();
					}

					if (!pb.isCancelled()) {
						addToProtocol(context, "SAP-Export für den Mandanten "
								+ manHH.getMandant() +
								" ist abgeschlossen." +
								"\n\nDie Datei\"" + fileName + "\" wurde erfolgreich erstellt!");
						addToProtocol(context, "\n\n===================================");
					} else {
						addToProtocol(context, "SAP-Export für den Mandanten "
								+ manHH.getMandant() +
								" wurde abgebrochen!");
						addToProtocol(context, "\n\n===================================");
					}
				} finally {
					// The writer is closed in every outcome, including cancel and failure.
					writer.close();
				}
			} else {
				addToProtocol(context, "SAP-Export für den Mandanten "
						+ manHH.getMandant() +
						" wurde abgebrochen!");
			}
		} catch(Throwable t) {
			B2Protocol.getInstance().error(t);
			addToProtocol(context, t.getMessage());
		}
	}

	/**
	 * Unlike addToProtocol, this queues no refresh action.
	 */
	public void clearProtocol(ContextSAPExport context) {
		context.protocol = new StringBuilder();
	}

	/**
	 * Each entry gets a trailing newline, and a "REFR" action for the context is queued and
	 * executed so the displayed text can update.
	 */
	private void addToProtocol(ContextSAPExport context, String text) {
		context.protocol.append(text).append("\n");
		B2ActionQueue.getInstance().addAndExecute(new B2Action(context, "REFR", null));
	}

	/**
	 * Verarbeitet den Export für einen bestimmten Buchungskreis. Ermittlung per Inventar-Scan.
	 * 1. Ermitteln der Gesamtsatzzahl für Prog-Bar.
	 * 2. Ermitteln der Änderungen für den Zeitraum von / bis
	 * 3. Export-Bereich scannen und nach Auswahl speichern
	 * @param sender Progressbar.
	 * @param params Parameter.
	 * 		[0] writer XLSWriter
	 * 		[1] buckr Buchungskreis
	 * 		[2] datumVonAsTimestamp String
	 * 		[3] datumBisAsTimestamp String
	 * 		[4] selectedStatus
	 * 		[5] protocol StringBuilder
	 * @return TRUE bei Erfolg.
	 */
	public boolean processExportInventarRecord(B2ProgressBar sender, Object[] params) throws Exception {
		// The casts rely on the array order built in export; params[4], the chosen status text, is
		// read further down.
		XLSWriter writer = (XLSWriter)params[0];
		Buchungskreis buckr = (Buchungskreis)params[1];
		String datumVonAsTimestamp = (String)params[2];
		String datumBisAsTimestamp = (String)params[3];
		StringBuilder protokollString = (StringBuilder)params[5];
		int returnCode = 0;

		B3MessageQryRequest req = MessageFactory.newQryReq(MessageFactory.qryInvReq);
		B3MessageQryResponse resp = MessageFactory.newQryResp(MessageFactory.qryInvResp);
		((DtaInvSKey01)req.sKey).manHH.copyFrom(PojoConverter.convertToDataGroup(buckr, DtaMandantPKey.class));
		// templateRange gives the inclusive bounds of template numbers, which the where clause
		// excludes.
		String[] templateRange = Methods.getTemplateRange();
		StringBuilder whereKlausel = new StringBuilder();
		// templates
		whereKlausel.append(
				" and not (i.nummer>='" + templateRange[0] + "'" +
						" and i.nummer<='" + templateRange[1] + "') ");
		// jetzt bitte noch keine geteilten anlagenbuch-referenzen.
		whereKlausel.append(" and i.aapplid<>' ' and i.anlkey<>' ' and not i.anlkey is null and i.noaanlbu <> 'X'");
		((DtaInvSKey01)req.sKey).whereKlausel.fromExternalString(whereKlausel.toString());
		// the chosen status (a text of Const.selStatus) is turned into its condition by the server
		((DtaInvSKey01)req.sKey).status.fromExternalString((String)params[4]);

		DialogController dc = DialogController.getInstance();
		sender.setCaption(buckr.getBuckr() + ": Anzahl Inventare bestimmen.");
		protokollString.append("Lade Daten für Buchungskreis " + buckr.getBuckr().toString() + "\n\n");
		// The count query uses the same request as the export scan, so totalRecordCount is the
		// progress bar's maximum; a failing count throws with the connection message.
		B3MessageQryResponse cntresp = MessageFactory.newQryResp(MessageFactory.qryCountResp);
		if (dc.con.anfragen3("INVQRY", "CNT", req, cntresp) == 0) {
			int totalRecordCount = ((DtaCountData)cntresp.getZeile(0)).count.getContent();

			sender.setCaption(buckr.getBuckr() + ": Historie lesen.");
			// je Inventar der letzte Historien-Zeitstempel im Zeitraum
			TreeMap<String, String> datumLetzteAenderungMap = new TreeMap<>();
			// Holds the numbers of inventories that have, in the range, a history row for one of
			// the listed fields.
			TreeSet<String> hasChangesInHistoryMap = new TreeSet<>();
			// Field names are matched exactly and case-sensitively after trimming.
			List<String> feldnamen = Arrays.asList("Standort", "gebaeude", "etage", "raum", "status", "anlkey", "kzAbgang");
			B3MessageQryRequest hidreq = MessageFactory.newQryReq(MessageFactory.qryHisDetailWhereReq);
			B3MessageQryResponse hidresp = MessageFactory.newQryResp(MessageFactory.qryHisDetailResp);
			((DtaHisSKey01)hidreq.sKey).invPkey.manHH.copyFrom(((DtaInvSKey01)req.sKey).manHH);
			((DtaHisSKey01)hidreq.sKey).whereKlausel.fromExternalString(" and zeitstempel>='" + datumVonAsTimestamp + "0000000000' and zeitstempel<='" + datumBisAsTimestamp + "2359599999'");
			// Pages through the history: each reply's token is copied into the request to fetch
			// the next page, and the loop ends on an empty page or a nonzero return code.
			returnCode = dc.con.anfragen3("HIDQRY", "IQRA", hidreq, hidresp);
			while (returnCode == 0 && hidresp.count.getContent() != 0) {
				for (int i = 0; i < hidresp.count.getContent(); i++) {
					DtaHisDetail dta = (DtaHisDetail) hidresp.getZeile(i);
					// put overwrites, so each inventory keeps the timestamp of the last history
					// row seen for it.
					datumLetzteAenderungMap.put(
							dta.pKey.hisPKey.invPKey.nummer.toString(),
							dta.pKey.hisPKey.zeitstempel.toString());
					String feldname = dta.data.feldname.toString().trim();
					if(feldnamen.contains(feldname)) {
						// dies kann als änderung gezählt werden
						hasChangesInHistoryMap.add(dta.pKey.hisPKey.invPKey.nummer.toString());
					}
					// Cancel is checked both inside and after the row loop so that both loops are
					// left at once.
					if (sender.isCancelled()) {
						break;
					}
				}
				if (sender.isCancelled()) {
					break;
				}
				hidreq.token.copyFrom(hidresp.token);
				returnCode = dc.con.anfragen3("HIDQRY", "IQRA", hidreq, hidresp);
			}
			// A failed history read stops before any row is written and returns false.
			if (returnCode != 0) {
				protokollString.append(dc.con.getMessage()).append("\n");
				return false;
			}
			if (sender.isCancelled()) {
				return false;
			}

			// From here the progress value is the count of records scanned, not of records
			// exported.
			sender.setProgressRange(0, totalRecordCount);
			sender.setCaption(buckr.getBuckr() + ": Daten werden exportiert.");
			int cnt = 0;
			int exports = 0;
			// Pages through the inventories with the same token scheme as the history loop.
			returnCode = dc.con.anfragen3("INVQRY", "IQRY", req, resp);
			while (returnCode == 0 && resp.count.getContent() != 0) {
				for (int i = 0; i < resp.count.getContent(); i++) {
					sender.setProgressValue(cnt++);
					DtaInv dtaInv = (DtaInv) resp.getZeile(i);
					// A record is exported if its last-inventory date lies within the range or it
					// has a field change in the history. The dates are compared as strings, which
					// only orders correctly when both sides use the yyyyMMdd layout.
					String datumLetzteInventur = dtaInv.data.datumLetzteInventur.getContent();
					// änderungs-export (bei link anlagenbuch ggf. mehrfach je buckr?!)
					if ((datumLetzteInventur.compareTo(datumVonAsTimestamp) >= 0
							&& (datumBisAsTimestamp.isEmpty() || datumLetzteInventur.compareTo(datumBisAsTimestamp) <= 0))
							|| hasChangesInHistoryMap.contains(dtaInv.pKey.nummer.toString())) {
						Map<String, String> result = processExportRecord(dtaInv, datumVonAsTimestamp, datumBisAsTimestamp, datumLetzteAenderungMap.get(dtaInv.pKey.nummer.toString()));
						// processExportRecord always fills at least the two Kai keys, so each
						// written record is counted.
						exports += result.size() > 0 ? 1 : 0;

						// The sheet name must match the key used in createRecordDescriptorList.
						writer.write("SAPExport", result);
					}
					if (sender.isCancelled()) {
						break;
					}
				}
				if (sender.isCancelled()) {
					break;
				}
				req.token.copyFrom(resp.token);
				returnCode = dc.con.anfragen3("INVQRY", "IQRY", req, resp);
			}
			// A failure while paging keeps the rows already written; the message is logged and the
			// method returns false. A cancel with no error still returns true.
			if (returnCode != 0) {
				protokollString.append(dc.con.getMessage()).append("\n");
			}
			sender.setProgressRange(0, 0);
			protokollString.append("Anzahl exportierter Inventare: " + exports + "\n");
		} else {
			throw new RuntimeException(dc.con.getMessage());
		}

		return returnCode == 0;
	}

	/**
	 * The LinkedHashMap keeps insertion order, and every key must equal a column name from
	 * createRecordDescriptorList.
	 */
	private Map<String, String> processExportRecord(DtaInv dtaInv, String datumVonAsTimestamp,
			String datumBisAsTimestamp, String datumLetzteAenderung) throws Exception {
		Map<String, String> result = new LinkedHashMap<>();

		String anlagenBuchNummer = B2Convert.withoutTrailingBlanks(dtaInv.data.anlkey.toString());

		result.put("Kai-Buchungskreis", dtaInv.pKey.manHH.haushalt.toString().trim());
		result.put("Kai-Inventarnummer", dtaInv.pKey.nummer.toString().trim());

		// The key is split by position into 3+4+12+4 characters: 0–2 client, 3–6 posting area,
		// 7–18 main number, 19–22 sub-number. Shorter keys leave these four columns empty, and
		// characters after position 22 are ignored.
		if (anlagenBuchNummer != null && anlagenBuchNummer.length() >= 23) {
			result.put("SAP-Mandant", anlagenBuchNummer.substring(0, 3));
			result.put("SAP-Buchungskreis", anlagenBuchNummer.substring(3, 7));
			result.put("SAP-Hauptnummer", anlagenBuchNummer.substring(7, 19));
			result.put("SAP-Unternummer", anlagenBuchNummer.substring(19, 23));
		}

		// statusänderung
		if(dtaInv.data.kzAbgang.isContentEmpty() || dtaInv.data.datumStatusAenderung.isContentEmpty()) {
			result.put("Statusänderung", "");
		} else {
			// The internal form is compared with the range bounds, and the displayed form is
			// written only when it falls inside; otherwise the cell is empty.
			String datumLetzeStatusAenderung = dtaInv.data.datumStatusAenderung.toInternalString().trim();
			if (datumLetzeStatusAenderung.compareTo(datumVonAsTimestamp) >= 0 && (datumBisAsTimestamp.isEmpty() || datumLetzeStatusAenderung.compareTo(datumBisAsTimestamp) <= 0)) {
				result.put("Statusänderung", dtaInv.data.datumStatusAenderung.toString());
			} else {
				result.put("Statusänderung", "");
			}
		}
		result.put("Status", getTextForStatus(dtaInv.data.kzAbgang.toString().trim()));
		result.put("Bezeichnung", dtaInv.data.bez.toString().trim());
		result.put("Standort1", dtaInv.data.gebaeude.toString().trim());
		result.put("Standort2", dtaInv.data.etage.toString().trim());
		result.put("Standort3", dtaInv.data.raum.toString().trim());
		result.put("Erfasst am", dtaInv.data.datumErfassung.toString().trim());
		result.put("Datum letzte Inventur", dtaInv.data.datumLetzteInventur.toString().trim());

		if(datumLetzteAenderung != null) {
			// Converts the history timestamp from yyyyMMddHHmmssSSS to dd.MM.yyyy; inventories
			// without a history row in the range get an empty cell.
			result.put("Datum letzte Änderung", Methods.formatDateString(datumLetzteAenderung, "yyyyMMddHHmmssSSS", "dd.MM.yyyy"));
		} else {
			result.put("Datum letzte Änderung", "");
		}

		return result;
	}

	/**
	 * Defines 15 columns with indices 0 to 14 for the single sheet "SAPExport"; the column order
	 * here sets the column order in the file.
	 */
	private Map<String, Map<Integer, String>> createRecordDescriptorList() {
		Map<String, Map<Integer, String>> result = new LinkedHashMap<>();
		int colIdx = 0;
		Map<Integer, String> rd = new LinkedHashMap<>();
		rd.put(colIdx++, "Kai-Buchungskreis");
		rd.put(colIdx++, "Kai-Inventarnummer");
		rd.put(colIdx++, "SAP-Mandant");
		rd.put(colIdx++, "SAP-Buchungskreis");
		rd.put(colIdx++, "SAP-Hauptnummer");
		rd.put(colIdx++, "SAP-Unternummer");
		rd.put(colIdx++, "Statusänderung");
		rd.put(colIdx++, "Status");
		rd.put(colIdx++, "Bezeichnung");
		rd.put(colIdx++, "Standort1");
		rd.put(colIdx++, "Standort2");
		rd.put(colIdx++, "Standort3");
		rd.put(colIdx++, "Erfasst am");
		rd.put(colIdx++, "Datum letzte Inventur");
		rd.put(colIdx++, "Datum letzte Änderung");
		result.put("SAPExport", rd);
		return result;
	}

	/**
	 * Only the first character counts. "A", "U" and "L" map to their texts, and anything else,
	 * including an empty status, gives "".
	 */
	private String getTextForStatus(String status) {
		String returnValue = "";
		if (status.startsWith("A")) {
			returnValue = "A - abgegangen";
		}
		if (status.startsWith("U")) {
			returnValue = "U - ungeklärt";
		}
		if (status.startsWith("L")) {
			returnValue = "L - abgegangen";
		}
		return returnValue;
	}

	/**
	 * Returns an empty map, so export applies no column formats.
	 */
	private Map<String, Format> getColumnFormate(DtaMandantPKey manHH) throws FreeItemException {
		return new HashMap<>();
	}

	/**
	 * An unconsumed ESC key press returns true without reaching the base class; every other event
	 * is delegated.
	 */
	@Override
	public boolean onKeyEvent(Stack<B2DialogContext> contextStack,
							  KeyEvent e) {
		// ESC -> Abbruch Dialog
		if (e.getID() == KeyEvent.KEY_PRESSED && !e.isConsumed() && e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			return true;
		}
		return super.onKeyEvent(contextStack, e);
	}

}
