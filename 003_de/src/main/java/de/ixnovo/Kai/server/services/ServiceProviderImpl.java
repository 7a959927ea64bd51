/*
 * Collects every service bean through Spring field injection and hands each out unchanged through
 * the ServiceProvider getters, with no lookup or lazy creation. After injection, postProcessing
 * stores this instance in B2Parameter under "serviceProvider". It then starts a background thread
 * that runs a database update, refreshes the standard document templates and builds an
 * InstanceInfo from parameters for the ServerInfoService. If any of these steps throws, the error
 * is logged and the application is shut down with exit code 99. The StartupLogger is stopped
 * whether startup succeeded or failed.
 */
package de.ixnovo.Kai.server.services;

import de.ixnovo.Basics.B2Parameter;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Kai.Application;
import de.ixnovo.Kai.pojo.InstanceInfo;
import de.ixnovo.Kai.server.KaiSQLBean;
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
import de.ixnovo.Kai.server.services.serverInfoService.StartupLogger;
import de.ixnovo.Kai.server.services.standortService.StandortService;
import de.ixnovo.Kai.server.services.tabellenService.TabellenService;
import de.ixnovo.Kai.server.services.typService.TypService;
import de.ixnovo.Kai.server.services.userService.UserService;
import de.ixnovo.Kai.server.services.wartungspaketService.WartungspaketService;

import jakarta.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;
import org.springframework.web.context.support.GenericWebApplicationContext;

@Primary
@Component
public class ServiceProviderImpl implements ServiceProvider {

    /**
     * Only used in the failure path of the startup thread, to close the context and produce exit
     * code 99.
     */
    @Autowired
    private ApplicationContext appCtx;

    /**
     * Its get() result is passed to Application.updateAnlTab as the first startup step.
     */
    @Autowired
    private KaiSQLBean sqlBean;

    @Autowired
    private AnlagenService anlagenService;

    @Autowired
    private AnlagenTableauService anlagenTableauService;

    @Autowired
    private BatchService batchService;

    @Autowired
    private BerechtigungsService berechtigungsService;

    @Autowired
    private DocumentTemplateService documentTemplateService;

    @Autowired
    private ConnectionService connectionService;

    @Autowired
    private EtikettenService etikettenService;

    @Autowired
    private FreifeldDefService freifeldDefService;

    @Autowired
    private InventarService inventarService;

    @Autowired
    private InventurService inventurService;

    @Autowired
    private IpLen10Service ipLen10Service;

    @Autowired
    private JournalService journalService;

    @Autowired
    private LizenzService lizenzService;

    @Autowired
    private MandantenService mandantenService;

    @Autowired
    private MengenEinheitService mengenEinheitService;

    @Autowired
    private OrgEinheitService orgEinheitService;

    @Autowired
    private RubrikService rubrikService;

    /**
     * The startup thread reads this field directly to hand over the InstanceInfo, rather than
     * going through getServerInfoService.
     */
    @Autowired
    private ServerInfoService serverInfoService;

    @Autowired
    private StandortService standortService;

    @Autowired
    private TypService typService;

    @Autowired
    private TabellenService tabellenService;

    @Autowired
    private UserService userService;

    @Autowired
    private WartungspaketService wartungspaketService;

    /**
     * Every getter returns its field exactly as injected, so callers receive the same service
     * object on each call.
     */
    @Override
    public KaiSQLBean getSqlBean() {
        return sqlBean;
    }

    @Override
    public AnlagenService getAnlagenService() {
        return anlagenService;
    }

    @Override
    public AnlagenTableauService getAnlagenTableauService() {
        return anlagenTableauService;
    }

    @Override
    public BatchService getBatchService() {
        return batchService;
    }

    @Override
    public BerechtigungsService getBerechtigungsService() {
        return berechtigungsService;
    }

    @Override
    public DocumentTemplateService getDocumentTemplateService() {
        return documentTemplateService;
    }

    @Override
    public ConnectionService getConnectionService() {
        return connectionService;
    }

    @Override
    public EtikettenService getEtikettenService() {
        return etikettenService;
    }

    @Override
    public FreifeldDefService getFreifeldDefService() {
        return freifeldDefService;
    }

    @Override
    public InventarService getInventarService() {
        return inventarService;
    }

    @Override
    public InventurService getInventurService() {
        return inventurService;
    }

    @Override
    public IpLen10Service getIpLen10Service() {
        return ipLen10Service;
    }

    @Override
    public JournalService getJournalService() {
        return journalService;
    }

    @Override
    public LizenzService getLizenzService() {
        return lizenzService;
    }

    @Override
    public MandantenService getMandantenService() {
        return mandantenService;
    }

    @Override
    public MengenEinheitService getMengenEinheitService() {
        return mengenEinheitService;
    }

    @Override
    public OrgEinheitService getOrgEinheitService() {
        return orgEinheitService;
    }

    @Override
    public RubrikService getRubrikService() {
        return rubrikService;
    }

    @Override
    public ServerInfoService getServerInfoService() {
        return serverInfoService;
    }

    @Override
    public StandortService getStandortService() {
        return standortService;
    }

    @Override
    public TabellenService getTabellenService() {
        return tabellenService;
    }

    @Override
    public TypService getTypService() {
        return typService;
    }

    @Override
    public UserService getUserService() {
        return userService;
    }

    @Override
    public WartungspaketService getWartungspaketService() {
        return wartungspaketService;
    }

    /**
     * Runs once, after all fields are injected. The B2Parameter registration happens
     * synchronously, so the provider is available as soon as construction ends. The remaining work
     * runs on a new thread, so bean creation does not wait for it.
     */
    @PostConstruct
    public void postProcessing() {
        // Wir speichern uns den ServiceProvider.
        B2Parameter.getInstance().setProperty("serviceProvider", this);

        // Die weitere Initialisierung laeuft in einem eigenen Thread.
        new Thread(() -> {
            // The steps run strictly in sequence. A throwable in any step skips all later ones,
            // including the global parameter update and the start message.
            try {
                // DB-Update
                Application.updateAnlTab(getSqlBean().get(), null);
                // GLOBALE TEMPLATES
                getDocumentTemplateService().updateStandardDocumentTemplates();
                // Instanzdaten an den ServerInfoService uebergeben
                InstanceInfo instanceInfo = new InstanceInfo();
                // Any value other than "true", ignoring case, disables photos. For example, "TRUE"
                // yields true and "yes" yields false.
                instanceInfo.setFotos(B2Parameter.getInstance().get("fotos.enabled", "true")
                        .equalsIgnoreCase("true"));
                // A value that is not a whole number makes Long.valueOf throw
                // NumberFormatException. That exception lands in the catch below and shuts the
                // application down.
                instanceInfo.setFotoMaxSize(Long.valueOf(B2Parameter.getInstance().get("fotos.max-size", "100")));
                // Defaults to false. Only "true", in any letter case, turns hiding on.
                instanceInfo
                        .setHideTimes(B2Parameter.getInstance().get("hideTimes", "false").equalsIgnoreCase("true"));
                serverInfoService.updateGlobalParameters(instanceInfo);

                // Reached only when every previous step has finished without throwing.
                B2Protocol.getInstance().severe("Server ist gestartet.");
            } catch (Throwable t) {
                // Catches Throwable, so Errors as well as exceptions trigger the shutdown.
                B2Protocol.getInstance().error(t);
                // With a web application context, SpringApplication.exit closes the context and
                // returns the code. That code is not passed on to System.exit here, so the process
                // is not terminated from this branch.
                if (appCtx instanceof GenericWebApplicationContext) {
                    SpringApplication.exit(appCtx, () -> 99);
                } else {
                    // Closes the context and passes the resulting code, normally 99, to
                    // System.exit. This runs on a further thread, so the current thread goes on to
                    // its finally block without waiting for the shutdown.
                    new Thread(() -> System.exit(SpringApplication.exit(appCtx, () -> 99))
                    ).start();
                }
            } finally {
                // Runs on both the success and the failure path, so the StartupLogger is always
                // stopped once the startup thread ends.
                StartupLogger.getInstance().stop();
            }
        }).start();
    }

}
