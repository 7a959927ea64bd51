// Example plugin shipped with the SDK stand-in: a connector run by 021_solnotor's execute and
// testpluginconnection. It writes each input message in upper or lower case (property "Case",
// default upper) and, for each output property stream, the properties Case and Length.
package com.inubit.ibis.plugins.example;

import com.inubit.ibis.plugins.I_IBIS_SC_PluginInterface;
import com.inubit.ibis.plugins.utils.IBISPluginPropertyHandler;
import com.inubit.ibis.utils.IBISFileHandler;
import com.inubit.ibis.utils.IBISPropertyHandler;
import com.inubit.ibis.utils.InubitException;
import com.inubit.ibis.utils.property.type.StringProperty;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class TextCasePlugin implements I_IBIS_SC_PluginInterface {

    @Override
    public void testConnection(IBISPluginPropertyHandler properties) throws InubitException {
        caseOf(properties);
    }

    /**
     * The first property stream holds the plugin's properties when there is more than one; the
     * last one names the plugin.
     */
    @Override
    public void execute(InputStream[] in, InputStream[] inProperties, OutputStream[] out, OutputStream[] outProperties)
            throws InubitException {
        try {
            String textCase = "upper";
            if (inProperties.length > 1) {
                textCase = caseOf(new IBISPluginPropertyHandler(
                        new InputStreamReader(inProperties[0], StandardCharsets.UTF_8)));
            }
            for (int i = 0; i < out.length; i++) {
                String text = i < in.length ? IBISFileHandler.readStreamAsString(in[i], "UTF-8") : "";
                String result = "upper".equals(textCase) ? text.toUpperCase(Locale.ROOT) : text.toLowerCase(Locale.ROOT);
                out[i].write(result.getBytes(StandardCharsets.UTF_8));
                if (i < outProperties.length) {
                    IBISPropertyHandler props = new IBISPropertyHandler();
                    props.setProperty(property("Case", textCase));
                    props.setProperty(property("Length", Integer.toString(result.length())));
                    outProperties[i].write(props.saveToString().getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (IOException e) {
            throw new InubitException("TextCasePlugin: " + e.getMessage(), e);
        }
    }

    private static String caseOf(IBISPluginPropertyHandler properties) throws InubitException {
        String textCase = properties.getValue("Case");
        if (textCase == null || textCase.isBlank()) {
            return "upper";
        }
        textCase = textCase.trim().toLowerCase(Locale.ROOT);
        if (!textCase.equals("upper") && !textCase.equals("lower")) {
            throw new InubitException("Unknown Case '" + textCase + "': use upper or lower");
        }
        return textCase;
    }

    private static StringProperty property(String name, String value) {
        StringProperty property = new StringProperty(name);
        property.setValue(value);
        return property;
    }
}
