/*
 * Widens the etage columns to char(4) and the raum columns (including
 * istetage/istraum/solletage/sollraum) to char(6) across several tables, choosing the SQL dialect
 * from the string returned by getDataBaseType. HSQLDB and the fallback branch change the column
 * types in place with ALTER statements. The MSSql and DB2 branches rebuild some tables instead:
 * copy rows into a _tmp table, drop the original, recreate it with a primary key, copy the rows
 * back and drop the _tmp table. Any exception is logged through B2Protocol and then rethrown to
 * the caller.
 */
package de.ixnovo.Kai.utils.convert;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.halloServer.AbstractSql;

/**
 * Holds no state; all work happens in the single static method, so it can be called without an
 * instance.
 */
public class ConvertEtageRaum {
	/**
	 * Expects a usable AbstractSql handle. The type string is matched with case-sensitive equals,
	 * and anything not matched falls through to the MODIFY branch. A null type throws
	 * NullPointerException inside the try, so it is logged and rethrown like any other failure.
	 */
	public static void execute(AbstractSql sql) throws Exception {
		try {
			// The HSQLDB dialect changes the column types in place with ALTER COLUMN, so no rows
			// are copied and no keys are recreated.
			if(sql.getDataBaseType().equals("HSQLDBSql")) {
				// Statements run one after another; if one fails, the rest are skipped, and this
				// method does not undo the changes already executed.
				sql.executeUpdate("ALTER TABLE etagen ALTER COLUMN etage char(4)", null);
				sql.executeUpdate("ALTER TABLE raeume ALTER COLUMN etage char(4)", null);
				sql.executeUpdate("ALTER TABLE raeume ALTER COLUMN raum char(6)", null);
				sql.executeUpdate("ALTER TABLE raumliste ALTER COLUMN etage char(4)", null);
				sql.executeUpdate("ALTER TABLE raumliste ALTER COLUMN raum char(6)", null);
				sql.executeUpdate("ALTER TABLE inventar ALTER COLUMN etage char(4)", null);
				sql.executeUpdate("ALTER TABLE inventar ALTER COLUMN raum char(6)", null);
				sql.executeUpdate("ALTER TABLE inventartmp ALTER COLUMN etage char(4)", null);
				sql.executeUpdate("ALTER TABLE inventartmp ALTER COLUMN raum char(6)", null);
				sql.executeUpdate("ALTER TABLE abibereich ALTER COLUMN etage char(4)", null);
				sql.executeUpdate("ALTER TABLE abibereich ALTER COLUMN raum char(6)", null);
				sql.executeUpdate("ALTER TABLE zaehlliste ALTER COLUMN istetage char(4)", null);
				sql.executeUpdate("ALTER TABLE zaehlliste ALTER COLUMN istraum char(6)", null);
				sql.executeUpdate("ALTER TABLE zaehlliste ALTER COLUMN solletage char(4)", null);
				sql.executeUpdate("ALTER TABLE zaehlliste ALTER COLUMN sollraum char(6)", null);
				sql.executeUpdate("ALTER TABLE ergebnisliste ALTER COLUMN etage char(4)", null);
				sql.executeUpdate("ALTER TABLE ergebnisliste ALTER COLUMN raum char(6)", null);
			} else if(sql.getDataBaseType().equals("MSSql")) {
				// Etagen
				sql.executeUpdate("CREATE TABLE etagen_tmp ("+ //
						"mandant char(3) not null, "+ //
						"haushalt char(4) not null, "+ //
						"gebaeude char(10) not null, "+ //
						"etage char(4) not null, "+ //
						"bezeichnung char(30))", null);
				// With ANSI_WARNINGS OFF, SQL Server truncates values that are too long for a
				// target column instead of raising an error. This lets the following INSERT
				// succeed even when old rows hold values that do not fit the tmp table's column
				// sizes.
				sql.executeUpdate("SET ANSI_WARNINGS OFF", null);
				// INSERT ... SELECT * maps columns by position, so etagen_tmp must list the same
				// number of columns in the same order as etagen. A mismatch fails here, before
				// anything is dropped.
				sql.executeUpdate("INSERT INTO etagen_tmp select * from etagen", null);
				// From here until the copy back, the rows exist only in etagen_tmp, so a failure
				// in between leaves etagen missing or empty.
				sql.executeUpdate("DROP TABLE etagen", null);
				// The table is recreated with a primary key over (mandant, haushalt, gebaeude,
				// etage). If the copied rows contain two with the same four values, the copy back
				// fails and the data stays in etagen_tmp.
				sql.executeUpdate("CREATE TABLE etagen (" + //
						"mandant char(3) not null, "+ //
						"haushalt char(4) not null, "+ //
						"gebaeude char(10) not null, "+ //
						"etage char(4) not null, "+ //
						"bezeichnung char(30), " + //
						"PRIMARY KEY  (mandant,haushalt,gebaeude,etage)" + //
						")", null);
				// Issued again before the copy back, matching the pattern used before every INSERT
				// in this branch.
				sql.executeUpdate("SET ANSI_WARNINGS OFF", null);
				// Copies the rows back into the rebuilt table, again matching columns by position.
				sql.executeUpdate("INSERT INTO etagen select * from etagen_tmp", null);
				// The tmp table is dropped only after the copy back succeeds. The name must be
				// free for the next run, because CREATE TABLE etagen_tmp fails if it already
				// exists.
				sql.executeUpdate("DROP TABLE etagen_tmp", null);
				
				// Raeume
				sql.executeUpdate("CREATE TABLE raeume_tmp (" + //
						"mandant char(3) not null, "+ //
						"haushalt char(4) not null, "+ //
						"gebaeude char(10) not null, "+ //
						"etage char(4) not null, "+ //
						"raum char(6) not null, " + //
						"bezeichnung char(30)" + //
						")", null);
				// Same copy, drop, recreate and copy sequence as for etagen, with raum as an extra
				// column.
				sql.executeUpdate("SET ANSI_WARNINGS OFF", null);
				sql.executeUpdate("INSERT INTO raeume_tmp select * from raeume", null);
				sql.executeUpdate("DROP TABLE raeume", null);
				// The key adds raum to the etagen key columns, so two rows may share a floor as
				// long as their raum differs.
				sql.executeUpdate("CREATE TABLE raeume (" + //
						"mandant char(3) not null, "+ //
						"haushalt char(4) not null, "+ //
						"gebaeude char(10) not null, "+ //
						"etage char(4) not null, "+ //
						"raum char(6) not null, " + //
						"bezeichnung char(30), " + //
						"PRIMARY KEY  (mandant,haushalt,gebaeude,etage,raum)" + //
						")", null);
				sql.executeUpdate("SET ANSI_WARNINGS OFF", null);
				sql.executeUpdate("INSERT INTO raeume select * from raeume_tmp", null);
				sql.executeUpdate("DROP TABLE raeume_tmp", null);
				
				// Raumliste
				sql.executeUpdate("CREATE TABLE raumliste_tmp ("+ //
						"mandant char(3) not null, "+ //
						"haushalt char(4) not null, "+ //
						"abinummer char(10) not null, "+ //
						"gangnr char(3) not null, "+ //
						"gebaeude char(10) not null, "+ //
						"etage char(4) not null, "+ //
						"raum char(6) not null, "+ //
						"status int, "+ //
						"bemerkung varchar(100)" + //
						")", null);
				// The columns are the same as in raumliste; the new key is only added when the
				// table is recreated below.
				sql.executeUpdate("SET ANSI_WARNINGS OFF", null);
				sql.executeUpdate("INSERT INTO raumliste_tmp select * from raumliste", null);
				sql.executeUpdate("DROP TABLE raumliste", null);
				// The seven-column key covers every column except status and bemerkung.
				sql.executeUpdate("CREATE TABLE raumliste ("+ //
						"mandant char(3) not null, "+ //
						"haushalt char(4) not null, "+ //
						"abinummer char(10) not null, "+ //
						"gangnr char(3) not null, "+ //
						"gebaeude char(10) not null, "+ //
						"etage char(4) not null, "+ //
						"raum char(6) not null, "+ //
						"status int, "+ //
						"bemerkung varchar(100), " + //
						"PRIMARY KEY (mandant, haushalt, abinummer, gangnr, gebaeude, etage, raum)" + //
						")", null);
				// Set again before the copy back, as for the other tables.
				sql.executeUpdate("SET ANSI_WARNINGS OFF", null);
				sql.executeUpdate("INSERT INTO raumliste select * from raumliste_tmp", null);
				sql.executeUpdate("DROP TABLE raumliste_tmp", null);

				// Abibereich
				sql.executeUpdate("ALTER TABLE abibereich ALTER COLUMN etage char(4)", null);
				sql.executeUpdate("ALTER TABLE abibereich ALTER COLUMN raum char(6)", null);
				sql.executeUpdate("ALTER TABLE inventar ALTER COLUMN etage char(4)", null);
				sql.executeUpdate("ALTER TABLE inventar ALTER COLUMN raum char(6)", null);
				sql.executeUpdate("ALTER TABLE inventartmp ALTER COLUMN etage char(4)", null);
				sql.executeUpdate("ALTER TABLE inventartmp ALTER COLUMN raum char(6)", null);
				// The table has two location pairs, ist and soll, and both pairs are widened.
				sql.executeUpdate("ALTER TABLE zaehlliste ALTER COLUMN istetage char(4)", null);
				sql.executeUpdate("ALTER TABLE zaehlliste ALTER COLUMN istraum char(6)", null);
				sql.executeUpdate("ALTER TABLE zaehlliste ALTER COLUMN solletage char(4)", null);
				sql.executeUpdate("ALTER TABLE zaehlliste ALTER COLUMN sollraum char(6)", null);
				sql.executeUpdate("ALTER TABLE ergebnisliste ALTER COLUMN etage char(4)", null);
				sql.executeUpdate("ALTER TABLE ergebnisliste ALTER COLUMN raum char(6)", null);
			} else if(sql.getDataBaseType().equals("DB2")) {
				// Etagen
				sql.executeUpdate("CREATE TABLE etagen_tmp ("+ //
						"mandant char(3) not null, "+ //
						"haushalt char(4) not null, "+ //
						"gebaeude char(10) not null, "+ //
						"etage char(4) not null, "+ //
						"bezeichnung char(30)" + //
						")", null);
				// The DB2 branch runs the same copy, drop, recreate and copy sequence but issues
				// no ANSI_WARNINGS statement.
				sql.executeUpdate("INSERT INTO etagen_tmp select * from etagen", null);
				sql.executeUpdate("DROP TABLE etagen", null);
				sql.executeUpdate("CREATE TABLE etagen (" + //
						"mandant char(3) not null, "+ //
						"haushalt char(4) not null, "+ //
						"gebaeude char(10) not null, "+ //
						"etage char(4) not null, "+ //
						"bezeichnung char(30), " + //
						"PRIMARY KEY  (mandant,haushalt,gebaeude,etage)" + //
						")", null);
				// Adds a unique index over the same columns as the primary key, created before the
				// copy back so inserted rows are checked against it.
				sql.executeUpdate("CREATE UNIQUE INDEX etagen_idx ON etagen (mandant,haushalt,gebaeude,etage)", null);
				sql.executeUpdate("INSERT INTO etagen select * from etagen_tmp", null);
				sql.executeUpdate("DROP TABLE etagen_tmp", null);
				
				// Raeume
				sql.executeUpdate("CREATE TABLE raeume_tmp (" + //
						"mandant char(3) not null, "+ //
						"haushalt char(4) not null, "+ //
						"gebaeude char(10) not null, "+ //
						"etage char(4) not null, "+ //
						"raum char(6) not null, " + //
						"bezeichnung char(30)" + //
						")", null);
				sql.executeUpdate("INSERT INTO raeume_tmp select * from raeume", null);
				sql.executeUpdate("DROP TABLE raeume", null);
				sql.executeUpdate("CREATE TABLE raeume (" + //
						"mandant char(3) not null, "+ //
						"haushalt char(4) not null, "+ //
						"gebaeude char(10) not null, "+ //
						"etage char(4) not null, "+ //
						"raum char(6) not null, " + //
						"bezeichnung char(30), " + //
						"PRIMARY KEY  (mandant,haushalt,gebaeude,etage,raum)" + //
						")", null);
				// Unique index matching the raeume primary key.
				sql.executeUpdate("CREATE UNIQUE INDEX raeume_idx ON raeume (mandant,haushalt,gebaeude,etage,raum)", null);
				sql.executeUpdate("INSERT INTO raeume select * from raeume_tmp", null);
				sql.executeUpdate("DROP TABLE raeume_tmp", null);
				
				// Raumliste
				sql.executeUpdate("CREATE TABLE raumliste_tmp ("+ //
						"mandant char(3) not null, "+ //
						"haushalt char(4) not null, "+ //
						"abinummer char(10) not null, "+ //
						"gangnr char(3) not null, "+ //
						"gebaeude char(10) not null, "+ //
						"etage char(4) not null, "+ //
						"raum char(6) not null, "+ //
						"status int, "+ //
						"bemerkung varchar(100)" + //
						")", null);
				sql.executeUpdate("INSERT INTO raumliste_tmp select * from raumliste", null);
				sql.executeUpdate("DROP TABLE raumliste", null);
				sql.executeUpdate("CREATE TABLE raumliste ("+ //
						"mandant char(3) not null, "+ //
						"haushalt char(4) not null, "+ //
						"abinummer char(10) not null, "+ //
						"gangnr char(3) not null, "+ //
						"gebaeude char(10) not null, "+ //
						"etage char(4) not null, "+ //
						"raum char(6) not null, "+ //
						"status int, "+ //
						"bemerkung varchar(100), " + //
						"PRIMARY KEY (mandant, haushalt, abinummer, gangnr, gebaeude, etage, raum)" + //
						")", null);
				// Unique index matching the raumliste primary key.
				sql.executeUpdate("CREATE UNIQUE INDEX raumliste_idx ON raumliste (mandant, haushalt, abinummer, gangnr, gebaeude, etage, raum)", null);
				sql.executeUpdate("INSERT INTO raumliste select * from raumliste_tmp", null);
				sql.executeUpdate("DROP TABLE raumliste_tmp", null);

				// Runs the raumliste rebuild a second time with identical definitions. The name
				// raumliste_tmp is free again because it was dropped just before.
				sql.executeUpdate("CREATE TABLE raumliste_tmp ("+ //
						"mandant char(3) not null, "+ //
						"haushalt char(4) not null, "+ //
						"abinummer char(10) not null, "+ //
						"gangnr char(3) not null, "+ //
						"gebaeude char(10) not null, "+ //
						"etage char(4) not null, "+ //
						"raum char(6) not null, "+ //
						"status int, "+ //
						"bemerkung varchar(100)" + //
						")", null);
				sql.executeUpdate("INSERT INTO raumliste_tmp select * from raumliste", null);
				// Dropping the table also drops raumliste_idx, which lets the CREATE UNIQUE INDEX
				// below reuse that name.
				sql.executeUpdate("DROP TABLE raumliste", null);
				sql.executeUpdate("CREATE TABLE raumliste ("+ //
						"mandant char(3) not null, "+ //
						"haushalt char(4) not null, "+ //
						"abinummer char(10) not null, "+ //
						"gangnr char(3) not null, "+ //
						"gebaeude char(10) not null, "+ //
						"etage char(4) not null, "+ //
						"raum char(6) not null, "+ //
						"status int, "+ //
						"bemerkung varchar(100), " + //
						"PRIMARY KEY (mandant, haushalt, abinummer, gangnr, gebaeude, etage, raum)" + //
						")", null);
				sql.executeUpdate("CREATE UNIQUE INDEX raumliste_idx ON raumliste (mandant, haushalt, abinummer, gangnr, gebaeude, etage, raum)", null);
				sql.executeUpdate("INSERT INTO raumliste select * from raumliste_tmp", null);
				sql.executeUpdate("DROP TABLE raumliste_tmp", null);

				// Abibereich
				sql.executeUpdate("CREATE TABLE abibereich_tmp ("+ //
						"mandant char(3) not null, "+ //
						"haushalt char(4) not null, "+ //
						"abinummer char(10) not null, "+ //
						"bernummer varchar(10) not null, "+ //
						"orgeinheit char(4), "+ //
						"bereich char(2), "+ //
						"gebaeude char(10), "+ //
						"etage char(4), "+ //
						"raum char(6), "+ //
						"haupttyp char(3), "+ //
						"untertyp char(3), "+ //
						"PRIMARY KEY (mandant, haushalt, abinummer, bernummer)" + //
						")", null);
				// Unlike the other tmp tables, abibereich_tmp already has a primary key. Duplicate
				// keys in abibereich therefore fail on this first copy, while the original table
				// still exists.
				sql.executeUpdate("INSERT INTO abibereich_tmp select * from abibereich", null);
				// The bernummer column is varchar(10) rather than char, and the rebuilt table
				// keeps that type.
				sql.executeUpdate("DROP TABLE abibereich", null);
				sql.executeUpdate("CREATE TABLE abibereich ("+ //
						"mandant char(3) not null, "+ //
						"haushalt char(4) not null, "+ //
						"abinummer char(10) not null, "+ //
						"bernummer varchar(10) not null, "+ //
						"orgeinheit char(4), "+ //
						"bereich char(2), "+ //
						"gebaeude char(10), "+ //
						"etage char(4), "+ //
						"raum char(6), "+ //
						"haupttyp char(3), "+ //
						"untertyp char(3), "+ //
						"PRIMARY KEY (mandant, haushalt, abinummer, bernummer)" + //
						")", null);
				// Unique index over the four key columns, created before the rows are copied back.
				sql.executeUpdate("CREATE UNIQUE INDEX abibereich_idx ON abibereich (mandant, haushalt, abinummer, bernummer)", null);
				sql.executeUpdate("INSERT INTO abibereich select * from abibereich_tmp", null);
				sql.executeUpdate("DROP TABLE abibereich_tmp", null);
} else {
	// Any type string not matched above uses the MODIFY form of ALTER TABLE, changing the types in
	// place for the same table and column list as the HSQLDB branch.
	sql.executeUpdate("ALTER TABLE etagen MODIFY etage char(4)", null);
	sql.executeUpdate("ALTER TABLE raeume MODIFY etage char(4)", null);
	sql.executeUpdate("ALTER TABLE raeume MODIFY raum char(6)", null);
	sql.executeUpdate("ALTER TABLE raumliste MODIFY etage char(4)", null);
	sql.executeUpdate("ALTER TABLE raumliste MODIFY raum char(6)", null);
	sql.executeUpdate("ALTER TABLE inventar MODIFY etage char(4)", null);
	sql.executeUpdate("ALTER TABLE inventar MODIFY raum char(6)", null);
	sql.executeUpdate("ALTER TABLE inventartmp MODIFY etage char(4)", null);
	sql.executeUpdate("ALTER TABLE inventartmp MODIFY raum char(6)", null);
	sql.executeUpdate("ALTER TABLE abibereich MODIFY etage char(4)", null);
	sql.executeUpdate("ALTER TABLE abibereich MODIFY raum char(6)", null);
	// Both location pairs of zaehlliste are changed, matching the other branches.
	sql.executeUpdate("ALTER TABLE zaehlliste MODIFY istetage char(4)", null);
	sql.executeUpdate("ALTER TABLE zaehlliste MODIFY istraum char(6)", null);
	sql.executeUpdate("ALTER TABLE zaehlliste MODIFY solletage char(4)", null);
	sql.executeUpdate("ALTER TABLE zaehlliste MODIFY sollraum char(6)", null);
	sql.executeUpdate("ALTER TABLE ergebnisliste MODIFY etage char(4)", null);
	sql.executeUpdate("ALTER TABLE ergebnisliste MODIFY raum char(6)", null);
}
		} catch ( Exception e ) {
			// Logs the failure before rethrowing, so it is recorded even if the caller handles the
			// exception.
			B2Protocol.getInstance().error(e);
			// Rethrows the same exception instance, so the caller sees the original error type and
			// message.
			throw e;
		}
	}
}
