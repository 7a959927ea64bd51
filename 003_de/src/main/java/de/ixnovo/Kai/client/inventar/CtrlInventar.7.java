package de.ixnovo.Kai.client.inventar;

import de.ixnovo.Basics.B2ProgressBar;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.cache.BereichCache;
import de.ixnovo.Kai.cache.EtageCache;
import de.ixnovo.Kai.cache.GebaeudeCache;
import de.ixnovo.Kai.cache.HTypenCache;
import de.ixnovo.Kai.cache.KeyConverter;
import de.ixnovo.Kai.cache.OrgeinheitCache;
import de.ixnovo.Kai.cache.RaumCache;
import de.ixnovo.Kai.cache.RubrikCache;
import de.ixnovo.Kai.cache.UTypenCache;
import de.ixnovo.Kai.cache.cacheFilter.CacheFilterModes;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.KaiClient;
import de.ixnovo.Kai.client.SubCtrl;
import de.ixnovo.Kai.client.freeitemsdef.FidMethods;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaInvData;
import de.ixnovo.Kai.data.DtaInvFotoData;
import de.ixnovo.Kai.data.DtaInvFotoGetReq;
import de.ixnovo.Kai.data.DtaInvFotoGetResp;
import de.ixnovo.Kai.data.DtaInvFotoPKey;
import de.ixnovo.Kai.data.DtaInvFotoPutReq;
import de.ixnovo.Kai.data.DtaInvFotoPutResp;
import de.ixnovo.Kai.data.DtaInvFotoTmpGetReq;
import de.ixnovo.Kai.data.DtaInvFotoTmpPutReq;
import de.ixnovo.Kai.data.DtaInvPKey;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.Kai.data.DtaZaehlListePKey;
import de.ixnovo.Kai.filterCtrl.DtaProto;
import de.ixnovo.Kai.formatter.InvNumFormatterFactory;
import de.ixnovo.Kai.freeItems.FormelFunctions;
import de.ixnovo.Kai.freeItems.FormelParser;
import de.ixnovo.Kai.freeItems.FreeItem;
import de.ixnovo.halloServer.messages.B3MessageGetRequest;
import de.ixnovo.halloServer.messages.B3MessageGetResponse;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.ImageIcon;
import org.springframework.stereotype.Component;

@Component
public class CtrlInventar extends SubCtrl {

	public String updateInventare(B2ProgressBar sender, Object[] params)
			throws Exception {
		
		// params[0] must be a ContextInvQry and params[1] the formatter name string; a shorter
		// array or other types fail with an exception here.
		final ContextInvQry contextInvQry = (ContextInvQry) params[0];
		InvNumFormatterFactory.getInstance().setFormatter((String) params[1]);
		final ContextInvUpd context = contextInvQry.contextInvUpd;
		Vector<DtaInv> v = contextInvQry.scrollPanel.getAllSelectedItems();
		FormelFunctions formelFunctions = new FormelFunctions(KaiClient
				.getInstance().getServiceProvider(), dc.user.getUser(),
				dc.user.getBuckr());
		// Two passes over the same selection, so the range is twice the item count; with 10
		// selected items the bar runs from 0 to 20.
		sender.setProgressRange(0, v.size() * 2);
		int count = 0;
		// first pass checks (ISTS), second pass updates (ISUP)
		for (int t = 0; t < 2; t++) {
			for (int i = 0; i < v.size(); i++) {
				sender.setProgressValue(count++);
				DtaInv oldInv = (DtaInv) v.get(i);
				DtaInv newInv = new DtaInv();
				newInv.copyFrom(oldInv);
				if (context.chkGebaeude.isTrue()) {
					newInv.data.gebaeude
							.copyFrom(context.dtaRaumPKey.etageKey.gebaeudeKey.gebaeude);
				} else {
					// With no buildings cached for this budget, the building is cleared so the
					// record does not keep a value that cannot be resolved.
					if (dc.cacheManager.get(GebaeudeCache.class).size(
							context.dtaRaumPKey.etageKey.gebaeudeKey.manHH) == 0) {
						newInv.data.gebaeude.setContent("");
					}
				}
				// Each lower location level is taken from the dialog only when all levels above it
				// are also selected, so a room is never set without its floor and building.
				if (context.chkGebaeude.isTrue()
						&& context.chkEtage.isTrue()) {
					newInv.data.etage
							.copyFrom(context.dtaRaumPKey.etageKey.etage);
				} else {
					if (dc.cacheManager.get(EtageCache.class).size(
							KeyConverter.getGebaudeKey(newInv)) == 0) {
						newInv.data.etage.setContent("");
					}
				}
				if (context.chkGebaeude.isTrue()
						&& context.chkEtage.isTrue()
						&& context.chkRaum.isTrue()) {
					newInv.data.raum.copyFrom(context.dtaRaumPKey.raum);
				} else {
					if (dc.cacheManager.get(RaumCache.class).size(
							KeyConverter.getEtageKey(newInv)) == 0) {
						newInv.data.raum.setContent("");
					}
				}
				if (context.chkHauptTyp.isTrue()) {
					newInv.data.hauptTyp
							.copyFrom(context.dtaUTypePKey.hauptTypeKey.haupttyp);
				} else {
					if (dc.cacheManager.get(HTypenCache.class).size(
							context.dtaRaumPKey.etageKey.gebaeudeKey.manHH) == 0) {
						newInv.data.hauptTyp.setContent("");
					}
				}
				if (context.chkHauptTyp.isTrue()
						&& context.chkUnterTyp.isTrue()) {
					newInv.data.unterTyp
							.copyFrom(context.dtaUTypePKey.untertyp);
				} else {
					// The subtype lookup uses the main type already placed in the new record, so
					// this block must stay after the main type is set.
					if (dc.cacheManager.get(UTypenCache.class).size(
							KeyConverter.getHTypeKey(newInv)) == 0) {
						newInv.data.unterTyp.setContent("");
					}
				}
				if (!newInv.data.invMuster.isContentEmpty()) {
					Map<String, DtaInv> musterMap = getMuster(dc.con, dc.user.getMandantString(), context.haushalt.toString(), newInv.data.hauptTyp.toString(), newInv.data.unterTyp.toString(),  false);
					DtaInv dtaMusterInv = musterMap.get(newInv.data.invMuster
							.toString());
					if (dtaMusterInv != null){
						if ( ! newInv.data.bez.isContentEqual(dtaMusterInv.data.bez))
						{
							context.errors
								.add(new DtaProto("***", newInv.pKey.nummer.toString(),
										"Abweichende Bezeichnung zur Vorlage " + newInv.data.invMuster.toString()));
							// An item whose description differs from its template gets an error
							// entry and is not sent; because errors are checked after the first
							// pass, this also stops the second pass for the whole selection.
							continue;
						}
					}
				}
				if (context.chkOrgEinheit.isTrue()) {
					newInv.data.orgEinheit
							.copyFrom(context.dtaBereichPKey.orgEinheitKey.orgeinheit);
				} else {
					if (dc.cacheManager.get(OrgeinheitCache.class).size(
							newInv.pKey.manHH) == 0) {
						newInv.data.orgEinheit.setContent("");
					}
				}
				if (context.chkOrgEinheit.isTrue()
						&& context.chkBereich.isTrue()) {
					newInv.data.bereich
							.copyFrom(context.dtaBereichPKey.bereich);
				} else {
					if (dc.cacheManager.get(BereichCache.class).size(
							KeyConverter.getOrgeinheitKey(newInv)) == 0) {
						newInv.data.bereich.setContent("");
					}
				}
				if (context.chkAbgang.isTrue()) {
					newInv.data.kzAbgang.copyFrom(context.abgang);
					// Abgang "A" keeps or sets the reason; any other non-empty value clears the
					// departure date, and an empty value clears both reason and date. In both
					// non-"A" cases the date checkbox is turned off so the date step below does
					// not refill it.
					if (context.abgang.toString().equals("A")) {
						if (!context.grundabgang.isContentEmpty()) {
							newInv.data.grundabgang.copyFrom(context.grundabgang);
						}
					} else {
						if (context.abgang.isContentEmpty()) {
							newInv.data.grundabgang.setContent("");
							newInv.data.datumAbgang.setContent("");
							context.chkDatumAbgang.setFalse();
						} else {
							if (!context.grundabgang.isContentEmpty()) {
								newInv.data.grundabgang.copyFrom(context.grundabgang);
							}
							newInv.data.datumAbgang.setContent("");
							context.chkDatumAbgang.setFalse();
						}
					}
				}
				if (context.chkDatumAbgang.isTrue()) {
					newInv.data.datumAbgang.fromExternalString(context.datumAbgang.toString());
				}
				if (context.chkDatumZugang.isTrue()) {
					newInv.data.datumZugang.fromExternalString(context.datumZugang.toString());
				}
				// An "A" departure without a date gets today's date as yyyyMMdd, e.g. 20240131;
				// this runs after the explicit date step so a given date wins.
				if (context.chkAbgang.isTrue() && context.abgang.toString().equals("A")) {
					if (newInv.data.datumAbgang.isContentEmpty()) {
						newInv.data.datumAbgang
								.setContent(new SimpleDateFormat("yyyyMMdd").format(new Date()));
					}
				}
				// A separate copy with the dialog's budget year is used for formula evaluation,
				// while the record sent keeps its own key.
				DtaInv newInv2 = new DtaInv();
				newInv2.copyFrom(newInv);
				newInv2.pKey.manHH.haushalt.copyFrom(context.haushalt);
				formelFunctions.setInv(newInv2);
				Map<String, FreeItem> mFi = FidMethods.getFreeItems(
						dc.cacheManager, newInv2, null);
				FormelParser fp = new FormelParser();
				fp.init(mFi, formelFunctions);
				fp.computeAllFormeln(false);
				Iterator<FreeItem> it = mFi.values().iterator();
				while (it.hasNext()) {
					FreeItem fi = (FreeItem) it.next();
					if (fi.getKategorie().equals("Werte")) {
						String value = fi.getStringValue().trim();
						// For "Werte" only an empty value is replaced, by the first entry of the
						// value list; a non-empty value is left as is.
						if (value.length() == 0) {
							boolean validValue = false;
							String w[] = (String[]) fi
									.getWerteVorrat(formelFunctions);
							for (int j = 0; j < w.length; j++) {
								if (value.equals(w[j].trim())) {
									validValue = true;
									break;
								}
							}
							if (!validValue && w.length > 0) {
								fi.setStringValue(w[0]);
							}
						}
					} else if (fi.getKategorie().equals("Werte2")) {
						boolean validValue = false;
						String value = fi.getStringValue().trim();
						Object o = fi.getWerteVorrat(formelFunctions);
						if (o instanceof String[]) {
							String[] w = (String[])o;
							for (int j = 0; j < w.length; j++) {
								if (value.equals(w[j].trim())) {
									validValue = true;
									break;
								}
							}
							if (!validValue && w.length > 0) {
								fi.setStringValue(w[0]);
							}
						} else if (o instanceof Map) {
							Map m = (Map)o;
							Iterator<?> it2 = m.keySet().iterator();
							while (it2.hasNext()) {
								String k = (String) it2.next();
								if (value.equals(k.trim())) {
									validValue = true;
									break;
								}
							}
							if (!validValue && m.size() > 0) {
								// For a map the fallback is whatever key its iteration yields
								// first, which depends on the map type returned.
								fi.setStringValue((String) m.keySet().iterator().next());
							}
						}
					}
				}

				Map<String, DtaRubrik> rubriken = dc.cacheManager.get(RubrikCache.class).getAll(
						newInv.pKey.manHH, CacheFilterModes.FLAT);
				newInv.data.freeItemsData.setContent(FreeItem
						.freeItemsToXMLString(mFi, rubriken));
				B3MessagePutRequest req = MessageFactory
						.newPutReq(MessageFactory.putInvReq);
				B3MessagePutResponse resp = MessageFactory
						.newPutResp(MessageFactory.putInvResp);
				req.getPKeyZeile(0).copyFrom(newInv.pKey);
				req.getDataZeile(0).copyFrom(newInv.data);
				((DtaInvData)req.getDataZeile(0)).historyComment.fromExternalString(context.haushalt.toExternalString());
				// The same request goes out as ISTS on the first pass and ISUP on the second; a
				// non-zero return code is recorded as an error for this item and the loop
				// continues.
				int rc = dc.con.anfragen3("INVPUT", t == 0 ? "ISTS"
						: "ISUP", req, resp);
				if (rc == 0) {
					// Follow-up handling through the Anl controller runs only after the real
					// update in the second pass, never after the check.
					if (t == 1) {
						KaiClient.getInstance().getCtrlAnl()
								.verschrottung(newInv, oldInv);
					}
				} else {
					context.errors
							.add(new DtaProto("***", oldInv.pKey.nummer.toString(), dc.con
									.getMessage()));
				}
				// The edited values are written back into the selected item, so the second pass
				// starts from the values the first pass built rather than from the original data.
				oldInv.copyFrom(newInv);
				// Cancelling returns at once, so items later in the selection keep their old
				// values.
				if (sender.isCancelled()) {
					return "Sammeländerung abgebrochen.";
				}
			}
			// Any error collected in a pass ends the run here, so the ISUP pass only runs when
			// every item passed the ISTS pass.
			if (context.errors.size() > 0) {
				return "Sammeländerung abgebrochen.";
			}
		}
		return "Sammeländerung durchgeführt.";
	}

	/**
	 * Returns null when the item has no photo or the server answers with code 1; any other
	 * non-zero code throws.
	 */
	private byte[] readFoto(DtaInv inv) {
		if (inv.data.withFoto.isFalse()) {
			return null;
		}
		B3MessageGetRequest req = MessageFactory
				.newGetReq(MessageFactory.getFotoReq);
		B3MessageGetResponse resp = MessageFactory
				.newGetResp(MessageFactory.getFotoResp);
		((DtaInvFotoGetReq) req.pKey).pKey.copyFrom(inv.pKey);
		int rc = dc.con.anfragen3("FOTOGET", "IGET", req, resp);
		if (rc == 1) {
			return null;
		}
		if (rc != 0) {
			throw new RuntimeException(dc.con.getMessage());
		}
		// The file name from the first answer identifies the photo in every follow-up request for
		// the next chunk.
		B2DataElementStringItem fileName = new B2DataElementStringItem(255);
		fileName.copyFrom(((DtaInvFotoGetResp) resp.data).fileName);
		byte[] fileData = ((DtaInvFotoGetResp) resp.data).data.daten
				.getByteContent();
		int fileLen = fileData.length;
		byte[] fotoDaten = new byte[0];
		int pos = 0;
		// fetch further chunks until the server returns an empty one
		while (fileLen > 0) {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			try {
				outputStream.write(fotoDaten);
				outputStream.write(fileData);
			} catch (IOException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
			fotoDaten = outputStream.toByteArray();
			// The next request asks from the total number of bytes received so far; after chunks
			// of 32767 and 1000 bytes it asks from offset 33767.
			pos = fotoDaten.length;

			req = MessageFactory.newGetReq(MessageFactory.getFotoReq);
			resp = MessageFactory.newGetResp(MessageFactory.getFotoResp);
			((DtaInvFotoGetReq) req.pKey).pKey.copyFrom(inv.pKey);
			((DtaInvFotoGetReq) req.pKey).fileName.copyFrom(fileName);
			((DtaInvFotoGetReq) req.pKey).pos.setContent("" + pos);
			if (dc.con.anfragen3("FOTOGET", "IGET", req, resp) != 0) {
				throw new RuntimeException(dc.con.getMessage());
			}
			fileData = ((DtaInvFotoGetResp) resp.data).data.daten
					.getByteContent();
			fileLen = fileData.length;
		}

		return fotoDaten;
	}

	/**
	 * A null data array returns an empty string without contacting the server.
	 */
	public static String saveFoto(B2ProgressBar sender, Object[] params) {
		DialogController dc = DialogController.getInstance();
		DtaInvFotoPKey pKey = (DtaInvFotoPKey) params[0];
		byte[] alleDaten = (byte[]) params[1];
		if (alleDaten == null) {
			return "";
		}
		try {
			sender.setProgressRange(0, alleDaten.length);
			B3MessagePutRequest req = MessageFactory
					.newPutReq(MessageFactory.putFotoReq);
			B3MessagePutResponse resp = MessageFactory
					.newPutResp(MessageFactory.putFotoResp);

			int pos = 0;
			// An empty array gives len 0, so a single empty chunk is sent once.
			int len = Math.min(32767, alleDaten.length - pos);
			byte[] datenReq = new byte[32767];
			String fileName = "";
			int returnCode = 0;
			boolean goOn = true;
			// send in chunks of 32767 bytes; a shorter chunk is the last one
			while (goOn)  {
				// A chunk shorter than 32767 bytes marks the last one. When the data is an exact
				// multiple of 32767, an extra empty chunk is sent to end the upload; e.g. 65534
				// bytes are sent as 32767, 32767 and 0.
				if (len != 32767){
					goOn = false;
				}
				req = MessageFactory
						.newPutReq(MessageFactory.putFotoReq);
				resp = MessageFactory
						.newPutResp(MessageFactory.putFotoResp);
				((DtaInvFotoPKey)req.getPKeyZeile(0)).copyFrom(pKey);
				((DtaInvFotoPutReq)req.getDataZeile(0)).fileName.setContent(fileName);
				datenReq = Arrays.copyOfRange(alleDaten, pos, pos+len);
				DtaInvFotoData dtaInvFotoData = ((DtaInvFotoPutReq)req.getDataZeile(0)).dtaInvFoto.data;
				dtaInvFotoData.daten.setByteContent(datenReq, len);

				returnCode =  dc.con.anfragen3("FOTOPUT", "IPUT", req, resp);
				// Only failures on non-final chunks throw; the return code of the last chunk is
				// not checked.
				if (goOn && returnCode != 0){
					throw new RuntimeException(dc.con.getMessage());
				}
				
				pos=pos+len;
				sender.setProgressValue(pos);
				if (sender.isCancelled()){
					throw new RuntimeException("Vorgang abgebrochen");
				}
				
				// The server's file name is sent with the next chunk so that the chunks are joined
				// into one file; the first chunk goes out with an empty name.
				fileName = ((DtaInvFotoPutResp)resp.data).fileName.toString().trim();
				len = Math.min(32767, alleDaten.length - pos);

			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e){
			throw new RuntimeException(e);
		}
		
		return "Foto gespeichert.";
	}

	/**
	 * The same chunked read as for the stored photo, but keyed by a count list entry and using the
	 * temporary photo service.
	 */
	private byte[] readFotoTmp(DtaZaehlListePKey pKey) {
		B3MessageGetRequest req = MessageFactory
				.newGetReq(MessageFactory.getFotoTmpReq);
		B3MessageGetResponse resp = MessageFactory
				.newGetResp(MessageFactory.getFotoTmpResp);
		((DtaInvFotoTmpGetReq) req.pKey).pKey.copyFrom(pKey);
		int rc = dc.con.anfragen3("FOTOTMPGET", "IANZ", req, resp);
		if (rc == 1) {
			return null;
		}
		if (rc != 0) {
			throw new RuntimeException(dc.con.getMessage());
		}
		B2DataElementStringItem fileName = new B2DataElementStringItem(255);
		fileName.copyFrom(((DtaInvFotoGetResp) resp.data).fileName);
		byte[] fileData = ((DtaInvFotoGetResp) resp.data).data.daten
				.getByteContent();
		int fileLen = fileData.length;
		byte[] fotoDaten = new byte[0];
		int pos = 0;
		while (fileLen > 0) {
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

			req = MessageFactory.newGetReq(MessageFactory.getFotoTmpReq);
			resp = MessageFactory.newGetResp(MessageFactory.getFotoTmpResp);
			((DtaInvFotoTmpGetReq) req.pKey).pKey.copyFrom(pKey);
			((DtaInvFotoTmpGetReq) req.pKey).fileName.copyFrom(fileName);
			((DtaInvFotoTmpGetReq) req.pKey).pos.setContent("" + pos);
			if (dc.con.anfragen3("FOTOTMPGET", "IANZ", req, resp) != 0) {
				throw new RuntimeException(dc.con.getMessage());
			}
			fileData = ((DtaInvFotoGetResp) resp.data).data.daten
					.getByteContent();
			fileLen = fileData.length;
		}

		return fotoDaten;
	}

	public static String saveFotoTmp(B2ProgressBar sender, Object[] params) {
		DialogController dc = DialogController.getInstance();
		DtaZaehlListePKey pKey = (DtaZaehlListePKey) params[0];
		byte[] alleDaten = (byte[]) params[1];
		// Unlike saveFoto, null data is replaced by an empty array, so one empty chunk is still
		// sent.
		if (alleDaten == null) {
			alleDaten = new byte[0];
		}
		try {
			sender.setProgressRange(0, alleDaten.length);
			B3MessagePutRequest req = MessageFactory
					.newPutReq(MessageFactory.putFotoTmpReq);
			B3MessagePutResponse resp = MessageFactory
					.newPutResp(MessageFactory.putFotoTmpResp);

			int pos = 0;
			int len = Math.min(32767, alleDaten.length - pos);
			byte[] datenReq = new byte[32767];
			String fileName = "";
			int returnCode = 0;
			boolean goOn = true;
			while (goOn)  {
				if (len != 32767){
					goOn = false;
				}
				req = MessageFactory
						.newPutReq(MessageFactory.putFotoTmpReq);
				resp = MessageFactory
						.newPutResp(MessageFactory.putFotoTmpResp);
				((DtaZaehlListePKey)req.getPKeyZeile(0)).copyFrom(pKey);
				((DtaInvFotoTmpPutReq)req.getDataZeile(0)).fileName.setContent(fileName);
				datenReq = Arrays.copyOfRange(alleDaten, pos, pos+len);
				DtaInvFotoData dtaInvFotoData = ((DtaInvFotoTmpPutReq)req.getDataZeile(0)).dtaInvFotoTmp.data;
				dtaInvFotoData.daten.setByteContent(datenReq, len);

				returnCode =  dc.con.anfragen3("FOTOTMPPUT", "IPUT", req, resp);
				if (goOn && returnCode != 0){
					throw new RuntimeException(dc.con.getMessage());
				}
				
				pos=pos+len;
				sender.setProgressValue(pos);
				if (sender.isCancelled()){
					throw new RuntimeException("Vorgang abgebrochen");
				}
				
				fileName = ((DtaInvFotoPutResp)resp.data).fileName.toString().trim();
				len = Math.min(32767, alleDaten.length - pos);

			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e){
			throw new RuntimeException(e);
		}
		
		return "Foto gespeichert.";
	}

	private void deleteFoto(DtaInvPKey pKey) {
		B3MessagePutRequest req = MessageFactory
				.newPutReq(MessageFactory.putFotoReq);
		B3MessagePutResponse resp = MessageFactory
				.newPutResp(MessageFactory.putFotoResp);
		((DtaInvFotoPKey) req.getPKeyZeile(0)).copyFrom(pKey);
		if (dc.con.anfragen3("FOTOPUT", "IDEL", req, resp) != 0) {
			throw new RuntimeException(dc.con.getMessage());
		}
	}

	public ImageIcon showFoto(ContextInvFoto context) {
		// Null or empty photo data gives an empty icon instead of passing no bytes to ImageIcon.
		if (context.invFotoFileData == null || context.invFotoFileData.length == 0) {
			return new ImageIcon();
		}
		return new ImageIcon(context.invFotoFileData);
	}

}
