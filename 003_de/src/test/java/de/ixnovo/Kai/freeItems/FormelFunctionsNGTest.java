/*
 * Checks FormelFunctionsNG.anlbusorted without a server. A dynamic proxy implements AnlagenService
 * and answers only getAnlbu, with a fixed map from code to text. An anonymous ServiceProvider
 * hands out that proxy to the formula functions.
 */
package de.ixnovo.Kai.freeItems;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.server.services.anlagenService.AnlagenService;

import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The formula functions of the server (NG) on the answers of its services. */
class FormelFunctionsNGTest {

    @Test
    void anlbusortedListsTheAssetsByTheirText() throws Exception {
        Map<String, String> anlbu = new LinkedHashMap<>();
        anlbu.put("A1", "Stuhl");
        anlbu.put("A2", "Beamer");
        anlbu.put("A3", "Tisch");
        // Only getAnlbu gets an answer; every other method of the proxy returns null.
        AnlagenService anlagen = (AnlagenService) Proxy.newProxyInstance(AnlagenService.class.getClassLoader(),
                new Class<?>[]{AnlagenService.class}, (proxy, method, args) -> method.getName().equals("getAnlbu") ? anlbu : null);
        ServiceProvider sp = new ServiceProvider() {
            @Override
            public AnlagenService getAnlagenService() {
                return anlagen;
            }
        };
        FormelFunctionsNG ff = new FormelFunctionsNG(sp, new User(), new Buchungskreis(), null);
        // The texts Beamer, Stuhl and Tisch sort to A2, A1, A3. Copying the keySet into a List
        // compares order, so the map returned must keep its sorted order.
        assertEquals(List.of("A2", "A1", "A3"), List.copyOf(ff.anlbusorted(new Object[]{"A1", "A2", "A3"}).keySet()));
    }
}
