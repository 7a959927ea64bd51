/*
 * Publishes the server's service objects as Hessian remote endpoints, active only under the
 * "server" Spring profile. Each bean method passes one service interface to
 * newRemoteExporterInstance. That method finds the implementation on the injected ServiceProvider
 * by calling the getter named "get" plus the interface's simple name, and wraps it in a
 * HessianServiceExporter. The bean names start with a slash, the form Spring's bean-name URL
 * mapping treats as request paths, so each name is the path under which that service is reached.
 * An interface, its getter in ServiceProvider and its bean method here must therefore be kept in
 * step.
 */
package de.ixnovo.Kai.server.services;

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

import java.lang.reflect.InvocationTargetException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.remoting.caucho.HessianServiceExporter;
import org.springframework.remoting.support.RemoteExporter;

/**
 * Because of the profile, none of these endpoints exist when the application runs without the
 * "server" profile.
 */
@Configuration
@Profile("server")
public class ServiceExporter {

    @Autowired
    private ServiceProvider serviceProvider;

    /**
     *
     * Erzeugt einen RemoteExporter für den übergebenen Dienst.
     * Die Instanz des Dienstes wird über den ServiceProvider ermittelt.
     *
     * @param clazz Die Schnittstellenklasse des Dienstes
     * @return RemoteExporter
     */
    private RemoteExporter newRemoteExporterInstance(Class<?> clazz) {
        // A new exporter is built on each call, but Spring keeps the result of each @Bean method
        // as a singleton, so each endpoint ends up with one exporter.
        RemoteExporter exporter = new HessianServiceExporter();

        try {
            // Example: for AnlagenService.class the simple name is "AnlagenService", so
            // getAnlagenService() is invoked without arguments. getMethod also finds the
            // interface's default getters, so a provider that does not override one hands over
            // whatever that default returns.
            Object s = serviceProvider.getClass().getMethod("get" + clazz.getSimpleName()).invoke(serviceProvider);
            exporter.setService(s);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException e) {
            // Any reflection failure, such as a renamed getter (NoSuchMethodException) or an
            // exception thrown inside the getter (InvocationTargetException), is rethrown
            // unchecked, so creating this bean fails and with it the context startup.
            throw new RuntimeException(e);
        }
        // The exporter publishes the service through this interface, so the same class object that
        // chose the getter also fixes what clients see.
        exporter.setServiceInterface(clazz);

        return exporter;
    }

    /**
     * Each method below follows this pattern: the bean name is the endpoint path, and the class
     * picks both the exposed interface and, through its simple name, the provider getter.
     */
    @Bean(name = "/anlagenService")
    public RemoteExporter anlagenService() {
        return newRemoteExporterInstance(AnlagenService.class);
    }

    @Bean(name = "/anlagenTableauService")
    public RemoteExporter anlagenTableauService() {
        return newRemoteExporterInstance(AnlagenTableauService.class);
    }

    @Bean(name = "/batchService")
    public RemoteExporter batchService() {
        return newRemoteExporterInstance(BatchService.class);
    }

    @Bean(name = "/berechtigungsService")
    public RemoteExporter berechtigungsService() {
        return newRemoteExporterInstance(BerechtigungsService.class);
    }

    @Bean(name = "/connectionService")
    public RemoteExporter connectionService() {
        return newRemoteExporterInstance(ConnectionService.class);
    }

    @Bean(name = "/documentTemplateService")
    public RemoteExporter documentTemplateService() {
        return newRemoteExporterInstance(DocumentTemplateService.class);
    }

    @Bean(name = "/etikettenService")
    public RemoteExporter etikettenService() {
        return newRemoteExporterInstance(EtikettenService.class);
    }

    @Bean(name = "/freifeldDefService")
    public RemoteExporter freifeldDefService() {
        return newRemoteExporterInstance(FreifeldDefService.class);
    }

    @Bean(name = "/inventarService")
    public RemoteExporter inventarService() {
        return newRemoteExporterInstance(InventarService.class);
    }

    @Bean(name = "/inventurService")
    public RemoteExporter inventurService() {
        return newRemoteExporterInstance(InventurService.class);
    }

    /**
     * Resolves to getIpLen10Service(), because the digits are part of the simple name and so of
     * the getter name.
     */
    @Bean(name = "/ipLen10Service")
    public RemoteExporter ipLen10Service() {
        return newRemoteExporterInstance(IpLen10Service.class);
    }

    @Bean(name = "/journalService")
    public RemoteExporter journalService() {
        return newRemoteExporterInstance(JournalService.class);
    }

    @Bean(name = "/lizenzService")
    public RemoteExporter lizenzService() {
        return newRemoteExporterInstance(LizenzService.class);
    }

    @Bean(name = "/mandantenService")
    public RemoteExporter mandantenService() {
        return newRemoteExporterInstance(MandantenService.class);
    }

    @Bean(name = "/mengenEinheitService")
    public RemoteExporter mengenEinheitService() {
        return newRemoteExporterInstance(MengenEinheitService.class);
    }

    @Bean(name = "/orgEinheitService")
    public RemoteExporter orgEinheitService() {
        return newRemoteExporterInstance(OrgEinheitService.class);
    }

    @Bean(name = "/rubrikService")
    public RemoteExporter rubrikService() {
        return newRemoteExporterInstance(RubrikService.class);
    }

    @Bean(name = "/serverInfoService")
    public RemoteExporter serverInfoService() {
        return newRemoteExporterInstance(ServerInfoService.class);
    }

    @Bean(name = "/standortService")
    public RemoteExporter standortService() {
        return newRemoteExporterInstance(StandortService.class);
    }

    @Bean(name = "/typService")
    public RemoteExporter typService() {
        return newRemoteExporterInstance(TypService.class);
    }

    @Bean(name = "/tabellenService")
    public RemoteExporter tabellenService() {
        return newRemoteExporterInstance(TabellenService.class);
    }

    @Bean(name = "/userService")
    public RemoteExporter userService() {
        return newRemoteExporterInstance(UserService.class);
    }

    /**
     * Adding a service needs three matching pieces: the interface, a public getter named after it
     * in ServiceProvider, and a bean method like this one.
     */
    @Bean(name = "/wartungspaketService")
    public RemoteExporter wartungspaketService() {
        return newRemoteExporterInstance(WartungspaketService.class);
    }
}
