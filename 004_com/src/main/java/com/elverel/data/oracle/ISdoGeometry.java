package com.elverel.data.oracle;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * Accessors mirror SDO_GEOMETRY fields; element and ordinate iteration consume the data once.
 */
public interface ISdoGeometry {
	interface IPoint {
		BigDecimal getX();
		BigDecimal getY();
		BigDecimal getZ();
	}

	BigDecimal getGType();


	BigDecimal getSRID();

	// Return null if optimized point is null
	IPoint getPoint() throws SQLException;

	boolean hasNextElement();

	// Return null if current element is null
	BigDecimal nextElement() throws SQLException;

	boolean hasNextOrdinate();

	// Return null if current ordinate is null
	BigDecimal nextOrdinate() throws SQLException;

}
