package de.ixnovo.Kai;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B2DataElementFormatItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.Kai.cache.InvNumCache;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.data.DtaInvData;
import de.ixnovo.Kai.data.DtaInvFoto;
import de.ixnovo.Kai.data.DtaInvPKey;
import de.ixnovo.Kai.data.DtaInvSammelPKey;
import de.ixnovo.Kai.data.DtaInvSammelPutData;
import de.ixnovo.Kai.data.DtaInvSammelPutRequest;
import de.ixnovo.Kai.data.DtaInvSammelPutResponse;
import de.ixnovo.Kai.formatter.IInvNumFormatter;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.halloServer.AbstractApplication;
import de.ixnovo.halloServer.AbstractSql;
import de.ixnovo.halloServer.messages.B3MessageListener;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessagePutResponse;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Application
        extends AbstractApplication
        implements B3MessageListener {
    public static final String INVNUM_CACHENAME = InvNumCache.class.getSimpleName();
    private AbstractSql sql;
    private JournalWorker journalWorker;

    private static void checkInvTempFileName(String fileName) throws IOException {
        final File tempDir = new File(System.getProperty("java.io.tmpdir")).getCanonicalFile();
        final File file = new File(fileName).getCanonicalFile();
        if (!tempDir.equals(file.getParentFile()) || !file.getName().startsWith("kai_inv_")) {
            throw new IOException("Ungültiger Dateiname.");
        }
    }

    private B2DataItem invput(B2ByteBuffer b, String opCode, String userID) throws Exception {
        B3MessagePutResponse resp;
        B3MessagePutRequest req;

        if (!opCode.equals("IWRS")) {
            req = MessageFactory.newPutReq(MessageFactory.putInvReq, this);
            if (opCode.equals("IWSE") || opCode.equals("IWSF"))
                resp = MessageFactory.newPutResp(MessageFactory.putInvSammelResp);
            else
                resp = MessageFactory.newPutResp(MessageFactory.putInvResp);
        } else {
            req = MessageFactory.newPutReq(MessageFactory.putInvSammelReq, this);
            resp = MessageFactory.newPutResp(MessageFactory.putInvSammelResp);
        }

        req.liesDich(b);


        if (!opCode.equals("IWRS")) {
            final DtaInvPKey pKey = (DtaInvPKey) req.getPKeyZeile(0);
            if (opCode.equals("IWRT")) {
                ResultSet rs = sql.executeQuery("select 1 from buchungskreise where mandant=? and buckr=?", new Object[]{pKey.manHH});
                try {
                    if (!rs.next()) throw new Exception("Buchungskreis " + pKey.manHH.haushalt.toString().trim() + " nicht vorhanden.");
                } finally {
                    sql.close(rs);
                }
            }
            setInvNumFormatter(pKey.manHH);
        }

        /*
         * Folgende Inventurfunktionen kommen herein:
         *
         * a) Anlage eines Inventargutes
         * b) Änderung eines Inventargutes
         * c) Löschen eines Inventargutes
         * d) Änderungen an mehreren Inventargütern
         *
         */

        if (opCode.equals("IWSE") || opCode.equals("IWSF")) {
            // ========================================================================================================
            // Sammelanlegen
            // ========================================================================================================
            // es wurden mehrere Inventargüter in einem MessagePut zur Anlage angeboten
            // jetzt werden sie eins nach dem anderen angelegt
            DtaInvSammelPutResponse dtaInvSammelPutResponse = (DtaInvSammelPutResponse) resp.data;
            boolean bError = false;
            boolean letzteNrOk = true;
            sql.beginTransaction();
            String mandant = null;
            User user = null;
            try {
                final boolean fortlaufend = opCode.equals("IWSF");
                B2DataElementFormatItem letzteNummer, ersteNummer;
                final B2DataElementFormatItem alsClonable = ((DtaInvPKey) req.getPKeyZeile(0)).nummer;
                ersteNummer = (B2DataElementFormatItem) alsClonable.clone();
                letzteNummer = null;
                for (int i = 0; i < req.count.getContent(); i++) {
                    final DtaInvData dtaInvData = (DtaInvData) req.getDataZeile(i);
                    final DtaInvPKey dtaInvPKey = (DtaInvPKey) req.getPKeyZeile(i);
                    mandant = dtaInvPKey.manHH.getMandant();
                    if (user == null) {
                        user = getUser(mandant.trim(), userID);
                    }
                    try {
                        if (dtaInvPKey.nummer.isContentEmpty()) {

                            if (letzteNummer != null && fortlaufend) {
                                dtaInvPKey.nummer.fromExternalString(((IInvNumFormatter)letzteNummer.getFormatter()).incrementNumber(letzteNummer.getContent()));
                            } else {
                                if (!Methods.createWithoutNum(sql, dtaInvPKey.manHH) || !letzteNrOk
                                        || (!ersteNummer.isContentEmpty())
                                        && ersteNummer.getContent().indexOf('.') < 0)
                                    throw new RuntimeException("Inventarnummer erforderlich.");
                                dtaInvPKey.nummer.copyFrom(ersteNummer);
                            }
                        } else {
                            if (dtaInvPKey.nummer.getContent().indexOf('.') >= 0) {
                                ersteNummer.copyFrom(dtaInvPKey.nummer);
                            }
                        }
                        letzteNrOk = true;
                        letzteNummer = dtaInvPKey.nummer;
                        DtaInv dtaNewInv = insertInventar(user, dtaInvPKey, dtaInvData);
                        if (dtaNewInv == null || getReturnCode() != 0) {
                            if (dtaInvPKey.nummer.getContent().indexOf('.') >= 0) {
                                dtaInvPKey.nummer.fromExternalString("");
                            }
                            letzteNrOk = false;
                            bError = true;
                            dtaInvSammelPutResponse.putNummer(dtaInvPKey.nummer.toExternalString(),
                                    dtaInvData.fremdschluessel.toExternalString(),
                                    "" + getReturnCode(),
                                    getMessageText());
                        } else {
                            dtaInvSammelPutResponse.letzteNummer.copyFrom(dtaNewInv.pKey.nummer);
                            dtaInvSammelPutResponse.putNummer(dtaNewInv.pKey.nummer.toExternalString(),
                                    dtaInvData.fremdschluessel.toExternalString(),
                                    "" + getReturnCode(), "");
                        }
                        setReturnCode(0);
                        setMessageText("");
                    } catch (Exception e) {
                        // Ausnahme, die nicht über setReturnCode, setMessageText geprüft wurde
                        if (dtaInvPKey.nummer.getContent().indexOf('.') >= 0) {
                            dtaInvPKey.nummer.fromExternalString("");
                        }
                        dtaInvSammelPutResponse.putNummer(dtaInvPKey.nummer.getContent(),
                                dtaInvData.fremdschluessel.toExternalString(),
                                "01",
                                e.getMessage());
                        bError = true;
                        letzteNrOk = false;
                    }
                }
            } finally {
                if (bError) {
                    setReturnCode(1);
                    setMessageText("Inventargüter konnten nicht angelegt werden.");
                    sql.rollback();
                } else {
                    if (mandant != null) incCacheVersion(mandant, INVNUM_CACHENAME, true);
                    sql.commit();
                    setReturnCode(0);
                    setMessageText(req.count.getContent() + " Inventargüter angelegt.");
                }
            }
        } else if (opCode.equals("IWRS")) {
            // ========================================================================================================
            // Sammelanlegen über eine stückweise übertragene Datei
            // ========================================================================================================
            final DtaInvSammelPKey dtaInvSammelPKey = (DtaInvSammelPKey) req.getPKeyZeile(0);
            final DtaInvSammelPutRequest putReq = (DtaInvSammelPutRequest) req.getDataZeile(0);
            String invFileName = putReq.fileName.getContent().trim();
            if (invFileName.isEmpty()) {
                // wir kriegen noch keinen Dateinamen -> temporäre Datei anlegen
                final File tempFile = File.createTempFile("kai_inv_", null);
                invFileName = tempFile.getAbsolutePath();
            } else {
                checkInvTempFileName(invFileName);
            }
            ((DtaInvSammelPutResponse)resp.data).tempFileName.setContent(invFileName);

            if (putReq.daten.myContent.len > 0) {
                final FileOutputStream fos = new FileOutputStream(invFileName, true);
                try {
                    fos.write(putReq.daten.getByteContent(), 0, putReq.daten.myContent.len);
                    fos.flush();
                } finally {
                    fos.close();
                }
            }

            if (putReq.daten.myContent.len != 32767) {
                // Datei ist vollständig
                final User user = getUser(dtaInvSammelPKey.manHH.mandant.toString().trim(), userID);
                final byte[] alleDaten = getFileContent(invFileName);
                final File tempFile = new File(invFileName);
                tempFile.delete();

                // DtaInvSammelPutData zerlegen
                DtaInvSammelPutData putData = new DtaInvSammelPutData();
                B2ByteBuffer bbb = new B2ByteBuffer();
                bbb.add(alleDaten);
                putData.liesDich(bbb);
                final DtaInvData invData = putData.dtaInvData;
                final byte[] fotoDaten = putData.fotoDaten.getByteContent();
                setInvNumFormatter(dtaInvSammelPKey.manHH);
                DtaInvSammelPutResponse dtaInvSammelPutResponse = (DtaInvSammelPutResponse) resp.data;
                sql.beginTransaction();
                boolean bError = false;
                boolean letzteNrOk = true;
                try {
                    B2DataElementFormatItem letzteNummer, ersteNummer;
                    ersteNummer = dtaInvSammelPKey.nummern.nummern.get(0);
                    letzteNummer = null;

                    for (int i = 0; i < dtaInvSammelPKey.nummern.nummern.size(); i++) {
                        B2DataElementFormatItem nummer = dtaInvSammelPKey.nummern.nummern.get(i);
                        B2DataElementStringItem fremdsl = dtaInvSammelPKey.nummern.fremdsls.get(i);
                        try {
                            DtaInv dtaInv = new DtaInv();
                            dtaInv.pKey.manHH.copyFrom(dtaInvSammelPKey.manHH);
                            dtaInv.pKey.nummer.fromExternalString(nummer.toExternalString());
                            dtaInv.data.fremdschluessel.fromExternalString(fremdsl.toExternalString());

                            if (dtaInv.pKey.nummer.isContentEmpty()) {
                                if (letzteNummer != null
                                        && dtaInvSammelPKey.fortlaufend.getContent()) {
                                    dtaInv.pKey.nummer.fromExternalString(((IInvNumFormatter)letzteNummer.getFormatter()).incrementNumber(letzteNummer.getContent()));
                                } else {
                                    if (!Methods.createWithoutNum(sql, dtaInv.pKey.manHH) || !letzteNrOk
                                            || (!ersteNummer.isContentEmpty())
                                            && ersteNummer.getContent().indexOf('.') < 0)
                                        throw new RuntimeException("Inventarnummer erforderlich.");
                                    dtaInv.pKey.nummer.copyFrom(ersteNummer);
                                }
                            } else {
                                if (dtaInv.pKey.nummer.getContent().indexOf('.') >= 0) {
                                    ersteNummer.copyFrom(dtaInv.pKey.nummer);
                                }
                            }
                            letzteNrOk = true;
                            letzteNummer = dtaInv.pKey.nummer;
                            invData.fremdschluessel.copyFrom(fremdsl);
                            DtaInv dtaNewInv = insertInventar(user, dtaInv.pKey, invData);
                            if (dtaNewInv == null || getReturnCode() != 0) {
                                if (dtaInv.pKey.nummer.getContent().indexOf('.') >= 0) {
                                    dtaInv.pKey.nummer.fromExternalString("");
                                }
                                letzteNrOk = false;
                                bError = true;
                                dtaInvSammelPutResponse.putNummer(dtaInv.pKey.nummer.toExternalString(),
                                        dtaInv.data.fremdschluessel.toExternalString(),
                                        "" + getReturnCode(),
                                        getMessageText());
                            } else {
                                dtaInvSammelPutResponse.letzteNummer.copyFrom(dtaNewInv.pKey.nummer);
                                dtaInvSammelPutResponse.putNummer(dtaNewInv.pKey.nummer.toExternalString(),
                                        dtaNewInv.data.fremdschluessel.toExternalString(),
                                        "" + getReturnCode(),
                                        "");
                                if (fotoDaten.length > 0) {
                                    final DtaInvFoto dtaInvFoto = new DtaInvFoto();
                                    dtaInvFoto.pKey.copyFrom(dtaNewInv.pKey);
                                    dtaInvFoto.data.daten.setByteContent(fotoDaten);
                                    sql.executeUpdate("insert into inventarfoto " + dtaInvFoto.getInsertString(),
                                            new Object[]{dtaInvFoto.pKey, dtaInvFoto.data.daten.getByteContent()});
                                    writeHistorie(opCode, dtaInvFoto.pKey, userID, "Foto wurde eingefügt.");
                                }
                            }
                            setReturnCode(0);
                            setMessageText("");
                        } catch (Exception e) {
                            // Ausnahme, die nicht über setReturnCode, setMessageText geprüft wurde
                            dtaInvSammelPutResponse.putNummer(nummer.toExternalString(),
                                    fremdsl.toExternalString(),
                                    "01",
                                    e.getMessage());
                            bError = true;
                        }
                    }
                } finally {
                    if (bError) {
                        setReturnCode(1);
                        setMessageText("Inventargüter konnten nicht angelegt werden.");
                        sql.rollback();
                    } else {
                        sql.commit();
                        setReturnCode(0);
                        incCacheVersion(dtaInvSammelPKey.manHH.getMandant(), INVNUM_CACHENAME, true);
                        setMessageText(dtaInvSammelPKey.nummern.nummern.size() + " Inventargüter angelegt");
                    }
                }
            }
            return resp;
        } else if (opCode.equals("CHCK") || opCode.equals("CHKI")) {
            // ========================================================================================================
            // Interne Konsistenzprüfung eines Inventargutes durchführen
            // ========================================================================================================
            final DtaInvPKey invKey = (DtaInvPKey) req.getPKeyZeile(0);
            final DtaInvData invData = (DtaInvData) req.getDataZeile(0);
            final User user = getUser(invKey.manHH.mandant.toString().trim(), userID);
            boolean isMuster = Methods.isInTemplateRange(invKey.nummer.toString());
            if (!isMuster) updateFormelFelder(user, invKey, invData, null, false);
            if (!validateInvData(user, invKey, invData, null, null, opCode, false)) {
                setReturnCode(1);
            }
            ((DtaInv)resp.data).pKey.copyFrom(invKey);
            ((DtaInv)resp.data).data.copyFrom(invData);

        } else if (opCode.equals("IWRT")) {
            // ========================================================================================================
            // Anlegen eines Inventargutes
            // ========================================================================================================
            final DtaInvPKey invKey = (DtaInvPKey) req.getPKeyZeile(0);
            final DtaInvData invData = (DtaInvData) req.getDataZeile(0);

            final User user = getUser(invKey.manHH.mandant.toString().trim(), userID);
            final DtaInv dtaInv = insertInventar(user, invKey, invData);
            if (dtaInv == null)
                return resp;

            incCacheVersion(invKey.manHH.getMandant(), INVNUM_CACHENAME, true);
            ((DtaInv)resp.data).pKey.copyFrom(dtaInv.pKey);
            ((DtaInv)resp.data).data.copyFrom(dtaInv.data);


        } else if (opCode.equals("IUPD")) {
            // ========================================================================================================
            // Änderung eines Inventarguts
            // ========================================================================================================

            final DtaInvPKey key = (DtaInvPKey) req.getPKeyZeile(0);
            final DtaInvData data = (DtaInvData) req.getDataZeile(0);
            boolean isMuster = Methods.isInTemplateRange(key.nummer.toString());

            DtaInv origInv = new DtaInv();
            final ResultSet rs;
            if (key.manHH.haushalt.toString().equals("0000")) {
                rs = sql.executeQuery("select " + origInv.getSelectString() + "from inventar_view where mandant=? and nummer=?", new Object[]{key.manHH.mandant,key.nummer});
            } else {
                rs = sql.executeQuery("select " + origInv.getSelectString() + "from inventar_view where " + key.getWhereString(), new Object[]{key});
            }
            try {
                if (!rs.next()) {
                    setReturnCode(97); // Satz nicht vorhanden, wurde bereits geändert/gelöscht/versetzt
                    ((DtaInv)resp.data).pKey.copyFrom(key);
                    ((DtaInv)resp.data).data.copyFrom(data);
                    return resp;
                }
                origInv.setContent(rs);
            } finally {
                sql.close(rs);
            }


            final User user = getUser(key.manHH.mandant.toString().trim(), userID);
            if (!Methods.isInTemplateRange(origInv.pKey.nummer.toString())) updateFormelFelder(user, origInv.pKey, data, null, false);

            if (checkBerechtigungInventar(user.getUserid(), key, data)) {

                if (validateInvData(user, origInv.pKey, data, origInv.pKey, origInv.data, opCode, false)) {

                    insertOrUpdateFremdschluessel("IUPD", origInv.pKey, data);

                    updateSuchFelder(origInv.pKey, data);

                    if (!req.getDataZeile(0).isContentEqual(origInv.data)) {

                        data.fremdschluessel.setDbFieldName(null);
                        data.datumErfassung.setDbFieldName(null);
                        data.datumLetzteInventur.setDbFieldName(null);
                        if (!origInv.data.kzAbgang.isContentEqual(data.kzAbgang)) {
                            data.datumStatusAenderung.setContent(new SimpleDateFormat("yyyyMMdd").format(new Date()));
                            data.useridStatusAenderung.fromExternalString(userID);
                        }

                        if (sql.executeUpdate("update inventar set " + data.getUpdateString()
                                + " where " + origInv.pKey.getWhereString(),
                                new Object[]{data, origInv.pKey}) == 1) {
                            if (Methods.isInTemplateRange(origInv.pKey.nummer.toString()))
                                incCacheVersion(origInv.pKey.manHH.getMandant(), "MusterCache", true);
                            if (opCode.equals("IUPD"))
                                writeHistorie(opCode, null, origInv.pKey, data, origInv.data, user, data.historyComment.toString().trim(), null, null, null);
                            setMessageText((isMuster ? "Muster " : "Inventargut ") + origInv.pKey.nummer.toString().trim() + " geändert.");
                        } else {
                            setMessageText("Update-Fehler.");
                            setReturnCode(1);
                        }
                    }
                } else {
                    setReturnCode(1);
                }
            } else {
                setReturnCode(1);
            }
            incCacheVersion(origInv.pKey.manHH.getMandant(), INVNUM_CACHENAME, true);
            ((DtaInv)resp.data).pKey.copyFrom(origInv.pKey);
            ((DtaInv)resp.data).data.copyFrom(data);

        } else if (opCode.equals("ISUP") || opCode.equals("ISTS")) {
            // ========================================================================================================
            // Änderung eines Inventargutes
            // ========================================================================================================

            final DtaInvPKey key = (DtaInvPKey) req.getPKeyZeile(0);
            final DtaInvData data = (DtaInvData) req.getDataZeile(0);


            DtaInvData oldData = new DtaInvData();

            final ResultSet rs = sql.executeQuery("select " + oldData.getSelectString() + "from inventar_view where " + key.getWhereString(), new Object[]{key});
            try {
                if (!rs.next()) {
                    setMessageText("Inventargut nicht gefunden.");
                    setReturnCode(97);
                    ((DtaInv)resp.data).pKey.copyFrom(key);
                    ((DtaInv)resp.data).data.copyFrom(data);
                    return resp;
                }
                oldData.setContent(rs);
            } finally {
                sql.close(rs);
            }

            DtaInvPKey newKey = (DtaInvPKey) key.clone();
            newKey.manHH.haushalt.fromExternalString(data.historyComment.toExternalString());

            if (!key.isContentEqual(newKey)) { // wurde der Buchungskreis geändert?

                if (!Methods.isInTemplateRange(newKey.nummer.toString())) {

                    String abiNummer = checkInventarAgainstAbiBereich(newKey, data);
                    if (abiNummer != null) {
                        setReturnCode(90); // laufende Inventur schränkt Möglichkeiten ein
                        setMessageText("Inventargut kann wegen laufender Inventur "
                                + abiNummer.trim()
                                + " in Buchungskreis "
                                + newKey.manHH.haushalt.toString()
                                + " nicht geändert werden.");
                        ((DtaInv)resp.data).pKey.copyFrom(key);
                        ((DtaInv)resp.data).data.copyFrom(data);
                        return resp; // gibt es laufende Inventur, die schränkt die Möglichkeiten ein
                    }
                }
            }

            final User user = getUser(key.manHH.mandant.toString().trim(), userID);

            final DtaInvData dtaInvData = (DtaInvData) req.getDataZeile(0);

            if (validateInvData(user, newKey, data, key, oldData, opCode, false)) {

                if (opCode.equals("ISUP")) {
                    insertOrUpdateFremdschluessel("IUPD", key, data);
                    updateSuchFelder(newKey, data);

                    data.fremdschluessel.setDbFieldName(null);

                    if (!oldData.kzAbgang.isContentEqual(data.kzAbgang)) {
                        data.datumStatusAenderung.setContent(new SimpleDateFormat("yyyyMMdd").format(new Date()));
                        data.useridStatusAenderung.fromExternalString(userID);
                    }

                    if (sql.executeUpdate("update inventar set " + newKey.getUpdateString() + ","
                            + data.getUpdateString()
                            + " where " + key.getWhereString(),
                            new Object[]{newKey, data, key}) == 1) {

                        writeHistorie(opCode, newKey, key, data, oldData, user, "Sammeländerung", null, null, null);

                        if (!key.isContentEqual(newKey)) {

                            sql.executeUpdate("update historie set haushalt=? where " + newKey.getWhereString(), new Object[]{newKey.manHH.haushalt, key});
                            sql.executeUpdate("update hisdetail set haushalt=? where " + newKey.getWhereString(), new Object[]{newKey.manHH.haushalt, key});

                            // Referenzen müssen ebenfalls geändert werden
                            sql.executeUpdate("update bewegungen set haushalt=? where " + key.getWhereString(), new Object[]{newKey.manHH.haushalt, key});
                            sql.executeUpdate("update bewcolvalue set haushalt=? where " + key.getWhereString(), new Object[]{newKey.manHH.haushalt, key});
                            sql.executeUpdate("update inventarfoto set haushalt=? where " + key.getWhereString(), new Object[]{newKey.manHH.haushalt, key});
                        }
                        reorgInventar(user, newKey, dtaInvData, false);
                        if (!newKey.manHH.mandant.isContentEqual(key.manHH.mandant)) {
                            incCacheVersion(newKey.manHH.mandant.toString(), INVNUM_CACHENAME, true);
                        }
                        incCacheVersion(key.manHH.mandant.toString(), INVNUM_CACHENAME, true);
                        setMessageText("Inventargut " + key.nummer.toString().trim() + " geändert.");

                    } else {
                        setMessageText("Update-Fehler.");
                        setReturnCode(1);
                    }
                }
            } else {
                setReturnCode(1);
            }
            ((DtaInv)resp.data).pKey.copyFrom(key);
            ((DtaInv)resp.data).data.copyFrom(data);

        } else if (opCode.equals("IDEL")) {
            // ========================================================================================================
            // Löschen eines Inventarguts
            // ========================================================================================================

            if (!((DtaInvData) req.getDataZeile(0)).abinummer.isContentEmpty()) {
                setReturnCode(90); // laufende Inventur schränkt Möglichkeiten ein
                setMessageText("Inventargut kann wegen laufender Inventur " + ((DtaInvData) req.getDataZeile(0)).abinummer.toString().trim() + " nicht gelöscht werden.");
                return resp; // gibt es laufende Inventur, die schränkt die Möglichkeiten ein
            }

            final DtaInvPKey invPKey = (DtaInvPKey) req.getPKeyZeile(0);

            int count = sql.executeUpdate("delete from inventar where " + invPKey.getWhereString(), new Object[]{invPKey});
            if (count > 0) {
                sql.executeUpdate("delete from inventarfremd where mandant=? and nummer=?", new Object[]{invPKey.manHH.mandant, invPKey.nummer});
                sql.executeUpdate("delete from suchfelder where mandant=? and nummer=?", new Object[]{invPKey.manHH.mandant, invPKey.nummer});
                sql.executeUpdate("delete from historie where " + invPKey.getWhereString(), new Object[]{invPKey});
                sql.executeUpdate("delete from historie where " + invPKey.getWhereString(), new Object[]{invPKey});
                sql.executeUpdate("delete from hisdetail where " + invPKey.getWhereString(), new Object[]{invPKey});
                sql.executeUpdate("delete from bewegungen where " + invPKey.getWhereString(), new Object[]{invPKey});
                sql.executeUpdate("delete from bewcolvalue where " + invPKey.getWhereString(), new Object[]{invPKey});
                sql.executeUpdate("delete from stapel where mandant=? and nummer=?", new Object[]{invPKey.manHH.mandant, invPKey.nummer});
                sql.executeUpdate("delete from inventarfoto where mandant=? and nummer=?", new Object[]{invPKey.manHH.mandant, invPKey.nummer});

                if (Methods.isInTemplateRange(invPKey.nummer.toString())) {
                    incCacheVersion(invPKey.manHH.getMandant(), "MusterCache", true);
                    if (count == 1)
                        setMessageText("Muster " + invPKey.nummer.toString().trim() + " gelöscht.");
                    else
                        setMessageText(count + " Muster gelöscht.");
                } else {
                    if (count == 1)
                        setMessageText("Inventargut " + invPKey.nummer.toString().trim() + " gelöscht.");
                    else
                        setMessageText(count + " Inventargüter gelöscht.");
                }
                incCacheVersion(invPKey.manHH.getMandant(), INVNUM_CACHENAME, true);

                B2Protocol.getInstance().severe("Inventargut "
                        + invPKey.manHH.mandant.toString().trim()
                        + "/"
                        + invPKey.manHH.haushalt.toString().trim()
                        + "/"
                        + invPKey.nummer.toString()
                        + " gelöscht.");

                // Journal schreiben
                journalWorker.add("INVPUT",
                        opCode,
                        invPKey.manHH.getMandant(),
                        invPKey.manHH.getBucKr(),
                        userID,
                        getReturnCode(),
                        getMessageText());

            } else {

                setReturnCode(99);
                if (Methods.isInTemplateRange(invPKey.nummer.toString()))
                    setMessageText("Muster " + invPKey.nummer.toString().trim() + " konnte nicht gelöscht werden");
                else
                    setMessageText("Inventargut " + invPKey.nummer.toString().trim() + " konnte nicht gelöscht werden");
            }

        } else setReturnCode(98);

        if (getReturnCode() == 0) incCacheVersion(null, null, true);

        return resp;
    }

}
