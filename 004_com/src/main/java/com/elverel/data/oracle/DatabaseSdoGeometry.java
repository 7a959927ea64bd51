/*
 * Reads an Oracle SDO_GEOMETRY struct through JDBC: the constructor takes gtype, srid and the
 * optional point by attribute position, and opens the element-info and ordinate arrays as result
 * sets. Each array is exposed as a forward-only cursor: the constructor moves to the first row,
 * the hasNext methods report whether a current row exists, and each next call reads that row and
 * then advances, so each value can be consumed only once.
 */
package com.elverel.data.oracle;

import com.elverel.data.SpatialUtility;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Struct;

public class DatabaseSdoGeometry implements ISdoGeometry {

	// Underlying SDO_GEOMETRY fields
	private BigDecimal m_gtype;		// GTYPE field.
	private BigDecimal m_srid;		// SRID field. Optional.
	private Struct m_point;			// POINT field. Struct. Single coordinate
	/**
	 * Under the JDBC Array contract each row holds the 1-based index in column 1 and the value in
	 * column 2.
	 */
	private ResultSet m_elementsResultSet;
	/**
	 * True while the element result set sits on an unread row, and false from the start when the
	 * array is null or empty.
	 */
	private boolean m_hasNextElement;
	private ResultSet m_ordinatesResultSet;
	private boolean m_hasNextOrdinate;

	static class DatabasePoint implements ISdoGeometry.IPoint {
		private BigDecimal m_x;
		private BigDecimal m_y;
		private BigDecimal m_z;

		DatabasePoint(BigDecimal x, BigDecimal y, BigDecimal z) {
			this.m_x = x;
			this.m_y = y;
			this.m_z = z;
		}

		public BigDecimal getX() {
			return m_x;
		}

		public BigDecimal getY() {
			return m_y;
		}

		public BigDecimal getZ() {
			return m_z;
		}
	}

	public DatabaseSdoGeometry(Struct geometryStruct) throws SQLException {
		// This is a substring check, so any type name containing SDO_GEOMETRY passes; anything
		// else raises IllegalArgumentException.
		if (!SpatialUtility.isSdoGeometry(geometryStruct.getSQLTypeName())) {
			throw new IllegalArgumentException("Struct is not SDO_GEOMETRY");
		}
		Object[] attributes = geometryStruct.getAttributes();

		// Attributes are read in SDO_GEOMETRY field order: gtype, srid, point, element info,
		// ordinates.
		m_gtype = (BigDecimal)attributes[0];
		m_srid = (BigDecimal)attributes[1];
		m_point = (Struct)attributes[2];

		// Load resultset with SDO_ELEM_INFO (contains the element offset)
		Array elements = (Array)attributes[3];
		m_elementsResultSet = elements != null ? elements.getResultSet() : null;
		m_hasNextElement = m_elementsResultSet != null ? m_elementsResultSet.next() : false;

		// Load resultset with SDO_ORDINATES
		Array ordinates = (Array)attributes[4];
		m_ordinatesResultSet = ordinates != null ? ordinates.getResultSet() : null;
		m_hasNextOrdinate = m_ordinatesResultSet != null ? m_ordinatesResultSet.next() : false;
	}

	public BigDecimal getGType() {
		return m_gtype;
	}

	public BigDecimal getSRID() {
		return m_srid;
	}

	public IPoint getPoint() throws SQLException {
		if (m_point == null) {
			return null;
		}
		// A new point is built on every call from the point struct's x, y and z attributes.
		Object[] xyz = m_point.getAttributes();
		return new DatabasePoint((BigDecimal)xyz[0], (BigDecimal)xyz[1], (BigDecimal)xyz[2]);
	}

	public boolean hasNextElement() {
		return m_hasNextElement;
	}

	public BigDecimal nextElement() throws SQLException {
		if (!hasNextElement()) {
			return null;
		}

		// -- Structure of SDO_ELEM_INFO table:
		// |---------|-----------|
		// | Col 1   | Col 2     |
		// | Index   | Element   |
		// |---------|-----------|
		// | 1       | 1         |
		// |---------|-----------|
		//
		// we return 2nd column as a BigDecimal
		BigDecimal element = m_elementsResultSet.getBigDecimal(2);
		m_hasNextElement = m_elementsResultSet.next();
		return element;
	}

	public boolean hasNextOrdinate() {
		return m_hasNextOrdinate;
	}

	public BigDecimal nextOrdinate() throws SQLException {
		if (!hasNextOrdinate()) {
			return null;
		}

		// -- Structure of SDO_ORDINATES table:
		// |-------------------------------------------|
		// | Col 1   | Col 2     |
		// | Index   | Ordinate  |
		// |---------|-----------|
		// | 1       | 128.414   |
		// |---------|-----------|
		//
		// we return 2nd column as a BigDecimal
		BigDecimal ordinate = this.m_ordinatesResultSet.getBigDecimal(2);
		this.m_hasNextOrdinate = this.m_ordinatesResultSet.next();
		return ordinate;
	}
}
