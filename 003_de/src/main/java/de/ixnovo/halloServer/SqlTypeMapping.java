package de.ixnovo.halloServer;

import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

/**
 * The column type of a database for a JDBC type code ({@link java.sql.Types}), as a tableau field
 * gives it in {@code <dbfieldtype>}. The types stand without a length where the database allows
 * it; a variable-length text becomes varchar(255).
 */
public final class SqlTypeMapping {

    private static final Map<String, Map<Integer, String>> MAPPINGS = new HashMap<>();

    static {
        Map<Integer, String> mysql = new HashMap<>();
        mysql.put(Types.BIT, "bit");
        mysql.put(Types.BOOLEAN, "boolean");
        mysql.put(Types.TINYINT, "tinyint");
        mysql.put(Types.SMALLINT, "smallint");
        mysql.put(Types.INTEGER, "int");
        mysql.put(Types.BIGINT, "bigint");
        mysql.put(Types.REAL, "float");
        mysql.put(Types.FLOAT, "double");
        mysql.put(Types.DOUBLE, "double");
        mysql.put(Types.NUMERIC, "decimal");
        mysql.put(Types.DECIMAL, "decimal");
        mysql.put(Types.CHAR, "char");
        mysql.put(Types.VARCHAR, "varchar(255)");
        mysql.put(Types.LONGVARCHAR, "longtext");
        mysql.put(Types.CLOB, "longtext");
        mysql.put(Types.DATE, "date");
        mysql.put(Types.TIME, "time");
        mysql.put(Types.TIMESTAMP, "datetime");
        mysql.put(Types.BINARY, "binary");
        mysql.put(Types.VARBINARY, "longblob");
        mysql.put(Types.LONGVARBINARY, "longblob");
        mysql.put(Types.BLOB, "longblob");
        MAPPINGS.put("MYSQL", mysql);
        MAPPINGS.put("MARIADB", mysql);
    }

    private SqlTypeMapping() {
    }

    /** The mapping of the database type (e.g. "MySql"); null for a database without one. */
    public static Map<Integer, String> get(String dataBaseType) {
        return MAPPINGS.get(dataBaseType.toUpperCase());
    }
}
