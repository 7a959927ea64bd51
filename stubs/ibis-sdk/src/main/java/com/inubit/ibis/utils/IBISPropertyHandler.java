// Stand-in for the BPM server's plugin SDK: a set of named properties, written and read as
// Java properties text (one name=value a line).
package com.inubit.ibis.utils;

import com.inubit.ibis.utils.property.type.StringProperty;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.util.Properties;

public class IBISPropertyHandler {

    private final Properties properties = new Properties();

    public IBISPropertyHandler() {
    }

    protected IBISPropertyHandler(Reader reader) throws IOException {
        properties.load(reader);
    }

    public void setProperty(StringProperty property) {
        properties.setProperty(property.getName(), property.getValue());
    }

    /**
     * @return the value of the named property, or null
     */
    public String getValue(String name) {
        return properties.getProperty(name);
    }

    public boolean isEmpty() {
        return properties.isEmpty();
    }

    public String saveToString() {
        StringWriter writer = new StringWriter();
        try {
            properties.store(writer, null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // store() starts with a date comment; the properties follow it
        String text = writer.toString();
        return text.substring(text.indexOf('\n') + 1);
    }
}
