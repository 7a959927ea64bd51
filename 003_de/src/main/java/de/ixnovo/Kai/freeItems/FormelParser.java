/*
 * Builds a variable map from the current user, an inventory record and a set of free items, then
 * evaluates the formula items in turn and writes each result back into its item. init must run
 * before computeAllFormeln. init fills the map with "@"-prefixed built-in values and "#"-prefixed
 * item entries, and collects the items to compute. computeAllFormeln parses each formula through
 * FormelParserElement with the shared parsedFormulas table and computes it against the map with a
 * fresh task id. checkFormel runs both steps on a throwaway parser and stops at the first error.
 */
package de.ixnovo.Kai.freeItems;

import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.B2Utils;
import de.ixnovo.Basics.FormelException;
import de.ixnovo.Basics.FormelParserElement;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.data.DtaInv;
import de.ixnovo.Kai.pojo.User;
import de.ixnovo.Kai.shared.exception.AnlbuException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;
import java.util.logging.Level;

public class FormelParser {
    /**
     * Built-in keys start with "@" and item keys with "#" plus the item name as given; putVariable
     * upper-cases its keys, but init does not.
     */
    private HashMap<String, Object> variables;
    /**
     * Items to evaluate, in the order the map's key iterator returned them; computeAllFormeln
     * walks this order, so a formula can read items written earlier in the same run.
     */
    private Vector<FreeItem> formeln;
    /**
     * Blocks reentry: a call made while a run is in progress returns null instead of computing.
     */
    private boolean isInComputeMode = false;
    /**
     * The same table is passed to every FormelParserElement.getInstance call, both in init and in
     * each compute run.
     */
    private Hashtable<?, ?> parsedFormulas = new Hashtable<>();
    /**
     * Last task id given to compute; the next run waits until the clock differs from it.
     */
    private long previousTask = 0;
    private FormelFunctions formelFunctions;

    /**
     * Resets all state, so calling it again discards earlier variables and items. A formula that
     * fails to parse is reported as a FreeItemException for that item.
     */
    public void init(Map<String, ? extends FreeItem> freeItems, FormelFunctions formelFunctions) throws FreeItemException {
        variables = new HashMap<>();
        formeln = new Vector<>();
        this.isInComputeMode = false;
        this.formelFunctions = formelFunctions;

        User user = formelFunctions.getUser();
        if (user != null)
            variables.put("@USER", Methods.padLeft(user.getUserid().toUpperCase(), 50));
        DtaInv inv = formelFunctions.getInv();
        if (inv != null) {
            variables.put("@MANDANT", inv.pKey.manHH.mandant);
            variables.put("@BUCKR", inv.pKey.manHH.haushalt);
            variables.put("@INVNUM", inv.pKey.nummer);
            variables.put("@BEZ", inv.data.bez);
            variables.put("@BES", inv.data.beschreib);
            variables.put("@MENGE", inv.data.menge);
            variables.put("@EINHEIT", inv.data.einheit);
            variables.put("@ZUDAT", inv.data.datumZugang);
            variables.put("@ABDAT", inv.data.datumAbgang);
            variables.put("@STATUS", inv.data.kzAbgang);
            variables.put("@TYP", inv.data.hauptTyp);
            variables.put("@UTYP", inv.data.unterTyp);
            variables.put("@GEB", inv.data.gebaeude);
            variables.put("@ETA", inv.data.etage);
            variables.put("@RAU", inv.data.raum);
            // STANDORT1 to STANDORT3 hold the same values as GEB, ETA and RAU, just as ABKZ
            // repeats STATUS and BEREICH repeats UEINH.
            variables.put("@STANDORT1", inv.data.gebaeude);
            variables.put("@STANDORT2", inv.data.etage);
            variables.put("@STANDORT3", inv.data.raum);
            variables.put("@VORLAGE", inv.data.invMuster);
            variables.put("@ORGEINH", inv.data.orgEinheit);
            variables.put("@UEINH", inv.data.bereich);
            variables.put("@APPLID", inv.data.applid);
            variables.put("@ANLKEY", inv.data.anlkey);
            variables.put("@NZUO", inv.data.noaAnlBu);
            variables.put("@ISKOPPEL", inv.data.iskoppelnummer);
            variables.put("@ABGRUND", inv.data.grundabgang);
            variables.put("@FREMDSL", inv.data.fremdschluessel);
            variables.put("@INVENTUR", inv.data.abinummer);
            variables.put("@LIDAT", inv.data.datumLetzteInventur);
            variables.put("@ERDAT", inv.data.datumErfassung);
            variables.put("@STDAT", inv.data.datumStatusAenderung);
            variables.put("@STUID", inv.data.useridStatusAenderung);

            // Splits the trimmed key into two parts by application id; see convertAnlKey2AnlBu for
            // the offsets.
            String[] oldAnlBuValue = convertAnlKey2AnlBu(inv.data.applid.toString().trim(), inv.data.anlkey.toString().trim());
            variables.put("@ANLBU1", oldAnlBuValue[0]);
            variables.put("@ANLBU2", oldAnlBuValue[1]);
            variables.put("@ABKZ", inv.data.kzAbgang);
            variables.put("@BEREICH", inv.data.bereich);
        }

        if (freeItems != null) {
            Iterator<String> it = freeItems.keySet().iterator();
            while (it.hasNext()) {
                FreeItem fi = freeItems.get(it.next());
                // Formula items with text store their parsed element. Empty formula items store
                // their data item, which is cleared first. Werte2 items with a formula are
                // computed but store their data item. All other items store their data item, or an
                // array of items when the type is Multi.
                if (fi.getKategorie().equals("Formel")) {
                    if (fi.getFormel() != null && fi.getFormel().length() > 0) {
                        formeln.add(fi);
                        try {
                            // Parsing here makes syntax errors surface at init rather than during
                            // the compute run.
                            variables.put("#" + fi.getName(), FormelParserElement.getInstance(fi.getFormel(), new Object[]{de.ixnovo.Basics.FormelFunctions.class, formelFunctions}, parsedFormulas));
                        } catch (Exception e) {
                            throw new FreeItemException(fi, e.getMessage());
                        }
                    } else {
                        // This is an exact class check, so subclasses of AnlTabField are still
                        // cleared.
                        if (fi.getClass() != AnlTabField.class)
                            for (B2DataElementItem formelItem : fi.dataItem)
                                formelItem.fromExternalString("");
                        variables.put("#" + fi.getName(), fi.getDataItem());
                    }
                } else if (fi.getKategorie().equals("Werte2") && fi.getFormel() != null && fi.getFormel().length() > 0) {
                    formeln.add(fi);
                    variables.put("#" + fi.getName(), fi.getDataItem());
                } else {
                    if (fi.getDataType().equals("Multi")) {
                        B2DataElementStringItem[] items = new B2DataElementStringItem[fi.getDataItemCount()];
                        for(int i = 0;i < fi.getDataItemCount();i++)
                            items[i] = (B2DataElementStringItem)fi.getDataItem(i);
                        variables.put("#" + fi.getName(), items);
                    } else {
                        variables.put("#" + fi.getName(), fi.getDataItem());
                    }
                }
            }
        }
    }

    /**
     * A call with "#abc" stores "#ABC", which replaces an item entry only if that item's name is
     * upper-case.
     */
    public void putVariable(String key, Object value) {
        variables.put(key.toUpperCase(), value);
    }

    /**
     * Returns null before init or during a run. Otherwise it returns the distinct "name: message"
     * errors, sorted. With stopOnFirstError false, errors are collected and the loop goes on,
     * except for AnlbuException code 77.
     */
    public List<String> computeAllFormeln(boolean stopOnFirstError) throws FreeItemException {
        if (formeln == null)
            return null;

        if (isInComputeMode)
            return null;

        Set<String> result = new TreeSet<>();

        B2Protocol.getInstance().startTimer(Level.INFO, "Compute");
        try {
            // The flag is set inside the try block so that finally clears it even if a later step
            // throws.
            isInComputeMode = true;

            // wait until the clock yields a task id different from the previous run
            long task;
            for (task = System.currentTimeMillis();
                 task == previousTask;
                 task = System.currentTimeMillis())
                ;
            // Recording the id lets the next run compare against it.
            previousTask = task;

            for (int i = 0; i < formeln.size(); i++) {
                FreeItem fi = formeln.get(i);
                try {
                    FormelParserElement fpe = FormelParserElement.getInstance(fi.getFormel(), new Object[]{de.ixnovo.Basics.FormelFunctions.class, formelFunctions}, parsedFormulas);
                    fpe.compute(variables, task);
                    // For Werte2 items, a Map is used as is. A String is split on ";" keeping
                    // empty parts, so "a;;b;" gives ["a","","b",""]. Null gives "", and any other
                    // type leaves the value list unchanged.
                    if (fi.getKategorie().equals("Werte2")) {
                        Object result2 = fpe.asNativeValue();
                        if (result2 instanceof Map)
                            fi.setWerteVorrat(result2);
                        else if (result2 instanceof String)
                            fi.setWerteVorrat(result2.toString().split(";", -1));
                        else if (result2 == null)
                            fi.setWerteVorrat("");
                    } else {
                        String datentyp = fi.getDataType();
                        if(datentyp.equals("Multi")) {
                            // The temporary item is sized to the field's current string length;
                            // the result goes through it and is stored back as external text.
                            B2DataElementStringItem temp = new B2DataElementStringItem(fi.getStringValue().length());
                            fpe.putResultInto(temp);
                            fi.setStringValue(temp.toExternalString());
                        } else {
                            // A Zahlen field accepts only a result of type 'N'; any other result
                            // is recorded as an error for this item.
                            if (datentyp.equals("Zahlen") && fpe.getResultDataType() != 'N')
                                throw (new Exception(fi.getName() + ": Zahl-Feld kann keine Text-Werte verarbeiten."));
                            fpe.putResultInto(fi.getDataItem());
                        }
                    }
                } catch (Exception e) {
                    // The unwrapped cause is used for the type checks below, while the recorded
                    // message comes from e itself.
                    Throwable t = B2Utils.getCause(e);

                    // The stack trace is logged only when the protocol level is finer than INFO;
                    // the message is always added to the result.
                    if (B2Protocol.getInstance().getLevel().intValue() < Level.INFO.intValue())
                        B2Protocol.getInstance().error(e);
                    result.add(fi.getName() + ": " + e.getMessage());

                    // Since && binds tighter than ||, a code-77 AnlbuException aborts the run even
                    // when stopOnFirstError is false.
                    if(stopOnFirstError || t instanceof AnlbuException && ((AnlbuException)t).getReturnCode() == 77) {
                        if (t instanceof FormelException) {
                            // Drops the first character of the variable, so "#PREIS" becomes
                            // "PREIS". The error is then pinned to the formula item of that name,
                            // ignoring case, or to the current item if none matches.
                            String variable = ((FormelException) t).getVariable().substring(1);
                            for (FreeItem actFreeItem : formeln)
                                if (variable.equalsIgnoreCase(actFreeItem.getName()))
                                    throw (new FreeItemException(actFreeItem, t));
                            throw (new FreeItemException(fi, t));
                        } else
                            throw (new FreeItemException(fi, t));
                    }
                }
            }
        } finally {
            // Runs even when an exception escapes, so a later call is not refused as reentrant.
            this.isInComputeMode = false;
            B2Protocol.getInstance().stopTimer(Level.INFO, "Compute");
        }
        // The TreeSet removes duplicate messages and sorts them alphabetically.
        return new ArrayList<>(result);
    }

    public static void checkFormel(FreeItem newFi, Map<String, FreeItem> freeItems, Map<String, Object> varMap, FormelFunctions formelFunctions) throws FreeItemException {
        // Because init iterates the key set, the TreeMap makes the check evaluate formulas in name
        // order. newFi replaces any item that has the same name.
        Map<String, FreeItem> completedItems = new TreeMap<String, FreeItem>();
        completedItems.putAll(freeItems);
        if (newFi != null)
            completedItems.put(newFi.getName(), newFi);

        FormelParser fp = new FormelParser();
        fp.init(completedItems, formelFunctions);
        if(varMap != null)
            varMap.forEach((k,v) -> fp.putVariable(k, v));
        fp.computeAllFormeln(true);
    }

    /**
     * Returns two strings that default to "". A key shorter than its application's minimum length
     * yields two empty parts. An unknown application id puts the whole key in the first part.
     */
    public static String[] convertAnlKey2AnlBu(String applid, String anlkey) {
        String[] result = {"", ""};

        if (applid.equalsIgnoreCase("DAVA")) {
            // DAVA only fills the first part, with everything after the first 12 characters.
            if (anlkey.length() > 12)
                result[0] = anlkey.substring(12);
        } else if (applid.equalsIgnoreCase("KIRP")) {
            if (anlkey.length() >= 18) {
                // For a 20-character KIRP key, part one is characters 6 to 17 and part two is
                // characters 18 and 19.
                result[0] = anlkey.substring(6, 18);
                if (anlkey.length() > 18)
                    result[1] = anlkey.substring(18);
            }
        } else if (applid.equalsIgnoreCase("KOMV")) {
            if (anlkey.length() >= 14) {
                result[0] = anlkey.substring(0, 14);
                if (anlkey.length() > 14)
                    result[1] = anlkey.substring(14);
            }
        } else if (applid.equalsIgnoreCase("SAPA") || applid.equalsIgnoreCase("SAPB")) {
            if (anlkey.length() >= 27) {
                result[0] = anlkey.substring(7, 27);
                if (anlkey.length() > 27)
                    result[1] = anlkey.substring(27);
            }
        } else if (applid.equalsIgnoreCase("VMTO")) {
            if (anlkey.length() >= 20) {
                result[0] = anlkey.substring(8, 20);
                // The VMTO second part is cut off at index 25, so it holds at most 5 characters.
                if (anlkey.length() > 20)
                    result[1] = anlkey.substring(20, Math.min(anlkey.length(), 25));
            }
        } else
            result[0] = anlkey;
        return result;
    }
}
