/*
 * Decompresses a request, reads an application id from its start, and passes the rest of the
 * buffer to an application object chosen by that id, returning the compressed output. Each
 * application is created by reflection on first use and initialised with the shared parameters
 * plus the database settings prefixed "Kai_". It is then cached per id until reset destroys and
 * drops all of them. Both methods lock on the class object around the shared table.
 */
package de.ixnovo.Kai.server.services.ipLen10Service;

import de.ixnovo.Basics.B2ByteBuffer;
import de.ixnovo.Basics.B2Parameter;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.server.AbstractKaiServiceImpl;
import de.ixnovo.halloServer.AbstractApplication;
import de.ixnovo.halloServer.messages.DtaApplID;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

@Service
@Primary
public class IpLen10ServiceImpl extends AbstractKaiServiceImpl implements IpLen10Service {
    /**
     * Keyed by the untrimmed id string, while the class name is built from the trimmed form.
     */
    private Map<String, AbstractApplication> applicationTable = new HashMap<String, AbstractApplication>();

    @Override
    public B2ByteBuffer converse(B2ByteBuffer bb) throws ServiceException {
        bb = B2Utils.decompress(bb);
        B2ByteBuffer out = new B2ByteBuffer();
        DtaApplID messageApplID = new DtaApplID();
        messageApplID.liesDich(bb);
        try {
            AbstractApplication application;
            // Locking the Class object serialises lookup and creation, so two concurrent first
            // requests for one id create only one application; execute runs outside the lock.
            synchronized (getClass()) {
                application = applicationTable.get(messageApplID.applID.toString());
                if (application == null) {
                    // For example, id "Foo " loads de.ixnovo.Foo.Application through its
                    // no-argument constructor.
                    application = (AbstractApplication) Class.forName("de.ixnovo." + messageApplID.applID.toString().trim() + ".Application").getDeclaredConstructor().newInstance();
                    // Datenbankkonfiguration als "Kai_"-Properties an die Anwendung weitergeben
                    Properties properties = B2Parameter.getInstance().getProperties();
                    for (Map.Entry<String, String> entry : getSqlBean().getDbConfig().entrySet()) {
                        // Properties rejects null values, so those entries are skipped.
                        if (entry.getValue() != null)
                            properties.setProperty("Kai_" + entry.getKey(), entry.getValue());
                    }
                    application.init(properties);
                    // Stored only after init succeeds, so a failed init is retried on the next
                    // request.
                    applicationTable.put(messageApplID.applID.toString(), application);
                }
            }
            application.execute(bb, out);
        } catch (Exception e) {
            throw new ServiceException(e);
        }
        return B2Utils.compress(out);
    }

    @Override
    public void reset() throws Exception {
        synchronized (getClass()) {
            for (AbstractApplication app : applicationTable.values()) {
                app.destroy();
            }
            // If any destroy throws, this clear is not reached.
            applicationTable.clear();
        }
    }
}
