package de.ixnovo.Kai;
import de.ixnovo.Basics.B2Parameter;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataGroupItem;
import de.ixnovo.Exceptions.DatabaseException;
import de.ixnovo.Kai.data.DtaMandantPKey;
import de.ixnovo.Kai.data.DtaPerm;
import de.ixnovo.Kai.exception.MandantenSperreException;
import de.ixnovo.Kai.pojo.Lizenz;
import de.ixnovo.Kai.pojo.LizenzFeature;
import de.ixnovo.Kai.pojo.LizenzFeatureMain;
import de.ixnovo.Kai.pojo.LizenzMandant;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.exception.LizenzException;
import de.ixnovo.halloServer.AbstractApplication;
import de.ixnovo.halloServer.AbstractSql;
import de.ixnovo.halloServer.messages.B3MessageGetRequest;
import de.ixnovo.halloServer.messages.B3MessageListener;
import de.ixnovo.halloServer.messages.B3MessagePutRequest;
import de.ixnovo.halloServer.messages.B3MessageQryRequest;
import de.ixnovo.spring.PojoHelper;
import de.ixnovo.spring.SQLHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.List;
import java.util.TreeMap;
import java.util.logging.Level;

public class Application extends AbstractApplication implements B3MessageListener
{
    private AbstractSql sql;
    private ThreadLocal<String> actUser = new ThreadLocal<>();
    private Lizenz lizenz;
    private ServiceProvider serviceProvider;

    private byte[] getFileContent(String path) throws IOException {
        File file = new File(path);
        BufferedInputStream fis = new BufferedInputStream(new FileInputStream(file));
        try {
            // available() is taken as the file length, and one read call fills the buffer; an
            // empty file gives an empty array.
            int len = fis.available();
            byte[] result = new byte[len];
            if(len > 0)
                fis.read(result);
            return result;
        } finally {
            fis.close();
        }
    }

    /* OnRequest callback */
    @Override
    public void afterLiesDich(B2DataGroupItem req) {
        // Only query, get and put requests carry a mandant key; for any other request type, or a
        // key without a "mandant" item, no lock check is made.
        B2DataElementKeyItem mandant = null;
        if(req instanceof B3MessageQryRequest)
            mandant = (B2DataElementKeyItem) ((B3MessageQryRequest) req).sKey.deepSearchItemByName("mandant");
        else if(req instanceof B3MessageGetRequest)
            mandant = (B2DataElementKeyItem) ((B3MessageGetRequest) req).pKey.deepSearchItemByName("mandant");
        else if(req instanceof B3MessagePutRequest)
            mandant = (B2DataElementKeyItem) ((B3MessagePutRequest) req).getPKeyZeile(0).deepSearchItemByName("mandant");

        if(mandant != null) {

            /* Feststellen, ob der Mandant gesperrt ist */
            try {
                // The key content is trimmed because key items carry fixed-width padding; the
                // mandant service call passes null as its first argument.
                Mandant m = serviceProvider.getMandantenService().getMandant(null, mandant.getContent().trim());
                /* Gesperrt: nur der sperrende Benutzer oder ein Administrator darf weiter */
                if(m != null && m.getSperrtext()!=null && !actUser.get().equals(m.getSperruser())) {
                    DtaMandantPKey manHH = new DtaMandantPKey();
                    manHH.copyFrom(mandant);
                    TreeMap<String, DtaPerm> permMap = getPermissionMap(manHH.getMandant(), actUser.get());
                    // The permission map is looked up under an all-blank key of seven spaces; only
                    // a non-zero p_admin flag on that entry lets a user other than the locking one
                    // through.
                    DtaPerm perm = permMap.get("       ");
                    if(perm == null || perm.data.p_admin.isContentZero())
                        throw new MandantenSperreException(m.getSperrtext());
                }
            } catch(MandantenSperreException e) {
                throw e;
            } catch (Exception e) {
                throw new MandantenSperreException(e.getMessage());
            }
        }
    }

    /**
     * Auf der Applikationsebene werden Beschränkungen für bestimmte
     * Features geprüft und dann entsprechend die Verarbeitung
     * abgelehnt.
     *
     * Es werden folgende Landmarks für die Rückgabe gesetzt:
     *
     * 0: int aktAnzahl
     * 1: int maxAnzahl
     *
     * @param mandant
     */
    private int[] getMaxInventarCount(String mandant) throws Exception {
        /* Wenn per Konfig unterdrückt --> keine Prüfung */
        if(B2Parameter.getInstance().get("nolic", "false").equalsIgnoreCase("true"))
            return new int[0];

        // The class lock guards the lazy load of the shared lizenz field, so concurrent requests
        // read the license data from the database only once.
        synchronized (Lizenz.class) {
            if(lizenz == null)
                lizenz = getLizenz();

            // The result is either empty, meaning no limit applies (check disabled, mandant not
            // licensed, no main feature or no maximum), or two entries: current count and maximum.
            for(LizenzMandant lm : lizenz.getMandantList()) {
                if(lm.getName().equals(mandant)) {
                    LizenzFeature lf = lm.getFeature(LizenzFeature.MAIN);
                    if(lf instanceof LizenzFeatureMain) {
                        Integer maxCount = ((LizenzFeatureMain)lf).getMaxInventarAnzahl();
                        if(maxCount != null) {
                            String[] templateRange = Methods.getTemplateRange();
                            // Vorlagen-Nummern werden nicht mitgezählt
                            ResultSet rs = sql.executeQuery("select count(*) from inventar where mandant=? and not (nummer>=? and nummer<=?)", new Object[]{mandant, templateRange[0], templateRange[1]});
                            try {
                                if(rs.next())
                                    return new int[] {rs.getInt(1), maxCount};
                            } finally {
                                sql.close(rs);
                            }
                        }
                    }
                }
            }
        }
        return new int[0];
    }

    private boolean isFeatureBewegLicensed(String mandant) throws LizenzException {
        /* Wenn per Konfig unterdrückt --> keine Prüfung */
        if (B2Parameter.getInstance().get("nolic", "false").equalsIgnoreCase("true"))
            return true;

        synchronized (Lizenz.class) {
            if (lizenz == null)
                lizenz = getLizenz();

            for (LizenzMandant lm : lizenz.getMandantList()) {
                // The mandant is trimmed before comparison here but not in getMaxInventarCount, so
                // a padded name matches only in this method.
                if (lm.getName().equals(mandant.trim()))
                    return lizenz.isLizenziert(lm, LizenzFeature.BEWEG);
            }
        }
        // A mandant missing from the license is treated as not licensed for this feature.
        return false;
    }

    /**
     * liest die Lizenzdaten aus der Datenbank
     * @throws LizenzException
     */
    private Lizenz getLizenz() throws LizenzException {
        // Empty or blank license text yields an empty Lizenz instead of an error; no row at all,
        // or JSON that does not produce a Lizenz, raises LizenzException.
        try {
            ResultSet rs = sql.executeQuery("select lizenz from btfsystem", null);
            try {
                if(rs.next()) {
                    String lic = rs.getString(1);
                    if(lic != null && lic.trim().length()>0) {
                        try {
                            Object o = PojoHelper.deserializeJSON2Object(Lizenz.class, lic, Methods.convertLicenseToJSON);
                            if(o instanceof Lizenz)
                                return (Lizenz)o;
                        } catch (Exception e) {
                            throw new LizenzException("Lizenzdaten ungültig.", e);
                        }
                    } else
                        return new Lizenz();
                } else
                    throw new LizenzException("Keine Lizenzdaten vorhanden.");
            } finally {
                sql.close(rs);
            }
            // Reached only when deserialization returned something other than a Lizenz without
            // throwing.
            throw new LizenzException("Keine Lizenzdaten vorhanden.");
        } catch(SQLException | ParseException e) {
            throw new LizenzException("Lizenzfehler", e);
        }
    }


    /**
     * Summiert die Werte der angegebenen Bewegungsdaten.
     *
     * @param manHH
     * @param invnum
     * @param rubrik
     * @param fiName
     * @throws SQLException
     */
    public BigDecimal getBewegSum(DtaMandantPKey manHH, String invnum, String rubrik, String fiName) throws SQLException, ParseException {
        BigDecimal result = BigDecimal.ZERO;
        ResultSet rs = sql.executeQuery("select value from bewcolvalue where mandant=? and haushalt=? and rubrik=? and nummer=? and name=?",
                new Object[]{manHH, rubrik, invnum, fiName});
        try {
            while(rs.next()) {
                String value = rs.getString(1);
                // Values are stored with German formatting: thousands dots are dropped and the
                // decimal comma becomes a point, so "1.234,50" sums as 1234.50.
                value = value.trim().replaceAll("\\.", "").replaceAll(",", ".");
                try {
                    result = result.add(new BigDecimal(value));
                } catch(NumberFormatException nfe) {
                    if(B2Protocol.getInstance().showLevel(Level.FINE))
                        B2Protocol.getInstance().error(Level.FINE, nfe);
                }
            }
        } finally {
            sql.close(rs);
        }
        return result;
    }

    /**
     * Zählt die angegebenen Bewegungsdaten.
     *
     * @param manHH
     * @param invnum
     * @param rubrik
     * @param fiName Wenn null , dann anzahl Bew zurückgeben
     * @throws SQLException
     * @throws ParseException
     */
    public Integer getBewegCount(DtaMandantPKey manHH, String invnum, String rubrik, String fiName) throws SQLException, ParseException {
        Integer result = 0;
        ResultSet rs;
        // With no field name the movements themselves are counted; otherwise the stored column
        // values with that name.
        if(fiName ==  null)
            rs = sql.executeQuery("select count(*) from bewegungen where mandant=? and haushalt=? and rubrik=? and nummer=?", new Object[]{manHH, rubrik, invnum});
        else
            rs = sql.executeQuery("select count(*) from bewcolvalue where mandant=? and haushalt=? and rubrik=? and nummer=? and name=?",
                    new Object[]{manHH, rubrik, invnum, fiName});
        try {
            if(rs.next())
                result = rs.getInt(1);
        } finally {
            sql.close(rs);
        }
        return result;
    }

    /**
     * Clears the withfoto flag on every record of the mandant that has no matching photo row, in
     * the main, temporary and count-list tables.
     */
    public static void cleanUpFotos(AbstractSql sql, String mandant) throws Exception {
        sql.executeUpdate("update inventar set withfoto=' ' where mandant=? and not exists (select 1 from inventarfoto f where f.mandant=inventar.mandant  and f.haushalt=inventar.haushalt and f.nummer=inventar.nummer)", new Object[]{mandant});
        sql.executeUpdate("update inventartmp set withfoto=' ' where mandant=? and not exists (select 1 from inventarfototmp f where f.mandant=inventartmp.mandant  and f.haushalt=inventartmp.haushalt and f.nummer=inventartmp.nummer)", new Object[]{mandant});
        // The count list is matched against the temporary photo table, not the main one.
        sql.executeUpdate("update zaehlliste set withfoto=' ' where mandant=? and not exists (select 1 from inventarfototmp f where f.mandant=zaehlliste.mandant  and f.haushalt=zaehlliste.haushalt and f.nummer=zaehlliste.nummer)", new Object[]{mandant});
    }

    /**
     * Liefert bei mehreren Ergebnissen den Datensatz zurück, wobei der passende Mandant in der Liste bevorzugt wird.
     * @param mandant
     * @param userID
     * @throws DatabaseException
     */
    private User getUser(String mandant, String userID) throws DatabaseException {
        User search = new User();
        search.setUserid(userID);

        List<User> userList = SQLHelper.selectAllSearchKey(sql, search, "SKEY_USERID");
        // A single hit is returned without checking its mandant.
        if(userList.size()==1)
            return userList.get(0);

        // With several hits the first entry that has no mandant or an exactly equal mandant wins,
        // in list order; if none fits, null is returned.
        for(User u : userList) {
            if(u.mandant==null || u.mandant.trim().isEmpty() || u.mandant.equals(mandant))
                return u;

        }
        return null;
    }

}
