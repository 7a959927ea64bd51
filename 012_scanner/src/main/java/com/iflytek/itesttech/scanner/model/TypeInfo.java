/*
 * Describes a body type as a tree. Each FieldInfo holds its own TypeInfo, so nested objects and
 * collection elements carry their fields down.
 */
package com.iflytek.itesttech.scanner.model;

import java.util.List;

/**
 * A request or response type: its name and, unless it is a leaf, its fields.
 */
public class TypeInfo {

    /**
     * The short name including generics, such as List<Item>.
     */
    private String typeName;
    private String fullClassName;
    private boolean primitive;
    /**
     * Set for list types; the fields then describe the element type, as List<Item> lists sku.
     */
    private boolean collection;
    /**
     * Stays null, not empty, when never set.
     */
    private List<FieldInfo> fields;

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getFullClassName() {
        return fullClassName;
    }

    public void setFullClassName(String fullClassName) {
        this.fullClassName = fullClassName;
    }

    public boolean isPrimitive() {
        return primitive;
    }

    public void setPrimitive(boolean primitive) {
        this.primitive = primitive;
    }

    public boolean isCollection() {
        return collection;
    }

    public void setCollection(boolean collection) {
        this.collection = collection;
    }

    public List<FieldInfo> getFields() {
        return fields;
    }

    public void setFields(List<FieldInfo> fields) {
        this.fields = fields;
    }
}
