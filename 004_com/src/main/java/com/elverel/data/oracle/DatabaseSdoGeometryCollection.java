package com.elverel.data.oracle;

import com.elverel.data.SpatialUtility;

import java.sql.Array;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Struct;

/**
 * Gives one SDO_GEOMETRY or an SDO_GEOMETRY_ARRAY through the same iterator.
 */
public class DatabaseSdoGeometryCollection implements ISdoGeometryCollection {
	private ISdoGeometry m_geo;
	private ResultSet m_geoCollectResultSet;
	private boolean m_isCollect;
	private boolean m_hasNext;

	// Constructor for SDO_GEOMETRY
	public DatabaseSdoGeometryCollection(Struct geomStruct) throws SQLException {
		m_geo = new DatabaseSdoGeometry(geomStruct);
		m_geoCollectResultSet = null;
		m_isCollect = false;
		// A single geometry always yields exactly one item.
		m_hasNext = true;
	}

	// Constructor for SDO_GEOMETRY_ARRAY
	public DatabaseSdoGeometryCollection(Array geomStructArray) throws SQLException {
		if (!SpatialUtility.isSdoGeometry(geomStructArray.getBaseTypeName())) {
			throw new IllegalArgumentException("Array is not SDO_GEOMETRY_ARRAY");
		}

		// m_geo stays null here, which is what makes next read from the result set.
		m_geoCollectResultSet = geomStructArray.getResultSet();
		m_isCollect = true;
		m_hasNext = m_geoCollectResultSet != null ? m_geoCollectResultSet.next() : false;
	}

	public boolean isCollect() {
		return m_isCollect;
	}

	public boolean hasNext() {
		return m_hasNext;
	}

	public ISdoGeometry next() throws SQLException {
		if (!hasNext()) {
			return null;
		}

		if (m_geo != null) {
			// Only one geometry in the SDO_GEOMETRY collection
			m_hasNext = false;
			return m_geo;
		}
		else {
			// -- Structure of SDO_GEOMETRY_ARRAY table:
			// |-------------------|
			// | Col 1    | Col 2  |
			// | Array_Ii | SDO_GE |
			// |--------------|----|
			//
			// we return 2nd column as a Struct
			// Get the next element in column 2
			Struct geomStruct = (Struct)m_geoCollectResultSet.getObject(2);
			// Checked before next() moves the cursor, since wasNull refers to the last read
			// column.
			boolean wasNull = m_geoCollectResultSet.wasNull();
			m_hasNext = m_geoCollectResultSet.next(); // obtain the next resultset row
			// Null array entries come back as null while iteration continues; callers must skip
			// them.
			if (wasNull || geomStruct == null) {
				return null;
			}
			return new DatabaseSdoGeometry(geomStruct);
		}
	}
}
