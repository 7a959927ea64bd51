/*
 * Maps a JDBC column type code, together with the driver's type name and the column precision, to
 * the protobuf streaming type for that column. Many cases depend on the code alone. Several
 * consult the type name through SpatialUtility checks to pick a spatial encoding, and two
 * BindingContext flags switch on name-based detection of BigQuery geography and time-zoned
 * timestamps. An unmatched code, or a STRUCT or ARRAY that is not SDO geometry, yields UNKNOWN.
 */
package com.elverel.data;

import com.elverel.jdbc.BindingContext;

/**
   Types that can be represented natively by Protobuf streaming.
   */
public enum ProtobufType {
   UNKNOWN,
   BOOL,
   LONG,
   DOUBLE,
   STRING,
   TIMESTAMP,
   TIMESTAMP_TZ,
   DATE,
   TIME,
   TIME_TZ,
   DECIMAL,
   CHAR,
   GEOJSON,
   ORACLE_SPATIAL,
   WKB,
   SQLSERVER_SPATIAL,
   BIGQUERY_GEOGRAPHY;

   public static ProtobufType fromSQLType(int sqlType, String typeName, int precision, BindingContext context) {
      switch (sqlType) {
      case ExtendedTypes.TYPES_SQLSERVER_SPATIAL_GEOGRAPHY_SQL_CODE:
      case ExtendedTypes.TYPES_SQLSERVER_SPATIAL_GEOMETRY_SQL_CODE:
         // The negative SQL Server spatial codes are not enough on their own; the type name must
         // also pass this check, or the column is UNKNOWN.
         if (SpatialUtility.isMsSQLSpatial(typeName)) {
            return ProtobufType.SQLSERVER_SPATIAL;
         }
         return ProtobufType.UNKNOWN;

      case ExtendedTypes.TYPES_TIMESTAMP_WITH_LOCAL_TIMEZONE_SQL_CODE:
      case ExtendedTypes.TYPES_TIMESTAMP_WITH_TIMEZONE_SQL_CODE:
         return ProtobufType.TIMESTAMP_TZ;

      case java.sql.Types.LONGNVARCHAR:
      case java.sql.Types.NVARCHAR:
      case java.sql.Types.LONGVARBINARY:
      case java.sql.Types.VARBINARY:
      case java.sql.Types.BINARY:
      case java.sql.Types.LONGVARCHAR:
      case java.sql.Types.VARCHAR:
      case java.sql.Types.OTHER:
         // Checks run in order, so a name matching several spatial tests gets the first match, and
         // the BigQuery test applies only when its context flag is set. Text, binary and OTHER
         // columns that match none of the tests become STRING.
         if (context.m_bindSpatialAsBigQueryCustom && SpatialUtility.isBigQueryGeography(typeName)) {
            return ProtobufType.BIGQUERY_GEOGRAPHY;
         }
         else if (SpatialUtility.isPgSpatial(typeName)) {
            return ProtobufType.WKB;
         } else if (SpatialUtility.isGeoJSON(typeName)) {
            return ProtobufType.GEOJSON;
         }
         else if (SpatialUtility.isMsHierarchyId(typeName)) {
            return ProtobufType.SQLSERVER_SPATIAL;
         }
         else {
            return ProtobufType.STRING;
         }

      case java.sql.Types.NCHAR:
      case java.sql.Types.CHAR:
         return ProtobufType.CHAR;

      case java.sql.Types.BIT:
         // a BIT with precision above 1 is treated as a string
         if (precision <= 1) {
            return ProtobufType.BOOL;
         }
         return ProtobufType.STRING;

      case java.sql.Types.TINYINT:
      case java.sql.Types.BIGINT:
      case java.sql.Types.INTEGER:
      case java.sql.Types.SMALLINT:
         return ProtobufType.LONG;

      case java.sql.Types.NUMERIC:
      case java.sql.Types.DECIMAL:
         return ProtobufType.DECIMAL;

      case java.sql.Types.FLOAT:
      case java.sql.Types.REAL:
      case java.sql.Types.DOUBLE:
         return ProtobufType.DOUBLE;

      case java.sql.Types.BOOLEAN:
         return ProtobufType.BOOL;

      case java.sql.Types.DATE:
         return ProtobufType.DATE;

      case java.sql.Types.TIME:
         return ProtobufType.TIME;

      case java.sql.Types.TIMESTAMP:
         // Some sources of timestamps actually have timezone with its type name.
         // Strengthen timestamp tz checking to also use typename in addition to type
         if (context.m_bindTimestampTZFromTypename &&
             (typeName.equals("timestamptz") || typeName.equals("timestamp with time zone")))
            return ProtobufType.TIMESTAMP_TZ;
         else
            return ProtobufType.TIMESTAMP;

      case java.sql.Types.STRUCT:
      case java.sql.Types.ARRAY:
         if (SpatialUtility.isSdoGeometry(typeName)) {
            return ProtobufType.ORACLE_SPATIAL;
         }
         // Breaking out leads to the UNKNOWN return after the switch.
         break;

      case java.sql.Types.TIME_WITH_TIMEZONE:
         return ProtobufType.TIME_TZ;

      case java.sql.Types.TIMESTAMP_WITH_TIMEZONE:
         return ProtobufType.TIMESTAMP_TZ;

      default:
         // For codes outside the cases above, only these exact uppercase names are recognized;
         // anything else falls through to UNKNOWN.
         if (typeName.equals("TIMESTAMP WITH TIME ZONE")) {
            return ProtobufType.TIMESTAMP_TZ;
         } else if (typeName.equals("TIME WITH TIME ZONE")) {
            return ProtobufType.TIME_TZ;
         }
         break;
      }
      return ProtobufType.UNKNOWN;
   }
}
