// Stand-in OData service (stubs/odata-feed): the v2 service, written by Olingo's V2 entity provider.
package odatafeed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.olingo.odata2.api.edm.EdmEntitySet;
import org.apache.olingo.odata2.api.edm.EdmSimpleTypeKind;
import org.apache.olingo.odata2.api.edm.FullQualifiedName;
import org.apache.olingo.odata2.api.edm.provider.ComplexProperty;
import org.apache.olingo.odata2.api.edm.provider.ComplexType;
import org.apache.olingo.odata2.api.edm.provider.EntityContainer;
import org.apache.olingo.odata2.api.edm.provider.EntitySet;
import org.apache.olingo.odata2.api.edm.provider.EntityType;
import org.apache.olingo.odata2.api.edm.provider.Facets;
import org.apache.olingo.odata2.api.edm.provider.Key;
import org.apache.olingo.odata2.api.edm.provider.Property;
import org.apache.olingo.odata2.api.edm.provider.PropertyRef;
import org.apache.olingo.odata2.api.edm.provider.Schema;
import org.apache.olingo.odata2.api.edm.provider.SimpleProperty;
import org.apache.olingo.odata2.api.ep.EntityProvider;
import org.apache.olingo.odata2.api.ep.EntityProviderWriteProperties;

/**
 * The v2 service: $metadata, and People as an Atom feed with $skip and $top, at most PAGE_SIZE
 * entries a page and a next link for the rest.
 */
class FeedV2 {
    static final int PAGE_SIZE = 2;
    static final String ATOM = "application/atom+xml";

    private final byte[] m_metadata;
    private final EdmEntitySet m_people;

    FeedV2() throws Exception {
        FullQualifiedName person = new FullQualifiedName(FeedData.NAMESPACE, "Person");
        FullQualifiedName address = new FullQualifiedName(FeedData.NAMESPACE, "Address");
        List<Property> personProperties = List.of(
            new SimpleProperty().setName("Id").setType(EdmSimpleTypeKind.Int32).setFacets(new Facets().setNullable(false)),
            new SimpleProperty().setName("Name").setType(EdmSimpleTypeKind.String),
            new SimpleProperty().setName("Born").setType(EdmSimpleTypeKind.DateTime),
            new SimpleProperty().setName("Score").setType(EdmSimpleTypeKind.Double),
            new ComplexProperty().setName("Address").setType(address));
        Schema schema = new Schema().setNamespace(FeedData.NAMESPACE)
            .setEntityTypes(List.of(new EntityType().setName(person.getName()).setProperties(personProperties)
                .setKey(new Key().setKeys(List.of(new PropertyRef().setName("Id"))))))
            .setComplexTypes(List.of(new ComplexType().setName(address.getName()).setProperties(List.of(
                new SimpleProperty().setName("City").setType(EdmSimpleTypeKind.String),
                new SimpleProperty().setName("Zip").setType(EdmSimpleTypeKind.String)))))
            .setEntityContainers(List.of(new EntityContainer().setName(FeedData.CONTAINER).setDefaultEntityContainer(true)
                .setEntitySets(List.of(new EntitySet().setName(FeedData.PEOPLE).setEntityType(person)))));
        m_metadata = readAll(EntityProvider.writeMetadata(List.of(schema), null).getEntityAsStream());
        m_people = EntityProvider.readMetadata(new ByteArrayInputStream(m_metadata), false)
            .getDefaultEntityContainer().getEntitySet(FeedData.PEOPLE);
    }

    private static byte[] readAll(InputStream stream) throws IOException {
        try (stream) {
            return stream.readAllBytes();
        }
    }

    byte[] metadata() {
        return m_metadata;
    }

    /**
     * The Atom feed of People for the query options ($skip, $top) of the request.
     */
    byte[] people(String serviceRoot, Map<String, String> options) throws Exception {
        // Only $skip and $top are applied. Any other option, such as $filter, $orderby or
        // $inlinecount, is silently ignored, where an OData service that supports it would narrow,
        // sort or count the rows.
        int skip = Integer.parseInt(options.getOrDefault("$skip", "0"));
        int end = FeedData.PEOPLE_ROWS.size();
        if (options.containsKey("$top")) {
            end = Math.min(end, skip + Integer.parseInt(options.get("$top")));
        }
        int pageEnd = Math.min(end, skip + PAGE_SIZE);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (FeedData.Person p : FeedData.PEOPLE_ROWS.subList(Math.min(skip, pageEnd), pageEnd)) {
            Map<String, Object> address = new HashMap<>();
            address.put("City", p.city());
            address.put("Zip", p.zip());
            Map<String, Object> row = new HashMap<>();
            row.put("Id", p.id());
            row.put("Name", p.name());
            row.put("Born", p.born());
            row.put("Score", p.score());
            row.put("Address", address);
            rows.add(row);
        }
        EntityProviderWriteProperties.ODataEntityProviderPropertiesBuilder properties = EntityProviderWriteProperties
            .serviceRoot(new URI(serviceRoot + "/")).includeSimplePropertyType(true);
        if (pageEnd < end) {
            properties.nextLink(String.format("%s/%s?$skip=%d&$top=%d", serviceRoot, FeedData.PEOPLE, pageEnd, end - pageEnd));
        }
        return readAll(EntityProvider.writeFeed(ATOM, m_people, rows, properties.build()).getEntityAsStream());
    }
}
