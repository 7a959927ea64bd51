/*
 * Computes the values of formula-driven free fields for one inventory item. init builds a variable
 * map from the item, the user and every field's current value, and collects the fields that carry
 * a formula. computeAllFormeln then evaluates those through FormelParserElement and writes each
 * result back into its Freifeld. updateFormelFelder repeats this in passes and repairs "Werte" and
 * "Werte2" fields whose value is missing from their allowed list, while checkFormel validates a
 * candidate field and stops at the first error. init must run before putVariable or
 * computeAllFormeln, since it creates the shared variables, formeln and parsedFormulas state they
 * use.
 */
package de.ixnovo.Kai.freeItems;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Basics.FormelException;
import de.ixnovo.Basics.FormelParserElement;
import de.ixnovo.Exceptions.ServiceException;
import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.pojo.Buchungskreis;
import de.ixnovo.Kai.pojo.Freifeld;
import de.ixnovo.Kai.pojo.FreifeldDef;
import de.ixnovo.Kai.pojo.Inventar;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.server.services.ServiceProvider;
import de.ixnovo.Kai.shared.exception.AnlbuException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;

/**
 * NG ist Nextgen
 */
public class FormelParserNG {
    // Hier drin liegen die Werte, die wiederum in Formeln verwendet werden können
    private Map<String, Object> variables;

    // Das sind alle Freifelder mit Formeln
    private List<Freifeld> formeln;

    // Wenn true, dann wird der Compute abgebrochen
    private boolean isInComputeMode = false;

    /**
     * Passed to every FormelParserElement.getInstance call of this instance, both in init and
     * again in computeAllFormeln, so the two calls for one formula receive the same table.
     */
    private Hashtable<?, ?> parsedFormulas = new Hashtable<>();

    // do not compute several formulas with the same runnerId twice at the same time.
    // the cached values are only valid while the timer is in the same millisecond.
    // next time we need to increase the timer
    private long previousTask = 0;

    // die Delegate-Methods
    private FormelFunctionsNG formelFunctions;

    /**
     * Returns only the error messages of the last pass, because result is cleared at the start of
     * each pass. The do-while runs at most 11 passes: count is tested before it is incremented, so
     * passes continue while count is 0 through 9 and stop when it reaches 10.
     */
    public static List<String> updateFormelFelder(ServiceProvider serviceProvider,
                                                  User user, Buchungskreis buckr, Inventar inventar, Map<String, Freifeld> ffMap,
                                                  boolean initWerteFelder, boolean omitAnlbu)
            throws ServiceException {
        List<String> result = new ArrayList<>();
        boolean again = false;
        int count = 0;
        // to speed up list based formulas, it might be a good idea to start the compute process again if invalid values are replaced
        do {
            // on second loop, remove previous found errors
            result.clear();
            if (again) {
                B2Protocol.getInstance().info("COMPUTE AGAIN " + count);
            }
            // and reset again
            again = false;

            // Wertefelder
            for (Freifeld ff : ffMap.values()) {
                // Only "Werte" fields are checked, and only when initWerteFelder is set or the
                // field is empty.
                if (ff.getFreifeldDef().getKategorie().equals("Werte") && (initWerteFelder || ff.isEmpty())) {
                    boolean validValue = false;
                    String[] wList = (String[]) ff.getWerte();
                    if (wList != null) {
                        for (String w : wList) {
                            if (ff.isEqual(w)) {
                                validValue = true;
                                break;
                            }
                        }
                        // A value that is not in the list is replaced by the first entry, and
                        // another pass is requested so that formulas see the new value. An empty
                        // or null list leaves the field untouched.
                        if (!validValue && wList.length > 0) {
                            // try to fix:
                            ff.setValue(wList[0]);
                            // and repeat
                            again = true;
                        }
                    }
                }
            }
            // Formeln
            FormelParserNG fp = new FormelParserNG();
            // A fresh parser is built on every pass so that its variables take up the values the
            // repairs above have just written.
            fp.init(ffMap,
                    new FormelFunctionsNG(serviceProvider, user, buckr, inventar),
                    omitAnlbu);
            // With false, failing formulas are collected rather than thrown. The exception is an
            // AnlbuException with return code 77, which still propagates as a FreifeldException.
            List<String> errors = fp.computeAllFormeln(false);
            if (errors != null && !errors.isEmpty()) {
                result.addAll(errors);
            }
            // Listen (repeat this, a formula may change the list items)
            for (Freifeld ff : ffMap.values()) {
                // This runs after the formulas because computeAllFormeln replaces a "Werte2"
                // field's allowed list via setWerte.
                if (ff.getFreifeldDef().getKategorie().equals("Werte2") && (initWerteFelder || ff.isEmpty())) {
                    // Uses the same case-insensitive ANLBU test as init, so a field whose formula
                    // was left out of the computation is also left out of the repair.
                    if (omitAnlbu && Optional.ofNullable(ff.getFreifeldDef().getFormel()).orElse("").matches("(?i).*ANLBU(.*).*"))
                        continue;
                    boolean validValue = false;
                    Object o = ff.getWerte();
                    if (o instanceof String[]) {
                        String[] wList = (String[]) ff.getWerte();
                        if (wList != null) {
                            for (String w : wList) {
                                if (ff.isEqual(w)) {
                                    validValue = true;
                                    break;
                                }
                            }
                            // A String[] list is repaired in place, but unlike the Map case below
                            // this does not set again.
                            if (!validValue && wList.length > 0) {
                                // try to fix:
                                ff.setValue(wList[0]);
                            }
                        }
                    } else if (o instanceof Map) {
                        Map<String, ?> m = (Map<String, ?>) o;
                        // For a Map list the keys are the allowed values, so a repair picks
                        // whichever key the map's iterator yields first.
                        for (String k : m.keySet()) {
                            if (ff.isEqual(k)) {
                                validValue = true;
                                break;
                            }
                        }
                        if (!validValue && !m.isEmpty()) {
                            // try to fix:
                            ff.setValue(m.keySet().iterator().next());
                            // and repeat
                            again = true;
                        }
                    }
                }
            }
        } while (again && count++ < 10);
        return result;
    }

    /**
     * Throws FreifeldException at the first failing formula; if nothing fails it returns without a
     * result. The TreeMap copy keeps ffMap itself unchanged, but its entries are the caller's
     * Freifeld objects, so computed values are written into them.
     */
    public static void checkFormel(Freifeld newFf, Map<String, Freifeld> ffMap, Map<String, Object> varMap, FormelFunctionsNG formelFunctions) throws FreifeldException {
        Map<String, Freifeld> completedItems = new TreeMap<>();
        completedItems.putAll(ffMap);
        if (newFf != null) {
            // newFf replaces any existing field of the same name.
            completedItems.put(newFf.getName(), newFf);
        }
        FormelParserNG fp = new FormelParserNG();
        fp.init(
                completedItems,
                formelFunctions,
                false);
        if (varMap != null) {
            // Added after init, so these entries override the @ and # variables that init created.
            // putVariable upper-cases each key.
            varMap.forEach((k, v) -> fp.putVariable(k, v));
        }
        fp.computeAllFormeln(true);
    }

    /**
     * Teilt eine kundenspezifische Anlagennummer je nach Applikation in Anlagenbuchungskreis und Alt-Nummer auf.
     *
     * @param anlkey interne CAM-Anlagennummer
     * @return SplitFields aus Anlagenbuchungskreis und Anlagen-Nummer
     */
    public static String[] convertAnlKey2AnlBu(String applid, String anlkey) {
        // Both parts stay "" for a null applid or key, and also for a key shorter than its
        // application's minimum length.
        String[] result = {"", ""};
        if (applid != null && anlkey != null) {
            if (applid.equalsIgnoreCase("DAVA")) {
                if (anlkey.length() > 12) {
                    // Example: a 15-character key yields its last 3 characters as the first part,
                    // and the second part stays empty.
                    result[0] = anlkey.substring(12);
                }
            } else if (applid.equalsIgnoreCase("KIRP")) {
                if (anlkey.length() >= 18) {
                    // Example: a 20-character key yields characters 6 to 17 (12 characters) as the
                    // first part and characters 18 to 19 as the second.
                    result[0] = anlkey.substring(6, 18);
                    if (anlkey.length() > 18) {
                        result[1] = anlkey.substring(18);
                    }
                }
            } else if (applid.equalsIgnoreCase("KOMV")) {
                if (anlkey.length() >= 14) {
                    result[0] = anlkey.substring(0, 14);
                    if (anlkey.length() > 14) {
                        result[1] = anlkey.substring(14);
                    }
                }
            } else if (applid.equalsIgnoreCase("SAPA") || applid.equalsIgnoreCase("SAPB")) {
                if (anlkey.length() >= 27) {
                    // Characters 7 to 26, which is 20 characters, form the first part, and
                    // anything after index 27 forms the second.
                    result[0] = anlkey.substring(7, 27);
                    if (anlkey.length() > 27) {
                        result[1] = anlkey.substring(27);
                    }
                }
            } else if (applid.equalsIgnoreCase("VMTO")) {
                if (anlkey.length() >= 20) {
                    result[0] = anlkey.substring(8, 20);
                    if (anlkey.length() > 20) {
                        // The second part is capped at 5 characters, taken from indices 20 to 24.
                        result[1] = anlkey.substring(20, Math.min(25, anlkey.length()));
                    }
                }
            } else {
                // An unrecognised application passes the whole key through as the first part.
                result[0] = anlkey;
            }
        }
        return result;
    }

    /**
     * Resets all per-instance state, so one parser can be re-initialised. Field variables are
     * stored under "#" plus the field name, and item and user values under names beginning with
     * "@".
     */
    public void init(Map<String, ? extends Freifeld> ffMap,
                     FormelFunctionsNG formelFunctions,
                     boolean omitAnlbu) throws FreifeldException {
        variables = new HashMap<>();
        formeln = new ArrayList<>();
        isInComputeMode = false;
        this.formelFunctions = formelFunctions;
        User user = formelFunctions.getUser();
        if (user != null) {
            variables.put("@USER", Methods.padLeft(user.getUserid().toUpperCase(), 50));
        }
        Inventar inv = formelFunctions.getInv();
        if (inv != null) {
            // Text values go through Methods.padRight with a fixed width per attribute. Dates are
            // formatted with Const.SDF_ddMMyyyy, or become ten blanks when absent.
            variables.put("@MANDANT", Methods.padRight(inv.getMandant(), 3));
            variables.put("@BUCKR", Methods.padRight(inv.getBuckr(), 4));
            variables.put("@INVNUM", Methods.padRight(inv.getNummer(), 10));
            variables.put("@BEZ", Methods.padRight(inv.getBez(), 50));
            variables.put("@BES", Methods.padRight(inv.getBeschreib(), 255));
            // A missing quantity becomes BigDecimal.ZERO, so formulas always receive a number
            // here.
            variables.put("@MENGE", inv.getMenge() == null ? BigDecimal.ZERO : inv.getMenge());
            variables.put("@EINHEIT", Methods.padRight(inv.getEinheit(), 3));
            variables.put("@ZUDAT", inv.getDatumzugang() == null ? "          " : Const.SDF_ddMMyyyy.format(inv.getDatumzugang()));
            variables.put("@ABDAT", inv.getDatumabgang() == null ? "          " : Const.SDF_ddMMyyyy.format(inv.getDatumabgang()));
            variables.put("@STATUS", Methods.padRight(inv.getKzabgang(), 1));
            variables.put("@TYP", Methods.padRight(inv.getHaupttyp(), 3));
            variables.put("@UTYP", Methods.padRight(inv.getUntertyp(), 3));
            variables.put("@GEB", Methods.padRight(inv.getStandort1(), 10));
            variables.put("@ETA", Methods.padRight(inv.getStandort2(), 4));
            variables.put("@RAU", Methods.padRight(inv.getStandort3(), 6));
            variables.put("@STANDORT1", Methods.padRight(inv.getStandort1(), 10));
            variables.put("@STANDORT2", Methods.padRight(inv.getStandort2(), 4));
            variables.put("@STANDORT3", Methods.padRight(inv.getStandort3(), 6));
            variables.put("@VORLAGE", Methods.padRight(inv.getInvmuster(), 10));
            variables.put("@ORGEINH", Methods.padRight(inv.getOrgeinheit(), 10));
            variables.put("@UEINH", Methods.padRight(inv.getBereich(), 4));
            variables.put("@APPLID", Methods.padRight(inv.getApplid(), 4));
            variables.put("@ANLKEY", Methods.padRight(inv.getAnlkey(), 40));
            // Boolean.TRUE.equals maps a null flag to false.
            variables.put("@NZUO", Boolean.TRUE.equals(inv.getNoaanlbu()));
            variables.put("@ISKOPPEL", Boolean.TRUE.equals(inv.getIskoppelnummer()));
            variables.put("@ABGRUND", Methods.padRight(inv.getGrundabgang(), 50));
            variables.put("@FREMDSL", Methods.padRight(inv.getFremdschluessel(), 50));
            variables.put("@INVENTUR", Methods.padRight(inv.getAbinummer(), 10));
            variables.put("@LIDAT", inv.getDatumletzteinventur() == null ? "          " : Const.SDF_ddMMyyyy.format(inv.getDatumletzteinventur()));
            variables.put("@ERDAT", inv.getDatumerfassung() == null ? "          " : Const.SDF_ddMMyyyy.format(inv.getDatumerfassung()));
            variables.put("@STDAT", inv.getDatumstatusaenderung() == null ? "          " : Const.SDF_ddMMyyyy.format(inv.getDatumstatusaenderung()));
            variables.put("@STUID", Methods.padRight(inv.getUseridstatusaenderung(), 50));
            // Unlike the neighbouring entries, these two parts are stored without padding.
            String[] oldAnlBuValue = convertAnlKey2AnlBu(inv.getApplid(), inv.getAnlkey());
            variables.put("@ANLBU1", oldAnlBuValue[0]);
            variables.put("@ANLBU2", oldAnlBuValue[1]);
            variables.put("@ABKZ", Methods.padRight(inv.getKzabgang(), 1));
            variables.put("@BEREICH", Methods.padRight(inv.getBereich(), 4));
        }
        if (ffMap != null) {
            for (Freifeld ff : ffMap.values()) {
                FreifeldDef ffd = ff.getFreifeldDef();
                // For a non-empty formula the variable holds the parsed FormelParserElement itself
                // rather than a value, so other formulas can reference this field.
                if (ffd.getKategorie().equals("Formel")) {
                    if (ffd.getFormel() != null && ffd.getFormel().length() > 0) {
                        formeln.add(ff);
                        try {
                            variables.put(
                                    "#" + ffd.getName(),
                                    FormelParserElement.getInstance(
                                            ffd.getFormel(),
                                            new Object[]{de.ixnovo.Basics.FormelFunctions.class, formelFunctions},
                                            parsedFormulas
                                    )
                            );
                        } catch (Exception e) {
                            // A parse failure is reported against the field that owns the formula.
                            throw new FreifeldException(ff, e.getMessage());
                        }
                    } else {
                        variables.put("#" + ffd.getName(), ff.getValueOrDefault());
                    }
                } else if (ffd.getKategorie().equals("Werte2") && ffd.getFormel() != null && !ffd.getFormel().isBlank()) {
                    // The field's current value is still published below even when its ANLBU
                    // formula is excluded from computation.
                    if (!omitAnlbu || !ffd.getFormel().matches("(?i).*ANLBU(.*).*"))
                        formeln.add(ff);
                    variables.put("#" + ffd.getName(), ff.getValueOrDefault());
                } else if (ffd.getDatatyp().equals("Multi")) {
                    variables.put("#" + ffd.getName(), ff.getValueOrDefault());
                } else {
                    variables.put("#" + ffd.getName(), ff.getValueOrDefault());
                }
            }
        }
    }

    /**
     * Keys are upper-cased. This must be called after init, because init replaces the variables
     * map.
     */
    public void putVariable(String key, Object value) {
        variables.put(key.toUpperCase(), value);
    }

    /**
     * Returns null before init, or when called while a computation on this instance is still
     * running. Otherwise it returns the collected messages, sorted and de-duplicated by the
     * TreeSet.
     */
    public List<String> computeAllFormeln(boolean stopOnFirstError) throws FreifeldException {
        if (formeln == null) return null;
        if (isInComputeMode) {
            return null;
        }
        Set<String> result = new TreeSet<>();
        B2Protocol.getInstance().startTimer(Level.INFO, "Compute");
        try {
            isInComputeMode = true;
            long task = System.currentTimeMillis();
            // Busy-waits until the clock moves past the previous run's millisecond, so consecutive
            // runs on this instance pass distinct task values to compute.
            while (task == previousTask) {
                // we need a new runner id, therefore wait until next millisecond starts
                task = System.currentTimeMillis();
            }
            previousTask = task;
            // Formulas are evaluated in the order init added them, which is the iteration order of
            // the map it was given.
            for (Freifeld ff : formeln) {
                FreifeldDef ffd = ff.getFreifeldDef();
                try {
                    FormelParserElement fpe = FormelParserElement.getInstance(
                            ffd.getFormel(),
                            new Object[]{de.ixnovo.Basics.FormelFunctions.class, formelFunctions},
                            parsedFormulas
                    );
                    // Evaluates against the shared variables map and this run's task value.
                    fpe.compute(variables, task);
                    if (ffd.getKategorie().equals("Werte2")) {
                        // For "Werte2" fields the result becomes the field's allowed-value list,
                        // not its value.
                        ff.setWerte(fpe.asNativeValue());
                    } else {
                        if (ffd.getDatatyp().equals("Zahlen") && fpe.getResultDataType() != 'N') {
                            // This exception is thrown inside the try block, so the catch below
                            // records it and rethrows it only under the abort conditions.
                            throw new FreifeldException(ff, "Zahl-Feld kann keine Text-Werte verarbeiten.");
                        } else {
                            if (fpe.getResultDataType() == 'L') {
                                // A result of type 'L' is stored as its string form; every other
                                // type is stored as its native value.
                                ff.setValue(fpe.asString());
                            } else {
                                ff.setValue(fpe.asNativeValue());
                            }
                        }
                    }
                } catch (Exception e) {
                    Throwable t = B2Utils.getCause(e);
                    // The full exception is logged only when the protocol level is INFO or finer.
                    if (B2Protocol.getInstance().getLevel().intValue() <= Level.INFO.intValue())
                        B2Protocol.getInstance().error(e);
                    result.add(ffd.getName() + ": " + e.getMessage());
                    // Otherwise the error is only recorded, and the loop goes on to the next
                    // formula.
                    if (stopOnFirstError ||
                            (t instanceof AnlbuException &&
                                    ((AnlbuException) t).getReturnCode() == 77)
                    ) {
                        if (t instanceof FormelException) {
                            // Drops the first character of the variable name, because field
                            // variables carry the one-character "#" prefix. The error is then
                            // blamed on the formula field of that name when one exists, and on the
                            // current field otherwise.
                            String variable = ((FormelException) t).getVariable().substring(1);
                            for (Freifeld _ff : formeln) {
                                if (variable.equalsIgnoreCase(_ff.getName()))
                                    throw new FreifeldException(_ff, t);
                            }
                            throw new FreifeldException(ff, t);
                        } else {
                            throw new FreifeldException(ff, t);
                        }
                    }
                }
            }
        } finally {
            // Runs even after a throw, so a failed computation does not leave later calls
            // returning null.
            isInComputeMode = false;
            B2Protocol.getInstance().stopTimer(Level.INFO, "Compute");
        }
        return new ArrayList<>(result);
    }
}
