package com.elverel.odata;

import com.elverel.data.generated.ProtobufMetadata.ColumnMetadata;
import com.elverel.data.generated.ProtobufMetadata.RemoteDataType;
import com.elverel.utils.xml.SafeDocumentBuilderFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class takes the result from a feed request and returns the metadata of the columns.  A
 * metadata message is as follows:
 *
 *  <entry>
 *  <content type="application/xml">
 *    <m:properties>
 *      <d:LastUpdate m:type="Edm.DateTime">2012-04-16T20:31:00</d:LastUpdate>
 *      <d:IntField m:type="Edm.Int32">42</d:IntField>
 *    </m:properties>
 *  </content>
 *  ...
 *
 * The example above has two columns, LastUpdate (a datetime) and IntField (an integer).  If an
 * attribute m:type is omitted the column is treated as a string.
 */
public class ODataFeedMetadataParser
{
    private static final String ENTRY = "entry";
    private static final String CONTENT = "content";
    private static final String TYPE = "type";
    private static final String M_PROPERTIES = "m:properties";
    private static final String METADATA_PROPERTIES = "metadata:properties";
    private static final String M_TYPE = "m:type";
    private static final String METADATA_TYPE = "metadata:type";
    private static final String EDM_STRING = "edm.string";
    private static final String SEPARATOR_COLON = ":";
    private static final String SEPARATOR_UNDERSCORE = "_";

    private InputStream m_stream;

    public ODataFeedMetadataParser(InputStream stream)
    {
        m_stream = stream;
    }

    /**
     * Returns one column per leaf property of the first entry only; later entries are not read.
     * Missing entries or properties throw ODataException, and any other failure is wrapped in a
     * generic format error.
     */
    public List<ColumnMetadata> readMetadata() throws Exception
    {
        List<ColumnMetadata> metadata = new ArrayList<ColumnMetadata>();

        try {
            // open up the xml document
            DocumentBuilder builder = SafeDocumentBuilderFactory.newDocumentBuilder();
            Document root = builder.parse(m_stream);

            // representing entry here means we have a feed of entries, just take the
            // first one.
            NodeList nodeList = root.getElementsByTagName(ENTRY);
            if (nodeList.getLength() < 1) {
                throw new ODataException("The OData resource you requested did not return any data.", 0);
            }

            // Only the first entry is examined; columns appearing only in later entries are not
            // found.
            Node firstEntry = nodeList.item(0);
            NodeList entryChildren = firstEntry.getChildNodes();
            // Find the properties node of the first entry, either inside its content node or directly below it
            Node propertiesNode = null;
            for (int i = 0; i < entryChildren.getLength(); i++)
            {
                Node node = entryChildren.item(i);
                if (node.getNodeName().equals(CONTENT))
                {
                    // Only content with type "application/xml" is searched; the first such node
                    // ends the scan even when it holds no properties.
                    if (node.hasAttributes()
                         && (node.getAttributes().getNamedItem(TYPE) != null)
                         && node.getAttributes().getNamedItem(TYPE).getNodeValue().equals("application/xml"))
                    {
                        NodeList contentChildren = node.getChildNodes();
                        for (int j = 0; j < contentChildren.getLength(); j++)
                        {
                            Node contentChildNode = contentChildren.item(j);
                            if (contentChildNode.getNodeName().equals(M_PROPERTIES) ||
                                contentChildNode.getNodeName().equals(METADATA_PROPERTIES))
                            {
                                // A deep clone, so later traversal works on a copy detached from
                                // the parsed document.
                                propertiesNode = contentChildNode.cloneNode(true);
                                break;
                            }
                        }
                        break;
                    }
                }
                else if (node.getNodeName().equals(M_PROPERTIES) || node.getNodeName().equals(METADATA_PROPERTIES))
                {
                    propertiesNode = node.cloneNode(true);
                    break;
                }
            }

            // Error check
            if (propertiesNode == null) {
                throw new ODataException("The OData resource you requested did not return any data.", 0);
            }

            // Iterate over the child nodes
            NodeList propertyList = propertiesNode.getChildNodes();
            int size = propertyList.getLength();
            for (int i = 0; i < size; i++)
            {
                LinkedList<String> nameTokens = new LinkedList<String>();
                // We want to catch element nodes only
                if (propertyList.item(i) instanceof Element)
                {
                    exploreMetadata(propertyList.item(i), metadata, nameTokens);
                }
            }

            return metadata;
        } catch (ODataException ex) {
            // Pass on an ODataException unchanged
            throw ex;
        } catch (Exception e) {
            throw new Exception("Bad OData Format. Make sure you are using a URL that points to a valid OData Source.", e);
        }
    }


    /**
     * This is a recursive method that traverses a list of nodes in search of actual metadata nodes,
     * detected by the d: or data: prefix. If found we do all the necessary mapping between
     * oData and Tableau DataTypes
     *
     * @param node
     * @param metadata
     * @param nameTokens
     * @throws Exception
     */
    private void exploreMetadata(Node node, List<ColumnMetadata> metadata, LinkedList<String> nameTokens) throws Exception
    {
        try
        {
            String propertyName = node.getNodeName();

            // This method only acts on nodes whose name starts with d: or data:,
            // for example, if 'd:PostalCode' is one of the nodes we want to act on it.
            if (!propertyName.startsWith("d:") && !propertyName.startsWith("data:"))
            {
                return;
            }

            // Metadata is allocated in name tokens, every time we explore into a node we add its name.
            // In this manner we can track extended names (for example, if a metadata contains complex structs)
            nameTokens.add(fixName(propertyName));

            boolean isComplexNode = false;
            if (node.hasChildNodes())
            {
                for (int i = 0; i< node.getChildNodes().getLength(); i++)
                {
                    Node childNode = node.getChildNodes().item(i);
                    if (childNode instanceof Element) {
                        // A node holding any element child becomes a group: it yields no column of
                        // its own, only columns for its d:/data: leaf descendants.
                        isComplexNode = true;

                        // This node is a complex type, therefore we should go down the road of its children
                        // Recursive push.
                        exploreMetadata(node.getChildNodes().item(i), metadata, nameTokens);
                    }
                }
            }

            // If we found actual metadata (i.e, NOT complex (with children))
            if (!isComplexNode)
            {
                ColumnMetadata.Builder builder = ColumnMetadata.newBuilder();
                // Nested names join with "_"; d:Address containing d:City gives column
                // "Address_City", with complex name ["Address", "City"].
                String columnName = StringUtils.join(nameTokens, SEPARATOR_UNDERSCORE);
                builder.setRemoteName(columnName);
                builder.addAllComplexName(nameTokens);

                NamedNodeMap nodeAttr = node.getAttributes();
                // m:type wins over metadata:type; with neither, the column is a string.
                String odataType = (nodeAttr.getNamedItem(M_TYPE) != null)
                        ? nodeAttr.getNamedItem(M_TYPE).getNodeValue()
                        :  (nodeAttr.getNamedItem(METADATA_TYPE) != null)
                            ? nodeAttr.getNamedItem(METADATA_TYPE).getNodeValue()
                            : EDM_STRING;

                RemoteDataType dataType = ODataProtocolImpl.getRemoteDataType(odataType);
                // Unknown non-Edm types drop the column entirely; Edm types or "null" that map to
                // RDT_NULL are still kept.
                if (dataType == RemoteDataType.RDT_NULL &&
                    !(odataType.toLowerCase().startsWith("edm.") || odataType.toLowerCase().equals("null") ))
                {
                    // Pops here because this early return bypasses the pop at the end.
                    nameTokens.removeLast();
                    return;
                }
                builder.setRemoteType(dataType);
                if ((dataType == RemoteDataType.RDT_STR) || (dataType == RemoteDataType.RDT_WSTR))
                {
                    builder.setVarChar(true);
                }

                if (nameTokens.size() > 1)
                {
                    builder.setComplexType(true);
                }
                builder.setNullable(true);

                ColumnMetadata column = builder.build();
                metadata.add(column);
            }

            // Pop and exit recursion
            nameTokens.removeLast();
        }
        catch (Exception e)
        {
            throw new Exception("Bad OData Format. Make sure you are using a URL that points to a valid OData Source.", e);
        }

    }

    /**
     * Removes the prefix:
     * @param name
     * @return the name after the first colon
     */
    private String fixName(String name)
    {
        // Returns the text after the first colon, so "d:PostalCode" gives "PostalCode"; a name
        // without a colon gives "".
        return StringUtils.substringAfter(name, SEPARATOR_COLON);
    }
}
