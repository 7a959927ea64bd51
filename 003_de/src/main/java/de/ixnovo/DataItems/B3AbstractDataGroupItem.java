package de.ixnovo.DataItems;

import de.ixnovo.Basics.B2ByteBuffer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A group of items in a fixed order: the public item fields of the class, registered by
 * {@link #registerItems()} in declaration order (super class first), and items registered by
 * name at run time. The group reads, writes and maps its items one after the other; nested
 * groups add no column of their own.
 */
public abstract class B3AbstractDataGroupItem extends B2DataItem {

    private static final long serialVersionUID = 1L;

    /** Registered items by field name, in order. */
    protected LinkedHashMap<String, B2DataItem> items = new LinkedHashMap<>();

    /** Registers every public item field not yet registered, without column names (the class sets those it has). */
    public void registerItems() {
        registerItems(false);
    }

    /**
     * Registers every public item field not yet registered. With {@code withDbFieldNames} a field
     * item without a column name gets its field name as column name; a name set before stays.
     */
    public void registerItems(boolean withDbFieldNames) {
        List<Class<?>> classes = new ArrayList<>();
        for (Class<?> c = getClass(); c != null && c != B3AbstractDataGroupItem.class; c = c.getSuperclass()) {
            classes.add(0, c);
        }
        for (Class<?> c : classes) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isPublic(m) || Modifier.isStatic(m) || !B2DataItem.class.isAssignableFrom(f.getType())) {
                    continue;
                }
                try {
                    B2DataItem item = (B2DataItem) f.get(this);
                    if (item != null && !items.containsValue(item)) register(f.getName(), item, withDbFieldNames);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** Registers one item, named after the field that holds it. */
    public void registerItem(B2DataItem item) {
        if (items.containsValue(item)) return;
        String name = null;
        for (Class<?> c = getClass(); c != null && name == null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                try {
                    f.setAccessible(true);
                    if (f.get(this) == item) {
                        name = f.getName();
                        break;
                    }
                } catch (Exception e) {
                    // not accessible: not the field
                }
            }
        }
        if (name == null && item.getFieldName() != null) register(item.getFieldName(), item, false); // a named item of its own: no column unless it has one
        else registerItem(name != null ? name : "item" + items.size(), item);
    }

    /** Registers one item, named after its field; without a column if not {@code withDbFieldName}. */
    public void registerItem(B2DataItem item, boolean withDbFieldName) {
        registerItem(item);
        if (!withDbFieldName) item.setDbFieldName(null);
    }

    /** Registers an item under a name, e.g. a dynamic field. */
    public void registerItem(String name, B2DataItem item) {
        register(name, item, true);
    }

    /** Registers an item with an explicit column name (null: no column). */
    public void registerItem(B2DataItem item, boolean withDbFieldName, String dbFieldName) {
        item.setDbFieldName(dbFieldName);
        if (items.containsValue(item)) return;
        registerItem(item, dbFieldName != null);
        item.setDbFieldName(dbFieldName);
    }

    private void register(String name, B2DataItem item, boolean withDbFieldName) {
        item.setFieldName(name);
        item.parent = this;
        if (item instanceof B2DataElementItem && item.getDbFieldName() == null && withDbFieldName) {
            item.setDbFieldName(name);
        }
        items.put(name, item);
    }

    /** Removes the item registered under the name. */
    public B2DataItem deRegister(String name) {
        return items.remove(name);
    }

    public B2DataItem getItemByFieldName(String name) {
        return items.get(name);
    }

    /** Searches the field item by its field name through all nested groups, in any case. */
    public B2DataElementItem deepSearchItemByName(String name) {
        return deepSearchItemByName(name, true);
    }

    /** Searches the field item by its field name through all nested groups, in any case when {@code ignoreCase}. */
    public B2DataElementItem deepSearchItemByName(String name, boolean ignoreCase) {
        for (B2DataItem item : items.values()) {
            if (item instanceof B2DataElementItem e) {
                if (ignoreCase ? name.equalsIgnoreCase(e.getFieldName()) : name.equals(e.getFieldName())) return e;
            } else if (item instanceof B3AbstractDataGroupItem g) {
                B2DataElementItem e = g.deepSearchItemByName(name, ignoreCase);
                if (e != null) return e;
            }
        }
        return null;
    }

    /** Field names of all field items, nested ones included. */
    public List<String> deepFieldElementNameList() {
        List<String> names = new ArrayList<>();
        for (B2DataElementItem e : elements(this)) names.add(e.getFieldName());
        return names;
    }

    public List<String> fieldNames() {
        return new ArrayList<>(items.keySet());
    }

    public java.util.Iterator<String> fieldNameIterator() {
        return fieldNames().iterator();
    }

    public List<B2DataItem> getFields() {
        return new ArrayList<>(items.values());
    }

    public int size() {
        return items.size();
    }

    @Override
    public int extLen() {
        int n = 0;
        for (B2DataItem i : items.values()) n += i.extLen();
        return n;
    }

    @Override
    public int intLen() {
        int n = 0;
        for (B2DataItem i : items.values()) n += i.intLen();
        return n;
    }

    @Override
    public void liesDich(B2ByteBuffer b) {
        for (B2DataItem i : items.values()) i.liesDich(b);
    }

    @Override
    public void schreibDich(B2ByteBuffer b) {
        for (B2DataItem i : items.values()) i.schreibDich(b);
    }

    /** Copies item by item: by field name where the other group has it, else by position. */
    @Override
    public void copyFrom(B2DataItem d) {
        if (!(d instanceof B3AbstractDataGroupItem g) || d == this) return;
        boolean sameLayout = g.items.keySet().equals(items.keySet());
        if (sameLayout) {
            for (Map.Entry<String, B2DataItem> e : items.entrySet()) e.getValue().copyFrom(g.items.get(e.getKey()));
        } else {
            List<B2DataItem> mine = getFields(), theirs = g.getFields();
            for (int i = 0; i < Math.min(mine.size(), theirs.size()); i++) mine.get(i).copyFrom(theirs.get(i));
        }
    }

    @Override
    public boolean isContentEmpty() {
        for (B2DataItem i : items.values()) if (!i.isContentEmpty()) return false;
        return true;
    }

    @Override
    public void init() {
        for (B2DataItem i : items.values()) i.init();
    }

    public boolean isContentEqual(B2DataItem other) {
        if (!(other instanceof B3AbstractDataGroupItem g)) return false;
        List<B2DataElementItem> a = elements(this), b = elements(g);
        if (a.size() != b.size()) return false;
        for (int i = 0; i < a.size(); i++) if (!a.get(i).isContentEqual(b.get(i))) return false;
        return true;
    }

    @Override
    public int readColumns(ResultSet rs, int column) throws SQLException {
        for (B2DataItem i : items.values()) column = i.readColumns(rs, column);
        return column;
    }

    @Override
    public int setParameters(PreparedStatement ps, int index) throws SQLException {
        for (B2DataItem i : items.values()) index = i.setParameters(ps, index);
        return index;
    }

    @Override
    public void addDbFieldNames(List<String> names) {
        for (B2DataItem i : items.values()) i.addDbFieldNames(names);
    }

    @Override
    public void addElements(List<B2DataElementItem> elements) {
        for (B2DataItem i : items.values()) i.addElements(elements);
    }

    /** The column names of an item. */
    static List<String> names(B2DataItem item) {
        List<String> names = new ArrayList<>();
        item.addDbFieldNames(names);
        return names;
    }

    /** The field items of an item, nested ones included. */
    public static List<B2DataElementItem> elements(B2DataItem item) {
        List<B2DataElementItem> list = new ArrayList<>();
        item.addElements(list);
        return list;
    }

    /** A deep copy: the registered items are cloned and the fields pointed at the clones. */
    @Override
    public B3AbstractDataGroupItem clone() {
        try {
            B3AbstractDataGroupItem c = (B3AbstractDataGroupItem) cloneObject();
            c.items = new LinkedHashMap<>();
            Map<B2DataItem, B2DataItem> copies = new java.util.IdentityHashMap<>();
            for (Map.Entry<String, B2DataItem> e : items.entrySet()) {
                B2DataItem copy = e.getValue().clone();
                copy.parent = c;
                copies.put(e.getValue(), copy);
                c.items.put(e.getKey(), copy);
            }
            for (Class<?> k = getClass(); k != B3AbstractDataGroupItem.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers())) continue;
                    f.setAccessible(true);
                    Object v = f.get(this);
                    if (v instanceof B2DataItem && copies.containsKey(v)) f.set(c, copies.get(v));
                }
            }
            return c;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

}
