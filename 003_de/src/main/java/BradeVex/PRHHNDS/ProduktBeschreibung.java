/*
 * Maps keys to string items in insertion order, and repeated puts add to a value instead of
 * replacing it. put appends a new trimmed value to a non-empty old one with ">-<" between them,
 * and getUnwrapped turns those separators into spaces. For example, putting "x" and then "y" reads
 * back as "x y". A missing key yields an empty item rather than null.
 */
package BradeVex.PRHHNDS;

import de.ixnovo.DataItems.B2DataElementStringItem;

import java.util.LinkedHashMap;

class ProduktBeschreibung extends LinkedHashMap
{
	public B2DataElementStringItem get(String key)
	{
		if (containsKey(key))
			return (B2DataElementStringItem)super.get(key);
		else return new B2DataElementStringItem(0);
	}
	
	public B2DataElementStringItem getUnwrapped(String key)
	{
		B2DataElementStringItem item = get(key);
		if (item.toString().indexOf((">-<")) == -1)
			return item;
		String value = get(key).toString().replaceAll(">-<", " ");
		B2DataElementStringItem result = new B2DataElementStringItem(value.length());
		result.fromExternalString(value);
		return result;
	}
	
	public void put(String key, String value)
	{
		value = value.trim();
		if (containsKey(key))
		{
			String oldValue = get(key).toString();
			if (oldValue.length() > 0)
				value = oldValue + ">-<" + value;
		}
		B2DataElementStringItem valueItem = new B2DataElementStringItem(value.length());
		valueItem.fromExternalString(value);
		super.put(key, valueItem);
	}
}
