/*
 * Holds the state of the statistics dialog described by abiStatistik.xml: the inventory key and
 * status, the gaenge items with the selected one, and the statistic rows in anzAllg, anzGang and
 * anzGesamt.
 */
package de.ixnovo.Kai.client.abi;

import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.data.DtaAbiStammPKey;
import de.ixnovo.Kai.data.StatistikZeile;
import de.ixnovo.jGoodies.B2XmlInternalFrameContext;

import java.util.ArrayList;
import java.util.List;

public class ContextAbiStatistik extends B2XmlInternalFrameContext {
    public DtaAbiStammPKey abiPKey = new DtaAbiStammPKey();
    public int abiStatus = 0;

    public List<B2DataElementKeyItem> gaenge = new ArrayList<>();
    public B2DataElementKeyItem selectedGang = new B2DataElementKeyItem(3,'9','0',0,false);

    /**
     * anzAllg starts null, unlike the two lists below, so readers must check it before use.
     */
    public StatistikZeile anzAllg;
    public List<StatistikZeile> anzGang = new ArrayList<>();
    public List<StatistikZeile> anzGesamt = new ArrayList<>();

    public boolean isFromInventurVerwaltung = false;

    /**
     * Constr
     */
    public ContextAbiStatistik() {
        super(DialogController.getInstance(), "abiStatistik.xml");
    }
}
