/*
 * Rebuilds the inventartmp table so that gangnr, taken from the matching zaehlliste row, becomes
 * part of its primary key. The rows are first copied into a new inventartmp_tmp table that has
 * that key. Then the old table and its indexes are dropped, recreated with the same layout as the
 * copy, re-indexed and refilled from the copy, and the copy is dropped. Each CREATE picks a
 * dialect from sql.getDataBaseType(); the dialects differ only in the CACHED keyword and the type
 * of menge. The steps must run in this order: the copy is filled before the original is dropped,
 * so a failure after that drop leaves the rows only in inventartmp_tmp.
 */
package de.ixnovo.Kai.utils.convert;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.halloServer.AbstractSql;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Inventartmp_Tmp mit anderen Schlüssel anlegen
 *
 */

public class ConvertInventarTmp {
	
	/**
	 * Runs the whole conversion on the given connection and reports failure only by throwing.
	 * Statements go through sql.executeUpdate or sql.executeQuery, which get null when there are
	 * no parameters.
	 */
	public static void execute(final AbstractSql sql) throws Exception {
		// Any exception escaping the steps below is logged in the closing catch and then rethrown
		// unchanged. If inventartmp_tmp was left behind by an earlier run, the first CREATE fails
		// and the conversion stops there.
		try {
			// Inventartmp_Tmp anlegen
			if (sql.getDataBaseType().equalsIgnoreCase("HSQLDBSQL")) {
			 	// HSQLDB gets a CACHED table, whose rows are kept on disk rather than fully in
			 	// memory, and menge is a double. All five key columns are NOT NULL, so only rows
			 	// that have a gangnr can be stored.
			 	sql.executeUpdate("CREATE CACHED TABLE " +
			 			"inventartmp_tmp (" +
			 			"mandant char(3) not null, " + 
			 			"haushalt char(4) not null, " + 
			 			"abinummer char(10) not null, " +
			 			"gangnr char(3) not null, " + 
			 			"nummer char(30) not null, " + 			 			
			 			"haupttyp char(3), " +
			 			"untertyp char(3), " +
			 			"orgeinheit char(4), " +
			 			"bereich char(2), " +
			 			"invMuster char(30), " +
			 			"bezeichnung varchar(50), " +
			 			"beschreibung varchar(255), " +
			 			"gebaeude char(10), " +
			 			"etage char(4), " +
			 			"raum char(6), " +
			 			"kzAbgang char(1), " +
			 			"datumZugang char(8), " +
			 			"datumAbgang char(8), " +
			 			"menge double,        " +
			 			"einheit char(3), " +
			 			"freeitemsdata1 varchar(255), " +
			 			"freeitemsdata2 varchar(255), " + 
			 			"freeitemsdata3 varchar(255), " +
			 			"freeitemsdata4 varchar(255), " +
			 			"freeitemsdata5 varchar(255), " + 
			 			"freeitemsdata6 varchar(255), " + 
			 			"grundabgang varchar(100), " +
			 			"PRIMARY KEY (mandant,haushalt,abinummer,gangnr,nummer))", 
			 			null);
			} else if (sql.getDataBaseType().equalsIgnoreCase("ORACLE")) {
			 	// In the Oracle variant menge is number(10,2): two decimal places and at most
			 	// eight digits before the point, e.g. 12345678.99.
			 	sql.executeUpdate("CREATE TABLE           " +		// ORACLE kein CACHE!
			 			"inventartmp_tmp (" +
			 			"mandant char(3) not null, " + 
			 			"haushalt char(4) not null, " + 
			 			"abinummer char(10) not null, " +
			 			"gangnr char(3) not null, " + 
			 			"nummer char(30) not null, " + 			 			
			 			"haupttyp char(3), " +
			 			"untertyp char(3), " +
			 			"orgeinheit char(4), " +
			 			"bereich char(2), " +
			 			"invMuster char(30), " +
			 			"bezeichnung varchar(50), " +
			 			"beschreibung varchar(255), " +
			 			"gebaeude char(10), " +
			 			"etage char(4), " +
			 			"raum char(6), " +
			 			"kzAbgang char(1), " +
			 			"datumZugang char(8), " +
			 			"datumAbgang char(8), " +
			 			"menge number(10,2),  " +
			 			"einheit char(3), " +
			 			"freeitemsdata1 varchar(255), " +
			 			"freeitemsdata2 varchar(255), " + 
			 			"freeitemsdata3 varchar(255), " +
			 			"freeitemsdata4 varchar(255), " +
			 			"freeitemsdata5 varchar(255), " + 
			 			"freeitemsdata6 varchar(255), " + 
			 			"grundabgang varchar(100), " +
			 			"PRIMARY KEY (mandant,haushalt,abinummer,gangnr,nummer))", 
			 			null);
			} else if (sql.getDataBaseType().equalsIgnoreCase("MSSQL")) {
			 	// In the SQL Server variant menge is decimal(10,2), the same range as the Oracle
			 	// variant.
			 	sql.executeUpdate("CREATE TABLE            " +		// SQL-Server kein CACHE!
			 			"inventartmp_tmp (" +
			 			"mandant char(3) not null, " + 
			 			"haushalt char(4) not null, " + 
			 			"abinummer char(10) not null, " +
			 			"gangnr char(3) not null, " + 
			 			"nummer char(30) not null, " + 			 			
			 			"haupttyp char(3), " +
			 			"untertyp char(3), " +
			 			"orgeinheit char(4), " +
			 			"bereich char(2), " +
			 			"invMuster char(30), " +
			 			"bezeichnung varchar(50), " +
			 			"beschreibung varchar(255), " +
			 			"gebaeude char(10), " +
			 			"etage char(4), " +
			 			"raum char(6), " +
			 			"kzAbgang char(1), " +
			 			"datumZugang char(8), " +
			 			"datumAbgang char(8), " +
			 			"menge decimal(10,2), " +
			 			"einheit char(3), " +
			 			"freeitemsdata1 varchar(255), " +
			 			"freeitemsdata2 varchar(255), " + 
			 			"freeitemsdata3 varchar(255), " +
			 			"freeitemsdata4 varchar(255), " +
			 			"freeitemsdata5 varchar(255), " + 
			 			"freeitemsdata6 varchar(255), " + 
			 			"grundabgang varchar(100), " +
			 			"PRIMARY KEY (mandant,haushalt,abinummer,gangnr,nummer))", 
			 			null);
			 	// Switches ANSI_WARNINGS off for this SQL Server session, so later inserts
			 	// truncate overlong strings instead of failing; no other branch issues it.
			 	sql.executeUpdate("SET ANSI_WARNINGS OFF", null);
			} else if (sql.getDataBaseType().equalsIgnoreCase("INFORMIX")) {
			 	// In the Informix variant menge is decimal(10,2), as for SQL Server.
			 	sql.executeUpdate("CREATE TABLE         " + 	// INFORMIX kein CACHE!
			 			"inventartmp_tmp (" +
			 			"mandant char(3) not null, " + 
			 			"haushalt char(4) not null, " + 
			 			"abinummer char(10) not null, " +
			 			"gangnr char(3) not null, " + 
			 			"nummer char(30) not null, " + 			 			
			 			"haupttyp char(3), " +
			 			"untertyp char(3), " +
			 			"orgeinheit char(4), " +
			 			"bereich char(2), " +
			 			"invMuster char(30), " +
			 			"bezeichnung varchar(50), " +
			 			"beschreibung varchar(255), " +
			 			"gebaeude char(10), " +
			 			"etage char(4), " +
			 			"raum char(6), " +
			 			"kzAbgang char(1), " +
			 			"datumZugang char(8), " +
			 			"datumAbgang char(8), " +
			 			"menge decimal(10,2), " +
			 			"einheit char(3), " +
			 			"freeitemsdata1 varchar(255), " +
			 			"freeitemsdata2 varchar(255), " + 
			 			"freeitemsdata3 varchar(255), " +
			 			"freeitemsdata4 varchar(255), " +
			 			"freeitemsdata5 varchar(255), " + 
			 			"freeitemsdata6 varchar(255), " + 
			 			"grundabgang varchar(100), " +
			 			"PRIMARY KEY (mandant,haushalt,abinummer,gangnr,nummer))", 
			 			null);
			} else if (sql.getDataBaseType().equalsIgnoreCase("POSTGRESQL")) {
			 	// In the PostgreSQL variant menge is numeric(12,2), which allows ten digits before
			 	// the point (up to 9999999999.99), two more than the Oracle, SQL Server and
			 	// Informix variants.
			 	sql.executeUpdate("CREATE TABLE       " + 	// POSTGRESQL kein CACHE!
			 			"inventartmp_tmp (" +
			 			"mandant char(3) not null, " + 
			 			"haushalt char(4) not null, " + 
			 			"abinummer char(10) not null, " +
			 			"gangnr char(3) not null, " + 
			 			"nummer char(30) not null, " + 			 			
			 			"haupttyp char(3), " +
			 			"untertyp char(3), " +
			 			"orgeinheit char(4), " +
			 			"bereich char(2), " +
			 			"invMuster char(30), " +
			 			"bezeichnung varchar(50), " +
			 			"beschreibung varchar(255), " +
			 			"gebaeude char(10), " +
			 			"etage char(4), " +
			 			"raum char(6), " +
			 			"kzAbgang char(1), " +
			 			"datumZugang char(8), " +
			 			"datumAbgang char(8), " +
			 			"menge numeric(12,2), " +
			 			"einheit char(3), " +
			 			"freeitemsdata1 varchar(255), " +
			 			"freeitemsdata2 varchar(255), " + 
			 			"freeitemsdata3 varchar(255), " +
			 			"freeitemsdata4 varchar(255), " +
			 			"freeitemsdata5 varchar(255), " + 
			 			"freeitemsdata6 varchar(255), " + 
			 			"grundabgang varchar(100), " +
			 			"PRIMARY KEY (mandant,haushalt,abinummer,gangnr,nummer))", 
			 			null);
			} else {
			 	// Any other database type, including DB2 and DERBY named in the index step below,
			 	// falls back to a plain CREATE TABLE with menge as double and the same column
			 	// layout as every other branch.
			 	sql.executeUpdate("CREATE TABLE          " +
			 			"inventartmp_tmp (" +
			 			"mandant char(3) not null, " + 
			 			"haushalt char(4) not null, " + 
			 			"abinummer char(10) not null, " +
			 			"gangnr char(3) not null, " + 
			 			"nummer char(30) not null, " + 			 			
			 			"haupttyp char(3), " +
			 			"untertyp char(3), " +
			 			"orgeinheit char(4), " +
			 			"bereich char(2), " +
			 			"invMuster char(30), " +
			 			"bezeichnung varchar(50), " +
			 			"beschreibung varchar(255), " +
			 			"gebaeude char(10), " +
			 			"etage char(4), " +
			 			"raum char(6), " +
			 			"kzAbgang char(1), " +
			 			"datumZugang char(8), " +
			 			"datumAbgang char(8), " +
			 			"menge double,        " +
			 			"einheit char(3), " +
			 			"freeitemsdata1 varchar(255), " +
			 			"freeitemsdata2 varchar(255), " + 
			 			"freeitemsdata3 varchar(255), " +
			 			"freeitemsdata4 varchar(255), " +
			 			"freeitemsdata5 varchar(255), " + 
			 			"freeitemsdata6 varchar(255), " + 
			 			"grundabgang varchar(100), " +
			 			"PRIMARY KEY (mandant,haushalt,abinummer,gangnr,nummer))", 
			 			null);
				
			}
			
			// Temporäres Inventar ohne Zähldaten protokollieren
			ResultSet rs = sql.executeQuery("select " +
					"i.mandant, i.haushalt, i.abinummer, z.gangnr, i.nummer, i.haupttyp, i.untertyp, " +
					"i.orgeinheit, i.bereich, i.invMuster, i.bezeichnung, i.beschreibung, i.gebaeude, " +
					"i.etage, i.raum, i.kzAbgang, i.datumZugang, i.datumAbgang, i.menge, i.einheit, " +
					"i.freeitemsdata1, i.freeitemsdata2, i.freeitemsdata3, i.freeitemsdata4, " +
					"i.freeitemsdata5, i.freeitemsdata6, i.grundabgang " +
					"" +
					"from inventartmp i " +
					"left join zaehlliste z on i.mandant=z.mandant and i.haushalt=z.haushalt and " +
					"i.nummer=z.nummer and i.abinummer=z.abinummer " +
					"where i.abinummer<>? and z.gangnr is null " +
					"order by i.mandant, i.haushalt, i.nummer", new Object[] {B2Convert.fill("", 10)});
			// The query above left-joins zaehlliste on mandant, haushalt, nummer and abinummer. It
			// keeps rows with no gangnr whose abinummer differs from B2Convert.fill("", 10). These
			// rows are only reported: the INSERT below copies just the rows that have a gangnr, so
			// these are gone once inventartmp is dropped.
			try {
				// Each reported row gives one log line keyed by mandant/haushalt/abinummer/nummer.
				// Column 4 (gangnr) is always null here because of the where clause, so it is not
				// read.
				while (rs.next()) {
					String mandant 		= rs.getString(1);
					String haushalt 	= rs.getString(2);
					String abinummer 	= rs.getString(3);
					String nummer 		= rs.getString(5);
					
					B2Protocol.protocol(0, "Keine Zähldaten für temporäres Inventar "+
							mandant+"/"+haushalt+"/"+abinummer+"/"+nummer+" vorhanden.");
				}
			} finally {
				// Closes the result set even if logging throws, before the copy runs on the same
				// connection. In that INSERT an inventartmp row that matches several zaehlliste
				// rows yields one copy per gangnr. Two matches with the same gangnr would violate
				// the new primary key, and that exception is rethrown.
				sql.close(rs);
			}
			
			// Temporäres Inventar - Inventartmp_Tmp teilweise laden
			sql.executeUpdate("INSERT INTO inventartmp_tmp " +
					"select " +
					"i.mandant, i.haushalt, i.abinummer, z.gangnr, i.nummer, i.haupttyp, i.untertyp, " +
					"i.orgeinheit, i.bereich, i.invMuster, i.bezeichnung, i.beschreibung, i.gebaeude, " +
					"i.etage, i.raum, i.kzAbgang, i.datumZugang, i.datumAbgang, i.menge, i.einheit, " +
					"i.freeitemsdata1, i.freeitemsdata2, i.freeitemsdata3, i.freeitemsdata4, " +
					"i.freeitemsdata5, i.freeitemsdata6, i.grundabgang " +
					"" +
					"from inventartmp i left join zaehlliste z on i.mandant=z.mandant and i.haushalt=z.haushalt and " +
					"i.nummer=z.nummer and i.abinummer=z.abinummer where not (z.gangnr is null)", null);

			// alte Indizes löschen
			try {
				// The old secondary index must go before the table. The syntax is chosen by
				// dialect: a bare index name for Oracle, DERBY, PostgreSQL, DB2 and Informix,
				// table.index for SQL Server, and DROP INDEX ... ON table for every other type.
				if (sql.getDataBaseType().equalsIgnoreCase("ORACLE") ||
						sql.getDataBaseType().equalsIgnoreCase("DERBY") ||
						sql.getDataBaseType().equalsIgnoreCase("POSTGRESQL") ||
						sql.getDataBaseType().equalsIgnoreCase("DB2") ||
						sql.getDataBaseType().equalsIgnoreCase("INFORMIX")) {
					sql.executeUpdate("DROP INDEX inventartmp_maninv", null);
				} else if (sql.getDataBaseType().equalsIgnoreCase("MSSQL")) {
					sql.executeUpdate("DROP INDEX inventartmp.inventartmp_maninv", null);
				} else {
					sql.executeUpdate("DROP INDEX inventartmp_maninv ON inventartmp", null);
				}
			} catch (SQLException sqle) {
				// A failing drop, for example when the index does not exist, is only logged, so
				// the conversion goes on to the table drop.
				B2Protocol.getInstance().error(sqle);
			}
			// DB2 also has inventartmp_idx, which is dropped separately with the same
			// log-and-continue handling.
			try {
				if (sql.getDataBaseType().equalsIgnoreCase("DB2")) {
					sql.executeUpdate("DROP INDEX inventartmp_idx", null);
				}
			} catch (SQLException sqle) {
				B2Protocol.getInstance().error(sqle);
			}
			// Unlike the index drops this one is not guarded: a failure goes to the outer catch
			// and is rethrown, leaving inventartmp_tmp in place with the copied rows. After it
			// succeeds, the rows exist only in inventartmp_tmp until the final INSERT.
			sql.executeUpdate("DROP TABLE inventartmp", null);
			
			// Recreates inventartmp with exactly the column list and column order of
			// inventartmp_tmp, per dialect as above, so the later select * copy lines up column
			// for column.
			if (sql.getDataBaseType().equalsIgnoreCase("HSQLDBSQL")) {
			 	sql.executeUpdate("CREATE CACHED TABLE " +
			 			"inventartmp (" +
			 			"mandant char(3) not null, " + 
			 			"haushalt char(4) not null, " + 
			 			"abinummer char(10) not null, " +
			 			"gangnr char(3) not null, " + 
			 			"nummer char(30) not null, " + 			 			
			 			"haupttyp char(3), " +
			 			"untertyp char(3), " +
			 			"orgeinheit char(4), " +
			 			"bereich char(2), " +
			 			"invMuster char(30), " +
			 			"bezeichnung varchar(50), " +
			 			"beschreibung varchar(255), " +
			 			"gebaeude char(10), " +
			 			"etage char(4), " +
			 			"raum char(6), " +
			 			"kzAbgang char(1), " +
			 			"datumZugang char(8), " +
			 			"datumAbgang char(8), " +
			 			"menge double,        " +
			 			"einheit char(3), " +
			 			"freeitemsdata1 varchar(255), " +
			 			"freeitemsdata2 varchar(255), " + 
			 			"freeitemsdata3 varchar(255), " +
			 			"freeitemsdata4 varchar(255), " +
			 			"freeitemsdata5 varchar(255), " + 
			 			"freeitemsdata6 varchar(255), " + 
			 			"grundabgang varchar(100), " +
			 			"PRIMARY KEY (mandant,haushalt,abinummer,gangnr,nummer))", 
			 			null);
			} else if (sql.getDataBaseType().equalsIgnoreCase("ORACLE")) {
			 	// Oracle again uses number(10,2) for menge, matching the copy, so values come back
			 	// with the same precision.
			 	sql.executeUpdate("CREATE TABLE           " +		// ORACLE kein CACHE!
			 			"inventartmp (" +
			 			"mandant char(3) not null, " + 
			 			"haushalt char(4) not null, " + 
			 			"abinummer char(10) not null, " +
			 			"gangnr char(3) not null, " + 
			 			"nummer char(30) not null, " + 			 			
			 			"haupttyp char(3), " +
			 			"untertyp char(3), " +
			 			"orgeinheit char(4), " +
			 			"bereich char(2), " +
			 			"invMuster char(30), " +
			 			"bezeichnung varchar(50), " +
			 			"beschreibung varchar(255), " +
			 			"gebaeude char(10), " +
			 			"etage char(4), " +
			 			"raum char(6), " +
			 			"kzAbgang char(1), " +
			 			"datumZugang char(8), " +
			 			"datumAbgang char(8), " +
			 			"menge number(10,2),  " +
			 			"einheit char(3), " +
			 			"freeitemsdata1 varchar(255), " +
			 			"freeitemsdata2 varchar(255), " + 
			 			"freeitemsdata3 varchar(255), " +
			 			"freeitemsdata4 varchar(255), " +
			 			"freeitemsdata5 varchar(255), " + 
			 			"freeitemsdata6 varchar(255), " + 
			 			"grundabgang varchar(100), " +
			 			"PRIMARY KEY (mandant,haushalt,abinummer,gangnr,nummer))", 
			 			null);
			} else if (sql.getDataBaseType().equalsIgnoreCase("MSSQL")) {
			 	sql.executeUpdate("CREATE TABLE            " +		// SQL-Server kein CACHE!
			 			"inventartmp (" +
			 			"mandant char(3) not null, " + 
			 			"haushalt char(4) not null, " + 
			 			"abinummer char(10) not null, " +
			 			"gangnr char(3) not null, " + 
			 			"nummer char(30) not null, " + 			 			
			 			"haupttyp char(3), " +
			 			"untertyp char(3), " +
			 			"orgeinheit char(4), " +
			 			"bereich char(2), " +
			 			"invMuster char(30), " +
			 			"bezeichnung varchar(50), " +
			 			"beschreibung varchar(255), " +
			 			"gebaeude char(10), " +
			 			"etage char(4), " +
			 			"raum char(6), " +
			 			"kzAbgang char(1), " +
			 			"datumZugang char(8), " +
			 			"datumAbgang char(8), " +
			 			"menge decimal(10,2), " +
			 			"einheit char(3), " +
			 			"freeitemsdata1 varchar(255), " +
			 			"freeitemsdata2 varchar(255), " + 
			 			"freeitemsdata3 varchar(255), " +
			 			"freeitemsdata4 varchar(255), " +
			 			"freeitemsdata5 varchar(255), " + 
			 			"freeitemsdata6 varchar(255), " + 
			 			"grundabgang varchar(100), " +
			 			"PRIMARY KEY (mandant,haushalt,abinummer,gangnr,nummer))", 
			 			null);
			 	// Issued again on SQL Server after the new table is created, before the rows are
			 	// copied back on this connection.
			 	sql.executeUpdate("SET ANSI_WARNINGS OFF", null);
			} else if (sql.getDataBaseType().equalsIgnoreCase("INFORMIX")) {
			 	sql.executeUpdate("CREATE TABLE         " + 	// INFORMIX kein CACHE!
			 			"inventartmp (" +
			 			"mandant char(3) not null, " + 
			 			"haushalt char(4) not null, " + 
			 			"abinummer char(10) not null, " +
			 			"gangnr char(3) not null, " + 
			 			"nummer char(30) not null, " + 			 			
			 			"haupttyp char(3), " +
			 			"untertyp char(3), " +
			 			"orgeinheit char(4), " +
			 			"bereich char(2), " +
			 			"invMuster char(30), " +
			 			"bezeichnung varchar(50), " +
			 			"beschreibung varchar(255), " +
			 			"gebaeude char(10), " +
			 			"etage char(4), " +
			 			"raum char(6), " +
			 			"kzAbgang char(1), " +
			 			"datumZugang char(8), " +
			 			"datumAbgang char(8), " +
			 			"menge decimal(10,2), " +
			 			"einheit char(3), " +
			 			"freeitemsdata1 varchar(255), " +
			 			"freeitemsdata2 varchar(255), " + 
			 			"freeitemsdata3 varchar(255), " +
			 			"freeitemsdata4 varchar(255), " +
			 			"freeitemsdata5 varchar(255), " + 
			 			"freeitemsdata6 varchar(255), " + 
			 			"grundabgang varchar(100), " +
			 			"PRIMARY KEY (mandant,haushalt,abinummer,gangnr,nummer))", 
			 			null);
			} else if (sql.getDataBaseType().equalsIgnoreCase("POSTGRESQL")) {
			 	// menge is again numeric(12,2), the same type as in inventartmp_tmp, so the copy
			 	// back needs no narrowing.
			 	sql.executeUpdate("CREATE TABLE       " + 	// POSTGRESQL kein CACHE!
			 			"inventartmp (" +
			 			"mandant char(3) not null, " + 
			 			"haushalt char(4) not null, " + 
			 			"abinummer char(10) not null, " +
			 			"gangnr char(3) not null, " + 
			 			"nummer char(30) not null, " + 			 			
			 			"haupttyp char(3), " +
			 			"untertyp char(3), " +
			 			"orgeinheit char(4), " +
			 			"bereich char(2), " +
			 			"invMuster char(30), " +
			 			"bezeichnung varchar(50), " +
			 			"beschreibung varchar(255), " +
			 			"gebaeude char(10), " +
			 			"etage char(4), " +
			 			"raum char(6), " +
			 			"kzAbgang char(1), " +
			 			"datumZugang char(8), " +
			 			"datumAbgang char(8), " +
			 			"menge numeric(12,2), " +
			 			"einheit char(3), " +
			 			"freeitemsdata1 varchar(255), " +
			 			"freeitemsdata2 varchar(255), " + 
			 			"freeitemsdata3 varchar(255), " +
			 			"freeitemsdata4 varchar(255), " +
			 			"freeitemsdata5 varchar(255), " + 
			 			"freeitemsdata6 varchar(255), " + 
			 			"grundabgang varchar(100), " +
			 			"PRIMARY KEY (mandant,haushalt,abinummer,gangnr,nummer))", 
			 			null);
			} else {
			 	// Fallback for other database types, mirroring the fallback used for
			 	// inventartmp_tmp.
			 	sql.executeUpdate("CREATE TABLE          " +
			 			"inventartmp (" +
			 			"mandant char(3) not null, " + 
			 			"haushalt char(4) not null, " + 
			 			"abinummer char(10) not null, " +
			 			"gangnr char(3) not null, " + 
			 			"nummer char(30) not null, " + 			 			
			 			"haupttyp char(3), " +
			 			"untertyp char(3), " +
			 			"orgeinheit char(4), " +
			 			"bereich char(2), " +
			 			"invMuster char(30), " +
			 			"bezeichnung varchar(50), " +
			 			"beschreibung varchar(255), " +
			 			"gebaeude char(10), " +
			 			"etage char(4), " +
			 			"raum char(6), " +
			 			"kzAbgang char(1), " +
			 			"datumZugang char(8), " +
			 			"datumAbgang char(8), " +
			 			"menge double,        " +
			 			"einheit char(3), " +
			 			"freeitemsdata1 varchar(255), " +
			 			"freeitemsdata2 varchar(255), " + 
			 			"freeitemsdata3 varchar(255), " +
			 			"freeitemsdata4 varchar(255), " +
			 			"freeitemsdata5 varchar(255), " + 
			 			"freeitemsdata6 varchar(255), " + 
			 			"grundabgang varchar(100), " +
			 			"PRIMARY KEY (mandant,haushalt,abinummer,gangnr,nummer))", 
			 			null);
				
			}
			
			// Indizes neu anlegen
			sql.executeUpdate("CREATE INDEX inventartmp_maninv ON inventartmp (mandant, nummer)", null);
			// After inventartmp_maninv is recreated on (mandant, nummer), DB2 also gets back its
			// unique index on the five key columns. The copy back that follows uses select *, so
			// it relies on both tables declaring the same columns in the same order.
			if (sql.getDataBaseType().equalsIgnoreCase("DB2")) {
				sql.executeUpdate("CREATE UNIQUE INDEX inventartmp_idx ON inventartmp " +
						"(mandant,haushalt,abinummer, gangnr, nummer)", null);
			}
			
			// Inputdata übernehmen
			sql.executeUpdate("INSERT INTO inventartmp  select * from inventartmp_tmp", null);
			// Inputdata löschen
			sql.executeUpdate("DROP TABLE inventartmp_tmp", null);
		} catch (Exception e) {
			// Any failure lands here and is logged, including one in the copy back or in the final
			// drop of inventartmp_tmp.
			B2Protocol.getInstance().error(e);
			// The original exception is passed on to the caller of execute with its type
			// unchanged.
			throw e;
		}
	}
}
