/*
 * Three flags read from and written to Properties, each paired with a second flag recording
 * whether a matching "_CUSTOM" marker key exists. init fills both sets, setValuesToProperties
 * writes only the three values, and cleanUp resets them to init's defaults (false, true, false)
 * before writing them. validate has nothing to check.
 */
package de.ixnovo.Kai.setup;

import de.ixnovo.Exceptions.ServiceValidationException;
import de.ixnovo.setup.Config;

import java.util.Properties;

public class KaiConfig implements Config {

    public boolean hideTimes;
    public boolean mandantAdminDeletesInventar;
    public boolean inventurLoeschenMoeglich;

    /**
     * True unless the properties contain the matching "_CUSTOM" key; the marker's value is ignored
     * and only its presence counts.
     */
    public boolean isHideTimesEnabled;
    public boolean isMandantAdminDeletesInventarEnabled;
    public boolean isInventurLoeschenMoeglichEnabled;
    
    @Override
    public void init(Properties properties) {
        hideTimes = properties.getProperty("hideTimes","false").equalsIgnoreCase("true");
        mandantAdminDeletesInventar = properties.getProperty("MandantAdminDeletesInventar", "true").equalsIgnoreCase("true");
        inventurLoeschenMoeglich = properties.getProperty("InventurLoeschenMoeglich","false").equalsIgnoreCase("true");

        // These flags are computed only in init; setValuesToProperties neither writes nor removes
        // the marker keys.
        isHideTimesEnabled = ! properties.containsKey("hideTimes_CUSTOM");
        isMandantAdminDeletesInventarEnabled = ! properties.containsKey("MandantAdminDeletesInventar_CUSTOM");
        isInventurLoeschenMoeglichEnabled = ! properties.containsKey("InventurLoeschenMoeglich_CUSTOM");
    }

    /**
     * All three values are written whatever the *Enabled flags say.
     */
    @Override
    public void setValuesToProperties(Properties properties) {
        properties.setProperty("hideTimes", Boolean.toString(hideTimes));
        properties.setProperty("MandantAdminDeletesInventar", Boolean.toString(mandantAdminDeletesInventar));
        properties.setProperty("InventurLoeschenMoeglich", Boolean.toString(inventurLoeschenMoeglich));
    }

    @Override
    public void validate() throws ServiceValidationException {
    }

    @Override
    public void cleanUp(Properties properties) {
        hideTimes = false;
        mandantAdminDeletesInventar = true;
        inventurLoeschenMoeglich = false;
        setValuesToProperties(properties);
    }

    @Override
    public String getBezeichnung() {
        return "Kai-Einstellungen";
    }

    @Override
    public String getName() {
        return "KAI";
    }

    @Override
    public String getIncludeName() {
        return null;
    }

}
