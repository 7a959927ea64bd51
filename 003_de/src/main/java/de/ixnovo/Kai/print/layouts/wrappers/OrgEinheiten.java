/*
 * Builds the data for an organisational units listing in which each OrgEinheit row is followed by
 * the rows of its Bereiche. Titles and column labels come from buckrParams, while the data is
 * loaded for buckr. When selectedOe is given, only that unit and its Bereiche are kept. With
 * MITINFO set, info records are collected into a sorted map that InfoWrapper.createInfoList scans
 * by key prefix.
 */
package de.ixnovo.Kai.print.layouts.wrappers;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.Bereich;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.OrgEinheit;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.comparator.BereichComparator;
import de.ixnovo.Kai.shared.comparator.OrgEinheitComparator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.stream.Collectors;

public class OrgEinheiten {
    private final String titel;
    private final String oeBez;
    private final String beBez;
    private final List<OrgEinheitWrapper> orgeinheiten;

    public OrgEinheiten(ServiceProvider serviceProvider, User user, Buchungskreis buckr, Buchungskreis buckrParams,
                        Map<String, Object> parameter, OrgEinheit selectedOe) throws ServiceException {
        // Without a selected unit the title names all units and Bereiche; otherwise it names a
        // single unit.
        if (selectedOe == null)
            this.titel = "alle " + buckrParams.getBezeichnungorgeinheiten() + " / " + buckrParams.getBezeichnungbereiche();
        else
            this.titel = "eine " + buckrParams.getBezeichnungorgeinheit();
        this.oeBez = buckrParams.getBezeichnungorgeinheit();
        this.beBez = buckrParams.getBezeichnungbereich();
        this.orgeinheiten = new ArrayList<>();
        boolean extended = Boolean.TRUE.equals(parameter.get("EXTENDED"));
        TreeMap<String, String> infoMap;
        if (Boolean.TRUE.equals(parameter.get("MITINFO"))) {
            infoMap = serviceProvider.getOrgEinheitService().getAllOrgeinheitInfos(user, buckr, true).stream()
                    .filter(e -> !Optional.ofNullable(e.getDaten()).orElse("").isEmpty())
                    .collect(Collectors.toMap(k -> {
                        // ORGEINH records get keys "key2@key3", all others "key2|key3@key4",
                        // matching the "unit" and "unit|Bereich" prefixes passed to createInfoList
                        // below.
                        if (k.getKey1().equals("ORGEINH"))
                            return k.getKey2() + "@" + k.getKey3();
                        return k.getKey2() + "|" + k.getKey3() + "@" + k.getKey4();
                    }, v -> v.getDaten(), (k1, k2) -> k2, TreeMap::new));
        } else {
            // A null map makes createInfoList return empty lists, so no row carries info.
            infoMap = null;
        }
        // With no selected unit all units are kept; otherwise only the one equal to selectedOe.
        List<OrgEinheit> listOe = serviceProvider.getOrgEinheitService().getAllOrgeinheiten(user, buckr, extended).stream()
                .filter(oe -> selectedOe == null || (oe.equals(selectedOe)))
                .sorted(OrgEinheitComparator.getInstance())
                .toList();
        // Bereiche are narrowed to the selected unit by its Orgeinheit code only, and are matched
        // to units again in the loop below.
        List<Bereich> listBe = serviceProvider.getOrgEinheitService().getAllBereiche(user, buckr, extended).stream()
                .filter(be -> selectedOe == null || be.getOrgeinheit().equals(selectedOe.getOrgeinheit()))
                .sorted(BereichComparator.getInstance())
                .toList();
        for (OrgEinheit oe : listOe) {
            this.orgeinheiten.add(new OrgEinheitWrapper(oe.getBuckr().equals(buckr.getBuckr()) ? "" : oe.getBuckr(), oe.getOrgeinheit(), "", oe.getBezeichnung(), true,
                    InfoWrapper.createInfoList(oe.getBuckr(), oe.getOrgeinheit(), infoMap)));
            // A Bereich is listed under a unit when the Orgeinheit codes match and the unit's
            // Buckr is "0000" or equals the Bereich's Buckr.
            listBe.stream()
                    .filter(be -> oe.getOrgeinheit().equals(be.getOrgeinheit()) && (oe.getBuckr().equals("0000") || oe.getBuckr().equals(be.getBuckr())))
                    .forEach(be -> this.orgeinheiten.add(
                            new OrgEinheitWrapper(be.getBuckr().equals(buckr.getBuckr()) ? "" : be.getBuckr(), "", be.getBereich(), be.getBezeichnung(), false,
                                    InfoWrapper.createInfoList(be.getBuckr(), be.getOrgeinheit() + "|" + be.getBereich(), infoMap))));
        }
    }

    public String getTitel() {
        return titel;
    }

    public String getOebez() {
        return oeBez;
    }

    public String getBebez() {
        return beBez;
    }

    public List<OrgEinheitWrapper> getOrgeinheiten() {
        return orgeinheiten;
    }
}
