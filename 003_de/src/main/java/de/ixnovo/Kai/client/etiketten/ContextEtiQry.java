/*
 * State of the label query dialog bound to etiQry.xml: visibility flags for adding, showing and
 * deleting types and layouts, a table model of AbstractEtiValue tree nodes, the selected node, an
 * extended-view flag and the list of cache filter modes.
 */
package de.ixnovo.Kai.client.etiketten;

import de.ixnovo.Kai.cache.cacheFilter.CacheFilterModes;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.jGoodies.B2XmlContext;
import de.ixnovo.jGoodies.table.model.IXmlTableModel;

import java.util.List;

public class ContextEtiQry extends B2XmlContext {
	public boolean isEtiTypHinzufuegenSichtbar;
	public boolean isEtiTypAnzeigenSichtbar;
	public boolean isEtiTypLoeschenSichtbar;

	public boolean isEtiLayHinzufuegenSichtbar;
	public boolean isEtiLayAnzeigenSichtbar;
	public boolean isEtiLayLoeschenSichtbar;

	public IXmlTableModel<AbstractEtiValue<?>> model;
	public AbstractEtiValue<?> selectedValue;
	public boolean erweitert;

	public List<CacheFilterModes> cacheFilterModesList;

	public ContextEtiQry() throws Exception {
		super(DialogController.getInstance(), "etiQry.xml");
	}
}
