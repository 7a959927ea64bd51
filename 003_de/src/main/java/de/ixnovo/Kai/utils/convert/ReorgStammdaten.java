/*
 * Deletes orphaned master data, meaning child rows whose parent no longer exists, for each
 * mandant/haushalt pair listed in mandanten. Each of six checks left-joins a child table to its
 * parent on mandant and the parent key and keeps rows where the parent side is null. It then
 * deletes the matching child rows under the current mandant and haushalt. The checks run in a
 * fixed order, so deletions in earlier checks are seen by later ones. For example, subtypes
 * removed in the fourth check leave their field definitions orphaned for the sixth check in the
 * same pass.
 */
package de.ixnovo.Kai.utils.convert;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Kai.Methods;
import de.ixnovo.halloServer.AbstractSql;

import java.sql.ResultSet;

public class ReorgStammdaten {
     /**
     * Sucht verwaiste Stammdatensätze (Detaileinträge ohne übergeordneten Eintrag) und löscht sie.
     * @param sql Sql-Vermittler
     * @throws Exception
     */
    public static void execute(AbstractSql sql) throws Exception {
        try {
            String mandant, haushalt, where, aktuellerGebaeude;
            // Pairs whose mandant or haushalt equals the blank literal are left out.
            ResultSet rsManHH = sql.executeQuery("select mandant, haushalt from mandanten where mandant<>'   ' and haushalt<>'    '", null);
            ResultSet rs = null;
            try {
                while(rsManHH.next()) {
                    mandant = rsManHH.getString(1);
                    haushalt = rsManHH.getString(2);
                    where = Methods.getBucKrWhere("t1", haushalt, true, false);
                    // Stammdatensätze von Etagen, die nicht mehr zu Gebäuden gehören
                    rs = sql.executeQuery("select t1.gebaeude from etagen t1 left join gebaeude t2 on t1.mandant=t2.mandant and t1.gebaeude=t2.gebaeude where t1.mandant=? "+where+" and t2.gebaeude is null", new Object[] {mandant});
                    // The join yields one row per orphaned floor, so the same gebaeude can come
                    // back several times; the repeated deletes then match nothing.
                    while (rs.next()) {
                        aktuellerGebaeude = rs.getString(1);
                        sql.executeUpdate("delete from etagen where mandant=? and haushalt=? and gebaeude=?", new Object[] {mandant, haushalt, aktuellerGebaeude});
                        // Rooms of the missing building are removed here directly, together with
                        // its floors.
                        sql.executeUpdate("delete from raeume where mandant=? and haushalt=? and gebaeude=?", new Object[]{mandant, haushalt, aktuellerGebaeude});
                    }
                    sql.close(rs);
                    // Stammdatensätze von Räumen, die nicht mehr zu Etagen gehören
                    rs = sql.executeQuery("select t1.gebaeude, t1.etage from raeume t1 left join etagen t2 on t1.mandant=t2.mandant and t1.gebaeude=t2.gebaeude and t1.etage=t2.etage where t1.mandant=? "+where+" and t2.etage is null", new Object[] {mandant});
                    while (rs.next()) {
                        sql.executeUpdate("delete from raeume where mandant=? and haushalt=? and gebaeude=? and etage=?", new Object[] {mandant, haushalt, rs.getString(1), rs.getString(2)});
                    }
                    sql.close(rs);
                    // Stammdatensätze von Verantwortungsbereichen, die keine Organisationseinheit mehr haben
                    rs = sql.executeQuery("select t1.orgeinheit from bereich t1 left join orgeinheit t2 on t1.mandant=t2.mandant and t1.orgeinheit=t2.orgeinheit where t1.mandant=? "+where+" and t2.orgeinheit is null", new Object[] {mandant});
                    while (rs.next()) {
                        sql.executeUpdate("delete from bereich where mandant=? and haushalt=? and orgeinheit=?", new Object[] {mandant, haushalt, rs.getString(1)});
                    }
                    sql.close(rs);
                    // Stammdatensätze von Untertypen, die keinen Haupttyp mehr haben
                    rs = sql.executeQuery("select t1.haupttyp from untertypen t1 left join haupttypen t2 on t1.mandant=t2.mandant and t1.haupttyp=t2.haupttyp where t1.mandant=? "+where+" and t2.haupttyp is null", new Object[] {mandant});
                    while (rs.next()) {
                        sql.executeUpdate("delete from untertypen where mandant=? and haushalt=? and haupttyp=?", new Object[] {mandant, haushalt, rs.getString(1)});
                    }
                    sql.close(rs);
                    // Stammdatensätze von Musterfeldern für Haupttypen, die keinen Haupttyp mehr haben
                    rs = sql.executeQuery("select t1.haupttyp from freeitemsdef t1 left join haupttypen t2 on t1.mandant=t2.mandant and t1.haupttyp=t2.haupttyp where t1.mandant=? and t1.haupttyp<>'   ' "+where+" and t2.haupttyp is null", new Object[] {mandant});
                    // Field definitions with a blank haupttyp are not treated as orphans here. The
                    // delete removes every definition of the missing haupttyp under this mandant
                    // and haushalt, including those for its subtypes.
                    while (rs.next()) {
                        sql.executeUpdate("delete from freeitemsdef where mandant=? and haushalt=? and haupttyp=?", new Object[] {mandant, haushalt, rs.getString(1)});
                    }
                    sql.close(rs);
                    // Stammdatensätze von Musterfeldern für Untertypen, die keinen Untertyp mehr haben
                    rs = sql.executeQuery("select t1.haupttyp, t1.untertyp from freeitemsdef t1 left join untertypen t2 on t1.mandant=t2.mandant and t1.haupttyp=t2.haupttyp and t1.untertyp=t2.untertyp where t1.mandant=? and t1.untertyp<>'   ' "+where+" and t2.untertyp is null", new Object[] {mandant});
                    while (rs.next()) {
                        // Here the delete is narrowed to one haupttyp/untertyp pair, so
                        // definitions of other subtypes of the same main type stay.
                        sql.executeUpdate("delete from freeitemsdef where mandant=? and haushalt=? and haupttyp=? and untertyp=?", new Object[] {mandant, haushalt, rs.getString(1), rs.getString(2)});
                    }
                    // Each result set is closed before rs is reassigned, so at most the latest one
                    // can still be open when an exception leaves the loop.
                    sql.close(rs);
                }
            } finally {
                // isClosed prevents a second close of a result set that the last check already
                // closed.
                if (rs != null && !rs.isClosed()) sql.close(rs);
                sql.close(rsManHH);
            }
        } catch (Exception e) {
            B2Protocol.getInstance().error(e);
            throw e;
        }
    }

}
