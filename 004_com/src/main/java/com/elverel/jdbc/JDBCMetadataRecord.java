/*
 * Holds the description of each column in a JDBC result set and writes it out in two forms: a JSON
 * object and a protobuf ColumnMetadata. makeJDBCMetadataRecords reads a ResultSetMetaData into one
 * record per column, in column order. The static toString turns that list into a JSON string under
 * a "metadata" key, and the static toProtobuf turns it into a MetadataMessage, which
 * serializeMetadataByteBuffer writes into a direct buffer. The protobuf path also maps the JDBC
 * type code, with its type name and the BindingContext flags, to a RemoteDataType. Every field is
 * a nullable reference, and a null field is left out of both outputs.
 */
package com.elverel.jdbc;

import com.google.protobuf.CodedOutputStream;
import com.elverel.data.SpatialUtility;
import com.elverel.data.generated.ProtobufMetadata.ColumnMetadata;
import com.elverel.data.generated.ProtobufMetadata.MetadataMessage;
import com.elverel.data.generated.ProtobufMetadata.RemoteDataType;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonBuilderFactory;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class JDBCMetadataRecord {
    /**
     * Key names for the JSON form of a record; toJson writes a subset of them, and toString nests
     * the array of records under TAG_METADATA.
     */
    static final public String TAG_TYPE = "class";
    static final public String TAG_REMOTE_NAME = "remote-name";
    static final public String TAG_REMOTE_ALIAS = "remote-alias";
    static final public String TAG_REMOTE_TYPE = "remote-type";
    static final public String TAG_REMOTE_TYPE_NAME = "remote-type-name";
    static final public String TAG_LOCAL_TYPE = "local-type";
    static final public String TAG_ORDINAL = "ordinal";
    static final public String TAG_COLLATION = "collation";
    static final public String TAG_PRECISION = "precision";
    static final public String TAG_SCALE = "scale";
    static final public String TAG_PARENT_NAME = "parent-name";
    static final public String TAG_NULLABLE = "contains-null";
    static final public String TAG_LABEL = "label";
    static final public String TAG_WIRE_TYPE = "wire-type";
    static final public String TAG_METADATA = "metadata";
    static final public String TAG_CHARCTER_LENGTH = "characterLength";
    static final public String TAG_DISPLAY_CHARCTER_LENGTH = "displayCharacterLength";
    static final public String TAG_OCTET_LENGTH = "octetLength";
    static final public String TAG_NUM_PREC_RADIX = "num-prec-radix";
    static final public String TAG_ATTRIBUTES = "attributes";

    // Json builder factory, used for serialization.
    static final private JsonBuilderFactory FACTORY = Json.createBuilderFactory(null);

    private String m_remoteName;
    private String m_remoteAlias;
    private String m_collation;
    /**
     * JDBC type code, either a java.sql.Types constant or a driver-specific code; it drives both
     * the JSON wire type and the RemoteDataType chosen in toProtobuf.
     */
    private Integer m_remoteType;
    private String m_remoteTypeName;
    /**
     * Both serializers treat a precision of zero like an absent one, and scale works the same way;
     * for BIT columns getEquivalentRemoteDataType reads this value to tell a single bit from a bit
     * string.
     */
    private Integer m_precision;
    private Integer m_scale;
    private Integer m_ordinal;
    private Integer m_characterLength;
    private Integer m_displayCharacterLength;
    private Boolean m_nullable;
    private Integer m_numPrecRadix;
    /**
     * Stays null until the first setAttribute call.
     */
    private Map<String, String> m_attributes;

    public Integer getNumPrecRadix() {
        return m_numPrecRadix;
    }

    public void setNumPrecRadix(Integer numprecradix) {
        m_numPrecRadix = numprecradix;
    }

    public Integer getdisplayCharacterLength() {
        return m_displayCharacterLength;
    }

    public void setdisplayCharacterLength(Integer displayCharacterLength) {
        m_displayCharacterLength = displayCharacterLength;
    }

    public Integer getcharacterLength() {
        return m_characterLength;
    }

    public void setcharacterLength(Integer characterLength) {
        m_characterLength = characterLength;
    }

    /**
     * Empty only when no type code is set; otherwise the code goes to JsonValueType.getWireType,
     * and toJson writes the ordinal of the result.
     */
    public Optional<JsonValueType> getJsonWireType() {
        if (m_remoteType == null) {
            return Optional.empty();
        }
        return Optional.of(JsonValueType.getWireType(m_remoteType));
    }

    public String getRemoteName() {
        return m_remoteName;
    }

    public void setRemoteName(String remoteName) {
        m_remoteName = remoteName;
    }

    public String getRemoteAlias() {
        return m_remoteAlias;
    }

    public void setRemoteAlias(String remoteAlias) {
        m_remoteAlias = remoteAlias;
    }

    public String getCollation() {
        return m_collation;
    }

    public void setCollation(String collation) {
        m_collation = collation;
    }

    public Integer getOrdinal() {
        return m_ordinal;
    }

    public void setOrdinal(Integer ordinal) {
        m_ordinal = ordinal;
    }

    public String getRemoteTypeName() {
        return m_remoteTypeName;
    }

    public void setRemoteTypeName(String remoteTypeName) {
        m_remoteTypeName = remoteTypeName;
    }

    public Integer getRemoteType() {
        return m_remoteType;
    }

    public void setRemoteType(Integer remoteType) {
        m_remoteType = remoteType;
    }

    public Integer getPrecision() {
        return m_precision;
    }

    public void setPrecision(Integer precision) {
        m_precision = precision;
    }

    public Integer getScale() {
        return m_scale;
    }

    public void setScale(Integer scale) {
        m_scale = scale;
    }

    public Boolean getNullable() {
        return m_nullable;
    }

    public void setNullable(Boolean nullable) {
        m_nullable = nullable;
    }

    public Map<String, String> getAttributes() {
        // Hands back a copy, so changes to the returned map do not reach this record; null means
        // no attribute was ever set.
        return m_attributes == null ? null : new HashMap<>(m_attributes);
    }

    public void setAttribute(String key, String value) {
        // The map is created on first use, and a repeated key replaces the earlier value.
        if (m_attributes == null) {
            m_attributes = new HashMap<>();
        }
        m_attributes.put(key, value);
    }

    /**
     * Convert this metadata record to a JSON value.
     *
     * @return JsonObject A json value that represents this metadata record.
     */
    public JsonObject toJson() throws Exception {
        final JsonObjectBuilder builder = FACTORY.createObjectBuilder();

        // Each key is written only when its field is set, so a record with no fields set
        // serializes as {}.
        if (m_remoteName != null) {
            builder.add(TAG_REMOTE_NAME, m_remoteName);
        }

        if (m_remoteType != null) {
            builder.add(TAG_REMOTE_TYPE, m_remoteType);
        }

        if (m_remoteTypeName != null) {
            builder.add(TAG_REMOTE_TYPE_NAME, m_remoteTypeName);
        }

        // The alias goes out under the TAG_LABEL key.
        if (m_remoteAlias != null) {
            builder.add(TAG_LABEL, m_remoteAlias);
        }

        // Zero is dropped just like null: a DECIMAL column with precision 10 and scale 0 yields
        // "precision":10 and no "scale" key.
        if (m_scale != null && m_scale != 0) {
            builder.add(TAG_SCALE, m_scale);
        }

        if (m_precision != null && m_precision != 0) {
            builder.add(TAG_PRECISION, m_precision);
        }

        if (m_nullable != null) {
            builder.add(TAG_NULLABLE, m_nullable);
        }

        if (m_ordinal != null) {
            builder.add(TAG_ORDINAL, m_ordinal);
        }

        Optional<JsonValueType> jsonWireType = getJsonWireType();
        if (jsonWireType.isPresent()) {
            // The enum's ordinal is written, so the number depends on the declaration order of
            // JsonValueType's constants.
            builder.add(TAG_WIRE_TYPE, (jsonWireType.get()).ordinal());
        }

        if (m_characterLength != null) {
            builder.add(TAG_CHARCTER_LENGTH, m_characterLength);
        }

        if (m_displayCharacterLength != null) {
            builder.add(TAG_DISPLAY_CHARCTER_LENGTH, m_displayCharacterLength);
        }

        if (m_numPrecRadix != null) {
            builder.add(TAG_NUM_PREC_RADIX, m_numPrecRadix);
        }

        // An empty map is skipped as well as a null one, so "attributes" appears only when there
        // is at least one entry.
        if (m_attributes != null && !m_attributes.isEmpty()) {
            JsonObjectBuilder attributeBuilder = FACTORY.createObjectBuilder();
            for (Map.Entry<String, String> entry : m_attributes.entrySet()) {
                attributeBuilder.add(entry.getKey(), entry.getValue());
            }
            builder.add(TAG_ATTRIBUTES, attributeBuilder.build());
        }

        JsonObject result = builder.build();

        return result;
    }

    /**
     * Maps a JDBC type code to the RemoteDataType used on the wire, falling back to the type name
     * where the code alone does not decide it. Any path that breaks out of the switch ends in
     * RDT_NULL.
     */
    private RemoteDataType getEquivalentRemoteDataType(int jdbcType, String jdbcTypeName, BindingContext context) {
        switch (jdbcType) {
            /**
             * STRING and binary types; some UDTs are recognized by their type name
             */
            case (Types.VARCHAR):
            case (Types.CHAR):
            case (Types.LONGVARCHAR):
            case (Types.BINARY):
            case (Types.VARBINARY):
            case (Types.LONGVARBINARY):
                // A hierarchy-id name turns even a character or binary code into a UDT, and this
                // check runs before the context flag is consulted.
                if (SpatialUtility.isMsHierarchyId(jdbcTypeName)) {
                    return RemoteDataType.RDT_UDT;
                }
                // Geography and GeoJSON names become UDTs only when the context flag asks for it;
                // otherwise they stay plain strings.
                if (context.m_bindSpatialAsBigQueryCustom
                        && (SpatialUtility.isBigQueryGeography(jdbcTypeName) || SpatialUtility.isGeoJSON(jdbcTypeName))) {
                    return RemoteDataType.RDT_UDT;
                }
                return RemoteDataType.RDT_STR;

            /**
             * STRING types that contain sequence of wide chars
             */
            case (Types.NCHAR):
            case (Types.NVARCHAR):
            case (Types.LONGNVARCHAR):
                return RemoteDataType.RDT_WSTR;

            /**
             * BOOL types; a BIT column with more than one bit is read as a string
             */
            case (Types.BIT):
                // For example, BIT with precision 8 maps to RDT_STR, while precision 1 maps to
                // RDT_BOOL.
                if (m_precision.intValue() > 1) {
                    return RemoteDataType.RDT_STR;
                }
                return RemoteDataType.RDT_BOOL;
            case (Types.BOOLEAN):
                return RemoteDataType.RDT_BOOL;

            case (Types.SMALLINT):
                return RemoteDataType.RDT_I2;

            case (Types.INTEGER):
                return RemoteDataType.RDT_I4;

            case (Types.BIGINT):
                return RemoteDataType.RDT_I8;

            case (Types.TINYINT):
                return RemoteDataType.RDT_I1;

            case (Types.DECIMAL):
            case (Types.NUMERIC):
                return RemoteDataType.RDT_NUMERIC;

            case (Types.REAL):
                return RemoteDataType.RDT_R4;

            case Types.FLOAT:
            case Types.DOUBLE:
                return RemoteDataType.RDT_R8;

            case (Types.DATE):
                return RemoteDataType.RDT_DATE;
            case (Types.TIME):
                return RemoteDataType.RDT_DBTIME;
            case (Types.TIMESTAMP):
                return RemoteDataType.RDT_DBTIMESTAMP;
            // Without m_bindTimestampTZToDateTime these cases break out to RDT_NULL; they never
            // reach the name checks in default, because a matched case does not fall into default.
            case (Types.TIMESTAMP_WITH_TIMEZONE):
                if (context.m_bindTimestampTZToDateTime) {
                    return RemoteDataType.RDT_DBTIMESTAMP;
                }
                break;
            case (Types.TIME_WITH_TIMEZONE):
                if (context.m_bindTimestampTZToDateTime) {
                    return RemoteDataType.RDT_DBTIME;
                }
                break;

            /*
             * Vendor-specific type codes
             */
            case (-157): // UDT
            case (-158): // udt
                return RemoteDataType.RDT_UDT;

            // These codes map to timestamps whatever the type name is.
            case -101:
            case -102:
                return RemoteDataType.RDT_DBTIMESTAMP;

            /*
             * Spatial, uuid and json types, recognized by their type name
             */
            case Types.OTHER:
            case Types.STRUCT:
                // Spatial names are tested first, then the exact lower-case names "uuid" and
                // "json"; any other name breaks out to RDT_NULL.
                if (SpatialUtility.isSpatialType(jdbcTypeName)) {
                    return RemoteDataType.RDT_UDT;
                }
                if (jdbcTypeName.equals("uuid")) {
                    return RemoteDataType.RDT_GUID;
                }
                if (jdbcTypeName.equals("json")) {
                    return RemoteDataType.RDT_STR;
                }
                break;

            /*
             * Small LOB Types
             */
            case 2004: // BLOB
            case 2005: // CLOB
            case 2011: // NCLOB
                return RemoteDataType.RDT_LOB;

            /*
             * Time zone aware types, recognized by their type name
             */
            default:
                // Reached only for codes with no case above. The patterns allow exactly one digit:
                // "TIMESTAMP(6) WITH TIME ZONE" maps to RDT_DBTIMESTAMP, but "TIMESTAMP(12) WITH
                // TIME ZONE" fails every test and ends in RDT_NULL.
                if (jdbcTypeName.equals("TIMESTAMP WITH TIME ZONE")) { // TIMESTAMPTZ
                    return RemoteDataType.RDT_DBTIMESTAMP;
                }
                if (jdbcTypeName.matches("TIMESTAMP\\(\\d\\) WITH TIME ZONE")) { // TIMESTAMPLTZ(\d)
                    return RemoteDataType.RDT_DBTIMESTAMP;
                }
                if (jdbcTypeName.equals("TIME WITH TIME ZONE")) { // TIMETZ
                    return RemoteDataType.RDT_DBTIME;
                }
                if (jdbcTypeName.matches("TIME\\(\\d\\) WITH TIME ZONE")) { // TIMELTZ(\d)
                    return RemoteDataType.RDT_DBTIME;
                }
                break;
        }
        return RemoteDataType.RDT_NULL;
    }

    /**
     * Converts to a protobuf column metadata object.
     *
     * @return protobuf column metadata object
     */
    public ColumnMetadata toProtobuf(BindingContext context) {
        // Unlike toJson, this form does not carry the ordinal, the display character length or the
        // JSON wire type, and it copies the attributes whenever the map exists, even when it is
        // empty.
        ColumnMetadata.Builder builder = ColumnMetadata.newBuilder();

        if (m_remoteName != null) {
            builder.setRemoteName(m_remoteName);
        }

        if (m_remoteType != null) {
            // The raw code is translated here, while the type name is still sent as its own field
            // below.
            builder.setRemoteType(getEquivalentRemoteDataType(m_remoteType, m_remoteTypeName, context));
            // Only variable-length character codes get the varChar flag; CHAR, NCHAR and the
            // binary codes leave it unset.
            if ((m_remoteType == Types.VARCHAR) || (m_remoteType == Types.LONGVARCHAR) || (m_remoteType == Types.NVARCHAR) ||
                    (m_remoteType == Types.LONGNVARCHAR)) {
                builder.setVarChar(true);
            }
        }

        if (m_remoteAlias != null) {
            builder.setRemoteAlias(m_remoteAlias);
        }

        // As in toJson, a zero scale or precision is left unset.
        if (m_scale != null && m_scale != 0) {
            builder.setScale(m_scale);
        }

        if (m_precision != null && m_precision != 0) {
            builder.setPrecision(m_precision);
        }

        if (m_nullable != null) {
            builder.setNullable(m_nullable);
        }

        if (m_characterLength != null) {
            builder.setCharacterLength(m_characterLength);
        }

        if (m_numPrecRadix != null) {
            builder.setNumPrecisionRadix(m_numPrecRadix);
        }

        if (m_remoteTypeName != null) {
            builder.setRemoteTypeName(m_remoteTypeName);
        }

        if (m_attributes != null) {
            for (Map.Entry<String, String> entry : m_attributes.entrySet()) {
                builder.putAttributes(entry.getKey(), entry.getValue());
            }
        }

        return builder.build();
    }

    /**
     * Converts JDBCMetadata table to a protobuf metadata message.
     *
     * @param metadata A list of JDBC metadata entries.
     * @return A MetadataMessage protobuf object that can be used to create a
     * QueryBroker column metadata object.
     */
    public static MetadataMessage
    toProtobuf(List<JDBCMetadataRecord> metadata, BindingContext context) {
        // Columns are added in list order, so the message keeps the ordinal order produced by
        // makeJDBCMetadataRecords.
        MetadataMessage.Builder builder = MetadataMessage.newBuilder();

        metadata.stream().forEach(mr -> {
            builder.addColumnMetadata(mr.toProtobuf(context));
        });

        return builder.build();
    }

    /**
     * Converts a list of metadata records to a JSON string.
     *
     * @param metadata A list with one entry per column.
     * @return A JSON string that represents the metadata.
     */
    public static String toString(List<JDBCMetadataRecord> metadata) throws Exception {
        // The result has the shape {"metadata":[{...},{...}]}, with one object per record in list
        // order; an empty list gives {"metadata":[]}.
        final JsonArrayBuilder arrayBuilder = FACTORY.createArrayBuilder();

        for (JDBCMetadataRecord m : metadata) {
            arrayBuilder.add(m.toJson());
        }

        final JsonObjectBuilder objectBuilder = FACTORY.createObjectBuilder();
        objectBuilder.add(TAG_METADATA, arrayBuilder.build());

        return objectBuilder.build().toString();
    }

    /**
     * Create a list of JDBC metadata records from a result set.
     *
     * @param metadata A ResultSetMetaData object.
     * @return A list with one entry per column.
     */
    public static List<JDBCMetadataRecord> makeJDBCMetadataRecords(ResultSetMetaData metadata, boolean ignoreMetadataNullability) throws SQLException {
        // A null metadata object yields an empty list rather than an exception.
        ArrayList<JDBCMetadataRecord> jdbcMetadata = new ArrayList<JDBCMetadataRecord>();

        if (metadata != null) {
            // JDBC column indexes are 1-based, so the loop runs from 1 up to and including
            // getColumnCount.
            for (int i = 1; i <= metadata.getColumnCount(); i++) {
                jdbcMetadata.add(makeJDBCMetadataRecord(metadata, i, ignoreMetadataNullability));
            }
        }
        return jdbcMetadata;
    }

    private static JDBCMetadataRecord makeJDBCMetadataRecord(ResultSetMetaData metadata, int columnIndex, boolean ignoreMetadataNullability)
            throws SQLException {
        JDBCMetadataRecord m = new JDBCMetadataRecord();
        // The 1-based column index doubles as the ordinal.
        m.setOrdinal(columnIndex);
        m.setRemoteName(metadata.getColumnName(columnIndex));
        m.setRemoteTypeName(metadata.getColumnTypeName(columnIndex));
        // The driver's column label becomes the alias, kept next to the underlying column name.
        m.setRemoteAlias(metadata.getColumnLabel(columnIndex));
        m.setRemoteType(metadata.getColumnType(columnIndex));
        m.setScale(metadata.getScale(columnIndex));
        m.setPrecision(metadata.getPrecision(columnIndex));
        // Nullable is false only when the driver reports columnNoNulls and the ignore flag is off;
        // columnNullableUnknown counts as nullable.
        m.setNullable(ignoreMetadataNullability || (metadata.isNullable(columnIndex) != ResultSetMetaData.columnNoNulls));
        m.setdisplayCharacterLength(metadata.getColumnDisplaySize(columnIndex));
        // Character length is filled from getPrecision, so it holds the same value as the
        // precision field.
        m.setcharacterLength(metadata.getPrecision(columnIndex));
        return m;
    }

    /**
     * Serialize protobuf object into a byte buffer object
     *
     * @param metadata The MetadataMessage object to be serialized
     * @return A direct ByteBuffer holding the serialized message
     */
    public static ByteBuffer serializeMetadataByteBuffer(MetadataMessage metadata) throws IOException {
        // The buffer is sized to exactly the serialized length, so the message fills its whole
        // capacity with no spare room.
        ByteBuffer buffer = ByteBuffer.allocateDirect(metadata.getSerializedSize());
        CodedOutputStream output = CodedOutputStream.newInstance(buffer);

        metadata.writeTo(output);

        return buffer;
    }

}
