// Stand-in for SAP JCo 2 (not served on Maven Central): only the members 003_de's sapa adapter calls.
// Its records and functions wrap those of the JCo 3 stand-in, and its calls run against the same
// in-process backend (local.stubs.sap.Backend). Values are set as (value, name), as in JCo 2.
package com.sap.mw.jco;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import com.sap.conn.jco.JCoField;
import com.sap.conn.jco.JCoFieldIterator;
import com.sap.conn.jco.JCoMetaData;
import com.sap.conn.jco.JCoRecord;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;

import local.stubs.sap.Backend;
import local.stubs.sap.Sessions;

public final class JCO {

    private JCO() {
    }

    private static final PoolManager poolManager = new PoolManager();

    /** Thrown for a refused logon or a failed call. */
    public static class Exception extends RuntimeException {
        public Exception(String message) {
            super(message);
        }
    }

    public static final class Throughput {
    }

    public static final class Pool {
        final Properties logon;

        Pool(Properties logon) {
            this.logon = logon;
        }
    }

    public static final class PoolManager {
        private final Map<String, Pool> pools = new Hashtable<>();

        public Pool getPool(String name) {
            return pools.get(name);
        }
    }

    public static PoolManager getClientPoolManager() {
        return poolManager;
    }

    /**
     * This stub ignores maxConnections and opens no connection here; the pool only keeps the logon
     * properties, which are checked against the backend at each repository lookup and at each
     * execute.
     */
    public static void addClientPool(String name, int maxConnections, Properties logon) {
        if (poolManager.pools.containsKey(name))
            throw new Exception("Pool " + name + " already exists");
        poolManager.pools.put(name, new Pool(logon));
    }

    public static IRepository createRepository(String name, String poolName) {
        Pool pool = pool(poolName);
        return functionName -> {
            logon(pool);
            com.sap.conn.jco.JCoFunctionTemplate t = Sessions.template(functionName);
            return t == null ? null : () -> new Function(t.getFunction());
        };
    }

    public static Client getClient(String poolName) {
        return new Client(pool(poolName));
    }

    /**
     * Unlike JCo 2, nothing is returned to a pool: the client only loses its session, so later
     * executes on it throw, and changes of that session that were never committed are lost with
     * it.
     */
    public static void releaseClient(Client client) {
        if (client != null)
            client.session = null;
    }

    private static Pool pool(String name) {
        Pool pool = poolManager.getPool(name);
        if (pool == null)
            throw new Exception("Pool " + name + " does not exist");
        return pool;
    }

    private static void logon(Pool pool) {
        try {
            Backend.get().logon(pool.logon.getProperty("jco.client.user"), pool.logon.getProperty("jco.client.passwd"));
        } catch (com.sap.conn.jco.JCoException e) {
            throw new Exception(e.getMessage());
        }
    }

    /** A connection of a pool; its calls run in one session until it is released. */
    public static final class Client {
        private final Pool pool;
        private Backend.Session session = new Backend.Session();

        Client(Pool pool) {
            this.pool = pool;
        }

        public void execute(Function function) {
            logon(pool);
            if (session == null)
                throw new Exception("Client was released");
            Sessions.execute(function.f, session);
        }

        /**
         * Empty in this stub, unlike JCo 2: no ABAP debugging is switched on.
         */
        public void setAbapDebug(boolean debug) {
        }

        /**
         * Empty in this stub, unlike JCo 2: no throughput is recorded.
         */
        public void setThroughput(Throughput throughput) {
        }
    }

    public static final class Function {
        final com.sap.conn.jco.JCoFunction f;

        Function(com.sap.conn.jco.JCoFunction f) {
            this.f = f;
        }

        public String getName() {
            return f.getName();
        }

        public ParameterList getImportParameterList() {
            return f.getImportParameterList() == null ? null : new ParameterList(f.getImportParameterList());
        }

        public ParameterList getExportParameterList() {
            return f.getExportParameterList() == null ? null : new ParameterList(f.getExportParameterList());
        }

        public ParameterList getTableParameterList() {
            return f.getTableParameterList() == null ? null : new ParameterList(f.getTableParameterList());
        }

        /**
         * Writes the escaped XML of the function inside a pre block, not the HTML tables that JCo
         * 2 writes.
         */
        public void writeHTML(String file) {
            write(file, f.toXML());
        }
    }

    static void write(String file, String text) {
        try (FileWriter w = new FileWriter(file)) {
            w.write("<html><body><pre>" + text.replace("&", "&amp;").replace("<", "&lt;") + "</pre></body></html>");
        } catch (IOException e) {
            throw new Exception(e.getMessage());
        }
    }

    public static class MetaData {
        final JCoMetaData m;

        MetaData(JCoMetaData m) {
            this.m = m;
        }

        public String getTypeAsString(String name) {
            return m.getTypeAsString(name);
        }
    }

    public static class Record {
        final JCoRecord r;

        Record(JCoRecord r) {
            this.r = r;
        }

        public MetaData getMetaData() {
            return new MetaData(r.getMetaData());
        }

        public boolean hasField(String name) {
            return r.getMetaData().hasField(name);
        }

        public Field getField(String name) {
            return new Field(r.getField(name));
        }

        public FieldIterator fields() {
            return new FieldIterator(r.getFieldIterator());
        }

        public String getString(String name) {
            return r.getString(name);
        }

        public int getInt(String name) {
            return r.getInt(name);
        }

        /** Null for a name the record does not have, as the adapters expect. */
        public Structure getStructure(String name) {
            // JCo 2 throws for an unknown field name instead.
            JCoStructure s = r.getStructure(name);
            return s == null ? null : new Structure(s);
        }

        public Table getTable(String name) {
            return new Table(r.getTable(name));
        }

        public void setValue(String value, String name) {
            r.setValue(name, value);
        }

        public void setValue(Object value, String name) {
            r.setValue(name, value);
        }

        public void writeHTML(String file) {
            write(file, r.toXML());
        }
    }

    public static final class ParameterList extends Record {
        ParameterList(JCoRecord r) {
            super(r);
        }
    }

    public static final class Structure extends Record {
        Structure(JCoRecord r) {
            super(r);
        }
    }

    public static final class Table extends Record {
        private final JCoTable t;

        Table(JCoTable t) {
            super(t);
            this.t = t;
        }

        public int getNumRows() {
            return t.getNumRows();
        }

        public void setRow(int row) {
            t.setRow(row);
        }

        public void appendRow() {
            t.appendRow();
        }
    }

    public static final class Field {
        private final JCoField f;

        Field(JCoField f) {
            this.f = f;
        }

        public String getName() {
            return f.getName();
        }

        public String getTypeAsString() {
            return f.getTypeAsString();
        }

        public Object getValue() {
            return f.getValue();
        }

        public String getString() {
            return f.getString();
        }

        public void setValue(String value) {
            f.setValue(value);
        }

        public void setValue(Object value) {
            f.setValue(value);
        }
    }

    public static final class FieldIterator {
        private final JCoFieldIterator it;

        FieldIterator(JCoFieldIterator it) {
            this.it = it;
        }

        public boolean hasNextFields() {
            return it.hasNextField();
        }

        public Field nextField() {
            return new Field(it.nextField());
        }
    }
}
