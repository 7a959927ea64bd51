/*
 * Describes one simple endpoint parameter. Unlike a body, it names its type as a plain string
 * rather than a TypeInfo.
 */
package com.iflytek.itesttech.scanner.model;

/**
 * A path, query, header or multipart parameter of an endpoint.
 */
public class ParamInfo {

    private String name;
    private String type;
    /**
     * False unless set; an optional query parameter stays false.
     */
    private boolean required;
    /**
     * Null when no default is given; the search endpoint's q carries the value all.
     */
    private String defaultValue;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }
}
