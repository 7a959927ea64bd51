/*
 * Rebuilds the connections table so its primary key becomes mandant, haushalt and name, and every
 * copied row gets haushalt '0000'. The rows go through connections_tmp: it is created, connections
 * is copied into it, connections is dropped and recreated with the same layout, the rows are
 * copied back and the helper is dropped. Oracle runs the same steps with lengths counted in
 * characters through the CHAR suffix, and every other database type uses plain lengths. Any
 * failure is logged and rethrown.
 */
package de.ixnovo.Kai.utils.convert;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.halloServer.AbstractSql;

/**
 * Ändert die connections-Tabelle
 * 
 *
 */
public class ConvertConnections {
	
	public static void execute(final AbstractSql dataBase) throws Exception {
		try {
			if (dataBase.getDataBaseType().equals("Oracle")) {
				dataBase.executeUpdate("CREATE TABLE connections_tmp (mandant char(3 CHAR), haushalt char(4 CHAR), name char(8 CHAR), bezeichnung varchar(50 CHAR), applid char(4 CHAR), type char(8 CHAR), url varchar(255 CHAR), port int, timeout int, configparams1 varchar(255 CHAR), configparams2 varchar(255 CHAR), configparams3 varchar(255 CHAR), configparams4 varchar(255 CHAR), PRIMARY KEY  (mandant,haushalt,name))", null);
				// Reads only mandant, name and the columns after it from the old table and writes
				// the constant '0000' as haushalt. Two old rows with the same mandant and name
				// therefore collide on the new key, and this insert fails before anything is
				// dropped.
				dataBase.executeUpdate("INSERT INTO connections_tmp (mandant, haushalt, name, bezeichnung, applid, type, url, port, timeout, configparams1, configparams2, configparams3, configparams4) SELECT mandant, '0000', name, bezeichnung, applid, type, url, port, timeout, configparams1, configparams2, configparams3, configparams4 FROM connections", null);
				// From here until the copy-back, the rows exist only in connections_tmp.
				dataBase.executeUpdate("DROP TABLE connections", null);
				dataBase.executeUpdate("CREATE TABLE connections (mandant char(3 CHAR), haushalt char(4 CHAR), name char(8 CHAR), bezeichnung varchar(50 CHAR), applid char(4 CHAR), type char(8 CHAR), url varchar(255 CHAR), port int, timeout int, configparams1 varchar(255 CHAR), configparams2 varchar(255 CHAR), configparams3 varchar(255 CHAR), configparams4 varchar(255 CHAR), PRIMARY KEY  (mandant,haushalt,name))", null);
				// SELECT * works because connections and connections_tmp are created with
				// identical column order.
				dataBase.executeUpdate("INSERT INTO connections SELECT * FROM connections_tmp", null);
				dataBase.executeUpdate("DROP TABLE connections_tmp", null);
			} else {
				dataBase.executeUpdate("CREATE TABLE connections_tmp (mandant char(3), haushalt char(4), name char(8), bezeichnung varchar(50), applid char(4), type char(8), url varchar(255), port int, timeout int, configparams1 varchar(255), configparams2 varchar(255), configparams3 varchar(255), configparams4 varchar(255), PRIMARY KEY  (mandant,haushalt,name))", null);
				dataBase.executeUpdate("INSERT INTO connections_tmp (mandant, haushalt, name, bezeichnung, applid, type, url, port, timeout, configparams1, configparams2, configparams3, configparams4) SELECT mandant, '0000', name, bezeichnung, applid, type, url, port, timeout, configparams1, configparams2, configparams3, configparams4 FROM connections", null);
				dataBase.executeUpdate("DROP TABLE connections", null);
				dataBase.executeUpdate("CREATE TABLE connections (mandant char(3), haushalt char(4), name char(8), bezeichnung varchar(50), applid char(4), type char(8), url varchar(255), port int, timeout int, configparams1 varchar(255), configparams2 varchar(255), configparams3 varchar(255), configparams4 varchar(255), PRIMARY KEY  (mandant,haushalt,name))", null);
				dataBase.executeUpdate("INSERT INTO connections SELECT * FROM connections_tmp", null);
				dataBase.executeUpdate("DROP TABLE connections_tmp", null);
			}			
			
		} catch (final Exception e) {
			B2Protocol.protocol(0, "Fehler bei der Datenbank-Konvertierung [ConvertUserid - changeConnections]: " + e.getMessage());
			B2Protocol.getInstance().error(e);
			// Rethrows after logging so the caller sees the failure.
			throw(e);
		}
	}

	
}
