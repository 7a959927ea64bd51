/*
 * Base for layout definitions that only dump a B2InfoNode tree to the protocol, writing one line
 * per node with its data fields and result fields.
 */
package de.ixnovo.javaPrint;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B2DataItem;

import java.util.Enumeration;
import java.util.Iterator;

abstract public class AbstractDefString extends B2LayoutDef implements B2Constants {
	protected B2InfoNode root = new B2InfoNode();

	/**
	 * Data fields as " | name=value", then " || " only if any data was written, then result fields
	 * as " <name=value>", or "<?>" when getItem returns null.
	 */
	protected String testNodeString(B2InfoNode node)
			throws Exception {
		String result = "";
		Enumeration e = node.dataNames();
		while (e.hasMoreElements()) {
			String fieldName = e.nextElement().toString();
			B2DataItem dataItem = node.getItem(fieldName);
			result += " | " + fieldName + "=" + dataItem.toString().trim();
		}

		if (result.length() > 0)
			result += " || ";

		Iterator i = node.resultNames();
		while (i.hasNext()) {
			String fieldName = i.next().toString();
			B2DataItem dataItem = node.getItem(fieldName);
			if (dataItem != null) {
				result += " <" + fieldName + "=" + dataItem.toString().trim() + ">";
			} else
				result += "<?>";
		}
		return result;
	}

	protected void testOutput(B2InfoNode node) throws Exception {
		// The indentation goes after " ==> " and follows node type, not depth: type 1 inserts two
		// repetitions of two spaces, which is 4 spaces.
		String s = node.getID().toString() + " ==> ";
		int level = node.getID().getType();
		for (int i = 0; i < level * 2; i++)
			s += "  ";
		s += testNodeString(node);
		B2Protocol.protocol(50, s);
		Iterator i = node.iterator();
		while (i.hasNext()) {
			B2InfoNode childNode = (B2InfoNode) i.next();
			testOutput(childNode);
		}
	}
}
