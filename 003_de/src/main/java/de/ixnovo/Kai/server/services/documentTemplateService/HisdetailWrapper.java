/*
 * Turns one history detail into a display label plus old and new value for templates.
 */
package de.ixnovo.Kai.server.services.documentTemplateService;

import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.pojo.FreifeldDef;
import de.ixnovo.Kai.pojo.Hisdetail;
import de.ixnovo.Kai.pojo.Inventar;

import java.util.Map;

public class HisdetailWrapper {
    private final String bez;
    private final Object alt;
    private final Object neu;

    public HisdetailWrapper(Hisdetail hisdetail, Inventar inventar, Map<String,FreifeldDef> ffdMap) {
        String bez;
        // A leading "#" marks a free field, whose definition is looked up from the most to the
        // least specific key. Example: for field "#X" on an item of main type A and sub type B the
        // keys tried are "A|B|X", "A||X" and "||X". Without any match the raw name, "#" included,
        // becomes the label.
        if(hisdetail.getFeldname().startsWith("#")) {
            String feldname = hisdetail.getFeldname().substring(1);
            FreifeldDef ffd = ffdMap.get(inventar.getHaupttyp() + "|" + inventar.getUntertyp() + "|" + feldname);
            if(ffd == null)
                ffd = ffdMap.get(inventar.getHaupttyp() + "||" + feldname);
            if(ffd == null)
                ffd = ffdMap.get("||" + feldname);
            if(ffd == null)
                bez = hisdetail.getFeldname();
            else
                bez = ffd.getBezeichnung();
        } else {
            // Other fields take their label from the shared mapping under the uppercased name,
            // falling back to the name as stored.
            bez = Methods.hisFieldNameMappings.get(hisdetail.getFeldname().toUpperCase());
            if(bez == null)
                bez = hisdetail.getFeldname();
        }
        this.bez = bez;
        // Empty strings become null, so templates treat an empty value the same as a missing one.
        if(hisdetail.getOldvalue() != null && !hisdetail.getOldvalue().isEmpty()) {
            alt = hisdetail.getOldvalue();
        } else {
            alt = null;
        }
        if(hisdetail.getNewvalue() != null && !hisdetail.getNewvalue().isEmpty()) {
            neu = hisdetail.getNewvalue();
        } else {
            neu = null;
        }
    }

    public String getBez() { return bez; }

    public Object getAlt() { return alt; }

    public Object getNeu() { return neu; }
}
