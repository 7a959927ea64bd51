/*
 * Widens item-number columns to char(30) in the inventory, history, count-list and result-list
 * tables, along with invMuster in both inventory tables and the numvon/numbis range columns of
 * gangliste. The single method picks one of three strategies from the database type string: HSQLDB
 * changes columns in place with ALTER COLUMN, MSSql and DB2 rebuild every table through a
 * temporary copy, and every other type changes columns in place with MODIFY. All statements run
 * one after another through the same AbstractSql object. The first exception is logged through
 * B2Protocol and rethrown, and no statement that already ran is undone here.
 */
package de.ixnovo.Kai.utils.convert;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.halloServer.AbstractSql;

/**
 * Feld nummer in inventar, inventartmp, historie, hisdetail, zaehlliste, ergebnisliste
 *              nach char(30)
 */
public class ConvertInventarNummer {
	/**
	 * Must be called once against a schema where all eight tables already exist under these names.
	 * In the rebuild branch, each table is handled completely (copy, drop, recreate, refill, drop
	 * copy) before the next one starts. So a failure partway leaves the tables before it
	 * converted, the current one half-done and the rest untouched.
	 */
	public static void execute(AbstractSql sql) throws Exception {
        try {
            // The type name is compared exactly and is case-sensitive. Only the literal strings
            // "HSQLDBSql", "MSSql" and "DB2" pick the first two branches. Any other value, such as
            // "mssql", ends in the MODIFY branch at the bottom.
            if (sql.getDataBaseType().equals("HSQLDBSql")) {
                // HSQLDB changes the column type in place, so no rows are copied. Existing values
                // keep their text and simply get the wider column.
                sql.executeUpdate("ALTER TABLE inventar ALTER COLUMN nummer char(30)", null);
                sql.executeUpdate("ALTER TABLE inventartmp ALTER COLUMN nummer char(30)", null);

                // invMuster gets the same width as nummer in both inventory tables, which matches
                // the rebuilt schema in the MSSql/DB2 branch where both columns are char(30).
                sql.executeUpdate("ALTER TABLE inventar ALTER COLUMN invMuster char(30)", null);
                sql.executeUpdate("ALTER TABLE inventartmp ALTER COLUMN invMuster char(30)", null);

                // Both history tables carry the item number, so they are widened together with the
                // inventory tables.
                sql.executeUpdate("ALTER TABLE historie ALTER COLUMN nummer char(30)", null);
                sql.executeUpdate("ALTER TABLE hisdetail ALTER COLUMN nummer char(30)", null);

                // The count list and the result list store the item number too, in the same nummer
                // column.
                sql.executeUpdate("ALTER TABLE zaehlliste ALTER COLUMN nummer char(30)", null);
                sql.executeUpdate("ALTER TABLE ergebnisliste ALTER COLUMN nummer char(30)", null);
                // gangliste has no nummer column. numvon and numbis hold number bounds instead and
                // are widened to the same char(30), so any full item number fits as a bound.
                sql.executeUpdate("ALTER TABLE gangliste ALTER COLUMN numvon char(30)", null);
                sql.executeUpdate("ALTER TABLE gangliste ALTER COLUMN numbis char(30)", null);
            } else if (sql.getDataBaseType().equals("MSSql") || sql.getDataBaseType().equals("DB2")) {
                // Tabellen werden ueber eine Kopie neu angelegt

                sql.executeUpdate(
                        "CREATE TABLE inventar_tmp (" +
                                "mandant char(3) not null, " +
                                "haushalt char(4) not null, " +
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
                                "suchfeld1 varchar(100), " +
                                "suchfeld2 varchar(100), " +
                                "suchfeld3 varchar(100), " +
                                "suchfeld4 varchar(100), " +
                                "suchfeld5 varchar(100), " +
                                "suchfeld6 varchar(100), " +
                                "freeitemsdata1 varchar(255), " +
                                "freeitemsdata2 varchar(255), " +
                                "grundabgang varchar(100), " +
                                "abinummer char(10), " +
                                "aapplid char(4), " +
                                "aanlbu01 varchar(20), " +
                                "aanlbu02 varchar(20), " +
                                "papplid char(4), " +
                                "panlbu01 varchar(20), " +
                                "panlbu02 varchar(20), " +
                                "noaanlbu char(1), " +
                                "nopanlbu char(1)" +
                                ")", null
                );

                // inventar_tmp was just created with the same columns as inventar but without a
                // primary key. copyTable is given the same sql object as both source and target,
                // so the copy stays within one database.
                AbstractSql.copyTable(sql, sql, "inventar", "inventar_tmp");

                // From this DROP until the INSERT below succeeds, the inventory rows exist only in
                // inventar_tmp. If a statement fails in between, inventar is missing and
                // inventar_tmp still holds the data.
                sql.executeUpdate("DROP TABLE inventar", null);

                // The new inventar lists exactly the same columns, in the same order, as
                // inventar_tmp. It differs only in the primary key (mandant, haushalt, nummer),
                // which the temporary table lacks.
                sql.executeUpdate(
                        "CREATE TABLE inventar (" +
                                "mandant char(3) not null, " +
                                "haushalt char(4) not null, " +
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
                                "suchfeld1 varchar(100), " +
                                "suchfeld2 varchar(100), " +
                                "suchfeld3 varchar(100), " +
                                "suchfeld4 varchar(100), " +
                                "suchfeld5 varchar(100), " +
                                "suchfeld6 varchar(100), " +
                                "freeitemsdata1 varchar(255), " +
                                "freeitemsdata2 varchar(255), " +
                                "grundabgang varchar(100), " +
                                "abinummer char(10), " +
                                "aapplid char(4), " +
                                "aanlbu01 varchar(20), " +
                                "aanlbu02 varchar(20), " +
                                "papplid char(4), " +
                                "panlbu01 varchar(20), " +
                                "panlbu02 varchar(20), " +
                                "noaanlbu char(1), " +
                                "nopanlbu char(1), " +
                                "PRIMARY KEY  (mandant,haushalt,nummer)" +
                                ")", null
                );
                // SELECT * is matched to the target by column position, not by name. That is why
                // the two CREATE TABLE statements above must keep identical column order. Two
                // copied rows with the same mandant, haushalt and nummer would make this INSERT
                // fail on the primary key.
                sql.executeUpdate("INSERT INTO inventar select * from inventar_tmp", null);
                // The copy is dropped only after the refill. If it were left behind, a later run
                // would fail at CREATE TABLE inventar_tmp because that table would already exist.
                sql.executeUpdate("DROP TABLE inventar_tmp", null);



                // inventartmp has the same 36 columns as inventar and goes through the same five
                // steps, using inventartmp_tmp as its copy.
                sql.executeUpdate(
                        "CREATE TABLE inventartmp_tmp (" +
                                "mandant char(3) not null, " +
                                "haushalt char(4) not null, " +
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
                                "suchfeld1 varchar(100), " +
                                "suchfeld2 varchar(100), " +
                                "suchfeld3 varchar(100), " +
                                "suchfeld4 varchar(100), " +
                                "suchfeld5 varchar(100), " +
                                "suchfeld6 varchar(100), " +
                                "freeitemsdata1 varchar(255), " +
                                "freeitemsdata2 varchar(255), " +
                                "grundabgang varchar(100), " +
                                "abinummer char(10), " +
                                "aapplid char(4), " +
                                "aanlbu01 varchar(20), " +
                                "aanlbu02 varchar(20), " +
                                "papplid char(4), " +
                                "panlbu01 varchar(20), " +
                                "panlbu02 varchar(20), " +
                                "noaanlbu char(1), " +
                                "nopanlbu char(1)" +
                                ")", null
                );

                // Fills inventartmp_tmp from the still-existing inventartmp before that table is
                // dropped.
                AbstractSql.copyTable(sql, sql, "inventartmp", "inventartmp_tmp");

                // From here until the INSERT below, the rows of inventartmp live only in
                // inventartmp_tmp.
                sql.executeUpdate("DROP TABLE inventartmp", null);

                // Recreated with the same column order as inventartmp_tmp plus the primary key
                // (mandant, haushalt, nummer), so the positional SELECT * below lines up.
                sql.executeUpdate(
                        "CREATE TABLE inventartmp (" +
                                "mandant char(3) not null, " +
                                "haushalt char(4) not null, " +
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
                                "suchfeld1 varchar(100), " +
                                "suchfeld2 varchar(100), " +
                                "suchfeld3 varchar(100), " +
                                "suchfeld4 varchar(100), " +
                                "suchfeld5 varchar(100), " +
                                "suchfeld6 varchar(100), " +
                                "freeitemsdata1 varchar(255), " +
                                "freeitemsdata2 varchar(255), " +
                                "grundabgang varchar(100), " +
                                "abinummer char(10), " +
                                "aapplid char(4), " +
                                "aanlbu01 varchar(20), " +
                                "aanlbu02 varchar(20), " +
                                "papplid char(4), " +
                                "panlbu01 varchar(20), " +
                                "panlbu02 varchar(20), " +
                                "noaanlbu char(1), " +
                                "nopanlbu char(1), " +
                                "PRIMARY KEY  (mandant,haushalt,nummer)" +
                                ")", null
                );
                // Positional copy back. A duplicate key among the copied rows makes this statement
                // fail, and inventartmp_tmp is then kept.
                sql.executeUpdate("INSERT INTO inventartmp select * from inventartmp_tmp", null);
                // Removes the copy so a later run can create inventartmp_tmp again.
                sql.executeUpdate("DROP TABLE inventartmp_tmp", null);




                // historie holds seven columns. Because its key includes zeitstempel char(18), one
                // item can have many history rows that differ only by timestamp.
                sql.executeUpdate(
                        "CREATE TABLE historie_tmp (" +
                                "mandant char(3) not null, " +
                                "haushalt char(4) not null, " +
                                "nummer char(30) not null, " +
                                "zeitstempel char(18) not null, " +
                                "userid char(8), " +
                                "text1 varchar(50), " +
                                "text2 varchar(50)" +
                                ")", null
                );

                // Copies the history rows into historie_tmp, which has no key yet.
                AbstractSql.copyTable(sql, sql, "historie", "historie_tmp");

                // Until the refill below succeeds, the history exists only in historie_tmp.
                sql.executeUpdate("DROP TABLE historie", null);

                // Primary key (mandant, haushalt, nummer, zeitstempel). For example, two changes
                // to the same item need two different zeitstempel values to both survive the
                // refill.
                sql.executeUpdate(
                        "CREATE TABLE historie (" +
                                "mandant char(3) not null, " +
                                "haushalt char(4) not null, " +
                                "nummer char(30) not null, " +
                                "zeitstempel char(18) not null, " +
                                "userid char(8), " +
                                "text1 varchar(50), " +
                                "text2 varchar(50), " +
                                "PRIMARY KEY  (mandant,haushalt,nummer,zeitstempel)" +
                                ")", null
                );
                // Column order of historie_tmp and historie is identical, which is what the
                // positional SELECT * relies on.
                sql.executeUpdate("INSERT INTO historie select * from historie_tmp", null);
                // Drops the copy once historie is refilled.
                sql.executeUpdate("DROP TABLE historie_tmp", null);


                // hisdetail adds lfdnr, an int, to the history key, so the detail rows of a single
                // history entry are told apart by that running number.
                sql.executeUpdate(
                        "CREATE TABLE hisdetail_tmp (" +
                                "mandant char(3) not null, " +
                                "haushalt char(4) not null, " +
                                "nummer char(30) not null, " +
                                "zeitstempel char(18) not null, " +
                                "lfdnr int not null, " +
                                "feldname varchar(15), " +
                                "oldvalue varchar(50), " +
                                "newvalue varchar(50)" +
                                ")", null
                );
                // Copies hisdetail into the keyless hisdetail_tmp on the same connection.
                AbstractSql.copyTable(sql, sql, "hisdetail", "hisdetail_tmp");

                // Until the INSERT below, the detail rows exist only in hisdetail_tmp.
                sql.executeUpdate("DROP TABLE hisdetail", null);

                // Primary key (mandant, haushalt, nummer, zeitstempel, lfdnr) extends the historie
                // key by one column.
                sql.executeUpdate(
                        "CREATE TABLE hisdetail (" +
                                "mandant char(3) not null, " +
                                "haushalt char(4) not null, " +
                                "nummer char(30) not null, " +
                                "zeitstempel char(18) not null, " +
                                "lfdnr int not null, " +
                                "feldname varchar(15), " +
                                "oldvalue varchar(50), " +
                                "newvalue varchar(50), " +
                                "PRIMARY KEY  (mandant,haushalt,nummer,zeitstempel,lfdnr)" +
                                ")", null
                );

                // A detail row must be unique over all five key columns, or this refill fails.
                sql.executeUpdate("INSERT INTO hisdetail select * from hisdetail_tmp", null);
                // Drops the copy so the conversion leaves no hisdetail_tmp behind.
                sql.executeUpdate("DROP TABLE hisdetail_tmp", null);


                // In zaehlliste, nummer comes after abinummer and gangnr, and the key keeps that
                // order: mandant, haushalt, abinummer, gangnr, nummer.
                sql.executeUpdate(
                        "CREATE TABLE zaehlliste_tmp (" +
                                "mandant char(3) not null, " +
                                "haushalt char(4) not null, " +
                                "abinummer char(10) not null, " +
                                "gangnr char(3) not null, " +
                                "nummer char(30) not null, " +
                                "bezeichnung varchar(50), " +
                                "sollgebaeude char(10), " +
                                "istgebaeude char(10), " +
                                "solletage char(4), " +
                                "istetage char(4), " +
                                "sollraum char(6), " +
                                "istraum char(6), " +
                                "sollmenge decimal(10,2), " +
                                "istmenge decimal(10,2), " +
                                "einheit char(3), " +
                                "userid char(8), " +
                                "zeitstempel char(18), " +
                                "bemerkung1 varchar(100), " +
                                "bemerkung2 varchar(100), " +
                                "neu char(1)" +
                                ")", null
                );
                // Copies the count list into zaehlliste_tmp before dropping it.
                AbstractSql.copyTable(sql, sql, "zaehlliste", "zaehlliste_tmp");

                // Until the refill below, count-list rows exist only in zaehlliste_tmp.
                sql.executeUpdate("DROP TABLE zaehlliste", null);

                // The new table mirrors zaehlliste_tmp column for column and adds the five-column
                // primary key.
                sql.executeUpdate(
                        "CREATE TABLE zaehlliste (" +
                                "mandant char(3) not null, " +
                                "haushalt char(4) not null, " +
                                "abinummer char(10) not null, " +
                                "gangnr char(3) not null, " +
                                "nummer char(30) not null, " +
                                "bezeichnung varchar(50), " +
                                "sollgebaeude char(10), " +
                                "istgebaeude char(10), " +
                                "solletage char(4), " +
                                "istetage char(4), " +
                                "sollraum char(6), " +
                                "istraum char(6), " +
                                "sollmenge decimal(10,2), " +
                                "istmenge decimal(10,2), " +
                                "einheit char(3), " +
                                "userid char(8), " +
                                "zeitstempel char(18), " +
                                "bemerkung1 varchar(100), " +
                                "bemerkung2 varchar(100), " +
                                "neu char(1), " +
                                "PRIMARY KEY (mandant, haushalt, abinummer, gangnr, nummer)" +
                                ")", null
                );

                // A count-list row must be unique per (mandant, haushalt, abinummer, gangnr,
                // nummer) for this refill to succeed.
                sql.executeUpdate("INSERT INTO zaehlliste select * from zaehlliste_tmp", null);
                // Drops the count-list copy.
                sql.executeUpdate("DROP TABLE zaehlliste_tmp", null);




                // ergebnisliste places nummer before gangnr, the reverse of zaehlliste. Only the
                // order within this table pair has to match for SELECT *.
                sql.executeUpdate(
                        "CREATE TABLE ergebnisliste_tmp (" +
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
                                "chkignore char(1)" +
                                ")", null
                );
                // Copies the result list into ergebnisliste_tmp.
                AbstractSql.copyTable(sql, sql, "ergebnisliste", "ergebnisliste_tmp");

                // Until the INSERT below, the result rows exist only in ergebnisliste_tmp.
                sql.executeUpdate("DROP TABLE ergebnisliste", null);

                // Primary key (mandant, haushalt, abinummer, nummer, gangnr) follows this table's
                // own column order.
                sql.executeUpdate(
                        "CREATE TABLE ergebnisliste (" +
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
                                "PRIMARY KEY (mandant, haushalt, abinummer, nummer, gangnr)" +
                                ")", null
                );
                // Positional refill. Reordering columns in only one of the two CREATE statements
                // would shift values into the wrong columns or make the INSERT fail.
                sql.executeUpdate("INSERT INTO ergebnisliste select * from ergebnisliste_tmp", null);
                // Drops the result-list copy.
                sql.executeUpdate("DROP TABLE ergebnisliste_tmp", null);


                // Unlike the other copies, gangliste_tmp is created with its primary key already
                // in place. The copy into it is therefore checked against (mandant, haushalt,
                // abinummer, gangnr).
                sql.executeUpdate(
                        "CREATE TABLE gangliste_tmp (" +
                                "mandant char(3) not null, " +
                                "haushalt char(4) not null, " +
                                "abinummer char(10) not null, " +
                                "gangnr char(3) not null, " +
                                "ansager varchar(50), " +
                                "aufschreiber varchar(50), " +
                                "kontrolleur varchar(50), " +
                                "inventurleiter varchar(50), " +
                                "datumstart char(8), " +
                                "datumende char(8), " +
                                "status int, " +
                                "numvon char(30), " +
                                "numbis char(30), " +
                                "resourceid char(8), " +
                                "PRIMARY KEY (mandant, haushalt, abinummer, gangnr)" +
                                ")", null
                );
                // Copies gangliste, including the old numvon and numbis values, into the wider
                // copy.
                AbstractSql.copyTable(sql, sql, "gangliste", "gangliste_tmp");

                // Until the refill below, the gangliste rows exist only in gangliste_tmp.
                sql.executeUpdate("DROP TABLE gangliste", null);

                // Same definition as gangliste_tmp, key included, so the positional INSERT lines
                // up one to one.
                sql.executeUpdate(
                        "CREATE TABLE gangliste (" +
                                "mandant char(3) not null, " +
                                "haushalt char(4) not null, " +
                                "abinummer char(10) not null, " +
                                "gangnr char(3) not null, " +
                                "ansager varchar(50), " +
                                "aufschreiber varchar(50), " +
                                "kontrolleur varchar(50), " +
                                "inventurleiter varchar(50), " +
                                "datumstart char(8), " +
                                "datumende char(8), " +
                                "status int, " +
                                "numvon char(30), " +
                                "numbis char(30), " +
                                "resourceid char(8), " +
                                "PRIMARY KEY (mandant, haushalt, abinummer, gangnr)" +
                                ")", null
                );
                // Rows already passed the same key check when copied into gangliste_tmp.
                sql.executeUpdate("INSERT INTO gangliste select * from gangliste_tmp", null);
                // Last step of the rebuild branch. Once it runs, no _tmp table remains.
                sql.executeUpdate("DROP TABLE gangliste_tmp", null);



            } else {
                // Reached for every type string other than the three named above. The column type
                // is changed in place with MODIFY, and no rows are copied.
                sql.executeUpdate("ALTER TABLE inventar MODIFY nummer char(30)", null);
                // The temporary inventory table gets the same nummer width as inventar.
                sql.executeUpdate("ALTER TABLE inventartmp MODIFY nummer char(30)", null);

                // invMuster is widened in both inventory tables, as in the other two branches.
                sql.executeUpdate("ALTER TABLE inventar MODIFY invMuster char(30)", null);
                sql.executeUpdate("ALTER TABLE inventartmp MODIFY invMuster char(30)", null);

                // The history tables follow the inventory tables, in the same order as the HSQLDB
                // branch.
                sql.executeUpdate("ALTER TABLE historie MODIFY nummer char(30)", null);
                sql.executeUpdate("ALTER TABLE hisdetail MODIFY nummer char(30)", null);

                // Count-list and result-list numbers are widened next.
                sql.executeUpdate("ALTER TABLE zaehlliste MODIFY nummer char(30)", null);
                sql.executeUpdate("ALTER TABLE ergebnisliste MODIFY nummer char(30)", null);
                // The range bounds of gangliste come last and are widened to match the char(30)
                // numbers they bound.
                sql.executeUpdate("ALTER TABLE gangliste MODIFY numvon char(30)", null);
                sql.executeUpdate("ALTER TABLE gangliste MODIFY numbis char(30)", null);
            }

        } catch (Exception e) {
            // The exception is logged before it leaves the method. Statements that already ran
            // stay in effect, because this method issues no rollback.
            B2Protocol.getInstance().error(e);
            // Rethrows the same exception object, so the caller sees the original failure after it
            // has been logged.
            throw e;
        }
	}
}
