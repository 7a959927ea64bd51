/*
 * Classifies a SQL type name as a spatial or other special type by substring or exact match, and
 * every check returns false for a null name.
 */
package com.elverel.data;

public class SpatialUtility {
	public static boolean isGeoJSON(String sqlTypeName) {
		if (sqlTypeName == null)
			return false;

		return sqlTypeName.contains("GEOJSON");
	}

	public static boolean isSdoGeometry(String sqlTypeName) {
		if (sqlTypeName == null)
			return false;

		return sqlTypeName.contains("SDO_GEOMETRY");
	}

	public static boolean isPgGeometry(String sqlTypeName) {
		if (sqlTypeName == null) {
			return false;
		}

		// The match is case-sensitive, so an upper-case name such as GEOMETRY does not match here.
		return sqlTypeName.contains("geometry");
	}

	public static boolean isPgGeography(String sqlTypeName) {
		if (sqlTypeName == null) {
			return false;
		}

		return sqlTypeName.contains("geography");
	}

	// SQLServer Spatial is the same as Postgres Spatial
	public static boolean isPgSpatial(String sqlTypeName) {
		return isPgGeography(sqlTypeName) || isPgGeometry(sqlTypeName);
	}

	public static boolean isMsSQLSpatial(String sqlTypeName) {
		// Both spatial helpers test the same two substrings, so any name containing geometry or
		// geography matches either one.
		return isPgGeography(sqlTypeName) || isPgGeometry(sqlTypeName);
	}

	public static boolean isMsHierarchyId(String sqlTypeName) {
		if (sqlTypeName == null) {
			return false;
		}

		return sqlTypeName.contains("hierarchyid");
	}

	public static boolean isBigQueryGeography(String sqlTypeName){
		if (sqlTypeName == null) {
			return false;
		}

		// Unlike the other checks this is an exact match after upper-casing and trimming: "
		// geography " matches, but GEOGRAPHY_POINT does not.
		String upperTypeName = sqlTypeName.toUpperCase().trim();
		return upperTypeName.equals("GEOGRAPHY");
	}

	/**
	 * Combines the GeoJSON, SDO_GEOMETRY, geometry/geography and BigQuery checks; hierarchyid
	 * names are not included.
	 */
	public static boolean isSpatialType(String sqlTypeName){
		return isGeoJSON(sqlTypeName) || isSdoGeometry(sqlTypeName) || isPgSpatial(sqlTypeName) || isBigQueryGeography(sqlTypeName);
	}


}
