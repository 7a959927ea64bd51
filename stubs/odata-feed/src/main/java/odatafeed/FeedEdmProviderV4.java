// Stand-in OData service (stubs/odata-feed): the v4 data model for Olingo.
package odatafeed;

import java.util.List;

import org.apache.olingo.commons.api.edm.EdmPrimitiveTypeKind;
import org.apache.olingo.commons.api.edm.FullQualifiedName;
import org.apache.olingo.commons.api.edm.provider.CsdlAbstractEdmProvider;
import org.apache.olingo.commons.api.edm.provider.CsdlComplexType;
import org.apache.olingo.commons.api.edm.provider.CsdlEntityContainer;
import org.apache.olingo.commons.api.edm.provider.CsdlEntityContainerInfo;
import org.apache.olingo.commons.api.edm.provider.CsdlEntitySet;
import org.apache.olingo.commons.api.edm.provider.CsdlEntityType;
import org.apache.olingo.commons.api.edm.provider.CsdlProperty;
import org.apache.olingo.commons.api.edm.provider.CsdlPropertyRef;
import org.apache.olingo.commons.api.edm.provider.CsdlSchema;

class FeedEdmProviderV4 extends CsdlAbstractEdmProvider {
    static final FullQualifiedName PERSON = new FullQualifiedName(FeedData.NAMESPACE, "Person");
    static final FullQualifiedName ADDRESS = new FullQualifiedName(FeedData.NAMESPACE, "Address");
    static final FullQualifiedName CONTAINER = new FullQualifiedName(FeedData.NAMESPACE, FeedData.CONTAINER);

    private static CsdlProperty property(String name, FullQualifiedName type) {
        return new CsdlProperty().setName(name).setType(type);
    }

    @Override
    public CsdlEntityType getEntityType(FullQualifiedName name) {
        if (!PERSON.equals(name)) {
            return null;
        }
        return new CsdlEntityType().setName(PERSON.getName())
            .setKey(List.of(new CsdlPropertyRef().setName("Id")))
            .setProperties(List.of(
                property("Id", EdmPrimitiveTypeKind.Int32.getFullQualifiedName()).setNullable(false),
                property("Name", EdmPrimitiveTypeKind.String.getFullQualifiedName()),
                property("Born", EdmPrimitiveTypeKind.Date.getFullQualifiedName()),
                property("Score", EdmPrimitiveTypeKind.Double.getFullQualifiedName()),
                property("Address", ADDRESS)));
    }

    @Override
    public CsdlComplexType getComplexType(FullQualifiedName name) {
        if (!ADDRESS.equals(name)) {
            return null;
        }
        return new CsdlComplexType().setName(ADDRESS.getName()).setProperties(List.of(
            property("City", EdmPrimitiveTypeKind.String.getFullQualifiedName()),
            property("Zip", EdmPrimitiveTypeKind.String.getFullQualifiedName())));
    }

    @Override
    public CsdlEntitySet getEntitySet(FullQualifiedName container, String name) {
        if (!CONTAINER.equals(container) || !FeedData.PEOPLE.equals(name)) {
            return null;
        }
        return new CsdlEntitySet().setName(FeedData.PEOPLE).setType(PERSON);
    }

    @Override
    public CsdlEntityContainer getEntityContainer() {
        return new CsdlEntityContainer().setName(FeedData.CONTAINER)
            .setEntitySets(List.of(getEntitySet(CONTAINER, FeedData.PEOPLE)));
    }

    @Override
    public CsdlEntityContainerInfo getEntityContainerInfo(FullQualifiedName name) {
        if (name == null || CONTAINER.equals(name)) {
            return new CsdlEntityContainerInfo().setContainerName(CONTAINER);
        }
        return null;
    }

    @Override
    public List<CsdlSchema> getSchemas() {
        return List.of(new CsdlSchema().setNamespace(FeedData.NAMESPACE)
            .setEntityTypes(List.of(getEntityType(PERSON)))
            .setComplexTypes(List.of(getComplexType(ADDRESS)))
            .setEntityContainer(getEntityContainer()));
    }
}
