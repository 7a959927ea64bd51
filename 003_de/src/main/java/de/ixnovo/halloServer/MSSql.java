package de.ixnovo.halloServer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Microsoft SQL Server. The name is "host[:port];databaseName=..." or a whole JDBC URL; its
 * JDBC driver (com.microsoft.sqlserver:mssql-jdbc) must be on the class path.
 */
public class MSSql extends AbstractSql {

    private static final Map<String, AbstractSql> INSTANCES = new ConcurrentHashMap<>();

    protected MSSql(String name, String schema, String user, String password) {
        super(name, schema, user, password);
    }

    public static AbstractSql getInstance(String name, String schema, String user, String password) {
        return INSTANCES.computeIfAbsent(name + "|" + schema + "|" + user, k -> new MSSql(name, schema, user, password));
    }

    /** The database by name alone (user and password, where needed, in the JDBC URL). */
    public static AbstractSql getInstance(String name) {
        return getInstance(name, null, null, null);
    }

    @Override
    protected String getUrl() {
        return name.startsWith("jdbc:") ? name : "jdbc:sqlserver://" + name;
    }

    @Override
    public String getSelectPrefix(Integer maxRows) {
        return maxRows != null && maxRows > 0 ? " top " + maxRows + " " : " ";
    }

    @Override
    public String getSelectSuffix(String orderBy, Integer maxRows) {
        return orderBy == null || orderBy.isBlank() ? " " : " order by " + orderBy + " ";
    }

    @Override
    protected String identityColumn() {
        return "id BIGINT IDENTITY(1,1) PRIMARY KEY";
    }
}
