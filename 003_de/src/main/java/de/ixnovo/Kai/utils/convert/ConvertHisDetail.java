/*
 * Widens the oldvalue and newvalue columns of hisdetail to varchar(255), and picks the DDL by
 * database type. SQLite gets a full rebuild: the data is copied to hisdetail_TMP, the table is
 * dropped and recreated with the new definition, the listed columns are copied back, the copy is
 * dropped and the unique index is added. Derby, MSSql and every other type each use their own
 * ALTER syntax. Any failure is logged through B2Protocol and rethrown.
 */
package de.ixnovo.Kai.utils.convert;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.halloServer.AbstractSql;

public class ConvertHisDetail {

	public static void execute(final AbstractSql sql) throws Exception {
		try {
			if(sql.getDataBaseType().equals("SQLite")) {
				// Daten sichern
				sql.executeUpdate("CREATE TABLE hisdetail_TMP AS SELECT * FROM hisdetail", null);
				// Tabelle löschen und neu anlegen
				sql.executeUpdate("DROP TABLE hisdetail", null);
				// SQLite's ALTER TABLE cannot change a column's type, so the whole table is
				// redefined, including the primary key on id and the RTRIM collation.
				sql.executeUpdate("CREATE TABLE hisdetail (id integer, mandant varchar(3) COLLATE RTRIM, haushalt varchar(4) COLLATE RTRIM, nummer varchar(30) COLLATE RTRIM, zeitstempel varchar(18) COLLATE RTRIM, lfdnr int, feldname varchar(15) COLLATE RTRIM, oldvalue varchar(255) COLLATE RTRIM, newvalue varchar(255) COLLATE RTRIM, PRIMARY KEY(id))", null);
				// Only the named columns are copied back, so any other column of the old table is
				// lost.
				sql.executeUpdate("INSERT INTO hisdetail (id,mandant,haushalt,nummer,zeitstempel,lfdnr,feldname,oldvalue,newvalue) SELECT id,mandant,haushalt,nummer,zeitstempel,lfdnr,feldname,oldvalue,newvalue from hisdetail_TMP",null);
				sql.executeUpdate("DROP TABLE hisdetail_TMP", null);
				// The index is created after the copy-back, so duplicate (mandant, haushalt,
				// nummer, zeitstempel, lfdnr) rows would make this step fail and leave the table
				// without the index.
				sql.executeUpdate("CREATE UNIQUE INDEX hisdetail_uidx ON hisdetail(mandant,haushalt,nummer,zeitstempel,lfdnr)", null);
			}
			else if(sql.getDataBaseType().equals("Derby")){
					sql.executeUpdate("ALTER TABLE hisdetail ALTER oldvalue SET DATA TYPE varchar(255)", null);
					sql.executeUpdate("ALTER TABLE hisdetail ALTER newvalue SET DATA TYPE varchar(255)", null);
			}
			else if(sql.getDataBaseType().equals("MSSql")){
				sql.executeUpdate("ALTER TABLE hisdetail ALTER COLUMN oldvalue varchar(255)", null);
				sql.executeUpdate("ALTER TABLE hisdetail ALTER COLUMN newvalue varchar(255)", null);
			}
			else {
				// This is the fallback for any type not named above.
				sql.executeUpdate("ALTER TABLE hisdetail MODIFY oldvalue varchar(255)", null);
				sql.executeUpdate("ALTER TABLE hisdetail MODIFY newvalue varchar(255)", null);
			}
		}
		catch(Exception e) {
			B2Protocol.getInstance().error(e);
			throw e;
		}
	}
	
}
