/*
 * Builds the print-ready location list as a flat sequence of rows in three levels (Standort1,
 * Standort2, Standort3), plus a title and column labels taken from buckrParams. The constructor
 * loads all three levels from the location service, optionally narrowed to one selected level-1
 * location, and sorts each with its comparator. It then walks them depth-first, so each level-1
 * row is followed by its level-2 rows and each level-2 row by its level-3 rows. When MITINFO is
 * set, info texts are loaded once into a map keyed by path and code; otherwise the map stays null
 * and is handed to InfoWrapper.createInfoList as is. All work happens in the constructor, and the
 * getters only return what it built.
 */
package de.ixnovo.Kai.print.layouts.wrappers;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Standort1;
import de.ixnovo.Kai.pojo.Standort2;
import de.ixnovo.Kai.pojo.Standort3;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.comparator.Standort1Comparator;
import de.ixnovo.Kai.shared.comparator.Standort2Comparator;
import de.ixnovo.Kai.shared.comparator.Standort3Comparator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.stream.Collectors;

public class Standorte {

    private final String titel;
    private final String s1Bez;
    private final String s2Bez;
    private final String s3Bez;
    private final List<StandortWrapper> standorte;

    /**
     * buckr selects whose data is loaded and decides which rows leave their code column blank,
     * while buckrParams only supplies label texts; a null selectedS1 means every location is
     * listed.
     */
    public Standorte(ServiceProvider serviceProvider, User user, Buchungskreis buckr, Buchungskreis buckrParams, Map<String, Object> parameter, Standort1 selectedS1) throws ServiceException {
        if (selectedS1 == null) {
            // The title uses a different set of label getters than s1Bez, s2Bez and s3Bez below.
            this.titel = "alle " + buckrParams.getBezeichnunggebaeude2() + " / " + buckrParams.getBezeichnungetagen() + " / " + buckrParams.getBezeichnungraeume() ;
        } else {
            this.titel = "ein " + buckrParams.getBezeichnunggebaeude() ;
        }
        this.s1Bez = buckrParams.getBezeichnunggebaeude();
        this.s2Bez = buckrParams.getBezeichnungetage();
        this.s3Bez = buckrParams.getBezeichnungraum();
        this.standorte = new ArrayList<>();

        // Only a Boolean.TRUE value counts, so a missing key or any other value gives false; the
        // flag is passed to all three getAllStandorte calls.
        boolean extended = Boolean.TRUE.equals(parameter.get("EXTENDED"));

        TreeMap<String, String> infoMap;
        if(Boolean.TRUE.equals(parameter.get("MITINFO"))) {
            // Entries with null or empty daten are dropped, and when two entries build the same
            // key the later one wins; the TreeMap keeps keys sorted.
            infoMap = serviceProvider.getStandortService()
                    .getAllStandortInfos(user, buckr, true)
                    .stream()
                    .filter(e -> !Optional.ofNullable(e.getDaten()).orElse("").isEmpty())
                    .collect(Collectors.toMap(k -> {
                        // For example key2 "A" and key3 "X" give "A@X".
                        if (k.getKey1().equals("GEB")) {
                            return k.getKey2() + "@" + k.getKey3();
                        } else if (k.getKey1().equals("ETA")) {
                            // For example key2 "A", key3 "01" and key4 "X" give "A|01@X".
                            return k.getKey2() + "|" + k.getKey3() + "@" + k.getKey4();
                        } else {
                            // Any key1 other than GEB or ETA is treated as the third level, e.g.
                            // "A|01|101@X".
                            return k.getKey2() + "|" + k.getKey3() + "|" + k.getKey4() + "@" + k.getKey5();
                        }
                    }, v -> v.getDaten(), (k1, k2) -> k2, TreeMap::new));
        } else {
            infoMap = null;
        }

        // Level 1 is narrowed by equality with selectedS1, whereas levels 2 and 3 below are
        // narrowed only by matching the standort1 code.
        List<Standort1> listS1 = serviceProvider.getStandortService()
                .getAllStandorte1(user, buckr, extended)
                .stream()
                .filter(s -> selectedS1 == null || s.equals(selectedS1))
                .sorted(Standort1Comparator.getInstance())
                .toList();

        List<Standort2> listS2 = serviceProvider.getStandortService()
                .getAllStandorte2(user, buckr, extended)
                .stream()
                .filter(s -> selectedS1 == null || s.getStandort1().equals(selectedS1.getStandort1()))
                .sorted(Standort2Comparator.getInstance())
                .toList();

        List<Standort3> listS3 = serviceProvider.getStandortService()
                .getAllStandorte3(user, buckr, extended)
                .stream()
                .filter(s -> selectedS1 == null || s.getStandort1().equals(selectedS1.getStandort1()))
                .sorted(Standort3Comparator.getInstance())
                .toList();

        for (Standort1 s1: listS1) {
            // The buckr column is blank for rows of buckr itself and shows the foreign code
            // otherwise; only level-1 rows pass true, and the info path is the bare standort1
            // code.
            standorte.add(new StandortWrapper(s1.getBuckr().equals(buckr.getBuckr()) ? "" : s1.getBuckr(), s1.getStandort1(),"","", s1.getBezeichnung(), true, InfoWrapper.createInfoList(s1.getBuckr(), s1.getStandort1(), infoMap)));

            // A level-2 row belongs here when the standort1 codes match and either the parent's
            // buckr is "0000" or both buckr are equal, so a "0000" parent collects children of
            // every buckr while a 1000 parent takes only 1000 children.
            listS2.stream()
                    .filter(s2 -> s1.getStandort1().equals(s2.getStandort1())
                            && (s1.getBuckr().equals("0000") || s1.getBuckr().equals(s2.getBuckr()))
                    )
                    .forEach(s2 -> {
                        // Only the second code column is filled, and the info path "S1|S2" has the
                        // same form as the key prefix built for ETA entries.
                        standorte.add(new StandortWrapper(s2.getBuckr().equals(buckr.getBuckr()) ? "" : s2.getBuckr(),"", s2.getStandort2(), "", s2.getBezeichnung(), false, InfoWrapper.createInfoList(s2.getBuckr(), s2.getStandort1() + "|" + s2.getStandort2(), infoMap)));

                        // Same rule one level down: both codes must match the level-2 parent, and
                        // a "0000" parent accepts level-3 rows of any buckr.
                        listS3.stream()
                                .filter(s3 -> s2.getStandort1().equals(s3.getStandort1())
                                        && s2.getStandort2().equals(s3.getStandort2())
                                        && (s2.getBuckr().equals("0000") || s2.getBuckr().equals(s3.getBuckr()))
                                )
                                .forEach(s3 -> standorte.add(new StandortWrapper(s3.getBuckr().equals(buckr.getBuckr()) ? "" : s3.getBuckr(),"","", s3.getStandort3(), s3.getBezeichnung(), false, InfoWrapper.createInfoList(s3.getBuckr(), s3.getStandort1() + "|" + s3.getStandort2() + "|" + s3.getStandort3(), infoMap))));
                    });

        }
    }

    public String getTitel() {
        return titel;
    }

    public String getS1bez() {
        return s1Bez;
    }

    public String getS2bez() {
        return s2Bez;
    }

    public String getS3bez() {
        return s3Bez;
    }

    public List<StandortWrapper> getStandorte() {
        // Returns the field itself, so changes made by the caller change this instance's list.
        return standorte;
    }
}
