/*
 * Rebuilds six tables, bereich, orgeinheit, inventar, inventartmp, abibereich and permissions, on
 * Derby and MSSql only, by routing their rows through helper tables with a _tmp suffix. The run
 * has phases in a fixed order: all helpers are created, each table is copied into its helper, the
 * originals are dropped, then the originals are recreated with the same layout, the rows are
 * copied back and the helpers are dropped. Helper and final layouts are identical, with NOT NULL
 * key columns and a primary key per table. Only inventar and inventartmp vary by database, in the
 * type of menge.
 */
package de.ixnovo.Kai.utils.convert;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.halloServer.AbstractSql;

/**
 * Baut unter Derby und MSSql die Tabellen bereich, orgeinheit, inventar, inventartmp, abibereich und permissions
 * über Hilfstabellen neu auf.
 *
 */
public class ConvertDerbyMsSqlOrgEinhBereich {

	/**
	 * Issues every statement through executeUpdate without parameters. Any exception stops the
	 * sequence at that statement, so which tables exist afterwards depends on where it stopped, as
	 * traced at the copy and drop steps below.
	 */
	public static void execute(final AbstractSql dataBase) throws Exception {
		try
		{
			// For every other database type the method returns without changing anything and
			// without signalling that it skipped.
			if(dataBase.getDataBaseType().equals("Derby") || dataBase.getDataBaseType().equals("MSSql"))
			{
				// Hilfstabelle für "bereich" anlegen . . .
				dataBase.executeUpdate("CREATE TABLE bereich_tmp (mandant char(3) not null, haushalt char(4) not null, orgeinheit char(10) not null, bereich char(4) not null, bezeichnung varchar(30), fremdschluessel varchar(50), PRIMARY KEY  (mandant,haushalt,orgeinheit,bereich))",null);
				// Hilfstabelle für "orgeinheit" anlegen . . .
				dataBase.executeUpdate("CREATE TABLE orgeinheit_tmp (mandant char(3) not null, haushalt char(4) not null, orgeinheit char(10) not null, bezeichnung char(30), fremdschluessel varchar(50), PRIMARY KEY (mandant,haushalt,orgeinheit))",null);
				// Derby: menge als double, sonst decimal(10,2)
				if(dataBase.getDataBaseType().equals("Derby"))
				{
					// Derby variant of the inventar helper, where menge is double. The batchnum
					// default of '' only applies when an insert leaves the column out; the copies
					// below always list it, so existing values, nulls included, are carried over
					// as they are.
					dataBase.executeUpdate("CREATE TABLE inventar_tmp (mandant char(3) not null, haushalt char(4) not null, nummer char(30) not null, fremdschluessel varchar(50), haupttyp char(3), untertyp char(3), orgeinheit char(10), bereich char(4), invMuster char(30), bezeichnung varchar(50), beschreibung varchar(255), gebaeude char(10), etage char(4), raum char(6), kzAbgang char(1), datumZugang char(8), datumAbgang char(8), menge double, einheit char(3), suchfeld1 varchar(100), suchfeld2 varchar(100), suchfeld3 varchar(100), suchfeld4 varchar(100), suchfeld5 varchar(100), suchfeld6 varchar(100), freeitemsdata1 varchar(255), freeitemsdata2 varchar(255), freeitemsdata3 varchar(255), freeitemsdata4 varchar(255), freeitemsdata5 varchar(255), freeitemsdata6 varchar(255), grundabgang varchar(100), abinummer char(10), aapplid char(4), anlkey varchar(40), noaanlbu char(1), batchnum varchar(18) default '', iskoppelnummer char(1), PRIMARY KEY  (mandant,haushalt,nummer))",null);
					// Helper for inventartmp, a table of its own and not the same as inventar_tmp.
					// Its key adds abinummer and gangnr to mandant and haushalt, so several rows
					// may share one nummer as long as abinummer or gangnr differ.
					dataBase.executeUpdate("CREATE TABLE inventartmp_tmp (mandant char(3) not null, haushalt char(4) not null, abinummer char(10) not null, gangnr char(3) not null, nummer char(30) not null, haupttyp char(3), untertyp char(3), orgeinheit char(10), bereich char(4), invMuster char(30), bezeichnung varchar(50), beschreibung varchar(255), gebaeude char(10), etage char(4), raum char(6), kzAbgang char(1), datumZugang char(8), datumAbgang char(8), menge double,        einheit char(3), freeitemsdata1 varchar(255), freeitemsdata2 varchar(255), freeitemsdata3 varchar(255), freeitemsdata4 varchar(255), freeitemsdata5 varchar(255), freeitemsdata6 varchar(255), grundabgang varchar(100), PRIMARY KEY (mandant,haushalt,abinummer,gangnr,nummer))",null);
				}
				else
				{
					// MSSql variant, where menge is decimal(10,2): ten digits with two after the
					// point. The largest magnitude it can hold is 99999999.99, and a quantity such
					// as 2.5 is held as 2.50.
					dataBase.executeUpdate("CREATE TABLE inventar_tmp (mandant char(3) not null, haushalt char(4) not null, nummer char(30) not null, fremdschluessel varchar(50), haupttyp char(3), untertyp char(3), orgeinheit char(10), bereich char(4), invMuster char(30), bezeichnung varchar(50), beschreibung varchar(255), gebaeude char(10), etage char(4), raum char(6), kzAbgang char(1), datumZugang char(8), datumAbgang char(8), menge decimal(10,2), einheit char(3), suchfeld1 varchar(100), suchfeld2 varchar(100), suchfeld3 varchar(100), suchfeld4 varchar(100), suchfeld5 varchar(100), suchfeld6 varchar(100), freeitemsdata1 varchar(255), freeitemsdata2 varchar(255), freeitemsdata3 varchar(255), freeitemsdata4 varchar(255), freeitemsdata5 varchar(255), freeitemsdata6 varchar(255), grundabgang varchar(100), abinummer char(10), aapplid char(4), anlkey varchar(40), noaanlbu char(1), batchnum varchar(18) default '', iskoppelnummer char(1), PRIMARY KEY  (mandant,haushalt,nummer))",null);
					// Same layout as the Derby inventartmp helper apart from menge, which uses
					// decimal(10,2) here as well.
					dataBase.executeUpdate("CREATE TABLE inventartmp_tmp (mandant char(3) not null, haushalt char(4) not null, abinummer char(10) not null, gangnr char(3) not null, nummer char(30) not null, haupttyp char(3), untertyp char(3), orgeinheit char(10), bereich char(4), invMuster char(30), bezeichnung varchar(50), beschreibung varchar(255), gebaeude char(10), etage char(4), raum char(6), kzAbgang char(1), datumZugang char(8), datumAbgang char(8), menge decimal(10,2), einheit char(3), freeitemsdata1 varchar(255), freeitemsdata2 varchar(255), freeitemsdata3 varchar(255), freeitemsdata4 varchar(255), freeitemsdata5 varchar(255), freeitemsdata6 varchar(255), grundabgang varchar(100), PRIMARY KEY (mandant,haushalt,abinummer,gangnr,nummer))",null);
				}
				// Tabellen beinhalten Bereichsdaten. . . .
				dataBase.executeUpdate("CREATE TABLE abibereich_tmp (mandant char(3) not null, haushalt char(4) not null, abinummer char(10) not null, bernummer varchar(10) not null, orgeinheit char(10), bereich char(4), gebaeude char(10), etage char(4), raum char(6), haupttyp char(3), untertyp char(3), PRIMARY KEY (mandant, haushalt, abinummer, bernummer))",null);		
				// Helper for permissions, keyed by userid, mandant and buckr. The ten columns oe01
				// to oe10 each hold one char(10) value, the same width as orgeinheit elsewhere in
				// this file.
				dataBase.executeUpdate("CREATE TABLE permissions_tmp (userid char(8) not null, mandant char(3) not null, buckr char(4) not null, p_online int, p_offline int, p_anl int, p_config int, p_admin int, oe01 char(10), oe02 char(10), oe03 char(10), oe04 char(10), oe05 char(10), oe06 char(10), oe07 char(10), oe08 char(10), oe09 char(10), oe10 char(10), PRIMARY KEY (userid, mandant, buckr))",null);		
				
				// Inhalte Kopieren --------------------------------------------------------------------------------------------------------------------------------------
				
				dataBase.executeUpdate("INSERT INTO bereich_tmp select mandant, haushalt ,orgeinheit,bereich, bezeichnung, fremdschluessel from bereich",null);
				// Each copy names its columns in the helper's order, so the old table must provide
				// every listed column. A missing column makes the statement fail before any
				// original is dropped.
				dataBase.executeUpdate("INSERT INTO orgeinheit_tmp select mandant, haushalt ,orgeinheit, bezeichnung, fremdschluessel from orgeinheit",null);
				// Any column of the old inventar that is not in this list is left behind and does
				// not reach the rebuilt table. On MSSql, menge values are stored into
				// decimal(10,2) here, so a value outside that range fails this insert.
				dataBase.executeUpdate("INSERT INTO inventar_tmp select mandant,haushalt,nummer,fremdschluessel,haupttyp,untertyp,orgeinheit,bereich,invMuster,bezeichnung,beschreibung,gebaeude,etage,raum,kzAbgang,datumZugang,datumAbgang,menge,einheit,suchfeld1,suchfeld2,suchfeld3,suchfeld4,suchfeld5,suchfeld6,freeitemsdata1,freeitemsdata2,freeitemsdata3,freeitemsdata4,freeitemsdata5,freeitemsdata6,grundabgang,abinummer,aapplid,anlkey,noaanlbu,batchnum,iskoppelnummer from inventar",null);
				// Rows that break the helper's primary key or NOT NULL columns make this insert
				// fail while every original table still exists, for example two rows with the same
				// mandant, haushalt, abinummer, gangnr and nummer.
				dataBase.executeUpdate("INSERT INTO inventartmp_tmp select mandant,haushalt,abinummer,gangnr,nummer,haupttyp,untertyp,orgeinheit,bereich,invMuster,bezeichnung,beschreibung,gebaeude,etage,raum,kzAbgang,datumZugang,datumAbgang,menge,einheit,freeitemsdata1,freeitemsdata2,freeitemsdata3,freeitemsdata4,freeitemsdata5,freeitemsdata6,grundabgang from  inventartmp",null);
				// abibereich keeps its key of mandant, haushalt, abinummer and bernummer.
				// bernummer is varchar(10) rather than char, so its values are not padded to ten
				// characters.
				dataBase.executeUpdate("INSERT INTO abibereich_tmp select mandant,haushalt,abinummer,bernummer,orgeinheit,bereich,gebaeude,etage,raum,haupttyp,untertyp from abibereich",null);
				// Last copy into the helpers; the drops below only start after it succeeds. Up to
				// here a failure leaves all six originals untouched, with some helpers already
				// created and possibly filled.
				dataBase.executeUpdate("INSERT INTO permissions_tmp select userid,mandant,buckr,p_online,p_offline,p_anl,p_config,p_admin,oe01,oe02,oe03,oe04,oe05,oe06,oe07,oe08,oe09,oe10 from permissions",null);
				
				//Drop Table . . --------------------------------------------------------------------------------------------------------------------------------------
				
				dataBase.executeUpdate("DROP TABLE bereich",null);
				// From the first drop on, the rows of a dropped table exist only in its helper
				// until the matching copy-back below has run.
				dataBase.executeUpdate("DROP TABLE orgeinheit",null);
				dataBase.executeUpdate("DROP TABLE inventar",null);
				dataBase.executeUpdate("DROP TABLE inventartmp",null);
				dataBase.executeUpdate("DROP TABLE abibereich",null);
				// After this drop all six originals are gone. A failure from here up to the
				// copy-back of a table leaves that table's rows only in its _tmp helper.
				dataBase.executeUpdate("DROP TABLE permissions",null);
								
				
				//CREATE TABLE	 und INSERT FROM TMP . . --------------------------------------------------------------------------------------------------------------------------------------
				dataBase.executeUpdate("CREATE TABLE bereich (mandant char(3) not null, haushalt char(4) not null, orgeinheit char(10) not null, bereich char(4) not null, bezeichnung varchar(30), fremdschluessel varchar(50), PRIMARY KEY  (mandant,haushalt,orgeinheit,bereich))",null);
				// Recreated with the same layout as orgeinheit_tmp, so the copy-back below moves
				// values without any change of type or width.
				dataBase.executeUpdate("CREATE TABLE orgeinheit (mandant char(3) not null, haushalt char(4) not null, orgeinheit char(10) not null, bezeichnung char(30), fremdschluessel varchar(50), PRIMARY KEY (mandant,haushalt,orgeinheit))",null);
				
				// Derby: menge als double, sonst decimal(10,2)
				if(dataBase.getDataBaseType().equals("Derby"))
				{
					// Derby recreation of inventar. It matches the helper's column order and
					// types, so the copy-back carries menge over as double.
					dataBase.executeUpdate("CREATE TABLE inventar (mandant char(3) not null, haushalt char(4) not null, nummer char(30) not null, fremdschluessel varchar(50), haupttyp char(3), untertyp char(3), orgeinheit char(10), bereich char(4), invMuster char(30), bezeichnung varchar(50), beschreibung varchar(255), gebaeude char(10), etage char(4), raum char(6), kzAbgang char(1), datumZugang char(8), datumAbgang char(8), menge double, einheit char(3), suchfeld1 varchar(100), suchfeld2 varchar(100), suchfeld3 varchar(100), suchfeld4 varchar(100), suchfeld5 varchar(100), suchfeld6 varchar(100), freeitemsdata1 varchar(255), freeitemsdata2 varchar(255), freeitemsdata3 varchar(255), freeitemsdata4 varchar(255), freeitemsdata5 varchar(255), freeitemsdata6 varchar(255), grundabgang varchar(100), abinummer char(10), aapplid char(4), anlkey varchar(40), noaanlbu char(1), batchnum varchar(18) default '', iskoppelnummer char(1), PRIMARY KEY  (mandant,haushalt,nummer))",null);
					// Derby recreation of inventartmp, with the same key and column layout as its
					// helper.
					dataBase.executeUpdate("CREATE TABLE inventartmp (mandant char(3) not null, haushalt char(4) not null, abinummer char(10) not null, gangnr char(3) not null, nummer char(30) not null, haupttyp char(3), untertyp char(3), orgeinheit char(10), bereich char(4), invMuster char(30), bezeichnung varchar(50), beschreibung varchar(255), gebaeude char(10), etage char(4), raum char(6), kzAbgang char(1), datumZugang char(8), datumAbgang char(8), menge double,        einheit char(3), freeitemsdata1 varchar(255), freeitemsdata2 varchar(255), freeitemsdata3 varchar(255), freeitemsdata4 varchar(255), freeitemsdata5 varchar(255), freeitemsdata6 varchar(255), grundabgang varchar(100), PRIMARY KEY (mandant,haushalt,abinummer,gangnr,nummer))",null);
				}
				else
				{
					// MSSql recreation of inventar. This branch tests the same condition as the
					// helper branch above, which keeps menge the same type on both sides of the
					// copy.
					dataBase.executeUpdate("CREATE TABLE inventar (mandant char(3) not null, haushalt char(4) not null, nummer char(30) not null, fremdschluessel varchar(50), haupttyp char(3), untertyp char(3), orgeinheit char(10), bereich char(4), invMuster char(30), bezeichnung varchar(50), beschreibung varchar(255), gebaeude char(10), etage char(4), raum char(6), kzAbgang char(1), datumZugang char(8), datumAbgang char(8), menge decimal(10,2), einheit char(3), suchfeld1 varchar(100), suchfeld2 varchar(100), suchfeld3 varchar(100), suchfeld4 varchar(100), suchfeld5 varchar(100), suchfeld6 varchar(100), freeitemsdata1 varchar(255), freeitemsdata2 varchar(255), freeitemsdata3 varchar(255), freeitemsdata4 varchar(255), freeitemsdata5 varchar(255), freeitemsdata6 varchar(255), grundabgang varchar(100), abinummer char(10), aapplid char(4), anlkey varchar(40), noaanlbu char(1), batchnum varchar(18) default '', iskoppelnummer char(1), PRIMARY KEY  (mandant,haushalt,nummer))",null);
					// MSSql recreation of inventartmp, again with menge as decimal(10,2).
					dataBase.executeUpdate("CREATE TABLE inventartmp (mandant char(3) not null, haushalt char(4) not null, abinummer char(10) not null, gangnr char(3) not null, nummer char(30) not null, haupttyp char(3), untertyp char(3), orgeinheit char(10), bereich char(4), invMuster char(30), bezeichnung varchar(50), beschreibung varchar(255), gebaeude char(10), etage char(4), raum char(6), kzAbgang char(1), datumZugang char(8), datumAbgang char(8), menge decimal(10,2), einheit char(3), freeitemsdata1 varchar(255), freeitemsdata2 varchar(255), freeitemsdata3 varchar(255), freeitemsdata4 varchar(255), freeitemsdata5 varchar(255), freeitemsdata6 varchar(255), grundabgang varchar(100), PRIMARY KEY (mandant,haushalt,abinummer,gangnr,nummer))",null);
				}

				// Tabellen beinhalten Bereichsdaten. . . .
				dataBase.executeUpdate("CREATE TABLE abibereich (mandant char(3) not null, haushalt char(4) not null, abinummer char(10) not null, bernummer varchar(10) not null, orgeinheit char(10), bereich char(4), gebaeude char(10), etage char(4), raum char(6), haupttyp char(3), untertyp char(3), PRIMARY KEY (mandant, haushalt, abinummer, bernummer))",null);		
				// Last table to be recreated. Once it exists, all six originals are back but empty
				// until the copies below fill them.
				dataBase.executeUpdate("CREATE TABLE permissions (userid char(8) not null, mandant char(3) not null, buckr char(4) not null, p_online int, p_offline int, p_anl int, p_config int, p_admin int, oe01 char(10), oe02 char(10), oe03 char(10), oe04 char(10), oe05 char(10), oe06 char(10), oe07 char(10), oe08 char(10), oe09 char(10), oe10 char(10), PRIMARY KEY (userid, mandant, buckr))",null);		
				
				// Inhalte Kopieren --------------------------------------------------------------------------------------------------------------------------------------
				
				dataBase.executeUpdate("INSERT INTO bereich select mandant, haushalt ,orgeinheit,bereich, bezeichnung, fremdschluessel from bereich_tmp",null);
				// The copy-back reads the helpers in the same column order they were filled in, so
				// each value returns to the column it came from.
				dataBase.executeUpdate("INSERT INTO orgeinheit select mandant, haushalt ,orgeinheit, bezeichnung, fremdschluessel from orgeinheit_tmp",null);
				// Restores inventar from its helper. Both have the same key and the target is
				// empty, so rows the helper accepted are accepted again.
				dataBase.executeUpdate("INSERT INTO inventar select mandant,haushalt,nummer,fremdschluessel,haupttyp,untertyp,orgeinheit,bereich,invMuster,bezeichnung,beschreibung,gebaeude,etage,raum,kzAbgang,datumZugang,datumAbgang,menge,einheit,suchfeld1,suchfeld2,suchfeld3,suchfeld4,suchfeld5,suchfeld6,freeitemsdata1,freeitemsdata2,freeitemsdata3,freeitemsdata4,freeitemsdata5,freeitemsdata6,grundabgang,abinummer,aapplid,anlkey,noaanlbu,batchnum,iskoppelnummer from inventar_tmp",null);
				dataBase.executeUpdate("INSERT INTO inventartmp select mandant,haushalt,abinummer,gangnr,nummer,haupttyp,untertyp,orgeinheit,bereich,invMuster,bezeichnung,beschreibung,gebaeude,etage,raum,kzAbgang,datumZugang,datumAbgang,menge,einheit,freeitemsdata1,freeitemsdata2,freeitemsdata3,freeitemsdata4,freeitemsdata5,freeitemsdata6,grundabgang from  inventartmp_tmp",null);
				dataBase.executeUpdate("INSERT INTO abibereich select mandant,haushalt,abinummer,bernummer,orgeinheit,bereich,gebaeude,etage,raum,haupttyp,untertyp from abibereich_tmp",null);
				// After this last copy-back every original holds its rows again, and only the
				// helper drops remain.
				dataBase.executeUpdate("INSERT INTO permissions select userid,mandant,buckr,p_online,p_offline,p_anl,p_config,p_admin,oe01,oe02,oe03,oe04,oe05,oe06,oe07,oe08,oe09,oe10 from permissions_tmp",null);
								
				//Drop Table TMP Tables . . --------------------------------------------------------------------------------------------------------------------------------------
				
				dataBase.executeUpdate("DROP TABLE bereich_tmp",null);
				// Helpers are dropped only after every copy-back has succeeded. A failure in one
				// of these drops leaves the remaining helpers in place while the rebuilt tables
				// are already complete.
				dataBase.executeUpdate("DROP TABLE orgeinheit_tmp",null);
				dataBase.executeUpdate("DROP TABLE inventar_tmp",null);
				dataBase.executeUpdate("DROP TABLE inventartmp_tmp",null);
				dataBase.executeUpdate("DROP TABLE abibereich_tmp",null);
				dataBase.executeUpdate("DROP TABLE permissions_tmp",null);
				
			}
			
		} catch (final Exception e) {
			// Logs only the exception itself, with no extra message, before passing it on.
			B2Protocol.getInstance().error(e);
			// Rethrows the same exception so the caller learns that the rebuild stopped, possibly
			// with some tables still held only in their helpers.
			throw(e);
		}
	}
	
	
}
