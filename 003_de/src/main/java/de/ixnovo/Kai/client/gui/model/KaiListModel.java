/*
 * Swing list model over a Set supplied by a subclass, where a list position is the element's place
 * in the set's iteration order. Index lookups therefore walk the set from the start. Single adds
 * and removes fire Swing interval events, while addAll changes the set without notifying views.
 */
package de.ixnovo.Kai.client.gui.model;

import java.util.Collection;
import java.util.Set;

import javax.swing.AbstractListModel;

public abstract class KaiListModel<T> extends AbstractListModel<T> {

    private final Set<T> values;

    protected KaiListModel(Set<T> values) {
        this.values = values;
    }

    @Override
    public T getElementAt(int index) {
        // Linear walk; an index outside 0..size-1 returns null instead of throwing.
        int i = 0;
        for (T value : values) {
            if (index == i) {
                return value;
            }
            i++;
        }
        return null;
    }

    @Override
    public int getSize() {
        return values.size();
    }

    public int indexOf(T elem) {
        int i = 0;
        for (T value : values) {
            if (value.equals(elem)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    public boolean removeElement(T obj) {
        // The index has to be found before removal, as the element is no longer in the set
        // afterwards; an absent element fires no event.
        int index = indexOf(obj);
        boolean rv = values.remove(obj);
        if (index >= 0) {
            fireIntervalRemoved(this, index, index);
        }
        return rv;
    }

    public void addElement(T obj) {
        // The new element is reported at the position equal to the size before adding.
        int index = getSize();
        values.add(obj);
        fireIntervalAdded(this, index, index);
    }

    public void addAll(Collection<T> collection) {
        // Fires no event, so views learn of these elements only from a later notification.
        values.addAll(collection);
    }

    public Collection<T> getElements() {
        return values;
    }
}
