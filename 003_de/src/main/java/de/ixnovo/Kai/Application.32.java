package de.ixnovo.Kai;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.Basics.B2Convert;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.data.DtaAbiStammPKey;
import de.ixnovo.Kai.data.DtaGangPKey;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaInvData;
import de.ixnovo.Kai.data.DtaInvFoto;
import de.ixnovo.Kai.data.DtaInvFotoGetReq;
import de.ixnovo.Kai.data.DtaInvFotoGetResp;
import de.ixnovo.Kai.data.DtaInvFotoPKey;
import de.ixnovo.Kai.data.DtaInvFotoPutReq;
import de.ixnovo.Kai.data.DtaInvFotoPutResp;
import de.ixnovo.Kai.data.DtaInvFotoTmp;
import de.ixnovo.Kai.data.DtaInvFotoTmpGetReq;
import de.ixnovo.Kai.data.DtaInvFotoTmpPutReq;
import de.ixnovo.Kai.data.DtaInvPKey;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.Kai.data.DtaZaehlListePKey;
import de.ixnovo.Kai.freeItems.FormelFunctions;
import de.ixnovo.Kai.freeItems.FormelParser;
import de.ixnovo.Kai.freeItems.FreeItem;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.halloServer.AbstractApplication;
import de.ixnovo.halloServer.AbstractSql;
import de.ixnovo.halloServer.messages.B3MessageGetRequest;
import de.ixnovo.halloServer.messages.B3MessageGetResponse;
import de.ixnovo.halloServer.messages.B3MessageListener;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.halloServer.messages.B3MessageQryResponse;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

public class Application
	extends AbstractApplication
	implements B3MessageListener {

	private AbstractSql sql;

	private ServiceProvider serviceProvider;

	private B2DataItem fotoQry(B2ByteBuffer b, String opCode) throws Exception {
		B3MessageQryRequest req = null;
		B3MessageQryResponse resp = null;
		// IQRA lists photo keys of inventory rows matching the given sKey. IQRM lists keys within
		// the template number range. Both page by the token: only numbers greater than the last
		// returned one are read, and each response holds at most resp.zeile.length rows.
		if (opCode.equals("IQRA")) {
			req = MessageFactory.newQryReq(MessageFactory.qryFotoAbiReq, this);
			resp = MessageFactory.newQryResp(MessageFactory.qryFotoResp);
			req.liesDich(b);
			setInvNumFormatter(((DtaAbiStammPKey) req.sKey).manHH);
			ResultSet rs = sql.executeQuery(
				"select " + new DtaInvFotoPKey().getSelectString() + " " +
					"from inventarfoto f where exists " +
					"(select 1 from inventar i where " +
					"f.mandant=i.mandant and f.haushalt=i.haushalt and f.nummer=i.nummer and " +
					req.sKey.getWhereString() + " and " +
					"nummer>?) " +
					"order by mandant, haushalt, nummer",
				new Object[]{req.sKey, B2Convert.fill(req.token.toString().trim(), 30)}
			);
			try {
				int count;
				for (count = 0; count < resp.zeile.length && rs.next(); count++) {
					DtaInvFotoPKey pKey = (DtaInvFotoPKey) resp.getZeile(count);
					pKey.setContent(rs);
					// The token ends as the number of the last row delivered, so the next request
					// continues after it. It is padded to 30 characters to match the stored number
					// format.
					resp.token.setContent(pKey.nummer.getContent());
				}
				// count < zeile.length tells the client the list is complete; a full page may have
				// more rows to follow.
				resp.count.setContent(count);
			} finally {
				sql.close(rs);
			}
		} else
		if (opCode.equals("IQRM")) {
			req = MessageFactory.newQryReq(MessageFactory.qryFotoReq, this);
			resp = MessageFactory.newQryResp(MessageFactory.qryFotoResp);
			req.liesDich(b);
			setInvNumFormatter((DtaMandantPKey) req.sKey);
			String[] templateRange = Methods.getTemplateRange();
			ResultSet rs = sql.executeQuery(
				"select " + new DtaInvFotoPKey().getSelectString() + " " +
					"from inventarfoto where " +
					req.sKey.getWhereString() + " " +
					"and (nummer>= '" + templateRange[0] + "' and nummer <='" + templateRange[1] + "') " +
					"and nummer >? order by mandant, haushalt, nummer",
				new Object[]{req.sKey, B2Convert.fill(req.token.toString().trim(), 30)}
			);
			try {
				int count;
				for (count = 0; count < resp.zeile.length && rs.next(); count++) {
					DtaInvFotoPKey pKey = (DtaInvFotoPKey) resp.getZeile(count);
					pKey.setContent(rs);
					resp.token.setContent(pKey.nummer.getContent());
				}
				resp.count.setContent(count);
			} finally {
				sql.close(rs);
			}
		} else {
			// Any other opcode answers with return code 98 and an empty response.
			setReturnCode(98);
		}
		return resp;
	}

	private B2DataItem fotoGet(B2ByteBuffer b, String opCode) throws Exception {
		B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getFotoReq, this);
		B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getFotoResp);
		req.liesDich(b);
		if (opCode.equals("IGET")) {
			DtaInvFotoGetReq getReq = (DtaInvFotoGetReq) req.pKey;
			DtaInvFotoGetResp getResp = (DtaInvFotoGetResp) resp.data;
			long pos=0L;
			File tempFile = null;
			// An empty pos marks the first call: the photo is copied from the table into a fresh
			// temp file and streamed from offset 0.
			if (getReq.pos.isContentEmpty()) {
				ResultSet rs = sql.executeQuery(
					"select daten from inventarfoto where " + getReq.pKey.getWhereString(),
					new Object[]{getReq.pKey}
				);
				byte[] data;
				try {
					if (rs.next()) {
						data = rs.getBytes(1);
						// A second row means the key matched more than one photo; the first row's
						// data is still returned, with return code 99.
						if (rs.next()) {
							setReturnCode(99);
							setMessageText("Zugriff nicht eindeutig.");
						}
					} else {
						setReturnCode(1);
						setMessageText("Foto nicht vorhanden.");
						return resp;
					}
				} finally {
					sql.close(rs);
				}
				tempFile = File.createTempFile("kai_foto_", null);
				pos = 0L;
				FileOutputStream fos = new FileOutputStream(tempFile);
				fos.write(data);
				fos.close();
			} else {
				// Follow-up call: continue reading the temp file created by the first call,
				// starting at the byte offset the client sends.
				tempFile = getTempFotoFile(getReq.fileName.getContent().trim());
				pos = Long.parseLong(getReq.pos.getContent().trim());
			}
			FileInputStream fis = new FileInputStream(tempFile);
			fis.skip(pos);
			int len=0;
			try {
				// Chunks are at most 32767 bytes, the same size fotoPut uses to tell that more
				// data follows.
				byte[] daten = new byte[32767];
				len = fis.read(daten);
				if (len != -1) {
					getResp.fileName.setContent(tempFile.getAbsolutePath());
					getResp.data.daten.setByteContent(daten, len);
				}
			} finally {
				fis.close();
				// The temp file is removed only once a read past its end returns -1, so the client
				// must request one chunk after the last one to clean up.
				if (len == -1) {
					tempFile.delete();
				}
			}
		} else {
			setReturnCode(98);
		}
		return resp;
	}

	private B2DataItem fotoPut(B2ByteBuffer b, String opCode, String userID) throws Exception {
		B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putFotoReq);
		B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putFotoResp);
		req.liesDich(b);
		if (opCode.equals("IPUT")) {
			DtaInvFotoPKey pKey = (DtaInvFotoPKey) req.getPKeyZeile(0);
			DtaInvFotoPutReq putReq = (DtaInvFotoPutReq) req.getDataZeile(0);
			String fotoFileName = putReq.fileName.getContent().trim();
			if (fotoFileName.isEmpty()) {
				File tempFile = File.createTempFile("kai_foto_", null);
				fotoFileName = tempFile.getAbsolutePath();
			} else {
				getTempFotoFile(fotoFileName);
			}
			((DtaInvFotoPutResp) resp.data).fileName.setContent(fotoFileName);
			if (putReq.dtaInvFoto.data.daten.myContent.len > 0) {
				FileOutputStream fos = new FileOutputStream(fotoFileName, true);
				try {
					fos.write(putReq.dtaInvFoto.data.daten.getByteContent(), 0, putReq.dtaInvFoto.data.daten.myContent.len);
					fos.flush();
				} finally {
					fos.close();
				}
			}
			// A chunk shorter than 32767 bytes, including an empty one, ends the upload; only then
			// is the file written to the table. A photo whose size is an exact multiple of 32767
			// therefore needs one further empty chunk to finish.
			if (putReq.dtaInvFoto.data.daten.myContent.len != 32767) {
				// Aktion beendet. Die Zeile in der DB erstellen, Historie
				// schreiben und temporäre Datei löschen.
				byte[] oldFoto = readFoto(pKey);
				byte[] newFoto = getFileContent(fotoFileName);
				// A new row is written when no old photo exists, or when the new content differs
				// and is not empty. An identical or empty upload leaves the stored photo and the
				// history unchanged, and the temp file is also kept.
				if (oldFoto == null || newFoto == null || (!Arrays.equals(oldFoto, newFoto) && newFoto.length != 0)) {
					// Wenn es keinen alten Inhalt gibt oder neuer Inhalt
					// vorhanden und beide Inh. ungleich

					String comment;
					if (oldFoto == null) {
						comment = "Foto wurde eingef\u00fcgt.";
					} else {
						// sonst Foto in der DB löschen
						deleteFoto(pKey);
						comment = "Foto wurde ge\u00e4ndert.";
					}

					DtaInvFoto dtaInvFoto = new DtaInvFoto();
					dtaInvFoto.pKey.copyFrom(pKey);
					dtaInvFoto.data.daten.setByteContent(newFoto);
					sql.executeUpdate(
						"insert into inventarfoto " + dtaInvFoto.getInsertString(),
						new Object[]{dtaInvFoto.pKey, dtaInvFoto.data.daten.getByteContent()}
					);
					writeHistorie(opCode, pKey, userID, comment);

					File tempFile = new File(fotoFileName);
					if (tempFile.exists()) {
						tempFile.delete();
					}
				}
			}
		} else
		if (opCode.equals("IDEL")) {
			DtaInvFotoPKey pKey = (DtaInvFotoPKey) req.getPKeyZeile(0);
			// History is written only when a photo really existed, so deleting a missing photo
			// leaves no entry.
			if (readFoto(pKey) != null) {
				deleteFoto(req.getPKeyZeile(0));
				writeHistorie(opCode, pKey, userID, "Foto wurde gel\u00f6scht.");
			}
		} else {
			setReturnCode(98);
		}
		return resp;
	}

	private B2DataItem fotoTmpQry(B2ByteBuffer b, String opCode) throws Exception {
		B3MessageQryRequest req = null;
		B3MessageQryResponse resp = null;
		if (opCode.equals("IQRY")) {
			req = MessageFactory.newQryReq(MessageFactory.qryFotoTmpReq, this);
			resp = MessageFactory.newQryResp(MessageFactory.qryFotoTmpResp);
			req.liesDich(b);
			setInvNumFormatter(((DtaGangPKey) req.sKey).abikey.manHH);
			ResultSet rs = sql.executeQuery(
					"select " + sql.getSelectPrefix(resp.zeile.length) + resp.getSelectString() +
					"from inventarfototmp where " +
					req.sKey.getWhereString() + " and " +
					"nummer>? " +
					sql.getSelectSuffix("nummer", resp.zeile.length),
				new Object[]{req.sKey, B2Convert.fill(req.token.toString().trim(), 30)}
			);
			try {
				int count;
				for (count=0; count<resp.zeile.length && rs.next(); count++){
					DtaZaehlListePKey pKey = (DtaZaehlListePKey) resp.getZeile(count);
					pKey.setContent(rs);
					resp.token.setContent(pKey.nummer.getContent());
				}
				resp.count.setContent(count);
			} finally{
				sql.close(rs);
			}
		} else {
			setReturnCode(98);
		}
		return resp;
	}

	private B2DataItem fotoTmpGet(B2ByteBuffer b, String opCode) throws Exception {
		B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getFotoTmpReq, this);
		B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getFotoTmpResp);
		req.liesDich(b);
		if (opCode.equals("IGET") || (opCode.equals("IANZ"))) {
			DtaInvFotoTmpGetReq getReq = (DtaInvFotoTmpGetReq) req.pKey;
			DtaInvFotoGetResp getResp = (DtaInvFotoGetResp) resp.data;
			long pos=0L;
			File tempFile = null;
			if (getReq.pos.isContentEmpty()) {
				ResultSet rs = sql.executeQuery(
					"select daten from inventarfototmp where " + getReq.pKey.getWhereString(),
					new Object[]{getReq.pKey}
				);
				byte[] data;
				try {
					if (!rs.next()) {
						// For IANZ, if there is no temp photo, the permanent inventarfoto is read
						// under the same mandant, haushalt and number.
						if (opCode.equals("IANZ")) {
							// The first result set is closed before rs is replaced; the finally
							// block only closes the second.
							sql.close(rs);
							// aus der inventarfoto eines fremdgangs
							DtaInvFotoPKey dtaInvFotoPKey = new DtaInvFotoPKey();
							dtaInvFotoPKey.manHH.copyFrom(getReq.pKey.gangkey.abikey.manHH);
							dtaInvFotoPKey.nummer.copyFrom(getReq.pKey.nummer);
							rs = sql.executeQuery(
									"select daten from inventarfoto where " + dtaInvFotoPKey.getWhereString(),
									new Object[] {dtaInvFotoPKey}
							);
						}
						if (!rs.next()) {
							setReturnCode(1);
							setMessageText("Foto nicht vorhanden.");
							return resp;
						}
					}
					data = rs.getBytes(1);
					if (rs.next()) {
						setReturnCode(99);
						setMessageText("Zugriff nicht eindeutig.");
					}
				} finally {
					sql.close(rs);
				}
				tempFile = File.createTempFile("kai_foto_", null);
				pos = 0L;
				FileOutputStream fos = new FileOutputStream(tempFile);
				fos.write(data);
				fos.close();
			} else {
				tempFile = getTempFotoFile(getReq.fileName.getContent().trim());
				pos = Long.parseLong(getReq.pos.getContent().trim());
			}
			FileInputStream fis = new FileInputStream(tempFile);
			fis.skip(pos);
			int len=0;
			try {
				byte[] daten = new byte[32767];
				len = fis.read(daten);
				if (len != -1) {
					getResp.fileName.setContent(tempFile.getAbsolutePath());
					getResp.data.daten.setByteContent(daten, len);
				}
			} finally {
				fis.close();
				if (len == -1) {
					tempFile.delete();
				}
			}
		} else {
			setReturnCode(98);
		}
		return resp;
	}

	private B2DataItem fotoTmpPut(B2ByteBuffer b, String opCode) throws Exception {
		B3MessagePutRequest req = MessageFactory.newPutReq(MessageFactory.putFotoTmpReq);
		B3MessagePutResponse resp = MessageFactory.newPutResp(MessageFactory.putFotoTmpResp);
		req.liesDich(b);
		DtaZaehlListePKey pKey = (DtaZaehlListePKey) req.getPKeyZeile(0);
		DtaInvFotoTmpPutReq putReq = (DtaInvFotoTmpPutReq) req.getDataZeile(0);
		if (opCode.equals("IPUT")) {
			String fotoFileName = putReq.fileName.getContent().trim();
			if (fotoFileName.isEmpty()) {
				File tempFile = File.createTempFile("kai_foto_", null);
				fotoFileName = tempFile.getAbsolutePath();
			} else {
				getTempFotoFile(fotoFileName);
			}
			((DtaInvFotoPutResp) resp.data).fileName.setContent(fotoFileName);
			if (putReq.dtaInvFotoTmp.data.daten.myContent.len > 0) {
				FileOutputStream fos = new FileOutputStream(fotoFileName, true);
				try {
					fos.write(putReq.dtaInvFotoTmp.data.daten.getByteContent(), 0, putReq.dtaInvFotoTmp.data.daten.myContent.len);
					fos.flush();
				} finally {
					fos.close();
				}
			}
			if (putReq.dtaInvFotoTmp.data.daten.myContent.len != 32767) {
				// Aktion ist beendet. Den Inhalt der temporären Datei in der DB schreiben
				byte[] data = getFileContent(fotoFileName);
				// erst mal die Zeile löschen, falls bereits vorhanden
				deleteFoto(pKey);
				if (data.length > 0) {
					DtaInvFotoTmp invFotoTmp = new DtaInvFotoTmp();
					invFotoTmp.pKey.copyFrom(pKey);
					invFotoTmp.data.daten.setByteContent(data);
					sql.executeUpdate(
					"insert into inventarfototmp " + invFotoTmp.getInsertString(),
						new Object[]{invFotoTmp.pKey, invFotoTmp.data.daten.getByteContent()}
					);
				}
				File tempFile = new File(fotoFileName);
				if (tempFile.exists()) {
					tempFile.delete();
				}
			}
		}
		else
			if (opCode.equals("IDEL")) {
				deleteFoto(pKey);
			}
			else {
				setReturnCode(98);
			}
		return resp;
	}

	private File getTempFotoFile(String fileName) throws IOException {
		File file = new File(fileName);
		File canonical = file.getCanonicalFile();
		File tempDir = new File(System.getProperty("java.io.tmpdir")).getCanonicalFile();
		// The client names the temp file, so only files directly inside java.io.tmpdir whose name
		// starts with "kai_foto_" are accepted. Comparing canonical paths resolves "..", so a name
		// like "/tmp/kai_foto_x/../other" is rejected because its parent is not the temp
		// directory.
		if (!canonical.getName().startsWith("kai_foto_") || !tempDir.equals(canonical.getParentFile())) {
			throw new IOException("Ung\u00fcltiger Dateiname: " + fileName);
		}
		return file;
	}

	/**
	 * The table is chosen by key type: DtaZaehlListePKey points to inventarfototmp, every other
	 * key to inventarfoto. This returns null when no row exists.
	 */
	private byte[] readFoto(B3DataGroupItem fotoPKey) throws Exception{
		String tableName;
		if (fotoPKey instanceof DtaZaehlListePKey) {
			tableName = "inventarfototmp";
		} else {
			tableName = "inventarfoto";
		}
		ResultSet rs = sql.executeQuery(
			"select daten from " + tableName + " where " + fotoPKey.getWhereString(),
			new Object[]{fotoPKey}
		);
		try {
			if (rs.next()) {
				return rs.getBytes(1);
			} else {
				return null;
			}
		} finally {
			sql.close(rs);
		}
	}

	private void deleteFoto(B3DataGroupItem fotoPKey) throws Exception{
		String tableName;
		if (fotoPKey instanceof DtaZaehlListePKey) {
			tableName = "inventarfototmp";
		} else {
			tableName = "inventarfoto";
		}
		sql.executeUpdate(
			"delete from " + tableName + " where " + fotoPKey.getWhereString(),
			new Object[]{fotoPKey}
		);
	}

	@SuppressWarnings("unused")
	private void copyFoto(DtaZaehlListePKey invTmpPKey) throws SQLException, ParseException {
		DtaInvFotoPKey invFotoPKey = new DtaInvFotoPKey();
		invFotoPKey.manHH.copyFrom(invTmpPKey.gangkey.abikey.manHH);
		invFotoPKey.nummer.copyFrom(invTmpPKey.nummer);

		ResultSet rsFoto = sql.executeQuery(
			"select daten from inventarfoto where " + invFotoPKey.getWhereString(),
			new Object[]{invFotoPKey}
		);

		try{
			if (rsFoto.next()){

				DtaInvFotoTmp invFotoTmp = new DtaInvFotoTmp();
				invFotoTmp.pKey.copyFrom(invTmpPKey);

				byte[] daten = rsFoto.getBytes(1);
				if (daten != null && daten.length > 0) {

					invFotoTmp.data.daten.setByteContent(daten);

					sql.executeUpdate(
						"insert into inventarfototmp " + invFotoTmp.getInsertString(),
						new Object[]{invFotoTmp.pKey, invFotoTmp.data.daten.getByteContent()}
					);
				}
			} else {
				sql.executeUpdate(
					"delete from inventarfototmp where " + invTmpPKey.getWhereString(),
					new Object[]{invTmpPKey}
				);
			}
		} finally {
			sql.close(rsFoto);
		}
	}

	@SuppressWarnings("unused")
	private void updateFormelFelder(
			User user,
			DtaInvPKey key, DtaInvData data,
			FreeItem additionalFreeItem, boolean initWerteFelder)
		throws Exception
	{
		DtaInv inv = new DtaInv();
		inv.pKey.copyFrom(key);
		inv.data.copyFrom(data);
		FormelFunctions formelFunctions = new FormelFunctions(serviceProvider, user, inv);
		Map<String, FreeItem> fiMap = getFiMap(key.manHH, data.hauptTyp, data.unterTyp, null);
		FreeItem.xmlStringToFreeItems(data.freeItemsData.toString(), fiMap);
		if (additionalFreeItem != null) {
			// The extra item is stored under the key " ", so it replaces any entry that already
			// has that key.
			fiMap.put(" ", additionalFreeItem);
		}
		Iterator<String> it = fiMap.keySet().iterator();
		while (it.hasNext()) {
			FreeItem fi = fiMap.get(it.next());
			if (fi.getKategorie().equals("Werte")) {
				String value = fi.getStringValue().trim();
				if (!initWerteFelder && value.length()!=0) {
					continue;
				}
				boolean validValue = false;
				String[] w = (String[])fi.getWerteVorrat(formelFunctions);
				for (int i=0; i<w.length; i++) {
					if (value.equals(w[i].trim())) {
						validValue = true;
						break;
					}
				}
				if (!validValue && w.length>0) {
					fi.setStringValue(w[0]);
				}
			}
		}
		// Formeln berechnen
		FormelParser fp = new FormelParser();
		fp.init(fiMap, formelFunctions);
		fp.computeAllFormeln(false);
		for (FreeItem fi:fiMap.values()) {
			if (fi.getKategorie().equals("Werte2")) {
				String value = fi.getStringValue().trim();
				if (!initWerteFelder && value.length()!=0) {
					continue;
				}
				boolean validValue = false;
				Object o = fi.getWerteVorrat(0, fiMap, formelFunctions);
				if (o instanceof String[]) {
					String[] w = (String[])o;
					for (int i=0; i<w.length; i++) {
						if (value.equals(w[i].trim())) {
							validValue = true;
							break;
						}
					}
					if (!validValue && w.length>0) {
						fi.setStringValue(w[0]);
					}
				} else
				if (o instanceof Map) {
					@SuppressWarnings("unchecked")
					Map<String,?> m = (Map<String,?>)o;
					for (String k : m.keySet()) {
						if (value.equals(k.trim())) {
							validValue = true;
							break;
						}
					}
					if (!validValue && m.size()>0) {
						// For a map value list, the fallback is the map's first key in iteration
						// order.
						fi.setStringValue(m.keySet().iterator().next());
					}
				}
			}
		}
		Map<String, DtaRubrik> rubrikMap = getRubrikMap(key.manHH);
		// alle freeItems, u.a. Rechenergebnis und/oder Wertevorräte
		// kodieren
		data.freeItemsData.setContent(FreeItem.freeItemsToXMLString(fiMap, rubrikMap));
	}

}
