package de.ixnovo.Kai.client.abi;
import de.ixnovo.Basics.B2Mail;
import de.ixnovo.Basics.B2ProgressBar;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.MessageFactory;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.PojoConverter;
import de.ixnovo.Kai.cache.AbiStammCache;
import de.ixnovo.Kai.cache.GangCache;
import de.ixnovo.Kai.cache.KeyConverter;
import de.ixnovo.Kai.cache.RaumListeCache;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.SubCtrl;
import de.ixnovo.Kai.data.DtaAbiStamm;
import de.ixnovo.Kai.data.DtaAbiStammPKey;
import de.ixnovo.Kai.data.DtaGang;
import de.ixnovo.Kai.data.DtaMandant;
import de.ixnovo.Kai.data.DtaMeldeClientConfig;
import de.ixnovo.Kai.data.DtaRaumListe;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.halloServer.messages.B3MessageGetRequest;
import de.ixnovo.halloServer.messages.B3MessageGetResponse;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import org.springframework.stereotype.Component;

@Component
public class CtrlAbi extends SubCtrl {

    /**
     * Versendet die Login-Codes je Raum per Email und schickt anschließend das
     * Versandprotokoll an die Absenderadresse.
     */
    public static String sendLoginCodesByEmail(B2ProgressBar sender, Object[] params) throws ServiceException {

        DialogController dc = DialogController.getInstance();
        ContextInventur context = (ContextInventur) params[0];
        ServiceProvider serviceProvider = (ServiceProvider) params[1];

        DtaMandant dtaMandant = PojoConverter.convertToDataGroup(serviceProvider.getMandantenService().getMandant(dc.user.getUser(), context.selectedItem.pKey.manHH.mandant.toExternalString()), DtaMandant.class);

        DtaMeldeClientConfig dtaMeldeClientConfig = new DtaMeldeClientConfig();
        dtaMeldeClientConfig.pKey.copyFrom(dtaMandant.pKey);

        // Parameter holen
        B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getMclReq);
        B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getMclResp);

        req.pKey.copyFrom(dtaMeldeClientConfig.pKey);

        // A non-zero result means the mail client config was not loaded; nothing is sent.
        int result = dc.con.anfragen3("MCLGET", "IANZ", req, resp);

        if (result != 0) {
            throw new RuntimeException("Meldeclient-Konfiguration konnte nicht geladen werden.");
        }

        dtaMeldeClientConfig.data.copyFrom(resp.data);

        // Nachrichtentext
        // Gesamtnachricht bauen und unkomprimieren
        StringBuffer emailMessageCompressedBuffer = new StringBuffer();
        emailMessageCompressedBuffer.append(dtaMeldeClientConfig.data.emailmessagefield1);
        emailMessageCompressedBuffer.append(dtaMeldeClientConfig.data.emailmessagefield2);
        emailMessageCompressedBuffer.append(dtaMeldeClientConfig.data.emailmessagefield3);
        emailMessageCompressedBuffer.append(dtaMeldeClientConfig.data.emailmessagefield4);

        String emailMessageTemplate = emailMessageCompressedBuffer.toString();
        // The template is stored compressed across four fields and is only valid once they are
        // joined in order 1 to 4.
        emailMessageTemplate = B2Utils.decompress(emailMessageTemplate);

        // Allgemeine Prüfungen des Prerequisites
        if (dtaMeldeClientConfig.data.emailadresse.isContentEmpty()) {
            throw new RuntimeException("Email-Adresse in der MeldeClient-Konfiguration erforderlich.");
        }
        if (dtaMeldeClientConfig.data.smtphost.isContentEmpty()) {
            throw new RuntimeException("SMTP-Host in der MeldeClient-Konfiguration erforderlich.");
        }
        if (dtaMeldeClientConfig.data.smtpport.isContentEmpty()) {
            throw new RuntimeException("SMTP-Port in der MeldeClient-Konfiguration erforderlich.");
        }
        if (dtaMeldeClientConfig.data.meldeclientuser.isContentEmpty()) {
            throw new RuntimeException("Benutzer für Inventur in der MeldeClient-Konfiguration erforderlich.");
        }
        if (dtaMeldeClientConfig.data.leitfadenlink.isContentEmpty()) {
            throw new RuntimeException("Leitfaden für die Benutzung des Meldeclients ist erforderlich.");
        }

        // The guide is attached to every mail. Checking it here makes a bad path fail before any
        // recipient is contacted.
        File leitfaden = new File(dtaMeldeClientConfig.data.leitfadenlink.toExternalString().trim());
        if (!leitfaden.exists()) {
            throw new RuntimeException("Dateipfad des Leitfadens ist falsch: " + leitfaden.toString());
        }
        if (leitfaden.isDirectory()) {
            throw new RuntimeException("Dateipfad des Leitfadens ist ein Verzeichnis: " + leitfaden.toString());
        }

        // Erzeugen der Platzhalter-Liste
        List<String> emailMessagePlaceHolderList = createPlaceHolderList(emailMessageTemplate);

        // The pattern "S" gives unpadded milliseconds, e.g. 12.03.2024 08:05:09:7.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy' 'HH:mm:ss:S");

        StringBuffer logEntries = new StringBuffer();
        logEntries.append("Versandstatus");
        logEntries.append("|");
        logEntries.append("Empfänger");
        logEntries.append("|");
        logEntries.append("Zeitstempel");
        logEntries.append("|");
        logEntries.append("Login-Code");
        logEntries.append("|");
        logEntries.append("Standort");
        logEntries.append("|");
        logEntries.append("Fehlermeldung");
        logEntries.append(System.lineSeparator());

        int sendEmailsCounter = 0;
        int notSendEmailsCounter = 0;


        Buchungskreis buckr = serviceProvider.getMandantenService().getBuchungskreis(dc.user.getUser(),
                context.selectedItem.pKey.getMandant(),
                context.selectedItem.pKey.getBucKr());
        // Email-Versand der Login-Codes
        Map<String, DtaGang> gangMap = dc.cacheManager.get(GangCache.class).getAll(context.selectedItem.pKey);
        for (Map.Entry<String, DtaGang> gangEntry : gangMap.entrySet()) {
            Map<String, DtaRaumListe> raumMap = dc.cacheManager.get(RaumListeCache.class).getAll(KeyConverter.getRaumListeSKey(gangEntry.getValue().pKey, 1));

            for (Map.Entry<String, DtaRaumListe> raumListeEntry : raumMap.entrySet()) {
                // Cancelling only breaks the room loop; the outer floor loop keeps going, and each
                // later floor breaks again on its first room. After the loops the protocol mail is
                // not sent.
                if (sender.isCancelled()) break;

                // Empfänger-Emailadresse holen
                String emailAdresse = serviceProvider.getTabellenService().getTabellenValue(
                        dc.user.getUser(),
                        buckr,
                        "RAU",
                        raumListeEntry.getValue().pKey.gebaeude.toExternalString(),
                        raumListeEntry.getValue().pKey.etage.toExternalString(),
                        raumListeEntry.getValue().pKey.raum.toExternalString(),
                        "EMAIL_ADRESSE",
                        null
                );

                // Address lookup falls back from room to floor ("ETA") to building ("GEB"). Only a
                // blank result moves to the next level.
                if (emailAdresse == null || emailAdresse.trim().isEmpty()) {
                    // Fallback 1: Übergeordnete Etagen-Tabelle verwenden
                    emailAdresse = serviceProvider.getTabellenService().getTabellenValue(
                            dc.user.getUser(),
                            buckr,
                            "ETA",
                            raumListeEntry.getValue().pKey.gebaeude.toExternalString(),
                            raumListeEntry.getValue().pKey.etage.toExternalString(),
                            "EMAIL_ADRESSE",
                            null,
                            null
                    );
                }
                if (emailAdresse == null || emailAdresse.trim().isEmpty()) {
                    // Fallback 2: Übergeordnete Gebäude-Tabelle verwenden
                    emailAdresse = serviceProvider.getTabellenService().getTabellenValue(
                            dc.user.getUser(),
                            buckr,
                            "GEB",
                            raumListeEntry.getValue().pKey.gebaeude.toExternalString(),
                            "EMAIL_ADRESSE",
                            null,
                            null,
                            null
                    );
                }
                // Rooms with no address at any level are skipped without a log line and are
                // counted in neither counter.
                if (emailAdresse != null && !emailAdresse.trim().isEmpty()) {
                    emailAdresse = emailAdresse.trim();

                    // LoginCode bestimmen
                    String loginCode = Methods.buildLoginCode(raumListeEntry.getValue());
                    loginCode = Methods.hashAndFormatLoginCode(loginCode);


                    String location = raumListeEntry.getValue().pKey.gebaeude.toExternalString().trim() + "-" +
                            raumListeEntry.getValue().pKey.etage.toExternalString().trim() + "-" +
                            raumListeEntry.getValue().pKey.raum.toExternalString().trim();

                    // 1. login code
                    String emailMessage = emailMessageTemplate.toString().replace("${LOGIN_CODE}", loginCode);

                    // 2. SUCHE ${?.?}-Muster mit Nachrichten-Text und ersetze durch Tabellenwerte
                    for (String emailPlaceHolderEntry : emailMessagePlaceHolderList) {

                        // "?" is what recipients see when a placeholder is malformed or its table
                        // value is missing or blank.
                        String placeHolderValue = "?";

                        // Angabe z.B. ${ED.KOSTSTELLE}
                        String[] s = emailPlaceHolderEntry.split(Pattern.quote("."), -1);

                        if (s.length == 2) {
                            // Table name and field are cut from the two parts: "${ED" minus its
                            // first two chars is "ED", "KOSTSTELLE}" minus its last char is
                            // "KOSTSTELLE". The lookup uses the room's building, floor and room as
                            // key.
                            String tableValue = serviceProvider.getTabellenService().getTabellenValue(
                                    dc.user.getUser(),
                                    buckr,
                                    s[0].substring(2),  // "${ED" => "ED"
                                    raumListeEntry.getValue().pKey.gebaeude.toExternalString(),
                                    raumListeEntry.getValue().pKey.etage.toExternalString(),
                                    raumListeEntry.getValue().pKey.raum.toExternalString(),
                                    s[1].substring(0, s[1].length() - 1),   // "KOSTSTELLE}": "}" weg
                                    null
                            );
                            if (tableValue != null && tableValue.trim().length() > 0) {
                                placeHolderValue = tableValue.trim();
                            }
                        }

                        emailMessage = emailMessage.replace(emailPlaceHolderEntry, placeHolderValue);
                    }


                    // 3. Email senden oder Fehler protokollieren
                    try {
                        // The stored password is kept compressed and is expanded again for every
                        // mail.
                        String passwd = B2Utils.decompress(dtaMeldeClientConfig.data.password.toString().trim());

                        B2Mail.send(dtaMeldeClientConfig.data.smtphost.toExternalString().trim(),
                                Integer.valueOf(dtaMeldeClientConfig.data.smtpport.toExternalString().trim()),
                                dtaMeldeClientConfig.data.emailadresse.toExternalString().trim(),
                                dtaMandant.data.bezeichnung.toExternalString().trim(),
                                new String[]{emailAdresse},
                                dtaMeldeClientConfig.data.emailbetreff.toExternalString().trim(),
                                new StringBuffer(emailMessage),
                                new String[]{leitfaden.getAbsoluteFile().toString()},
                                dtaMeldeClientConfig.data.username.toString().trim(),
                                passwd,
                                dtaMeldeClientConfig.data.usessl.getContent()
                        );

                        // The OK row ends with a trailing "|" and an empty error column, so every
                        // row has the same six columns as the header.
                        sendEmailsCounter++;

                        logEntries.append("OK");
                        logEntries.append("|");
                        logEntries.append(emailAdresse);
                        logEntries.append("|");
                        logEntries.append(dateFormat.format(new Date(System.currentTimeMillis()).getTime()));
                        logEntries.append("|");
                        logEntries.append(loginCode);
                        logEntries.append("|");
                        logEntries.append(location);
                        logEntries.append("|");
                    } catch (Exception e) {
                        logEntries.append("ERROR");
                        logEntries.append("|");
                        logEntries.append(emailAdresse);
                        logEntries.append("|");
                        logEntries.append(dateFormat.format(new Date(System.currentTimeMillis()).getTime()));
                        logEntries.append("|");
                        logEntries.append(loginCode);
                        logEntries.append("|");
                        logEntries.append(location);
                        logEntries.append("|");
                        logEntries.append(e.getMessage());

                        notSendEmailsCounter++;
                    }

                    // Ends the row for both OK and ERROR. If an exception message contains line
                    // breaks, it spreads across several lines.
                    logEntries.append(System.lineSeparator());
                }
            }
        }

        if (sender.isCancelled()) {
            return "Benachrichtigungsvorgang abgebrochen.";
        } else {
            try {
                // The subject is part of the temp file prefix. createTempFile rejects a prefix
                // shorter than three characters, but "Logging_" always meets that.
                File tmpFile = File.createTempFile("Logging_" + dtaMeldeClientConfig.data.emailbetreff.toExternalString().trim(), ".txt");
                BufferedWriter writer = new BufferedWriter(new FileWriter(tmpFile));

                // Flushing and closing in finally makes sure the attachment is complete before it
                // is mailed.
                try {
                    writer.write(logEntries.toString());
                } finally {
                    writer.flush();
                    writer.close();
                }

                String inventurStart = context.selectedItem.data.datumstart.toExternalString().trim();
                String inventurEnde = context.selectedItem.data.datumende.toExternalString().trim();
                // Empty inventory dates show as "?" in the protocol mail text.
                inventurStart = inventurStart.length() == 0 ? "?" : inventurStart;
                inventurEnde = inventurEnde.length() == 0 ? "?" : inventurEnde;

                String passwd = B2Utils.decompress(dtaMeldeClientConfig.data.password.toString().trim());

                B2Mail.send(dtaMeldeClientConfig.data.smtphost.toExternalString().trim(),
                        Integer.valueOf(dtaMeldeClientConfig.data.smtpport.toExternalString().trim()),
                        dtaMeldeClientConfig.data.emailadresse.toExternalString().trim(),
                        dtaMandant.data.bezeichnung.toExternalString().trim(),
                        new String[]{dtaMeldeClientConfig.data.emailadresse.toExternalString().trim()},
                        "LOGGING: " + dtaMeldeClientConfig.data.emailbetreff.toExternalString().trim(),
                        new StringBuffer("Dies ist eine automatisch generierte Email. Bitte antworten Sie nicht auf diese.\n" +
                                "Dieser Email angehängt ist das Logging-Protokoll des Zugangscode-Versands der Inventur vom  " + inventurStart + " bis " + inventurEnde + "."),
                        new String[]{tmpFile.getAbsoluteFile().toString()},
                        dtaMeldeClientConfig.data.username.toString().trim(),
                        passwd,
                        dtaMeldeClientConfig.data.usessl.getContent()
                );
            } catch (Exception e) {
                B2Protocol.getInstance().severe("Fehlerhafter Email-Versand des Meldeclients: " + e.getMessage() + " -> " + dtaMeldeClientConfig.data.emailadresse.toExternalString());

                // lineSeparator is used here as a regex. That works for "\n" and "\r\n", which
                // contain no regex metacharacters.
                String[] logEntryArray = logEntries.toString().split(System.lineSeparator());
                for (String logEntry : logEntryArray) {
                    B2Protocol.getInstance().severe(logEntry);
                }

                throw new RuntimeException(e.getMessage());
            }
        }

        // These counts only cover rooms that had an address.
        return "Versendete Emails: " + sendEmailsCounter + " / Nicht versendete Emails: " + notSendEmailsCounter;
    }


    /**
     * Erzeugt die Liste von ${...}-Platzhaltern.
     */
    private static List<String> createPlaceHolderList(String emailMessage) {
        List<String> result = new ArrayList<>();

        int i = 0;
        while (emailMessage.length() > i) {
            // Only "${" starts a placeholder; a lone '$' is skipped one char at a time. The '$'
            // must not be the last character, since the charAt(i + 1) lookahead would then throw.
            if (emailMessage.charAt(i) == '$' && emailMessage.charAt(i + 1) == '{') {
                i = i + 2;

                StringBuffer keyStringBuffer = new StringBuffer("${");

                // Collects every character up to the next '}', so "${ED.KOSTSTELLE}" yields the
                // entry "${ED.KOSTSTELLE}". Without a closing '}' this loop runs past the end and
                // throws, which aborts the whole send before any mail goes out.
                while (emailMessage.charAt(i) != '}') {
                    keyStringBuffer.append(emailMessage.charAt(i));
                    i++;
                }

                keyStringBuffer.append("}");

                // Duplicates are kept; the later replace of an entry already substituted simply
                // finds nothing to change.
                result.add(keyStringBuffer.toString());
            } else {
                i++;
            }
        }

        return result;
    }

    /**
     * Returns the raw server result code from the inventory check; the caller interprets it.
     */
    public static Integer checkInventur(B2ProgressBar sender, Object[] params) {
        ContextInventur context = (ContextInventur) params[0];

        B3MessageGetRequest req = MessageFactory.newGetReq(MessageFactory.getInvCheckReq);
        B3MessageGetResponse resp = MessageFactory.newGetResp(MessageFactory.getInvCheckResp);

        ((DtaAbiStammPKey) req.pKey).manHH.copyFrom(context.editItem.pKey.manHH);
        ((DtaAbiStammPKey) req.pKey).abinummer.copyFrom(context.editItem.pKey.abinummer);

        return DialogController.getInstance().con.anfragen3("INVCHECK", "IGET", req, resp);
    }

    public static String invZaehlungBeendet(B2ProgressBar sender, Object[] params) {
        ContextInventur context = (ContextInventur) params[0];

        // Decrementing the status moves the inventory back one step. The change is saved through
        // the cache, and the cache's last message is returned to the dialog.
        context.editItem.data.status.setContent(context.editItem.data.status.getContent() - 1);

        AbiStammCache abiStammCache = DialogController.getInstance().cacheManager.get(AbiStammCache.class);
        abiStammCache.updateStatus(context.editItem);

        return abiStammCache.getLastMessage();
    }

    public static String invEntsperren(B2ProgressBar sender, Object[] params) {
        ContextInventur context = (ContextInventur) params[0];

        B3MessageQryRequest reqDel = MessageFactory.newQryReq(MessageFactory.qryAbiStatusReq);

        ((DtaAbiStammPKey) reqDel.sKey).manHH.copyFrom(context.editItem.pKey.manHH);
        ((DtaAbiStammPKey) reqDel.sKey).abinummer.copyFrom(context.editItem.pKey.abinummer);

        // The reply object is null, so only the result code matters. On failure the connection's
        // message is passed up as the error.
        if (0 == DialogController.getInstance().con.anfragen3("ABISTAT", "DELZ", reqDel, null)) {
            return "Inventare entsperrt.";
        } else {
            throw new RuntimeException(DialogController.getInstance().con.getMessage());
        }
    }

    public String getStatusInventur(DtaAbiStamm context) {
        // The status is used directly as an index. A value outside Const.inventurStatus throws
        // ArrayIndexOutOfBoundsException.
        return Const.inventurStatus[context.data.status.getContent()].trim();
    }


    /**
     * Liefert die Beschriftung zum Beenden der Zählung bzw. zum Verlassen des Standorts.
     */
    public static String createCaption(DtaRaumListe dtaRaumListe, DtaMandant dtaMandant) {

        // The mail client always gets the counting wording. Otherwise the label depends on the
        // deepest filled key level: empty floor means building, empty room means floor.
        if (DialogController.meldeClient) {
            return "Zählung beenden";
        } else {
            if (dtaRaumListe.pKey.etage.isContentEmpty()) {
                return dtaMandant.data.bezeichnungGebaeude.toString().trim() + " verlassen";
            } else if (dtaRaumListe.pKey.raum.isContentEmpty()) {
                return dtaMandant.data.bezeichnungEtage.toString().trim() + " verlassen";
            } else {
                return dtaMandant.data.bezeichnungRaum.toString().trim() + " verlassen";
            }
        }
    }

    /**
     * Liefert die Rückfrage zum Beenden der Zählung bzw. zum Verlassen des Standorts.
     */
    public static String createQuestion(DtaRaumListe dtaRaumListe, DtaMandant dtaMandant) {
        // Uses the same level logic as createCaption, so the question matches its button label.
        if (DialogController.meldeClient) {
            return "Soll die Zählung trotzdem beendet werden?";
        } else {
            if (dtaRaumListe.pKey.etage.isContentEmpty()) {
                return dtaMandant.data.bezeichnungGebaeude.toString().trim() + " trotzdem verlassen?";
            } else if (dtaRaumListe.pKey.raum.isContentEmpty()) {
                return dtaMandant.data.bezeichnungEtage.toString().trim() + " trotzdem verlassen?";
            } else {
                return dtaMandant.data.bezeichnungRaum.toString().trim() + " trotzdem verlassen?";
            }
        }
    }

}
