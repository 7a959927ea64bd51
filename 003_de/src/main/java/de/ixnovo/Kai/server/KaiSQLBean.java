package de.ixnovo.Kai.server;

import de.ixnovo.Basics.B2Parameter;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.halloServer.AbstractSql;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * The Kai database: its configuration (dbClass = a class of de.ixnovo.halloServer such as MariaDB,
 * Derby or SQLite; dbName, dbUser, dbPassword, dbSchema; dbScriptRes = the schema script) and the
 * {@link AbstractSql} for it, brought to the script's version on first use. As a bean it takes
 * the configuration from the Kai_db* parameters and also gives the JDBC data sources of the same
 * database: kaiDataSource for the batch readers and writers and
 * batchDataSource for Spring Batch's job tables.
 */
@Configuration(proxyBeanMethods = false)
public class KaiSQLBean {
    private final Map<String, String> dbConfig;
    private AbstractSql sql;

    /** The database of the Kai_db* parameters. */
    public KaiSQLBean() {
        this(fromParameters());
    }

    public KaiSQLBean(Map<String, String> dbConfig) {
        this.dbConfig = new HashMap<>(dbConfig);
    }

    private static Map<String, String> fromParameters() {
        B2Parameter p = B2Parameter.getInstance();
        Map<String, String> config = new HashMap<>();
        config.put("dbClass", p.get("Kai_dbClass", "MariaDB"));
        config.put("dbName", p.get("Kai_dbName"));
        config.put("dbUser", p.get("Kai_dbUser"));
        config.put("dbPassword", p.get("Kai_dbPassword"));
        config.put("dbSchema", p.get("Kai_dbSchema"));
        config.put("dbScriptRes", p.get("Kai_dbScriptDir", "/db") + "/create.sql");
        return config;
    }

    /** The database, created and brought to the schema's version on the first call. */
    public synchronized AbstractSql get() {
        if (sql == null) {
            try {
                AbstractSql s = (AbstractSql) Class.forName("de.ixnovo.halloServer." + getDbClass())
                        .getMethod("getInstance", String.class, String.class, String.class, String.class)
                        .invoke(null, getDbName(), dbConfig.get("dbSchema"), dbConfig.get("dbUser"), dbConfig.get("dbPassword"));
                String script = dbConfig.get("dbScriptRes");
                if (script != null && !script.isEmpty()) s.checkDBVersion(script, "btfsystem", "dbversion", null);
                sql = s;
            } catch (Exception e) {
                throw new IllegalStateException("Datenbank " + getDbClass() + ":" + getDbName() + " nicht verfügbar: "
                        + B2Protocol.getInstance().error(e), e);
            }
        }
        return sql;
    }

    public Map<String, String> getDbConfig() {
        return dbConfig;
    }

    public String getDbClass() {
        return dbConfig.get("dbClass");
    }

    public String getDbName() {
        return dbConfig.get("dbName");
    }

    @Bean
    @Primary
    public DataSource kaiDataSource() throws SQLException {
        AbstractSql s = get();
        DatabaseMetaData md = s.getDatabaseMetaData();
        String url;
        try {
            url = md.getURL();
        } finally {
            s.releaseConnection(md.getConnection());
        }
        // the driver shows user and password (masked) in the URL; they are set separately
        url = url.replaceAll("(?i)([?&;])(user|password)=[^&;]*", "$1").replaceAll("[?&;]+$", "").replace("?&", "?");
        DriverManagerDataSource ds = new DriverManagerDataSource(url);
        ds.setUsername(dbConfig.get("dbUser"));
        ds.setPassword(dbConfig.get("dbPassword"));
        return ds;
    }

    @Bean
    public DataSource batchDataSource() throws SQLException {
        return kaiDataSource();
    }
}
