/*
 * Migrates the ergebnisliste table in place through one static call that takes the caller's
 * AbstractSql connection. It first creates ergebnisliste_tmp with the old column layout, chosen by
 * database type, copies all rows into it and drops the original. It then recreates ergebnisliste
 * with the new layout and reads the temporary rows back one by one. While copying them back it
 * turns the old selection flags into chkauswahl and logs rows whose location and quantity flags
 * disagree. The temporary table is dropped only after every row has been written, and any
 * exception is logged and rethrown.
 */
package de.ixnovo.Kai.utils.convert;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.halloServer.AbstractSql;

import java.sql.ResultSet;

/**
 * Baut die Tabelle ergebnisliste in die neue Struktur um: Die Daten werden in eine
 * temporaere Tabelle kopiert, die Tabelle neu angelegt und die Zeilen uebertragen.
 * Die Felder chkstandort/chkmenge entfallen, stattdessen gibt es origbuckr und chkauswahl.
 */
public class ConvertErgebnisListe {

	/**
	 * Runs the migration as a strict sequence of statements on the given connection, where each
	 * step needs the one before it; for example, the row loop reads ergebnisliste_tmp and writes
	 * into the freshly recreated ergebnisliste. No commit or rollback is issued in this method.
	 */
	public static void execute(AbstractSql sql) throws Exception {
		// The single try spans every step, so a failure in table creation, copying or row transfer
		// reaches the same logging catch at the end.
		try {

			// The temporary table mirrors the old 22-column layout, and only the type of menge
			// differs per database: double for HSQLDB and any unrecognised type, number(10,2) for
			// Oracle, decimal(10,2) for MSSQL and Informix, and numeric(12,2) for PostgreSQL.
			// HSQLDB gets a CACHED table so its rows are held on disk rather than wholly in
			// memory. The type string is matched ignoring case.
			if (sql.getDataBaseType().equalsIgnoreCase("HSQLDBSQL"))
				sql.executeUpdate("CREATE CACHED TABLE ergebnisliste_tmp (" + 
						"mandant char(3) not null, " +
						"haushalt char(4) not null, " +
						"abinummer char(10) not null, " +
						"nummer char(30) not null, " +
						"gangnr char(3) not null, " +
						"bezeichnung varchar(50), " + 
						"gebaeude char(10), " +
						"etage char(4), " + 
						"raum char(6), " +
						"menge double, " +
						"einheit char(3), " +
						"userid char(8), " +
						"zeitstempel char(18), " +
						"zaehlbemerkung1 varchar(100), " +
						"zaehlbemerkung2 varchar(100), " +
						"raumbemerkung varchar(100), " + 
						"neu char(1), " + 
						"chkstandort char(1), " + 
						"chkmenge char(1), " + 
						"chkfertig char(1), " +
						"chkabgang char(1), " + 
						"chkignore char(1), " + 
						"PRIMARY KEY (mandant, haushalt, abinummer, nummer, gangnr))", null);
			else if (sql.getDataBaseType().equalsIgnoreCase("ORACLE"))
				sql.executeUpdate("CREATE TABLE ergebnisliste_tmp (" + 
						"mandant char(3) not null, " +
						"haushalt char(4) not null, " +
						"abinummer char(10) not null, " +
						"nummer char(30) not null, " +
						"gangnr char(3) not null, " +
						"bezeichnung varchar(50), " + 
						"gebaeude char(10), " +
						"etage char(4), " + 
						"raum char(6), " +
						"menge number(10,2), " +
						"einheit char(3), " +
						"userid char(8), " +
						"zeitstempel char(18), " +
						"zaehlbemerkung1 varchar(100), " +
						"zaehlbemerkung2 varchar(100), " +
						"raumbemerkung varchar(100), " + 
						"neu char(1), " + 
						"chkstandort char(1), " + 
						"chkmenge char(1), " + 
						"chkfertig char(1), " +
						"chkabgang char(1), " + 
						"chkignore char(1), " + 
						"PRIMARY KEY (mandant, haushalt, abinummer, nummer, gangnr))", null);
			else if (sql.getDataBaseType().equalsIgnoreCase("MSSQL"))
				sql.executeUpdate("CREATE TABLE ergebnisliste_tmp (" + 
						"mandant char(3) not null, " +
						"haushalt char(4) not null, " +
						"abinummer char(10) not null, " +
						"nummer char(30) not null, " +
						"gangnr char(3) not null, " +
						"bezeichnung varchar(50), " + 
						"gebaeude char(10), " +
						"etage char(4), " + 
						"raum char(6), " +
						"menge decimal(10,2), " +
						"einheit char(3), " +
						"userid char(8), " +
						"zeitstempel char(18), " +
						"zaehlbemerkung1 varchar(100), " +
						"zaehlbemerkung2 varchar(100), " +
						"raumbemerkung varchar(100), " + 
						"neu char(1), " + 
						"chkstandort char(1), " + 
						"chkmenge char(1), " + 
						"chkfertig char(1), " +
						"chkabgang char(1), " + 
						"chkignore char(1), " + 
						"PRIMARY KEY (mandant, haushalt, abinummer, nummer, gangnr))", null);
			else if (sql.getDataBaseType().equalsIgnoreCase("INFORMIX"))
				sql.executeUpdate("CREATE TABLE ergebnisliste_tmp (" + 
						"mandant char(3) not null, " +
						"haushalt char(4) not null, " +
						"abinummer char(10) not null, " +
						"nummer char(30) not null, " +
						"gangnr char(3) not null, " +
						"bezeichnung varchar(50), " + 
						"gebaeude char(10), " +
						"etage char(4), " + 
						"raum char(6), " +
						"menge decimal(10,2), " +
						"einheit char(3), " +
						"userid char(8), " +
						"zeitstempel char(18), " +
						"zaehlbemerkung1 varchar(100), " +
						"zaehlbemerkung2 varchar(100), " +
						"raumbemerkung varchar(100), " + 
						"neu char(1), " + 
						"chkstandort char(1), " + 
						"chkmenge char(1), " + 
						"chkfertig char(1), " +
						"chkabgang char(1), " + 
						"chkignore char(1), " + 
						"PRIMARY KEY (mandant, haushalt, abinummer, nummer, gangnr))", null);
			else if (sql.getDataBaseType().equalsIgnoreCase("POSTGRESQL"))
				sql.executeUpdate("CREATE TABLE ergebnisliste_tmp (" + 
						"mandant char(3) not null, " +
						"haushalt char(4) not null, " +
						"abinummer char(10) not null, " +
						"nummer char(30) not null, " +
						"gangnr char(3) not null, " +
						"bezeichnung varchar(50), " + 
						"gebaeude char(10), " +
						"etage char(4), " + 
						"raum char(6), " +
						"menge numeric(12,2), " +
						"einheit char(3), " +
						"userid char(8), " +
						"zeitstempel char(18), " +
						"zaehlbemerkung1 varchar(100), " +
						"zaehlbemerkung2 varchar(100), " +
						"raumbemerkung varchar(100), " + 
						"neu char(1), " + 
						"chkstandort char(1), " + 
						"chkmenge char(1), " + 
						"chkfertig char(1), " +
						"chkabgang char(1), " + 
						"chkignore char(1), " + 
						"PRIMARY KEY (mandant, haushalt, abinummer, nummer, gangnr))", null);
			else
				sql.executeUpdate("CREATE TABLE ergebnisliste_tmp (" + 
						"mandant char(3) not null, " +
						"haushalt char(4) not null, " +
						"abinummer char(10) not null, " +
						"nummer char(30) not null, " +
						"gangnr char(3) not null, " +
						"bezeichnung varchar(50), " + 
						"gebaeude char(10), " +
						"etage char(4), " + 
						"raum char(6), " +
						"menge double, " +
						"einheit char(3), " +
						"userid char(8), " +
						"zeitstempel char(18), " +
						"zaehlbemerkung1 varchar(100), " +
						"zaehlbemerkung2 varchar(100), " +
						"raumbemerkung varchar(100), " + 
						"neu char(1), " + 
						"chkstandort char(1), " + 
						"chkmenge char(1), " + 
						"chkfertig char(1), " +
						"chkabgang char(1), " + 
						"chkignore char(1), " + 
						"PRIMARY KEY (mandant, haushalt, abinummer, nummer, gangnr))", null);
			
			// The select * relies on the old ergebnisliste having exactly these 22 columns in this
			// order. A different column count or order makes the insert fail or places values in
			// the wrong columns.
			sql.executeUpdate("INSERT INTO ergebnisliste_tmp select * from ergebnisliste", null);
			// From here on the rows exist only in ergebnisliste_tmp. If a later step throws, the
			// exception skips the final drop, so the temporary table and its rows are left in
			// place.
			sql.executeUpdate("DROP TABLE ergebnisliste", null);
			
			// The new layout adds origbuckr right after the key columns, narrows zaehlbemerkung1
			// from 100 to 50 characters and appends chkauswahl at the end. For each database,
			// menge keeps the same type it had in the temporary table, so quantities are not
			// converted.
			if (sql.getDataBaseType().equalsIgnoreCase("HSQLDBSQL"))
				sql.executeUpdate("CREATE CACHED TABLE ergebnisliste (" + 
						"mandant char(3) not null, " +
						"haushalt char(4) not null, " +
						"abinummer char(10) not null, " +
						"nummer char(30) not null, " +
						"gangnr char(3) not null, " +
						"origbuckr char(4), " +
						"bezeichnung varchar(50), " + 
						"gebaeude char(10), " +
						"etage char(4), " + 
						"raum char(6), " +
						"menge double, " +
						"einheit char(3), " +
						"userid char(8), " +
						"zeitstempel char(18), " +
						"zaehlbemerkung1 varchar(50), " +
						"zaehlbemerkung2 varchar(100), " +
						"raumbemerkung varchar(100), " + 
						"neu char(1), " + 
						"chkfertig char(1), " +
						"chkabgang char(1), " + 
						"chkignore char(1), " + 
						"chkauswahl char(1), " + 
						"PRIMARY KEY (mandant, haushalt, abinummer, nummer, gangnr))", null);
			else if (sql.getDataBaseType().equalsIgnoreCase("ORACLE"))
				sql.executeUpdate("CREATE TABLE ergebnisliste (" + 
						"mandant char(3) not null, " +
						"haushalt char(4) not null, " +
						"abinummer char(10) not null, " +
						"nummer char(30) not null, " +
						"gangnr char(3) not null, " +
						"origbuckr char(4), " +
						"bezeichnung varchar(50), " + 
						"gebaeude char(10), " +
						"etage char(4), " + 
						"raum char(6), " +
						"menge number(10,2), " +
						"einheit char(3), " +
						"userid char(8), " +
						"zeitstempel char(18), " +
						"zaehlbemerkung1 varchar(50), " +
						"zaehlbemerkung2 varchar(100), " +
						"raumbemerkung varchar(100), " + 
						"neu char(1), " + 
						"chkfertig char(1), " +
						"chkabgang char(1), " + 
						"chkignore char(1), " + 
						"chkauswahl char(1), " + 
						"PRIMARY KEY (mandant, haushalt, abinummer, nummer, gangnr))", null);
			else if (sql.getDataBaseType().equalsIgnoreCase("MSSQL"))
				sql.executeUpdate("CREATE TABLE ergebnisliste (" + 
						"mandant char(3) not null, " +
						"haushalt char(4) not null, " +
						"abinummer char(10) not null, " +
						"nummer char(30) not null, " +
						"gangnr char(3) not null, " +
						"origbuckr char(4), " +
						"bezeichnung varchar(50), " + 
						"gebaeude char(10), " +
						"etage char(4), " + 
						"raum char(6), " +
						"menge decimal(10,2), " +
						"einheit char(3), " +
						"userid char(8), " +
						"zeitstempel char(18), " +
						"zaehlbemerkung1 varchar(50), " +
						"zaehlbemerkung2 varchar(100), " +
						"raumbemerkung varchar(100), " + 
						"neu char(1), " + 
						"chkfertig char(1), " +
						"chkabgang char(1), " + 
						"chkignore char(1), " + 
						"chkauswahl char(1), " + 
						"PRIMARY KEY (mandant, haushalt, abinummer, nummer, gangnr))", null);
			else if (sql.getDataBaseType().equalsIgnoreCase("INFORMIX"))
				sql.executeUpdate("CREATE TABLE ergebnisliste (" + 
						"mandant char(3) not null, " +
						"haushalt char(4) not null, " +
						"abinummer char(10) not null, " +
						"nummer char(30) not null, " +
						"gangnr char(3) not null, " +
						"origbuckr char(4), " +
						"bezeichnung varchar(50), " + 
						"gebaeude char(10), " +
						"etage char(4), " + 
						"raum char(6), " +
						"menge decimal(10,2), " +
						"einheit char(3), " +
						"userid char(8), " +
						"zeitstempel char(18), " +
						"zaehlbemerkung1 varchar(50), " +
						"zaehlbemerkung2 varchar(100), " +
						"raumbemerkung varchar(100), " + 
						"neu char(1), " + 
						"chkfertig char(1), " +
						"chkabgang char(1), " + 
						"chkignore char(1), " + 
						"chkauswahl char(1), " + 
						"PRIMARY KEY (mandant, haushalt, abinummer, nummer, gangnr))", null);
			else if (sql.getDataBaseType().equalsIgnoreCase("POSTGRESQL"))
				sql.executeUpdate("CREATE TABLE ergebnisliste (" + 
						"mandant char(3) not null, " +
						"haushalt char(4) not null, " +
						"abinummer char(10) not null, " +
						"nummer char(30) not null, " +
						"gangnr char(3) not null, " +
						"origbuckr char(4), " +
						"bezeichnung varchar(50), " + 
						"gebaeude char(10), " +
						"etage char(4), " + 
						"raum char(6), " +
						"menge numeric(12,2), " +
						"einheit char(3), " +
						"userid char(8), " +
						"zeitstempel char(18), " +
						"zaehlbemerkung1 varchar(50), " +
						"zaehlbemerkung2 varchar(100), " +
						"raumbemerkung varchar(100), " + 
						"neu char(1), " + 
						"chkfertig char(1), " +
						"chkabgang char(1), " + 
						"chkignore char(1), " + 
						"chkauswahl char(1), " + 
						"PRIMARY KEY (mandant, haushalt, abinummer, nummer, gangnr))", null);
			else
				sql.executeUpdate("CREATE TABLE ergebnisliste (" + 
						"mandant char(3) not null, " +
						"haushalt char(4) not null, " +
						"abinummer char(10) not null, " +
						"nummer char(30) not null, " +
						"gangnr char(3) not null, " +
						"origbuckr char(4), " +
						"bezeichnung varchar(50), " + 
						"gebaeude char(10), " +
						"etage char(4), " + 
						"raum char(6), " +
						"menge double, " +
						"einheit char(3), " +
						"userid char(8), " +
						"zeitstempel char(18), " +
						"zaehlbemerkung1 varchar(50), " +
						"zaehlbemerkung2 varchar(100), " +
						"raumbemerkung varchar(100), " + 
						"neu char(1), " + 
						"chkfertig char(1), " +
						"chkabgang char(1), " + 
						"chkignore char(1), " + 
						"chkauswahl char(1), " + 
						"PRIMARY KEY (mandant, haushalt, abinummer, nummer, gangnr))", null);
			
			// The columns are listed explicitly so that the positional getObject indexes below
			// match them. Ordering by the primary key makes rows arrive in key order, and an empty
			// table simply skips the loop. The empty array passes no bind parameters.
			ResultSet rs = sql.executeQuery("select mandant, haushalt, abinummer, nummer, gangnr, bezeichnung, gebaeude, etage, raum, menge, einheit, userid, zeitstempel, zaehlbemerkung1, zaehlbemerkung2, raumbemerkung, neu, chkstandort, chkmenge, chkfertig, chkabgang, chkignore from ergebnisliste_tmp order by mandant, haushalt, abinummer, nummer, gangnr", new Object[0]);
			// The finally block closes the result set even when an insert inside the loop throws.
			try {
				while (rs.next()) {

					// Most values are read as plain objects and written back untouched, so the
					// driver's own type for each column, such as the numeric type of menge, goes
					// straight into the insert.
					Object mandant = rs.getObject(1);
					Object haushalt = rs.getObject(2);
					Object abinummer = rs.getObject(3);
					Object nummer = rs.getObject(4);
					Object gangnr = rs.getObject(5);
					Object bezeichnung = rs.getObject(6);
					Object gebaeude = rs.getObject(7);
					Object etage = rs.getObject(8);
					Object raum = rs.getObject(9);
					Object menge = rs.getObject(10);
					Object einheit = rs.getObject(11);
					Object userid = rs.getObject(12);
					Object zeitstempel = rs.getObject(13);
					// A non-null zaehlbemerkung1 is later passed through B2Convert.fill with 50,
					// the width of the narrowed new column, while a null stays null.
					Object zaehlbemerkung1 = rs.getObject(14);
					Object zaehlbemerkung2 = rs.getObject(15);
					Object raumbemerkung = rs.getObject(16);
					Object neu = rs.getObject(17);
					Object chkstandort = rs.getObject(18);
					Object chkmenge = rs.getObject(19);
					Object chkfertig = rs.getObject(20);
					Object chkabgang = rs.getObject(21);
					Object chkignore = rs.getObject(22);
					
					// A flag counts as set when it is non-null and not blank after trimming, so a
					// char(1) that holds a single space is treated as unset.
					boolean hasStandort = (chkstandort != null && chkstandort.toString().trim().length() > 0);
					boolean hasMenge = (chkmenge != null && chkmenge.toString().trim().length()> 0);
	
					// Because && binds tighter than ||, this condition is an exclusive or and logs
					// only when exactly one of the two flags is set, for example chkstandort 'X'
					// with chkmenge blank. The row is still migrated: chkmenge is dropped, and
					// only chkstandort is carried into chkauswahl.
					if (hasStandort && !hasMenge || !hasStandort && hasMenge)	
						B2Protocol.protocol(0, "Inventur-Ergebnis " + mandant + "/" + haushalt + "/" + abinummer + "/" + nummer + "/" + gangnr + ": Standort und Menge aus unterschiedlichen Gängen ausgewählt. Es wird das Zählergebnis des Standorts verwendet.");
					// A row with any non-blank chkabgang is marked as selected, and its chkabgang
					// is normalised to 'A' whatever letter it held, so 'X' becomes 'A'.
					if (chkabgang != null && chkabgang.toString().trim().length() > 0) {
						chkstandort = "X";
						chkabgang = "A";
					}
					// An ignored row is also marked as selected, while its chkignore value is
					// copied unchanged. The insert that follows leaves origbuckr null for every
					// row.
					if (chkignore != null && chkignore.toString().trim().length() > 0) 
						chkstandort = "X";
					// chkstandort wird in das neue Feld chkauswahl uebernommen
					sql.executeUpdate("insert into ergebnisliste (mandant, haushalt, abinummer, nummer, gangnr, origbuckr, bezeichnung, gebaeude, etage, raum, menge, einheit, userid, zeitstempel, zaehlbemerkung1, zaehlbemerkung2, raumbemerkung, neu, chkfertig, chkabgang, chkignore, chkauswahl) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
							new Object[] {mandant, haushalt, abinummer, nummer, gangnr, null, bezeichnung, gebaeude, etage, raum, menge, einheit, userid, zeitstempel, zaehlbemerkung1!=null?B2Convert.fill(zaehlbemerkung1.toString(), 50):zaehlbemerkung1, zaehlbemerkung2, raumbemerkung, neu, chkfertig, chkabgang, chkignore, chkstandort} );
				}
			} finally {
				sql.close(rs);
			}	
			// This line is reached only after every row has been inserted, so the temporary copy
			// is removed only when the transfer loop has completed.
			sql.executeUpdate("DROP TABLE ergebnisliste_tmp", null);
		} catch (Exception e) {
			// A failure in any step is logged through the B2Protocol instance and then rethrown
			// unchanged, so the caller still receives the original exception.
			B2Protocol.getInstance().error(e);
			throw e;
		}
	}
}
