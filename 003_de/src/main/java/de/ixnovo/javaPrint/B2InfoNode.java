/*
 * Builds and walks a tree of report nodes. Each node holds its own data fields keyed by alias, a
 * separate map of numeric results, and an ordered list of child nodes with a cursor over that
 * list. addNode and insertNode pass a new ID upward until they reach a node whose ID type ranks
 * below it, and attach the new child there. compute works bottom-up: each child is computed first,
 * and then this node's computer folds that child into this node. The cursor index is shared by
 * getFirstChild, getNextChild, getPrevChild, getLastChild and compute, so moving it elsewhere
 * during compute changes which children get visited.
 */
package de.ixnovo.javaPrint;

import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataElementNumericItem;
import de.ixnovo.DataItems.B2DataElementStringItem;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeMap;

/**
 * The node is its own Comparator over BaseNodeID values so that sort can hand it to a TreeMap as
 * the key ordering.
 */
public class B2InfoNode extends B2InfoElement implements Comparator{
	/**
	* Liste der untergeordneten Knoten.
	*/	
	private LinkedList childs = new LinkedList();
	
	/**
	* Diese Variable legt fest, ob dieser Knoten bei einer Berechnung
	* mit berücksichtigt werden soll.
	*/
	private boolean computable = true;
	

	/**
	* Der in diesen Knoten eingesetzte Berechner
	*/	
	private AbstractComputer computer = null;
	
	/**
	* Das ist die Datenhaltung der Key- und Datenfelder.
	*/
	private Hashtable data = new Hashtable();

	/**
	* Anzahl der DatenZeilen
	*/	
	private int lineCount = 0;

	/**
	* Die ID dieses Knotens
	*/	
	private BaseNodeID nodeID = null;
	
	/**
	* Referenz auf die übergeordnete Ebene, null für die Wurzel
	*/
	private B2InfoNode parent = null;
	
	/**
	* Das ist das Ergebnis nach AbschlussBerechnung
	*/	
	private HashMap result = new HashMap();
	
	/**
	* Index des aktiven Kind-Knotens, -1 wenn keiner aktiv ist
	*/	
	private int activeChildIdx = -1;

	/**
	 * Root constructor: the parent stays null, and that stops the upward routing in addNode and
	 * insertNode at this node.
	 */
	protected B2InfoNode() {
		super();
		nodeID = new BaseNodeID();
	}
	
	/**
	 * Used only by addNode and insertNode. The computer and its result fields are attached
	 * afterwards through setComputer.
	 */
	private B2InfoNode(B2InfoNode parent, BaseNodeID nodeID) {
		this.nodeID = nodeID;
		this.parent = parent;
	}
	
	public void addItem(B2LineEDA lin, String fieldName, String aliasName) throws Exception {
		// The string item is sized to the current length of the field's content.
		addItem(lin, fieldName, aliasName, new B2DataElementStringItem(lin.getFieldContent(fieldName).length()));
	}

	public void addItem(B2LineEDA lin, String fieldName, String aliasName, B2DataElementItem template) throws Exception {
		// nur, wenn noch kein Wert hinterlegt ist, wird der gesetzt
		if (!data.containsKey(aliasName)) {
			B2DataElementItem dataItem = template.clone();
			dataItem.fromExternalString(lin.getFieldContent(fieldName));
			data.put(aliasName, dataItem);
		} else {
			B2DataElementItem dataItem = (B2DataElementItem)data.get(aliasName);

			if (dataItem.isContentEmpty()) {
				dataItem.fromExternalString(lin.getFieldContent(fieldName));
			}

		}
	}

	/**
	 * Unlike the EDA variant, this always replaces any existing entry under the alias.
	 */
	public void addItem(B2LineNDS lin, String fieldName, String aliasName, B2DataElementItem template) throws Exception {
		B2DataElementItem dataItem = template.clone();
			dataItem.fromExternalString(lin.getFieldContent(fieldName));
		putItem(aliasName, dataItem);
	}

	public void addItem(B2LineNDS lin, String fieldName, String aliasName) throws Exception {
		// Stores whatever item the line returns for the field, replacing any entry already stored
		// under the alias.
		putItem(aliasName, lin.getDataItem(fieldName));
	}

	public void addItem(String fieldName, B2DataElementItem item) throws Exception {
		putItem(fieldName, item);
	}

	public void addItem(String aliasName, String value) throws Exception {
		// Always replaces. The item is sized to the value's length.
		B2DataElementStringItem item = new B2DataElementStringItem(value.length());
		item.setContent(value);
		putItem(aliasName, item);
	}
	
	public void addItem(String aliasName, String value, B2DataElementItem template) throws Exception {
		// nur, wenn noch kein Wert hinterlegt ist, wird der gesetzt
		if (!data.containsKey(aliasName)) {
			B2DataElementItem dataItem = template.clone();
			dataItem.fromExternalString(value);
			data.put(aliasName, dataItem);
		} else {
			B2DataElementItem dataItem = (B2DataElementItem)data.get(aliasName);

			if (dataItem.isContentEmpty()) {
				dataItem.fromExternalString(value);
			}

		}
	}

	public void addItem(B2LineNDS lin, String fieldName) throws Exception
	{
		addItem(lin, fieldName, fieldName);
	}
	
	public void addItems(B2LineNDS lin) throws Exception
	{
		// Each field is stored under its own name, so repeated calls overwrite values from earlier
		// lines.
		Iterator i = lin.getFieldNames();
		while (i.hasNext()) {
			addItem(lin, i.next().toString());
		}
	}
	
	public void addItemAsKey(B2LineEDA lin, String fieldName, String aliasName) throws Exception {
		// Follows the first-non-empty rule, but the value is stored as a key item sized to the
		// field content.
		addItem(lin, fieldName, aliasName, new B2DataElementKeyItem(lin.getFieldContent(fieldName).length()));
	}

	public B2InfoNode addNode(BaseNodeID id, AbstractComputer computer) throws Exception {
		B2InfoNode newNode;

		// wenn eine nicht untergeordnete Gruppe kommt, dann die übergeordnete Ebene fragen
		if ((nodeID.compareType(id) >= 0) && (parent != null)) {
			return parent.addNode(id, computer);
		}
		
		newNode = new B2InfoNode(this, id);
		newNode.setComputer(computer);
		childs.add(newNode);
		
		return newNode;
	}

	/**
	* der Berechner bekommt beim Aufruf das mitgehende Sammel-Info-Objekt
	* Also ist hier die Steuerung drin, die das Sammeln organisiert
	*/
	public void compute() throws Exception {
		B2InfoNode node;
		
		// Post-order: node.compute() runs before computer.compute(this, node), so each child's own
		// results are complete before they are folded into this node. Children marked
		// non-computable are still computed themselves but are not folded in.
		node = getFirstChild();
		
		while (node != null) {
			node.compute();
			
			if ((computer != null) && (node.isComputable())) {
				computer.compute(this, node);
			}
			
			node = getNextChild();
		}
	}

	/** 
	* sortiert die Kind-Knoten jeder Ebene rekursiv nach ihrer ID.
	*/
	public void sort() throws Exception {
		TreeMap sortTree;
		B2InfoNode node;
		
		// Children whose IDs compare equal share one TreeMap key, so only the later one of them
		// stays in the list after sorting.
		sortTree = new TreeMap(this);
		
		for (int i = 0; i < childs.size(); i++) {
			node = (B2InfoNode)childs.get(i);
			// Recursing before inserting sorts every level of the subtree.
			node.sort();
			sortTree.put(node.nodeID, node);
		}
		
		childs.clear();
		childs.addAll(sortTree.values());
	}
	
	public Enumeration dataNames() {
		return data.keys();
	}

	/**
	* Entfernt diesen Knoten aus der Liste des übergeordneten Knotens.
	*/
	public boolean deleteNode() {
		// Delegates to the parent, which also clears this node's parent link.
		return parent.deleteNode(this);
	}
	
	public boolean deleteNode(B2InfoNode node) {
		childs.remove(node.getID());
		int idx = childs.indexOf(node);
		
		// Keeps the cursor on the same child. With the cursor at 2, removing index 1 moves it to
		// 1. Removing the active child at 2 also moves it to 1, so getNextChild continues with the
		// child that followed the removed one.
		if (idx != -1) {
			if (idx <= activeChildIdx) {
				activeChildIdx--;
			}
			
			childs.remove(idx);
			node.parent = null;
			
			return true;
		}
		
		return false;
	}
	
	/**
	* Existiert aktuell dieses Datenfeld
	*/
	public boolean existField(String aliasName) throws Exception {
		// Both maps count, so a result field is treated as existing even without a data entry.
		return (data.containsKey(aliasName)) || (result.containsKey(aliasName));
	}
	
	public B2InfoNode findChildNode(BaseNodeID id) throws Exception {
		B2InfoNode node;
		Iterator i;
		
		// Cheap search: at deeper types it follows only the last child at each level, so it finds
		// only nodes on the most recently appended branch. At an equal type it scans the parent's
		// children, that is this node and its siblings. A higher type yields null.
		if (nodeID.compareType(id) < 0) {
			if (childs.size() > 0) {
				node = (B2InfoNode)childs.get(childs.size() - 1);
				
				if (node != null) {
					return node.findChildNode(id);
				}
			}
		} else if (nodeID.compareType(id) == 0) {
			i = parent.childs.iterator();
			
			while (i.hasNext()) {
				node = (B2InfoNode)i.next();
				
				if (node.nodeID.equals(id)) {
					return node;
				}
			}
		}
		
		return null;
	}
	
	public B2InfoNode findChildNodeExpensive(BaseNodeID id) throws Exception {
		B2InfoNode node;
		Iterator i;
		
		// Searches depth-first through every child and returns the first match, at the cost of
		// visiting the whole subtree.
		if (nodeID.compareType(id) < 0) {
			// die Suche wird an alle untergeordneten Ebenen weitergegeben
			i = childs.iterator();
			
			while (i.hasNext()) {
				node = ((B2InfoNode)i.next()).findChildNodeExpensive(id);
				
				if (node != null) {
					return node;
				}
			}
		} else if (nodeID.compareType(id) == 0) {
			i = parent.childs.iterator();
			
			while (i.hasNext()) {
				node = (B2InfoNode)i.next();
				
				if (node.nodeID.equals(id)) {
					return node;
				}
			}
		}
		
		return null;
	}

	public B2InfoNode getActiveChild() {
		if (activeChildIdx != -1) {
			return (B2InfoNode)childs.get(activeChildIdx);
		} else {
			return null;
		}
	}

	public int getChildCount() {
		return childs.size();
	}

	public AbstractComputer getComputer() {
		return computer;
	}

	/**
	 * An unknown alias makes getItem throw. The empty-string branch is reached only when a result
	 * entry holds null.
	 */
	public String getData(String aliasName) throws Exception {
		B2DataElementItem data = getItem(aliasName);

		// Null wäre toll, aber im Auswertungs-Sinne kaum nutzbar
		if (data != null) {
			return data.toString().trim();
		} else {
			return "";
		}
	}

	public String getData(String aliasName, B2DataElementItem template) throws Exception {
		// The template is overwritten with the trimmed value and serves as the formatter for the
		// returned text.
		template.fromExternalString(getData(aliasName));
		return template.toString().trim();
	}
	
	public B2InfoNode getFirstChild() {
		// Resets the shared cursor. An empty list leaves it at -1 and returns null.
		activeChildIdx = (childs.size() > 0) ? 0 : -1;
		return getActiveChild();
	}

	public BaseNodeID getID() {
		return nodeID;
	}

	public B2DataElementItem getItem(String aliasName) throws Exception
	{
		// Data entries take precedence over results with the same alias.
		if (data.containsKey(aliasName)) {
			return (B2DataElementItem)data.get(aliasName);
		} else if (result.containsKey(aliasName)) {
			return (B2DataElementItem)result.get(aliasName);
		} else {
			throw new Exception("B2InfoNode.getItem(String): Feld " + aliasName + " existiert nicht!");
		}
	}
	
	public B2InfoNode getLastChild() {
		// On an empty list this yields -1, so getActiveChild returns null.
		activeChildIdx = childs.size()  - 1;
		return getActiveChild();
	}

	public int getLineCount() {
		return lineCount;
	}

	public int getMaxLen(String aliasName) throws Exception {
		int maxChildLen, maxLen = 0;
		B2InfoNode node;
		Iterator i;
		
		// The result is the maximum trimmed text length over this node and its whole subtree, and
		// nodes without the field count as 0. For example, "12" here and "1234" in a grandchild
		// give 4.
		if (existField(aliasName)) {
			maxLen = getData(aliasName).length();
		}
		
		i = childs.iterator();
		
		while (i.hasNext()) {
			node = (B2InfoNode)i.next();
			maxChildLen = node.getMaxLen(aliasName);
			
			if (maxLen < maxChildLen) {
				maxLen = maxChildLen;
			}
		}
		
		return maxLen;
	}

	public int getMaxLen(String aliasName, Font f) throws Exception {
		int maxChildLen, maxLen = 0;
		B2InfoNode node;
		Iterator i;
		
		if (existField(aliasName)) {
			// The pixel width is measured with an identity transform and without antialiasing or
			// fractional metrics, then truncated to int.
			maxLen = (int)f.getStringBounds(getData(aliasName), new FontRenderContext(null, false, false)).getWidth();
		}
		
		i = childs.iterator();
		
		while (i.hasNext()) {
			node = (B2InfoNode)i.next();
			maxChildLen = node.getMaxLen(aliasName, f);
			
			if (maxLen < maxChildLen) {
				maxLen = maxChildLen;
			}
		}
		
		return maxLen;
	}

	public B2InfoNode getNextChild() throws Exception {
		// With the cursor at -1 and children present, this returns the first child. At the last
		// child it returns null and leaves the cursor in place.
		if (activeChildIdx < (childs.size() - 1)) {
			activeChildIdx++;
			return getActiveChild();
		} else {
			return null;
		}
	}
	
	public B2InfoNode getNextSibling() throws Exception {
		if (parent != null) {
			// Position is found through indexOf, so it relies on node equality within the parent's
			// list.
			int idx = parent.childs.indexOf(this);
			
			if (idx < (parent.childs.size() - 1)) {
				return (B2InfoNode)parent.childs.get(idx + 1);
			}
		}
		
		return null;
	}

	public B2InfoNode getParent() {
		return parent;
	}

	public B2InfoNode getParent(int type) {
		B2InfoNode parent = null;
		
		// Walks up until an ancestor whose type is at most the given type. For example, a type-3
		// node asked for type 1 passes its type-2 parent and returns the type-1 ancestor. If this
		// node's type is already at most the given type, the result is null.
		if (nodeID.getType() > type) {
			parent = getParent();

			while (parent.getID().getType() > type) {
				parent = parent.getParent();
			}
		}
		
		return parent;
	}
	
	public B2InfoNode getPrevChild() throws Exception {
		// At the first child, or with no active child, it returns null without moving the cursor.
		if (activeChildIdx > 0) {
			activeChildIdx--;
			return getActiveChild();
		} else {
			return null;
		}
	}

	public B2InfoNode getPrevSibling() throws Exception {
		if (parent != null) {
			int idx = parent.childs.indexOf(this);
			
			if (idx > 0) {
				return (B2InfoNode)parent.childs.get(idx - 1);
			}
		}
		
		return null;
	}

	public B2DataElementItem getResult(String aliasName) throws Exception
	{
		// Looks only at results, and returns null for a missing alias, where getItem throws.
		if (result.containsKey(aliasName)) {
			return (B2DataElementItem)result.get(aliasName);
		} else {
			return null;
		}
	}

	public void incLineCount() {
		lineCount++;
	}
	
	public B2InfoNode insertNode(B2InfoNode beforeNode, BaseNodeID id, AbstractComputer computer) throws Exception
	{
		B2InfoNode newNode;
		int idx;

		// wenn eine nicht untergeordnete Gruppe kommt, dann die übergeordnete Ebene fragen
		if ((nodeID.compareType(id) >= 0) && (parent != null)) {
			return parent.insertNode(beforeNode, id, computer);
		}
		
		idx = childs.indexOf(beforeNode);
		
		if (idx != -1) {
			newNode = new B2InfoNode(this, id);
			newNode.setComputer(computer);
			childs.add(idx, newNode);
			return newNode;
		} else {
			return null;
		}
	}

	public boolean isColumnUsed(String aliasName) throws Exception
	{
		B2InfoNode node;
		Iterator i;
	
		// True if this node or any descendant holds a non-empty value. Numeric zeros count as
		// empty.
		if ((existField(aliasName)) && (!isContentEmpty(aliasName))) {
			return true;
		} 
		
		i = childs.iterator();
		
		while (i.hasNext()) {
			node = (B2InfoNode)i.next();
			
			if (node.isColumnUsed(aliasName)) {
				return true;
			}
		}
	
		return false;
	}

	public boolean isComputable() {
		return computable;
	}

	/**
	* Prüft, ob dieses Datenfeld leer ist; numerische Felder gelten bei 0 als leer.
	*/
	public boolean isContentEmpty(String aliasName) throws Exception {
		// A missing alias throws from getItem instead of reaching the null branch.
		B2DataElementItem dataItem = getItem(aliasName);
		
		if (dataItem == null) {
			return true;
		} else if (dataItem instanceof B2DataElementNumericItem) {
			return (((B2DataElementNumericItem)dataItem).isContentZero());
		} else {
			return (dataItem.isContentEmpty());
		}
	}

	public boolean isContentEmptyOrEqual(String aliasName1, String aliasName2) throws Exception {
		// True when either field is empty or both have the same trimmed text.
		return isContentEmpty(aliasName1) || isContentEmpty(aliasName2) || isContentEqual(aliasName1, aliasName2);
	}

	public boolean isContentEqual(String aliasName1, String aliasName2) throws Exception {
		return (getData(aliasName1).equals(getData(aliasName2)));
	}

	public Iterator iterator() {
		return childs.iterator();
	}

	public void putItem(String aliasName, B2DataElementItem dataItem) throws Exception
	{
		data.put(aliasName, dataItem);
	}

	public void putResult(String aliasName, B2DataElementNumericItem dataItem) throws Exception
	{
		result.put(aliasName, dataItem);
	}

	public Iterator resultNames()
	{
		return result.keySet().iterator();
	}

	public Iterator resultValues()
	{
		return result.values().iterator();
	}

	public void setComputable(boolean computable)
	{
		this.computable = computable;
	}
	
	/**
	* wenn computer != null, dann wird 
	* computer.createResultFields(this) ausgeführt, aber, wenn computer=null nix
	*/
	public void setComputer(AbstractComputer computer) throws Exception
	{
		this.computer = computer;
		// Old results are cleared before the new computer creates its fields, so switching or
		// removing the computer drops them.
		result.clear();
		
		if (computer != null) {
			computer.createResultFields(this);
		}
	}

	@Override
	public int compare(Object o1, Object o2) {
		// Only BaseNodeID arguments are accepted. These are the keys that sort puts into its
		// TreeMap.
		return ((BaseNodeID)o1).compareTo((BaseNodeID)o2);
	}
}
