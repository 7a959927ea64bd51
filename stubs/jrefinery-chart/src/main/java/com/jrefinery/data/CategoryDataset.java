// Stand-in for the old com.jrefinery chart API: an adapter over jfree:jfreechart 0.9.21.
package com.jrefinery.data;

/** Values by series and category for a bar chart. */
public interface CategoryDataset extends org.jfree.data.category.CategoryDataset {
}
