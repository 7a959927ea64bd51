/*
 * Forward-only geometry iteration; isCollect flags a multi-geometry source.
 */
package com.elverel.data.oracle;

import java.sql.SQLException;

public interface ISdoGeometryCollection {
	boolean isCollect();
	boolean hasNext();
	ISdoGeometry next() throws SQLException;
}
