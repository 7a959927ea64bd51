// Stand-in for the BPM server's plugin SDK: a named text property.
package com.inubit.ibis.utils.property.type;

public class StringProperty {

    private final String name;
    private String value = "";

    public StringProperty(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
