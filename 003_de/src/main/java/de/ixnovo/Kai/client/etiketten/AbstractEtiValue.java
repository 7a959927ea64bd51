/*
 * Generic tree node that wraps one data value, keeps a list of child nodes and a button label
 * starting as "+"; subclasses derive key, description and getHaushalt text from the wrapped value.
 * initChildren empties the list so it can be refilled with addChild.
 */
package de.ixnovo.Kai.client.etiketten;

import java.util.ArrayList;
import java.util.List;

/**
 * Basisklasse für den Baum
 */
public abstract class AbstractEtiValue<T> {
    private T value;
    private List<AbstractEtiValue<?>> children = new ArrayList<>();
    private String buttonText = "+";

    public AbstractEtiValue(T value) {
        this.value = value;
    }

    public T getValue() { return value; }

    public abstract String getKey();
    public abstract String getBeschreibung();
    public abstract String getHaushalt();

    public List<AbstractEtiValue<?>> getChildren() {
        // The list is created with the field and only cleared, never reassigned, so the class's
        // own code never leaves it null.
        if (children == null)
            return new ArrayList<>();
        return children;
    }

    public void addChild(AbstractEtiValue<?> child) { this.children.add(child); }

    public void initChildren() { children.clear(); }

    public String getButtonText() { return buttonText; }

    public void setButtonText(String buttonText) { this.buttonText = buttonText; }
}
