/*
 * Declares one getter per remotely exported service, plus one for the SQL bean. ServiceExporter
 * calls the service getters by reflection and builds each name from the interface's simple name.
 * Every service getter defaults to null and getSqlBean defaults to throwing, so an implementation
 * only overrides what it can supply.
 */
package de.ixnovo.Kai.server.services;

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
import de.ixnovo.Kai.server.services.standortService.StandortService;
import de.ixnovo.Kai.server.services.tabellenService.TabellenService;
import de.ixnovo.Kai.server.services.typService.TypService;
import de.ixnovo.Kai.server.services.userService.UserService;
import de.ixnovo.Kai.server.services.wartungspaketService.WartungspaketService;

public interface ServiceProvider {

    /**
     * The message carries the runtime class's simple name: an implementation class named Foo
     * without an override fails with "Für Foo kein SQLBean!!!". It is an unchecked
     * RuntimeException, so callers need no throws clause.
     */
    default KaiSQLBean getSqlBean() { throw new RuntimeException("Für " + this.getClass().getSimpleName() + " kein SQLBean!!!");}

    /**
     * Returning null instead of throwing means a missing override goes unnoticed at lookup time;
     * ServiceExporter would pass the null straight on to its exporter.
     */
    default AnlagenService getAnlagenService() {
        return null;
    }

    default AnlagenTableauService getAnlagenTableauService() {
        return null;
    }

    default BatchService getBatchService() {
        return null;
    }

    default BerechtigungsService getBerechtigungsService() {
        return null;
    }

    /**
     * Getter names must equal "get" plus the interface's simple name exactly, because
     * ServiceExporter builds them that way; the order of the declarations has no meaning.
     */
    default DocumentTemplateService getDocumentTemplateService() {
        return null;
    }

    default ConnectionService getConnectionService() {
        return null;
    }

    default FreifeldDefService getFreifeldDefService() {
        return null;
    }

    default EtikettenService getEtikettenService() {
        return null;
    }

    default InventarService getInventarService() {
        return null;
    }

    default InventurService getInventurService() {
        return null;
    }

    default IpLen10Service getIpLen10Service() {
        return null;
    }

    default JournalService getJournalService() {
        return null;
    }

    default LizenzService getLizenzService() {
        return null;
    }

    default MandantenService getMandantenService() {
        return null;
    }

    default MengenEinheitService getMengenEinheitService() {
        return null;
    }

    /**
     * Same null default as the other getters, only written on one line.
     */
    default OrgEinheitService getOrgEinheitService() { return null; }

    default RubrikService getRubrikService() {
        return null;
    }

    default ServerInfoService getServerInfoService() {
        return null;
    }

    default StandortService getStandortService() {
        return null;
    }

    default TabellenService getTabellenService() {
        return null;
    }

    default TypService getTypService() {
        return null;
    }

    default UserService getUserService() {
        return null;
    }

    /**
     * Renaming any of these getters breaks the reflective lookup for its endpoint when the
     * application starts, not when it compiles.
     */
    default WartungspaketService getWartungspaketService() {
        return null;
    }
}
