package com.iflytek.itesttech.scanner.model;

/**
 * A field of a {@link TypeInfo}, with its own resolved type.
 */
public class FieldInfo {

    private String name;
    private TypeInfo type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TypeInfo getType() {
        return type;
    }

    public void setType(TypeInfo type) {
        this.type = type;
    }
}
