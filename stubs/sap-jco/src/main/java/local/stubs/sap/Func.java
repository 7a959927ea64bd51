// Stand-in (not part of the project): a function module of the SAP JCo stand-in: its template (the
// parameter metadata the backend defines); getFunction gives a new call with its own parameter lists.
package local.stubs.sap;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;

public final class Func implements JCoFunction {

    final String name;
    final Def imports;
    final Def exports;
    final Def tables;
    final Rec importList;
    final Rec exportList;
    final Rec tableList;

    Func(String name, Def imports, Def exports, Def tables) {
        this.name = name;
        this.imports = imports;
        this.exports = exports;
        this.tables = tables;
        this.importList = new Rec(imports, false);
        this.exportList = new Rec(exports, false);
        this.tableList = new Rec(tables, false);
    }

    @Override
    public String getName() {
        return name;
    }

    /** A new call of this function with empty parameter lists. */
    public JCoFunction getFunction() {
        return new Func(name, imports, exports, tables);
    }

    @Override
    public JCoParameterList getImportParameterList() {
        return imports.fields.isEmpty() ? null : importList;
    }

    @Override
    public JCoParameterList getExportParameterList() {
        return exports.fields.isEmpty() ? null : exportList;
    }

    @Override
    public JCoParameterList getTableParameterList() {
        return tables.fields.isEmpty() ? null : tableList;
    }

    @Override
    public void execute(JCoDestination destination) throws JCoException {
        ((Destination) destination).execute(this);
    }

    @Override
    public String toXML() {
        return "<" + name.replace('/', '_') + ">" + importList.toXML() + exportList.toXML() + tableList.toXML() + "</" + name.replace('/', '_') + ">";
    }
}
