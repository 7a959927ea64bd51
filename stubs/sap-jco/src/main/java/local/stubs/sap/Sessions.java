// Stand-in (not part of the project): the door of the JCo 2 stand-in (com.sap.mw.jco) into the
// backend's package-private calls.
package local.stubs.sap;

import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoFunctionTemplate;

public final class Sessions {
    private Sessions() {
    }

    public static JCoFunctionTemplate template(String name) {
        return Backend.get().template(name);
    }

    public static void execute(JCoFunction f, Backend.Session session) {
        Backend.get().execute((Func) f, session);
    }
}
