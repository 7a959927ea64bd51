/*
 * On MSSql only, gives each user table in the current schema a bigint identity column id as a
 * nonclustered primary key. The old key columns are kept as a unique constraint and a clustered
 * index. Tables without a primary key are skipped, and so are tables whose single key column is
 * already auto-increment. Each table's steps are logged and timed.
 */
package de.ixnovo.Kai.utils.convert;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.halloServer.AbstractSql;

import java.sql.ResultSet;
import java.util.List;

public class ConvertPrimaryKeys {

    public static void execute(final AbstractSql sql) throws Exception {
        // The check is exact and case-sensitive; for any other database type the method returns
        // without logging or timing.
        if (!sql.getDataBaseType().equals("MSSql")) {
            return;
        }

        B2Protocol.startTimer(0,"ConvertPrimaryKeys");

        try {
            final String schema = sql.getSchema();
            final String catalog = sql.getCatalog();

            // Tabellen aus dem aktuellen Schema
            final ResultSet rsTables = sql.executeQuery("SELECT T.name as TableName FROM sys.tables AS T INNER JOIN sys.schemas AS S ON S.schema_id = T.schema_id LEFT JOIN sys.extended_properties AS EP ON EP.major_id = T.[object_id] WHERE S.name=? and T.is_ms_shipped = 0 AND (EP.class_desc IS NULL OR (EP.class_desc <> 'OBJECT_OR_COLUMN' AND EP.name <> 'microsoft_database_tools_support'))", new Object[] {
                    schema
            });
            try {
                while (rsTables.next()) {
                    final String tableName = rsTables.getString("TableName");

                    // Tables with no primary key are left untouched.
                    final String pkName = sql.getPrimaryKeyName(catalog, schema, tableName);
                    if (pkName != null) {
                        final List<String> pkKeyNames = sql.getPrimaryKeyColumns(catalog, schema, tableName);

                        // A single auto-increment key column means the table already has the
                        // target shape, so running the conversion again skips tables it has
                        // converted before.
                        if (pkKeyNames.size() == 1) {
                            final String isAutoIncrement = sql.getColumnAttribute(catalog, schema, tableName, pkKeyNames.get(0), "IS_AUTOINCREMENT");
                            if (isAutoIncrement.equals("YES")) {
                                continue;
                            }
                        }

                        B2Protocol.startTimer(0, "  Tabelle: " + tableName);
                        try {
                            B2Protocol.protocol(0, "    Drop Constraint " + pkName);
                            // The old key must be dropped first because a table can have only one
                            // primary key. Dropping it also frees the clustered slot for the index
                            // created below.
                            sql.executeUpdate("ALTER TABLE " + tableName + " DROP CONSTRAINT " + pkName, null);
                            B2Protocol.protocol(0, "    Add Identity Column");
                            // IDENTITY(1,1) numbers the existing rows as the column is added, so
                            // the new primary key has values for every row.
                            sql.executeUpdate("ALTER TABLE " + tableName + " ADD id bigint IDENTITY(1,1)", null);
                            B2Protocol.protocol(0, "    Add Primary Key");
                            sql.executeUpdate("ALTER TABLE " + tableName + " ADD PRIMARY KEY NONCLUSTERED(id)", null);

                            final StringBuffer sb = new StringBuffer();
                            // Joins the old key columns with commas; for example, mandant and
                            // haushalt give "mandant,haushalt".
                            for (final String pkKeyName : pkKeyNames) sb.append(pkKeyName).append(",");
                            if (sb.length() > 0) sb.delete(sb.length() - 1, sb.length());
                            B2Protocol.protocol(0, "    Create Unique Constraint " + tableName + "_UCON");
                            // The unique constraint on the old key columns keeps their uniqueness
                            // rule after they stop being the primary key.
                            sql.executeUpdate(" ALTER TABLE " + tableName + " ADD CONSTRAINT " + tableName + "_UCON UNIQUE(" + sb.toString() + ")", null);
                            B2Protocol.protocol(0, "    Create Clustered Index " + tableName + "_CIDX");
                            // The clustered index is possible only because the new primary key was
                            // declared NONCLUSTERED and the old key was dropped.
                            sql.executeUpdate(" CREATE CLUSTERED INDEX " + tableName + "_CIDX ON " + tableName + " (" + sb.toString() + ")", null);
                        } finally {
                            // The stop label is built the same way as the start label so the timer
                            // pair matches, even when a statement fails.
                            B2Protocol.stopTimer(0, "  Tabelle: " + tableName);
                        }

                    }
                }

            } finally {
                sql.close(rsTables);
            }
        } finally {
            B2Protocol.stopTimer(0,"ConvertPrimaryKeys");
        }
    }
}
