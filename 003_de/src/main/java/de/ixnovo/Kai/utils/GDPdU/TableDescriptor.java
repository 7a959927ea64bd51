/*
 * Describes one table of the descriptor file: its URL, decimal symbol and a data group holding one
 * template item per column. GDPdUHelper reads the field names and items to convert CSV records,
 * and reads the XML element to build the tableau.
 */
package de.ixnovo.Kai.utils.GDPdU;

import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B3DataGroupItem;

import java.util.List;
import java.util.Set;

import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.filter.Filters;
import org.jdom2.xpath.XPathExpression;
import org.jdom2.xpath.XPathFactory;

public class TableDescriptor {
  private String url;
  private String decimalSymbol;
  private B3DataGroupItem grp;
  private Element rootElement;

  /**
   * Compiles the XPath union of columns and primary keys and registers a data item for each match
   * in the order returned. The client's number and adviser items are appended afterwards as the
   * same objects passed in.
   */
  public TableDescriptor(Element rootElement, B2DataElementItem mnr, B2DataElementItem bnr) throws JDOMException{
    this.rootElement = rootElement;
    this.url = rootElement.getChildText("URL");
    this.decimalSymbol = rootElement.getChildText("DecimalSymbol");
    grp = new B3DataGroupItem();
    XPathExpression<Element> xpath = XPathFactory.instance().compile("VariableLength/VariableColumn | VariableLength/VariablePrimaryKey", Filters.element());
    List<Element> elementList = xpath.evaluate(rootElement);
    for (Element element: elementList) {
      grp.registerItem(GDPdUHelper.createDataItem(element));
    }

    if (mnr != null){
      grp.registerItem(mnr);
    }
    if (bnr != null){
      grp.registerItem(bnr);
    }
  }

  /**
   * Placeholder descriptor with no XML element and no decimal symbol, holding only the given item.
   */
  public TableDescriptor(String url, B2DataElementItem item) {
    this.rootElement = null;
    this.url = url;
    this.decimalSymbol = null;
    grp = new B3DataGroupItem();
    grp.registerItem(item);
  }

  public String getDecimalSymbol() {
    return decimalSymbol;
  }

  public String getUrl() {
    return url;
  }

  /**
   * Drops only the last extension: "MdtStamm.csv" gives "MdtStamm" and "a.b.csv" gives "a.b".
   */
  public String getName() {
    int idx = getUrl().lastIndexOf(".");
    if (idx != -1){
      return getUrl().substring(0, idx);
    }
    return getUrl();
  }

  /**
   * Returns a new LinkedHashSet in the group's order, so callers can change it without touching
   * the group.
   */
  public Set<String> getFieldNames(){
    return new java.util.LinkedHashSet<>(grp.fieldNames());
  }

  public B2DataElementItem getDataItem(String fieldName){
    return (B2DataElementItem) grp.getItemByFieldName(fieldName);
  }

  public Element getElement(){
    return rootElement;
  }

  public String getTablePrefix(){
    return getName() + ".";
  }

}
