/*
 * Builds the print-ready type list as a flat sequence of rows, where each main type (HauptTyp) is
 * followed by its subtypes. The constructor loads and sorts both levels from the type service,
 * optionally narrowed to one selected main type. With MITINFO set, it loads the info texts once
 * into a map keyed by path and code. Each row also fetches its own free-field definitions. The
 * labels are fixed strings, and the getters only return what the constructor built.
 */
package de.ixnovo.Kai.print.layouts.wrappers;

import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.HauptTyp;
import de.ixnovo.Kai.pojo.UnterTyp;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.comparator.HauptTypComparator;
import de.ixnovo.Kai.shared.comparator.UnterTypComparator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.stream.Collectors;

public class Typen {

    private final String titel;
    private final String htBez;
    private final String utBez;
    private final List<TypWrapper> typen;

    /**
     * A null selectedHt lists every main type; otherwise the title names the selected code.
     */
    public Typen(ServiceProvider serviceProvider, User user, Buchungskreis buckr, Buchungskreis buckrParams, Map<String, Object> parameter, HauptTyp selectedHt) throws ServiceException {
        if (selectedHt == null) {
            this.titel = "alle Typen / U-Typen" ;
        } else {
            this.titel = "alle U-Typen vom Typ " + selectedHt.getHaupttyp() ;
        }
        this.htBez = "Typ";
        this.utBez = "U-Typ";
        this.typen = new ArrayList<>();

        // Only a Boolean.TRUE value enables it; the flag is passed to both getAll calls below.
        boolean extended = Boolean.TRUE.equals(parameter.get("EXTENDED"));

        TreeMap<String, String> infoMap;
        if(Boolean.TRUE.equals(parameter.get("MITINFO"))) {
            // Empty or null daten are dropped and the later duplicate wins. TYP entries give "H@X"
            // from key2 and key3, and any other key1 gives "H|U@X" from key2 to key4.
            infoMap = serviceProvider.getTypService()
                    .getAllTypInfos(user, buckr, true)
                    .stream()
                    .filter(e -> !Optional.ofNullable(e.getDaten()).orElse("").isEmpty())
                    .collect(Collectors.toMap(k -> {
                        if (k.getKey1().equals("TYP")) {
                            return k.getKey2() + "@" + k.getKey3();
                        } else {
                            return k.getKey2() + "|" + k.getKey3() + "@" + k.getKey4();
                        }
                    }, v -> v.getDaten(), (k1, k2) -> k2, TreeMap::new));
        } else {
            infoMap = null;
        }

        // Main types are narrowed by equality with selectedHt, and subtypes only by matching the
        // haupttyp code.
        List<HauptTyp> listHt = serviceProvider.getTypService()
                .getAllHaupttypen(user, buckr, extended)
                .stream()
                .filter(ht -> selectedHt == null || ht.equals(selectedHt))
                .sorted(HauptTypComparator.getInstance())
                .toList();

        List<UnterTyp> listUt = serviceProvider.getTypService()
                .getAllUntertypen(user, buckr, extended)
                .stream()
                .filter(ut -> selectedHt == null || ut.getHaupttyp().equals(selectedHt.getHaupttyp()))
                .sorted(UnterTypComparator.getInstance())
                .toList();

        for (HauptTyp ht: listHt) {
            // Main-type rows pass true and leave the subtype column empty, and each row makes its
            // own call for free-field definitions, one per main type and one per subtype.
            typen.add(new TypWrapper(ht.getBuckr().equals(buckr.getBuckr()) ? "" : ht.getBuckr(), ht.getHaupttyp(), "", ht.getBezeichnung(), true, InfoWrapper.createInfoList(ht.getBuckr(), ht.getHaupttyp(), infoMap), serviceProvider.getTypService().getFreifeldDefsOfHaupttyp(user,ht)));

            // A subtype belongs here when the codes match and either the main type's buckr is
            // "0000" or both buckr are equal, so a "0000" main type collects subtypes of every
            // buckr.
            for (UnterTyp ut: listUt
                    .stream()
                    .filter(ut -> ht.getHaupttyp().equals(ut.getHaupttyp())
                            && (ht.getBuckr().equals("0000") || ht.getBuckr().equals(ut.getBuckr()))
                    ).toList()) {
                // The info path "H|U" has the same form as the non-TYP key prefix, and the buckr
                // column is blank for buckr's own subtypes.
                typen.add(new TypWrapper(ut.getBuckr().equals(buckr.getBuckr()) ? "" : ut.getBuckr(), "", ut.getUntertyp(), ut.getBezeichnung(), false, InfoWrapper.createInfoList(ut.getBuckr(), ut.getHaupttyp() + "|" + ut.getUntertyp(), infoMap), serviceProvider.getTypService().getFreifeldDefsOfUntertyp(user, ut)));
            }
        }
    }

    public String getTitel() {
        return titel;
    }

    public String getHtbez() {
        return htBez;
    }

    public String getUtbez() {
        return utBez;
    }

    /**
     * Returns the field itself, not a copy.
     */
    public List<TypWrapper> getTypen() {
        return typen;
    }
}
