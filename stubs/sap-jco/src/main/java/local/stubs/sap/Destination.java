// Stand-in (not part of the project): a destination of the SAP JCo stand-in. Its logon properties
// come from the registered DestinationDataProvider; its calls run in the in-process Backend, in one
// session between JCoContext.begin and end, else each call in a session of its own.
package local.stubs.sap;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import com.sap.conn.jco.JCoAttributes;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoFunctionTemplate;
import com.sap.conn.jco.JCoRepository;
import com.sap.conn.jco.ext.DestinationDataEventListener;
import com.sap.conn.jco.ext.DestinationDataProvider;

public final class Destination implements JCoDestination, JCoRepository, JCoAttributes {

    private static DestinationDataProvider provider;
    private static final Map<String, Destination> destinations = new ConcurrentHashMap<>();

    public static synchronized void register(DestinationDataProvider p) {
        if (provider != null && provider != p)
            throw new IllegalStateException("DestinationDataProvider already registered");
        provider = p;
        if (p.supportsEvents())
            p.setDestinationDataEventListener(new DestinationDataEventListener() {
                @Override
                public void deleted(String name) {
                    destinations.remove(name);
                }

                @Override
                public void updated(String name) {
                    destinations.remove(name);
                }
            });
    }

    public static synchronized void unregister(DestinationDataProvider p) {
        if (provider == p) {
            provider = null;
            destinations.clear();
        }
    }

    public static synchronized boolean isRegistered() {
        return provider != null;
    }

    public static synchronized Destination get(String name) throws JCoException {
        Properties props = provider == null ? null : provider.getDestinationProperties(name);
        if (props == null)
            throw new JCoException(JCoException.JCO_ERROR_CONFIGURATION, "JCO_ERROR_CONFIGURATION", "Destination " + name + " does not exist");
        return destinations.computeIfAbsent(name, n -> new Destination(n, props));
    }

    private final String name;
    private final Properties props;
    private Backend.Session session;
    private int depth;

    private Destination(String name, Properties props) {
        this.name = name;
        this.props = props;
    }

    public synchronized void begin() {
        if (depth++ == 0)
            session = new Backend.Session();
    }

    public synchronized void end() {
        if (depth > 0 && --depth == 0)
            session = null;
    }

    public synchronized boolean isStateful() {
        return depth > 0;
    }

    synchronized void execute(Func f) throws JCoException {
        Backend.get().logon(props.getProperty(DestinationDataProvider.JCO_USER), props.getProperty(DestinationDataProvider.JCO_PASSWD));
        Backend.get().execute(f, session != null ? session : new Backend.Session());
    }

    @Override
    public JCoRepository getRepository() throws JCoException {
        Backend.get().logon(props.getProperty(DestinationDataProvider.JCO_USER), props.getProperty(DestinationDataProvider.JCO_PASSWD));
        return this;
    }

    /**
     * The destination serves as its own attributes, which carry no values here and need no logon,
     * whereas JCo's attributes describe the connected system.
     */
    @Override
    public JCoAttributes getAttributes() {
        return this;
    }

    @Override
    public JCoFunctionTemplate getFunctionTemplate(String name) {
        return Backend.get().template(name);
    }
}
