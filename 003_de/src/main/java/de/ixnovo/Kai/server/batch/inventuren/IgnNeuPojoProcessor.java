/*
 * Turns each InventarTmp into an Inventar by serialising it to JSON with PojoHelper and reading
 * that JSON back as Inventar, so the two types only need compatible JSON forms.
 */
package de.ixnovo.Kai.server.batch.inventuren;

import de.ixnovo.Kai.pojo.Inventar;
import de.ixnovo.Kai.pojo.InventarTmp;
import de.ixnovo.spring.PojoHelper;

import org.springframework.batch.item.ItemProcessor;

public class IgnNeuPojoProcessor implements ItemProcessor<InventarTmp, Inventar> {

    @Override
    public Inventar process(InventarTmp item) throws Exception {
        return PojoHelper.json2pojo(Inventar.class, PojoHelper.pojo2json(item));
    }
}
