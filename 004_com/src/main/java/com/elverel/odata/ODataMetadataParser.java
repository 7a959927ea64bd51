/*
 * Parses OData service metadata XML and turns the properties of an entity type into a flat list of
 * ColumnMetadata. The constructor needs exactly one edmx:DataServices element. It fills the
 * protocol's OData version if it is empty, and it indexes every schema's entity sets, entity-type
 * namespaces and enum type names. readMetadataForEntitySet uses those indexes to find the schema
 * and EntityType for a feed. getMetadata then walks the type's properties depth-first, following
 * complex types through recursion and sharing one name-token stack. getMetadataImpl builds each
 * leaf column and joins the token path with underscores, so Address then City becomes
 * "Address_City".
 */
package com.elverel.odata;

import com.elverel.data.generated.ProtobufMetadata.ColumnMetadata;
import com.elverel.data.generated.ProtobufMetadata.RemoteDataType;
import com.elverel.utils.xml.SafeDocumentBuilderFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ODataMetadataParser {
  private static final String EDMX_DATA_SERVICES = "edmx:DataServices";
  private static final String ENTITY_CONTAINER = "EntityContainer";
  private static final String ENTITY_SET = "EntitySet";
  private static final String ENTITY_TYPE = "EntityType";
  private static final String NAME = "Name";
  private static final String SEPARATOR_DOT = ".";
  private static final String ENUM_TYPE = "EnumType";
  private static final String M_DATA_SERVICE_VERSION = "m:DataServiceVersion";
  private static final String PROPERTY = "Property";
  private static final String TYPE = "Type";
  private static final String EDM = "edm";
  private static final String COMPLEX_TYPE = "ComplexType";
  private static final String SEPARATOR_UNDERSCORE = "_";
  private static final String NAMESPACE = "Namespace";
  private static final String ALIAS = "Alias";
  private static final String PRECISION = "Precision";
  private static final String SCALE = "Scale";
  private static final String NULLABLE = "Nullable";
  private static final String FALSE_LOW = "false";

  private Document m_root;
  private Set<String> m_setEnumTypes;
  /**
   * Maps an entity set name to {namespace, short entity type name}; a later set with the same name
   * overwrites an earlier one.
   */
  private Map<String, String[]> m_mapEntitySetToNSAndType;
  /**
   * Keyed by short type name only, so two namespaces declaring the same short name leave the last
   * one seen.
   */
  private Map<String, String> m_mapEntityTypeToNS;
  private Element m_dataService;

  public ODataMetadataParser(InputStream stream, ODataProtocolImpl protocol) throws Exception {
    try {
      final DocumentBuilder builder = SafeDocumentBuilderFactory.newDocumentBuilder();
      m_root = builder.parse(stream);
    } catch (Exception e) {
      throw new Exception("OData: Can't parse inputStream.", e);
    }
    final NodeList dataServices = m_root.getElementsByTagName(EDMX_DATA_SERVICES);
    if (dataServices.getLength() != 1) {
      throw new Exception("OData: Can't find the edmx:DataServices.");
    }
    m_mapEntitySetToNSAndType = new HashMap<>();
    m_mapEntityTypeToNS = new HashMap<>();
    m_setEnumTypes = new HashSet<>();

    m_dataService = (Element) dataServices.item(0);
    tryToSetODataVersionIfEmpty(protocol);
    final NodeList schemaL = m_dataService.getChildNodes();
    for (int i = 0; i < schemaL.getLength(); ++i) {
      // Whitespace between schema elements comes back as text nodes and has to be skipped before
      // the cast to Element.
      if (isEmptyTextNode(schemaL.item(i))) {
        continue;
      }
      final Element schema = (Element) schemaL.item(i);
      // getElementsByTagName searches all descendants of the schema, not only its direct children.
      final NodeList entityContainers = schema.getElementsByTagName(ENTITY_CONTAINER);
      for (int j = 0; j < entityContainers.getLength(); ++j) {
        final Element entityContainer = (Element) entityContainers.item(j);
        final NodeList entitySets = entityContainer.getElementsByTagName(ENTITY_SET);
        for (int x = 0; x < entitySets.getLength(); ++x) {
          final Element e = (Element) entitySets.item(x);
          final String entityTypeQN = e.getAttribute(ENTITY_TYPE);
          final String entitySetName = e.getAttribute(NAME);
          // For an EntityType attribute "Ns.Models.Person" the type becomes "Person" and the
          // namespace "Ns.Models"; with no dot at all, the type is empty and the namespace is the
          // whole string.
          final String entityTypeName = StringUtils.substringAfterLast(entityTypeQN, SEPARATOR_DOT);
          final String parentNamespace = StringUtils.substringBeforeLast(entityTypeQN, SEPARATOR_DOT);
          m_mapEntitySetToNSAndType.put(entitySetName, new String[] {parentNamespace, entityTypeName});
          m_mapEntityTypeToNS.put(entityTypeName, parentNamespace);
        }
      }
      final NodeList enumTypes = schema.getElementsByTagName(ENUM_TYPE);
      for (int j = 0; j < enumTypes.getLength(); ++j) {
        final Element enumType = (Element) enumTypes.item(j);
        m_setEnumTypes.add(enumType.getAttribute(NAME));
      }
    }
  }

  // When the protocol has no OData version yet, take it from the metadata's
  // DataServiceVersion attribute.
  private void tryToSetODataVersionIfEmpty(ODataProtocolImpl protocol) {
    if (protocol.getOdataVersion().isEmpty()) {
      final String version = m_dataService.getAttribute(M_DATA_SERVICE_VERSION);
      protocol.setOdataVersion(version);
    }
  }

  /**
   * Appends one ColumnMetadata per leaf property to columnMD. nameTokens acts as a stack holding
   * the path from the root entity, so each property pushes its name and pops it when done.
   */
  private void getMetadata(final Element targetEntityType,
      final Element targetSchema,
      ArrayList<ColumnMetadata> columnMD,
      LinkedList<String> nameTokens) throws Exception {
    final NodeList children = targetEntityType.getChildNodes();
    for (int i = 0; i < children.getLength(); ++i) {
      if (isEmptyTextNode(children.item(i))) {
        continue;
      }
      // Only children tagged Property produce columns; other element children are passed over by
      // the tag check.
      final Element elProp = (Element) children.item(i);
      if (elProp.getTagName().equals(PROPERTY)) {
        final String curColName = elProp.getAttribute(NAME);
        nameTokens.add(curColName);
        final String colType = getColumnType(elProp);
        if (colType.isEmpty()) {
          throw new Exception("OData: Can't find the Type in Property.");
        } else {
          // Types outside the edm prefix (compared case-insensitively) are either enums or complex
          // types.
          if (!colType.toLowerCase().startsWith(EDM)) {
            // Deal with enum types
            final String entityTypeShort = StringUtils.substringAfterLast(colType, SEPARATOR_DOT);
            // Enum membership is tested by short name only, against enum names gathered from every
            // schema.
            if (m_setEnumTypes.contains(entityTypeShort)) {
              ColumnMetadata.Builder builder = ColumnMetadata.newBuilder();
              String columnName = StringUtils.join(nameTokens, SEPARATOR_UNDERSCORE);
              builder.addAllComplexName(nameTokens);
              builder.setRemoteName(columnName);
              // Enum columns are typed as strings and carry no nullable, precision or scale
              // settings.
              builder.setRemoteType(RemoteDataType.RDT_STR);
              columnMD.add(builder.build());
              // The pop happens here because continue skips the shared pop at the end of the loop
              // body.
              nameTokens.removeLast();
              continue;
            }
          }
          if (!colType.toLowerCase().startsWith(EDM)) {
            // A complex type. Find its schema and drill into its details.
            Element complexType = null;
            final String entityTypeShort = StringUtils.substringAfterLast(colType, SEPARATOR_DOT);
            // Complex types are looked up by short name only inside the entity's own schema, and
            // the first match wins.
            final NodeList complexTypes = targetSchema.getElementsByTagName(COMPLEX_TYPE);
            for (int j = 0; j < complexTypes.getLength(); ++j) {
              final Element tmpComplexType = (Element) complexTypes.item(j);
              if (tmpComplexType.getAttribute(NAME).equals(entityTypeShort)) {
                complexType = tmpComplexType;
                break;
              }
            }
            if (complexType == null) {
              throw new Exception("OData: Can't find the ComplexType.");
            }
            // Recursing with the same token list makes nested names accumulate, for example
            // Address then Geo then Lat.
            getMetadata(complexType, targetSchema, columnMD, nameTokens);
          } else {
            // find type, call getMetadataImpl
            columnMD.add(getMetadataImpl(elProp, nameTokens));
          }
        }
        // Popping after the recursion or leaf returns restores the path for the next sibling
        // property.
        nameTokens.removeLast();
      }
    }
  }

  /**
   * Function generates metadata for this column
   *
   * @param edmElement the element
   * @return Metadata
   */
  private ColumnMetadata getMetadataImpl(final Element edmElement, LinkedList<String> nameTokens) {
    ColumnMetadata.Builder builder = ColumnMetadata.newBuilder();
    String columnName = StringUtils.join(nameTokens, SEPARATOR_UNDERSCORE);
    builder.setRemoteName(columnName);
    builder.addAllComplexName(nameTokens);

    // set the column type
    final String typeFQN = getColumnType(edmElement);
    final RemoteDataType dataType = ODataProtocolImpl.getRemoteDataType(typeFQN);
    builder.setRemoteType(dataType);

    // set nullable
    builder.setNullable(edmElement.getAttribute(NULLABLE)
        .compareToIgnoreCase(FALSE_LOW) != 0);

    // mark nested columns as complex
    if (nameTokens.size() > 1) {
      builder.setComplexType(true);
    }
    // set the precision and scale
    if (dataType != RemoteDataType.RDT_NULL) {
      // Precision="10" yields 10; an empty or absent attribute leaves precision unset.
      final String precision = edmElement.getAttribute(PRECISION);
      if (precision != null && !precision.isEmpty()) {
        builder.setPrecision(Integer.parseInt(precision));
      }

      final String scale = edmElement.getAttribute(SCALE);
      // A scale of 0, a missing scale or a non-numeric scale is stored as -1, not as 0.
      if (scale != null && !scale.isEmpty() && StringUtils.isNumeric(scale)
          && Integer.parseInt(scale) != 0) {
        builder.setScale(Integer.parseInt(scale));
      } else {
        builder.setScale(-1);
      }
    }

    // OData doesn't put a limit on the length of a string, so mark all string types as varchar
    if (dataType == RemoteDataType.RDT_STR ||
        dataType == RemoteDataType.RDT_WSTR) {
      builder.setVarChar(true);
    }

    return builder.build();
  }

  //
  // A Property has 1 of 2 forms:
  //
  // 1) A Type attribute that specifies a value
  // e.g.: <Property Name="SpecialDays" Type="Self.SpecialDay" ... />
  //
  // 2) A Type attribute that specifies a Collection
  // e.g. <Property Name="Enrollment" Type="Collection(Microsoft.OData.Service.Sample.TrippinInMemory.Models.Enrollment)" ... />
  //
  private String getColumnType(
      final Element elProp) {
    // "Collection(Edm.String)" is unwrapped to "Edm.String", so a collection column is described
    // by its element type.
    String colType = elProp.getAttribute(TYPE);
    final String prefix = "Collection(";
    final String suffix = ")";
    if (colType.startsWith(prefix) && colType.endsWith(suffix)) {
      colType = colType.substring(prefix.length(), colType.length() - 1);
    }
    return colType;
  }

  /**
   * Returns only entity set names, not entity type names, in HashMap key order, which is not
   * defined.
   */
  public List<String> enumerateEntitySets() {
    List<String> result = new ArrayList<String>();
    Set<String> keySet = m_mapEntitySetToNSAndType.keySet();
    for (String key : keySet) {
      result.add(key);
    }

    return result;
  }

  /**
   * Returns null for an empty name. Otherwise it resolves the name first as an entity set and then
   * as an entity type name, and it throws if the schema or the EntityType cannot be found.
   */
  public List<ColumnMetadata> readMetadataForEntitySet(final String feedName) throws Exception {
    if (feedName.isEmpty()) {
      return null;
    }
    final NodeList schemas = m_dataService.getChildNodes();
    String targetNamespace = "";
    String targetEntityTypeName = "";
    if (m_mapEntitySetToNSAndType.containsKey(feedName)) {
      targetNamespace = m_mapEntitySetToNSAndType.get(feedName)[0];
      targetEntityTypeName = m_mapEntitySetToNSAndType.get(feedName)[1];
    } else if (m_mapEntityTypeToNS.containsKey(feedName)) {
      targetNamespace = m_mapEntityTypeToNS.get(feedName);
      targetEntityTypeName = feedName;
    }
    final Element targetSchema = getTargetSchema(schemas, targetNamespace);
    if (targetSchema == null) {
      throw new Exception(String.format("OData: Can't find the Schema for feed %s", feedName));
    }
    Element targetEntityType = null;
    final NodeList entityTypes = targetSchema.getElementsByTagName(ENTITY_TYPE);
    for (int i = 0; i < entityTypes.getLength(); ++i) {
      if (isEmptyTextNode(entityTypes.item(i))) {
        continue;
      }
      final Element elEntityType = (Element) entityTypes.item(i);
      final String entityTypeName = elEntityType.getAttribute(NAME);
      if (entityTypeName.equals(targetEntityTypeName)) {
        targetEntityType = elEntityType;
        break;
      }
    }
    if (targetEntityType == null) {
      throw new Exception(String.format("OData: Can't find the metadata for feed %s", feedName));
    }
    // The token stack and output list start empty here, so each call yields an independent column
    // list.
    LinkedList<String> nameTokens = new LinkedList<String>();
    ArrayList<ColumnMetadata> columnMD = new ArrayList<ColumnMetadata>();
    getMetadata(targetEntityType, targetSchema, columnMD, nameTokens);
    return columnMD;
  }

  private Element getTargetSchema(final NodeList schemas, final String targetNamespace) {
    for (int i = 0; i < schemas.getLength(); ++i) {
      if (isEmptyTextNode(schemas.item(i))) {
        continue;
      }
      final Element elTempSchema = (Element) schemas.item(i);
      // A schema matches when either its Namespace or its Alias equals the namespace taken from
      // the qualified type name.
      if (elTempSchema.getAttribute(NAMESPACE).equals(targetNamespace)
          || elTempSchema.getAttribute(ALIAS).equals(targetNamespace)) {
        return elTempSchema;
      }
    }
    return null;
  }

  /**
   * True only for text nodes whose content is blank after trimming, the indentation between XML
   * elements.
   */
  private boolean isEmptyTextNode(Node n) {
    return n.getNodeType() == Node.TEXT_NODE
        && n.getNodeName().equals("#text")
        && n.getNodeValue().trim().length() == 0;
  }
}
