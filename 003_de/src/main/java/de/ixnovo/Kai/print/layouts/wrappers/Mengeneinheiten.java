/*
 * Builds the data for a units-of-measure listing: fixed title and column label, plus all units
 * from the unit service for the given Buchungskreis, sorted by MengenEinheitComparator and wrapped
 * as rows.
 */
package de.ixnovo.Kai.print.layouts.wrappers;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.comparator.MengenEinheitComparator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Mengeneinheiten {
    private final String titel;
    private final String meBez;
    private final List<MengeneinheitWrapper> mengeneinheiten;

    public Mengeneinheiten(ServiceProvider serviceProvider, User user, Buchungskreis buckr, Buchungskreis buckrParams, Map<String, Object> parameter) throws ServiceException {
        this.titel = "Mengeneinheiten";
        this.meBez = "Einheit";
        this.mengeneinheiten = new ArrayList<>();

        // EXTENDED counts only when the parameter is exactly Boolean.TRUE; a missing key or any
        // other value gives false.
        boolean extended = Boolean.TRUE.equals(parameter.get("EXTENDED"));
        // Each row shows its Buckr only when it differs from the current one and is never marked
        // bold.
        serviceProvider.getMengenEinheitService().getAllMengeneinheiten(user, buckr, extended).stream()
                .sorted(MengenEinheitComparator.getInstance())
                .forEach(me -> this.mengeneinheiten.add(new MengeneinheitWrapper(me.getBuckr().equals(buckr.getBuckr()) ? "" : me.getBuckr(), me.getEinheit(), me.getBezeichnung(), false)));
    }

    public String getTitel() {
        return titel;
    }

    public String getMebez() {
        return meBez;
    }

    public List<MengeneinheitWrapper> getMengeneinheiten() {
        return mengeneinheiten;
    }
}
