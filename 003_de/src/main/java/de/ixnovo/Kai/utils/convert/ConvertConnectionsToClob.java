/*
 * Merges configparams1 to configparams4 of connections into the single configparams column by
 * joining their non-null values in order, so 'a', null, 'b', 'c' gives 'abc'. On SQLite the rows
 * are read from a snapshot copy and written back by id, and the four old columns are set to null.
 * On any other database an updatable result set writes each row in place, and the four columns are
 * then dropped.
 */
package de.ixnovo.Kai.utils.convert;

import de.ixnovo.halloServer.AbstractSql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Ändert die connections-Tabelle
 * 
 *
 */
public class ConvertConnectionsToClob {
	
	public static void execute(final AbstractSql dataBase) throws Exception {
		if (dataBase.getDataBaseType().equals("SQLite")) {
			dataBase.executeUpdate("CREATE TABLE connections_TMP AS SELECT * FROM connections", null);
			try {
				final ResultSet rs = dataBase.executeQuery("select id, configparams1, configparams2, configparams3, configparams4 from connections_TMP", null);
				try {
					while (rs.next()) {
						final StringBuilder sb=new StringBuilder(1024);
						for (int i=1;i<=4;i++) {
							final String x=rs.getString(1+i);
							if (x != null) {
								sb.append(x);
							}
						}
						dataBase.executeUpdate("update connections set configparams=?,configparams1=?, configparams2=?, configparams3=?, configparams4=? where id=?", new Object[] {
							sb.toString(), null, null, null, null, rs.getLong(1)
						});
					}
				} finally {
					dataBase.close(rs);
				}
			} finally {
				// Dropped in a finally block, so the snapshot is removed even when the merge
				// fails.
				dataBase.executeUpdate("DROP TABLE connections_TMP", null);
			}
		} else {
			final Connection con=dataBase.getConnection();
			try {
				// CONCUR_UPDATABLE is needed for updateObject and updateRow below.
				final PreparedStatement stmt=con.prepareStatement("select id, configparams, configparams1, configparams2, configparams3, configparams4 from connections", ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
				try {
					final ResultSet rs=stmt.executeQuery();
					try {
						while (rs.next()) {
							final StringBuilder sb=new StringBuilder(1024);
							for (int i=1;i<=4;i++) {
								// 2+i reads columns 3 to 6, skipping id and configparams.
								final String x=rs.getString(2+i);
								if (x != null) {
									sb.append(x);
								}
							}
							rs.updateObject("configparams", sb.toString());
							rs.updateRow();
						}	
					} finally {
						rs.close();
					}
				} finally {
					stmt.close();
				}	
			} finally {
				dataBase.releaseConnection(con);
			}
			for (int i=1;i<=4;i++) {
				dataBase.executeUpdate("ALTER TABLE connections DROP COLUMN configparams"+i, null);
			}
		}
	}

}
