/*
 * Merges the six freeitemsdata1 to freeitemsdata6 columns of the inventar and inventartmp tables
 * into the single freeitemsdata column by joining their non-null texts in order. On SQLite each
 * table is first copied to a _TMP table and read from there; every row of the live table is then
 * updated by id, and the six old columns are set to null. On other databases an updatable cursor
 * writes the joined text back row by row, and the six old columns are then dropped.
 */
package de.ixnovo.Kai.utils.convert;

import de.ixnovo.halloServer.AbstractSql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class ConvertFreeItemsToClob {

	public static void execute(final AbstractSql sql) throws Exception {
		if(sql.getDataBaseType().equals("SQLite")) {
			for(String tableName : new String[]{"inventar","inventartmp"}) {
				// The live table is read from this copy, so the open cursor is never over the
				// table being updated.
				sql.executeUpdate("CREATE TABLE "+tableName+"_TMP AS SELECT * FROM "+tableName, null);
				try {
					ResultSet rs = sql.executeQuery("select id, freeitemsdata1, freeitemsdata2, freeitemsdata3, freeitemsdata4, freeitemsdata5, freeitemsdata6 from "+tableName+"_TMP", null);
					try {
						while(rs.next()){
							StringBuilder sb = new StringBuilder(256*6);
							for(int i=1;i<=6;i++) {
								// A null column is skipped, since StringBuilder would append it as the text "null".
								String part = rs.getString(i+1);
								if(part != null) sb.append(part);
							}
							sql.executeUpdate("update "+tableName+" set freeitemsdata=?,freeitemsdata1=?, freeitemsdata2=?, freeitemsdata3=?, freeitemsdata4=?, freeitemsdata5=?, freeitemsdata6=? where id=?", new Object[]{sb.toString(),null,null,null,null,null,null,rs.getLong(1)});
						}
					}
					finally {
						sql.close(rs);
					}
				}
				finally {
					// The copy is dropped in finally, so it is removed even if reading or updating
					// fails.
					sql.executeUpdate("DROP TABLE "+tableName+"_TMP", null);
				}
			}
		}
		else {
			Connection con = sql.getConnection();
			try {
				for(String tableName : new String[]{"inventar","inventartmp"}) {
					// CONCUR_UPDATABLE is needed for updateObject and updateRow below.
					PreparedStatement stmt = con.prepareStatement("select id, freeitemsdata, freeitemsdata1, freeitemsdata2, freeitemsdata3, freeitemsdata4, freeitemsdata5, freeitemsdata6 from "+tableName,ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_UPDATABLE);
					try {
						ResultSet rsInv = stmt.executeQuery();
						try {
							while(rsInv.next()){
								StringBuilder sb = new StringBuilder(256*6);
								for(int i=1;i<=6;i++) {
									// Column i+2 maps i=1 to column 3, freeitemsdata1, because
									// columns 1 and 2 are id and freeitemsdata.
									String part = rsInv.getString(i+2);
									if(part != null) sb.append(part);
								}
								rsInv.updateObject("freeitemsdata", sb.toString());
								rsInv.updateRow();
							}
						}
						finally {
							rsInv.close();
						}
					}
					finally {
						stmt.close();
					}
				}
			}
			finally {
				// The connection is released before the ALTER TABLE statements, which run through
				// sql rather than con.
				sql.releaseConnection(con);
			}
			for(String tableName : new String[]{"inventar","inventartmp"}) {
				for(int i=1;i<=6;i++) {
					sql.executeUpdate("ALTER TABLE "+tableName+" DROP COLUMN freeitemsdata"+i,null);
				}
			}
		}
	}
}
