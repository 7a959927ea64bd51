/*
 * Hibernate schema filter provider that reads the common schema name once from orm-common.xml on
 * this class's class loader. It returns one filter for create, drop, migrate and validate. The
 * filter drops whole namespaces whose schema equals that name, ignoring case, and keeps everything
 * else. With no mapping file or no schema element, every namespace stays.
 */
package com.evderen.gears.engine.persistence;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.hibernate.boot.model.relational.Namespace;
import org.hibernate.boot.model.relational.Sequence;
import org.hibernate.mapping.Table;
import org.hibernate.tool.schema.spi.SchemaFilter;
import org.hibernate.tool.schema.spi.SchemaFilterProvider;
import org.w3c.dom.Node;

/**
 * Keeps the application's schema actions to the application's own tables: the schema that
 * orm-common.xml names for the common tables is left out of every action.
 */
public class ModuleSchemaFilterProvider implements SchemaFilterProvider {

    static final String COMMON_MAPPING = "orm-common.xml";

    private final SchemaFilter filter;

    public ModuleSchemaFilterProvider() {
        String commonSchema = commonSchema(ModuleSchemaFilterProvider.class.getClassLoader().getResource(COMMON_MAPPING));
        filter = new SchemaFilter() {
            @Override
            public boolean includeNamespace(Namespace namespace) {
                // Namespaces without a schema are always kept; for example, with common schema
                // GEARS a namespace gears is dropped and PUBLIC is kept.
                return commonSchema == null || namespace.getName().getSchema() == null
                    || !commonSchema.equalsIgnoreCase(namespace.getName().getSchema().getText());
            }

            @Override
            public boolean includeTable(Table table) {
                // Tables and sequences are filtered only through their namespace.
                return true;
            }

            @Override
            public boolean includeSequence(Sequence sequence) {
                return true;
            }
        };
    }

    /**
     * @return the text of the mapping's top-level schema element, or null if it has none
     */
    static String commonSchema(URL mapping) {
        if (mapping == null) {
            return null;
        }
        try (InputStream in = mapping.openStream()) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            // Only direct children of the root element are scanned, so a schema element nested
            // deeper is not found; namespace awareness makes getLocalName return the name without
            // its prefix.
            for (Node node = factory.newDocumentBuilder().parse(in).getDocumentElement().getFirstChild();
                 node != null; node = node.getNextSibling()) {
                if (node.getNodeType() == Node.ELEMENT_NODE && "schema".equals(node.getLocalName())) {
                    return node.getTextContent().trim();
                }
            }
            return null;
        } catch (Exception e) {
            // Any read or parse failure aborts provider construction, naming the mapping URL.
            throw new IllegalStateException("Cannot read " + mapping, e);
        }
    }

    @Override
    public SchemaFilter getCreateFilter() {
        return filter;
    }

    @Override
    public SchemaFilter getDropFilter() {
        return filter;
    }

    @Override
    public SchemaFilter getMigrateFilter() {
        return filter;
    }

    @Override
    public SchemaFilter getValidateFilter() {
        return filter;
    }
}
