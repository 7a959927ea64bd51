/*
 * Contract for turning one class of value into strings; only class, key and text must be
 * implemented, the rest have defaults.
 */
package de.ixnovo.Kai.shared.stringConverter;

public interface IStringConverter<T> {
    Class<T> getClassFor();
    /**
     * Defaults to the key; override when the key alone does not identify a value.
     */
    default String getTechKey(T value) {
        return getKey(value);
    }
    String getKey(T value);
    String getText(T value);
    default String getTreeText(T value) {
        return getText(value);
    }
    default String getToolTipText(T value) {
        // No tooltip unless overridden.
        return null;
    }
    default boolean isKeyVisible() {
        return true;
    }
}
