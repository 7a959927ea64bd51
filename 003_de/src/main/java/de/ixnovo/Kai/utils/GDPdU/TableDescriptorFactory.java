/*
 * Reads a GDPdU index.xml description and builds one TableDescriptor for each relevant table, kept
 * in a map keyed by URL. The constructor does all the work. It picks the Mandant table URL and key
 * field names for the application id and creates the Mandant descriptor first. It then creates the
 * other descriptors with that descriptor's Mandant and Berater items, so their rows can be linked
 * to it. The getters only expose the results.
 */
package de.ixnovo.Kai.utils.GDPdU;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.Kai.AnlBuProxy;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

public class TableDescriptorFactory {

  private static final String INDEX_XML = "index.xml";

  /**
   * Keyed by each descriptor's getUrl, so a later table with the same URL replaces an earlier one;
   * HashMap leaves key order undefined.
   */
  private Map<String,TableDescriptor> tableDescriptorList = new HashMap<String,TableDescriptor>();
  private String dataDir;

  private String mandantenTableUrl;
  private String mandantenFieldName;
  private String beraterFieldName;
  private String bereichFieldName;
  private String inventarStammTableName;

  /**
   * Takes the application id from the current AnlBuProxy instance.
   */
  public TableDescriptorFactory(String dir) throws JDOMException, IOException{
     this(dir, AnlBuProxy.getInstance().getApplID());
  }

  public TableDescriptorFactory(String dir, String applId) throws JDOMException, IOException{
    List<String> relevantTableList = null;
    dataDir = dir;
    String descriptorFile = dataDir + "/" + INDEX_XML;
    // Falls back to the capitalized file name when index.xml is absent; the build below fails if
    // neither file exists.
    if (!new File(descriptorFile).exists()){
      descriptorFile = dataDir + "/" + B2Convert.capitalize(INDEX_XML);
    }
    B2Protocol.protocol(0, "Descriptor: " + descriptorFile);
    SAXBuilder builder = new SAXBuilder();
    // do not resolve external entities or DTDs of the imported descriptor
    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    Document doc = builder.build(descriptorFile);
    Element root = doc.getRootElement();
    B2Protocol.protocol(0, "Version   : " + root.getChildText("Version"));
    Element dataSupplier = root.getChild("DataSupplier");
    B2Protocol.protocol(0, "Name      : " + dataSupplier.getChildText("Name"));
    B2Protocol.protocol(0, "Location  : " + dataSupplier.getChildText("Location"));
    B2Protocol.protocol(0, "Comment   : " + dataSupplier.getChildText("Comment"));

    B2Protocol.protocol(0, "ApplID    : " + applId);
    // Each supported id fixes the Mandant table URL and key field names. dav2 and navi also fix
    // the table names to keep, while dava keeps every table. Any other id throws before any
    // descriptor is built.
    if (applId.equals("dava")){
      mandantenTableUrl = "MdtStamm.csv";
      beraterFieldName = "BeraterNr";
      mandantenFieldName = "MandNr";
      bereichFieldName = "Bereich";
      inventarStammTableName = "";
    }else if (applId.equals("dav2")){
      mandantenTableUrl = "Mandantendaten.csv";
      beraterFieldName = "Bnr";
      mandantenFieldName = "Mnr";
      bereichFieldName = "BereichsId";
      inventarStammTableName = "InventarStamm.";
      relevantTableList = new ArrayList<String>();
      relevantTableList.add("Mandantendaten");
      relevantTableList.add("InventarStamm");
      relevantTableList.add("Inventarentwicklung");
    }else if (applId.equals("navi")){
      // navi has no Mandant table, and this value makes the code below build a synthetic Mandant
      // descriptor.
      mandantenTableUrl = "NO_MANDANT_URL";
      beraterFieldName = null;
      mandantenFieldName = "mandant";
      bereichFieldName = null;
      inventarStammTableName = "Anlage.";
      relevantTableList = new ArrayList<String>();
      relevantTableList.add("Anlage");
      relevantTableList.add("AnlagenAfabuch");
    }else{
      throw new RuntimeException("GDPdU-Import nicht für " + applId + " verfügbar.");
    }

    List<Element> tableList = root.getChild("Media").getChildren("Table");
    // At least one Table element under Media is required.
    if (tableList.size() == 0){
      throw new RuntimeException("Keine Tabellen-Beschreibung vorhanden.");
    }

    TableDescriptor mandantTD = null;
    // The Mandant table is located first because every other descriptor needs its items.
    if (!"NO_MANDANT_URL".equals(mandantenTableUrl)) {
      B2Protocol.protocol(0, "Suche Mandentenstamm-URL: " + mandantenTableUrl);
      for (Element table : tableList) {
        B2Protocol.protocol(0, "TableUrl: " + table.getChildText("URL"));
        // Matches the client table ignoring case, as the loop below does.
        if (table.getChildText("URL").equalsIgnoreCase(mandantenTableUrl)) {
          mandantTD = new TableDescriptor(table, null, null);
          tableDescriptorList.put(mandantTD.getUrl(), mandantTD);
          break;
        }
      }
      if (mandantTD == null){
        throw new RuntimeException("Mandantenstamm " + mandantenTableUrl + " nicht gefunden.");
      }
    }else{
      // Without a Mandant file, the Mandant descriptor is built around one three-character string
      // item named after mandantenFieldName.
      B2DataElementStringItem mandant = new B2DataElementStringItem(3);
      mandant.setFieldName(mandantenFieldName);
      mandant.setDbFieldName(mandantenFieldName);
      mandantTD = new TableDescriptor(mandantenTableUrl, mandant);
      tableDescriptorList.put(mandantTD.getUrl(), mandantTD);
    }

    // The Mandant table is skipped by a case-insensitive URL match. The remaining descriptors are
    // filtered by name against relevantTableList after construction, so for dav2 a table named
    // "Anlage" is dropped.
    for (Element table : tableList){
      if (!table.getChildText("URL").equalsIgnoreCase(mandantenTableUrl)){
        B2DataElementItem mnr = mandantTD.getDataItem(mandantenFieldName);
        B2DataElementItem bnr = mandantTD.getDataItem(beraterFieldName);
        TableDescriptor tableDescriptor = new TableDescriptor(table, mnr, bnr);
        if (relevantTableList != null && !relevantTableList.contains(tableDescriptor.getName())){
          continue;
        }
        tableDescriptorList.put(tableDescriptor.getUrl(), tableDescriptor);
      }
    }
  }

  public String getDataDir() {
    return dataDir;
  }

  public TableDescriptor getTableDescriptor(String url){
    return tableDescriptorList.get(url);
  }

  public Collection<TableDescriptor> getTableDescriptors(){
    return tableDescriptorList.values();
  }

  /**
   * Returns a fresh array of the map keys in HashMap order, which createKaiSql and importData
   * follow.
   */
  public String[] getTableUrlList(){
    return tableDescriptorList.keySet().toArray(new String[0]);
  }

  public String getMandantenTableUrl() {
    return mandantenTableUrl;
  }

  public String getMandantFieldName() {
    return mandantenFieldName;
  }

  public String getBeraterFieldName() {
    return beraterFieldName;
  }

  public String getBereichFieldName() {
    return bereichFieldName;
  }

  public String getInventarStammTableName() {
    return inventarStammTableName;
  }
}
