/*
 * Builds each service lazily by reflection and keeps one instance per interface in a map, so
 * repeated getter calls return the same object until setSqlBean or reset empties the map. Every
 * getter goes through service(). It finds the implementation class by name, creates it with its
 * no-argument constructor and, for AbstractKaiServiceImpl subclasses, hands it this provider and
 * the current database bean. Changing the bean empties the map, so no cached instance outlives the
 * bean it was built with.
 */
package de.ixnovo.Kai.client;

import de.ixnovo.Kai.server.AbstractKaiServiceImpl;
import de.ixnovo.Kai.server.KaiSQLBean;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.server.services.anlagenService.AnlagenService;
import de.ixnovo.Kai.server.services.anlagenTableauService.AnlagenTableauService;
import de.ixnovo.Kai.server.services.batchService.BatchService;
import de.ixnovo.Kai.server.services.berechtigungsService.BerechtigungsService;
import de.ixnovo.Kai.server.services.connectionService.ConnectionService;
import de.ixnovo.Kai.server.services.documentTemplateService.DocumentTemplateService;
import de.ixnovo.Kai.server.services.etikettenService.EtikettenService;
import de.ixnovo.Kai.server.services.freifeldDefService.FreifeldDefService;
import de.ixnovo.Kai.server.services.inventarService.InventarService;
import de.ixnovo.Kai.server.services.inventurService.InventurService;
import de.ixnovo.Kai.server.services.ipLen10Service.IpLen10Service;
import de.ixnovo.Kai.server.services.journalService.JournalService;
import de.ixnovo.Kai.server.services.lizenzService.LizenzService;
import de.ixnovo.Kai.server.services.mandantenService.MandantenService;
import de.ixnovo.Kai.server.services.mengenEinheitService.MengenEinheitService;
import de.ixnovo.Kai.server.services.orgEinheitService.OrgEinheitService;
import de.ixnovo.Kai.server.services.rubrikService.RubrikService;
import de.ixnovo.Kai.server.services.serverInfoService.ServerInfoService;
import de.ixnovo.Kai.server.services.standortService.StandortService;
import de.ixnovo.Kai.server.services.tabellenService.TabellenService;
import de.ixnovo.Kai.server.services.typService.TypService;
import de.ixnovo.Kai.server.services.userService.UserService;
import de.ixnovo.Kai.server.services.wartungspaketService.WartungspaketService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The services over a database of their own, outside the Spring context: the file database of a
 * synchronisation import or export (CtrlSync, the server's inventory export/import jobs). Each
 * service implementation (the interface's name + "Impl") is created on first use with this
 * provider and the database; reset drops them. A service without implementation is null, as in
 * ServiceProvider.
 */
public class LocalServiceProviderImpl implements ServiceProvider {
    /**
     * Null until setSqlBean; services built while it is null receive null.
     */
    private KaiSQLBean sqlBean;
    /**
     * Keyed by the service interface, not the implementation class.
     */
    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    public void setSqlBean(KaiSQLBean sqlBean) {
        // The field is set before the map is cleared, so instances created after this call get the
        // new bean.
        this.sqlBean = sqlBean;
        services.clear();
    }

    @Override
    public KaiSQLBean getSqlBean() {
        return sqlBean;
    }

    /** Drops the service instances (they are created anew on the next call). */
    public void reset() {
        // Keeps the database bean; only the cached instances go.
        services.clear();
    }

    private <T> T service(Class<T> api) {
        Object s = services.get(api);
        if (s == null) {
            try {
                // For the interface ...inventarService.InventarService this loads
                // ...inventarService.InventarServiceImpl, in the same package; the class needs a
                // no-argument constructor this code can reach.
                s = Class.forName(api.getName() + "Impl").getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                // Nothing is cached for a missing class, so each later call looks it up again and
                // again returns null.
                return null;
            } catch (ReflectiveOperationException e) {
                // A class that exists but cannot be built (no such constructor, abstract, not
                // accessible, or a constructor that throws) fails with the interface name as
                // message.
                throw new IllegalStateException(api.getName(), e);
            }
            // Only AbstractKaiServiceImpl subclasses are wired; they receive this provider and the
            // bean as it is now, while other implementations are used as constructed.
            if (s instanceof AbstractKaiServiceImpl) {
                ((AbstractKaiServiceImpl) s).setServiceProvider(this);
                ((AbstractKaiServiceImpl) s).setSqlBean(sqlBean);
            }
            services.put(api, s);
        }
        // api.cast throws ClassCastException when the Impl class does not implement the interface.
        return api.cast(s);
    }

    /**
     * Each getter hands its interface to service(). The result is null when no Impl class is
     * found, and the first call for an interface creates the instance.
     */
    @Override
    public AnlagenService getAnlagenService() {
        return service(AnlagenService.class);
    }

    @Override
    public AnlagenTableauService getAnlagenTableauService() {
        return service(AnlagenTableauService.class);
    }

    @Override
    public BatchService getBatchService() {
        return service(BatchService.class);
    }

    @Override
    public BerechtigungsService getBerechtigungsService() {
        return service(BerechtigungsService.class);
    }

    @Override
    public DocumentTemplateService getDocumentTemplateService() {
        return service(DocumentTemplateService.class);
    }

    @Override
    public ConnectionService getConnectionService() {
        return service(ConnectionService.class);
    }

    @Override
    public FreifeldDefService getFreifeldDefService() {
        return service(FreifeldDefService.class);
    }

    @Override
    public EtikettenService getEtikettenService() {
        return service(EtikettenService.class);
    }

    @Override
    public InventarService getInventarService() {
        return service(InventarService.class);
    }

    @Override
    public InventurService getInventurService() {
        return service(InventurService.class);
    }

    @Override
    public IpLen10Service getIpLen10Service() {
        return service(IpLen10Service.class);
    }

    @Override
    public JournalService getJournalService() {
        return service(JournalService.class);
    }

    @Override
    public LizenzService getLizenzService() {
        return service(LizenzService.class);
    }

    @Override
    public MandantenService getMandantenService() {
        return service(MandantenService.class);
    }

    @Override
    public MengenEinheitService getMengenEinheitService() {
        return service(MengenEinheitService.class);
    }

    @Override
    public OrgEinheitService getOrgEinheitService() {
        return service(OrgEinheitService.class);
    }

    @Override
    public RubrikService getRubrikService() {
        return service(RubrikService.class);
    }

    @Override
    public ServerInfoService getServerInfoService() {
        return service(ServerInfoService.class);
    }

    @Override
    public StandortService getStandortService() {
        return service(StandortService.class);
    }

    @Override
    public TabellenService getTabellenService() {
        return service(TabellenService.class);
    }

    @Override
    public TypService getTypService() {
        return service(TypService.class);
    }

    @Override
    public UserService getUserService() {
        return service(UserService.class);
    }

    /**
     * The last getter behaves like the others: a second call returns the instance the first one
     * stored.
     */
    @Override
    public WartungspaketService getWartungspaketService() {
        return service(WartungspaketService.class);
    }
}
