/*
 * Splits the rows of tmpmandanten into mandanten and buchungskreise. The rows are read in mandant
 * and haushalt order. A row with a blank haushalt is a mandant row: its number and name go into
 * mandanten, and its barcode, label, export directory and Bezeichnung settings are kept in the m_
 * locals. Every other row becomes a buchungskreise entry. A "0000" entry takes those settings from
 * the last mandant row read, so the values shared between rows depend on the query order.
 */
package de.ixnovo.Kai.utils.convert;

import de.ixnovo.halloServer.AbstractSql;

import java.sql.ResultSet;

public class ConvertMandanten {

    public static void execute(final AbstractSql sql) throws Exception {
        String m_barcodehead = null;
        String m_barcodefoot = null;
        String m_etityp = null;
        String m_etilay = null;
        String m_exportdir = null;
        String m_bezeichnungGebaeude = null;
        String m_bezeichnungGebaeude2 = null;
        String m_bezeichnungEtage = null;
        String m_bezeichnungEtagen = null;
        String m_bezeichnungRaum = null;
        String m_bezeichnungRaeume = null;
        String m_bezeichnungOrgeinheiten = null;
        String m_bezeichnungOrgeinheit = null;
        String m_bezeichnungBereich = null;
        String m_bezeichnungBereiche = null;

        // The column positions in this select are used as fixed indexes below; adding or
        // reordering columns means renumbering every getString and getInt call.
        final ResultSet rs = sql.executeQuery("select mandant,haushalt,bezeichnung,barcodehead,barcodefoot,conname,dialogtab,importtab,exporttab,invnumformatclass,exportdir,extinherit,autoinvnum,etityp,etilay,invnummervorb,featurecode,bezeichnungGebaeude,bezeichnungGebaeude2,bezeichnungEtage,bezeichnungEtagen,bezeichnungRaum,bezeichnungRaeume,bezeichnungOrgeinheiten,bezeichnungOrgeinheit,bezeichnungBereich,bezeichnungBereiche,noanlbu from tmpmandanten order by mandant, haushalt", null);
        try {
            while (rs.next()) {
                final String mandant = rs.getString(1);
                final String buckr = rs.getString(2);
                final String bezeichnung = rs.getString(3);

                // A null haushalt counts as blank just as spaces do, because the trim check runs
                // only after the null test.
                if (buckr == null || buckr.trim().isEmpty()) {
                    // These m_ values persist across iterations and are only replaced by the next
                    // blank-haushalt row. A "0000" row that comes before its own mandant's blank
                    // row therefore inherits null, or the previous mandant's values.
                    m_barcodehead = rs.getString(4);
                    m_barcodefoot = rs.getString(5);
                    m_etityp = rs.getString(14);
                    m_etilay = rs.getString(15);
                    m_exportdir = rs.getString(11);
                    m_bezeichnungGebaeude = rs.getString(18);
                    m_bezeichnungGebaeude2 = rs.getString(19);
                    m_bezeichnungEtage = rs.getString(20);
                    m_bezeichnungEtagen = rs.getString(21);
                    m_bezeichnungRaum = rs.getString(22);
                    m_bezeichnungRaeume = rs.getString(23);
                    m_bezeichnungOrgeinheiten = rs.getString(24);
                    m_bezeichnungOrgeinheit = rs.getString(25);
                    m_bezeichnungBereich = rs.getString(26);
                    m_bezeichnungBereiche = rs.getString(27);

                    // Only mandant and bezeichnung are stored for the mandant row; its other
                    // settings live on in the m_ locals for inheritance.
                    sql.executeUpdate("insert into mandanten (mandant, bezeichnung) values(?,?)", new Object[]{mandant, bezeichnung});
                } else {
                    String barcodehead = rs.getString(4);
                    String barcodefoot = rs.getString(5);
                    final String conname = rs.getString(6);
                    final String dialogtab = rs.getString(7);
                    final String importtab = rs.getString(8);
                    final String exporttab = rs.getString(9);
                    final String invnumformatclass = rs.getString(10);
                    String exportdir = rs.getString(11);
                    // getInt returns 0 for SQL NULL, so a missing autoinvnum or noanlbu is
                    // inserted as 0, never as null.
                    final Integer autoinvnum = rs.getInt(13);
                    String etityp = rs.getString(14);
                    String etilay = rs.getString(15);
                    final String invnummervorb = rs.getString(16);
                    String bezeichnungGebaeude = rs.getString(18);
                    String bezeichnungGebaeude2 = rs.getString(19);
                    String bezeichnungEtage = rs.getString(20);
                    String bezeichnungEtagen = rs.getString(21);
                    String bezeichnungRaum = rs.getString(22);
                    String bezeichnungRaeume = rs.getString(23);
                    String bezeichnungOrgeinheiten = rs.getString(24);
                    String bezeichnungOrgeinheit = rs.getString(25);
                    String bezeichnungBereich = rs.getString(26);
                    String bezeichnungBereiche = rs.getString(27);
                    final Integer noanlbu = rs.getInt(28);

                    // The comparison is exact and untrimmed, so only a haushalt of exactly 0000
                    // inherits. For other values the row's own settings are inserted unchanged.
                    if (buckr.equals("0000")) {
                        barcodehead = m_barcodehead;
                        barcodefoot = m_barcodefoot;
                        etityp = m_etityp;
                        etilay = m_etilay;
                        // Unlike the other inherited fields, exportdir is taken from the mandant
                        // row only when the row's own value is null or blank. An exportdir of "x"
                        // stays "x", while one of "  " becomes m_exportdir.
                        if (exportdir == null || exportdir.trim().isEmpty()) {
                            exportdir = m_exportdir;
                        }
                        bezeichnungGebaeude = m_bezeichnungGebaeude;
                        bezeichnungGebaeude2 = m_bezeichnungGebaeude2;
                        bezeichnungEtage = m_bezeichnungEtage;
                        bezeichnungEtagen = m_bezeichnungEtagen;
                        bezeichnungRaum = m_bezeichnungRaum;
                        bezeichnungRaeume = m_bezeichnungRaeume;
                        bezeichnungOrgeinheiten = m_bezeichnungOrgeinheiten;
                        bezeichnungOrgeinheit = m_bezeichnungOrgeinheit;
                        bezeichnungBereich = m_bezeichnungBereich;
                        bezeichnungBereiche = m_bezeichnungBereiche;
                    }

                    // The parameter array follows this column list, not the select order. noanlbu
                    // therefore sits 13th, right after autoinvnum, although it is read from column
                    // 28.
                    sql.executeUpdate("insert into buchungskreise (mandant,buckr,bezeichnung,barcodehead,barcodefoot,conname,dialogtab,importtab,exporttab,invnumformatclass,exportdir,autoinvnum,noanlbu,etityp,etilay,invnummervorb,bezeichnungGebaeude,bezeichnungGebaeude2,bezeichnungEtage,bezeichnungEtagen,bezeichnungRaum,bezeichnungRaeume,bezeichnungOrgeinheiten,bezeichnungOrgeinheit,bezeichnungBereich,bezeichnungBereiche) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{
                            mandant, buckr, bezeichnung, barcodehead, barcodefoot, conname, dialogtab, importtab, exporttab, invnumformatclass, exportdir, autoinvnum, noanlbu, etityp, etilay, invnummervorb, bezeichnungGebaeude, bezeichnungGebaeude2,
                            bezeichnungEtage, bezeichnungEtagen, bezeichnungRaum, bezeichnungRaeume, bezeichnungOrgeinheiten, bezeichnungOrgeinheit, bezeichnungBereich, bezeichnungBereiche
                    });
                }
            }

        } finally {
            sql.close(rs);
        }
    }
}
