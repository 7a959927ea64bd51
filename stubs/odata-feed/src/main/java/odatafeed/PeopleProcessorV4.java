// Stand-in OData service (stubs/odata-feed): reads the People collection for Olingo's v4 handler.
package odatafeed;

import java.net.URI;
import java.util.List;

import org.apache.olingo.commons.api.data.ComplexValue;
import org.apache.olingo.commons.api.data.ContextURL;
import org.apache.olingo.commons.api.data.Entity;
import org.apache.olingo.commons.api.data.EntityCollection;
import org.apache.olingo.commons.api.data.Property;
import org.apache.olingo.commons.api.data.ValueType;
import org.apache.olingo.commons.api.edm.EdmEntitySet;
import org.apache.olingo.commons.api.format.ContentType;
import org.apache.olingo.commons.api.http.HttpHeader;
import org.apache.olingo.commons.api.http.HttpStatusCode;
import org.apache.olingo.server.api.OData;
import org.apache.olingo.server.api.ODataApplicationException;
import org.apache.olingo.server.api.ODataRequest;
import org.apache.olingo.server.api.ODataResponse;
import org.apache.olingo.server.api.ServiceMetadata;
import org.apache.olingo.server.api.processor.EntityCollectionProcessor;
import org.apache.olingo.server.api.serializer.EntityCollectionSerializerOptions;
import org.apache.olingo.server.api.serializer.SerializerException;
import org.apache.olingo.server.api.uri.UriInfo;
import org.apache.olingo.server.api.uri.UriResourceEntitySet;

/**
 * Answers GET People with $skip and $top, at most PAGE_SIZE entities a page and a next link for
 * the rest.
 */
class PeopleProcessorV4 implements EntityCollectionProcessor {
    static final int PAGE_SIZE = 2;

    private OData m_odata;
    private ServiceMetadata m_metadata;

    @Override
    public void init(OData odata, ServiceMetadata serviceMetadata) {
        m_odata = odata;
        m_metadata = serviceMetadata;
    }

    /**
     * The People collection is the only thing answered. A single entity such as People(1) and all
     * writes reach no processor here and get an Olingo error instead of data.
     */
    @Override
    public void readEntityCollection(ODataRequest request, ODataResponse response, UriInfo uriInfo,
                                     ContentType format) throws ODataApplicationException, SerializerException {
        EdmEntitySet entitySet = ((UriResourceEntitySet) uriInfo.getUriResourceParts().get(0)).getEntitySet();
        // Only $skip and $top shape the result. $filter, $orderby, $select and $count=true are
        // parsed by Olingo but never applied, so every row and property comes back with no count,
        // unlike a v4 service that supports those options.
        int skip = uriInfo.getSkipOption() == null ? 0 : uriInfo.getSkipOption().getValue();
        int end = FeedData.PEOPLE_ROWS.size();
        if (uriInfo.getTopOption() != null) {
            end = Math.min(end, skip + uriInfo.getTopOption().getValue());
        }
        int pageEnd = Math.min(end, skip + PAGE_SIZE);

        EntityCollection collection = new EntityCollection();
        for (FeedData.Person person : FeedData.PEOPLE_ROWS.subList(Math.min(skip, pageEnd), pageEnd)) {
            collection.getEntities().add(toEntity(person));
        }
        if (pageEnd < end) {
            String next = String.format("%s/%s?$skip=%d&$top=%d", request.getRawBaseUri(), FeedData.PEOPLE,
                pageEnd, end - pageEnd);
            collection.setNext(URI.create(next));
        }

        ContextURL context = ContextURL.with().entitySet(entitySet).build();
        EntityCollectionSerializerOptions options = EntityCollectionSerializerOptions.with()
            .id(request.getRawBaseUri() + "/" + FeedData.PEOPLE).contextURL(context).build();
        response.setContent(m_odata.createSerializer(format)
            .entityCollection(m_metadata, entitySet.getEntityType(), collection, options).getContent());
        response.setStatusCode(HttpStatusCode.OK.getStatusCode());
        response.setHeader(HttpHeader.CONTENT_TYPE, format.toContentTypeString());
    }

    static Entity toEntity(FeedData.Person person) {
        ComplexValue address = new ComplexValue();
        address.getValue().addAll(List.of(
            new Property(null, "City", ValueType.PRIMITIVE, person.city()),
            new Property(null, "Zip", ValueType.PRIMITIVE, person.zip())));
        Entity entity = new Entity()
            .addProperty(new Property(null, "Id", ValueType.PRIMITIVE, person.id()))
            .addProperty(new Property(null, "Name", ValueType.PRIMITIVE, person.name()))
            .addProperty(new Property(null, "Born", ValueType.PRIMITIVE, person.born()))
            .addProperty(new Property(null, "Score", ValueType.PRIMITIVE, person.score()))
            .addProperty(new Property(FeedEdmProviderV4.ADDRESS.getFullQualifiedNameAsString(), "Address",
                ValueType.COMPLEX, address));
        entity.setType(FeedEdmProviderV4.PERSON.getFullQualifiedNameAsString());
        entity.setId(URI.create(FeedData.PEOPLE + "(" + person.id() + ")"));
        return entity;
    }
}
