/*
 * Holds the state of the dialog whose panel is PanelNach: the inventory record, the edited result
 * head, expanded lines and details, a change flag and mode, the result rows sorted by key in a
 * TreeMap, the filter, and maps for abinummer lookups and foreign keys.
 */
package de.ixnovo.Kai.client.abi;

import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaAbiStamm;
import de.ixnovo.Kai.data.DtaErgListe;
import de.ixnovo.Kai.data.DtaErgListeSKey01;
import de.ixnovo.ScreenItems2.B2DialogContext;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ContextNach extends B2DialogContext {
    public DtaAbiStamm abiStamm = null;
    public DtaErgListeSKey01 editItem = null;
    public List<String> openLines = new ArrayList<>();
    public List<DtaErgListe> openDetails = new ArrayList<>();
    public boolean changed = false;
    public int mode;

    public TreeMap<String,DtaErgListe> resultMap = null;
    public SimpleDateFormat dateTimeFormat;
    public DtaErgListe selectedItem;
    public B2DataElementStringItem filter = new B2DataElementStringItem(18);
    public List<String> filterList = null;

    /**
     * Starts as an empty map, so it can be filled without a null check, unlike fremdschluesselMap,
     * which stays null until assigned.
     */
    public Map<String, String> abinummerCache = new HashMap<>();
    public Map<DtaErgListe, Map<String, Object>> fremdschluesselMap = null;

    public boolean isBtnExpIgnNeuVisible = false;
    public boolean isBtnAutoFertigVisible = false;

    /**
     * Constructor
     */
    public ContextNach(DialogController dc) {
        super(dc, PanelNach.class);

    }
}
