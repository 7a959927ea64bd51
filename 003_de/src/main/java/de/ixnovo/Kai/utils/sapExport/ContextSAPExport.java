package de.ixnovo.Kai.utils.sapExport;

import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Mandant;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.jGoodies.B2XmlContext;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * SAP export screen (sapexport.xml): the mandants and company codes the user may export
 * (manMap, bucKrMap: mandant -> company code -> Buchungskreis), the chosen ones, the date range and
 * status of the changes to export, and the protocol of the runs.
 */
public class ContextSAPExport extends B2XmlContext {
    public User user;
    public Map<String, Mandant> manMap;
    public Map<String, Map<String, Buchungskreis>> bucKrMap;
    public Mandant selectedMandant;
    public Buchungskreis selectedBuckr;
    public Date datumVon;
    public Date datumBis;
    public List<String> statusList;
    public String selectedStatus;
    public StringBuilder protocol;

    public ContextSAPExport() {
        super(DialogController.getInstance(), "sapexport.xml");
    }
}
