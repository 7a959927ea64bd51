/*
 * Describes a support package. It holds the mandant group it belongs to, the user and connection
 * resourceid that stored it, date and time, the file name and size, and a comment. A set of
 * boolean flags comes next, along with a second mandant group as the import target. All fields are
 * registered as items by the initializer.
 */
package de.ixnovo.Kai.data;

import de.ixnovo.DataItems.B2DataElementBooleanItem;
import de.ixnovo.DataItems.B2DataElementDateItem;
import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.DataItems.B2DataElementStringItem;
import de.ixnovo.DataItems.B3DataGroupItem;

public class DtaSupportPackage extends B3DataGroupItem {
    public DtaMandantPKey manHH = new DtaMandantPKey();
    public B2DataElementStringItem version = new B2DataElementStringItem(50);    // Versionskennung

    public DtaUserPKey userPKey = new DtaUserPKey();             // User, der das Paket eingestellt hat
    public B2DataElementStringItem resourceid = new B2DataElementStringItem(8); // # der Verbindung für den User
    public B2DataElementDateItem datum = new B2DataElementDateItem();           // Datum
    public B2DataElementStringItem uhrzeit = new B2DataElementStringItem(8);    // Uhrzeit
    public B2DataElementStringItem dateiname = new B2DataElementStringItem(255);// Name des Support-Paketes
    /**
     * Integer item of width 14 with 0 as the second constructor argument.
     */
    public B2DataElementIntegerItem dateigroesse = new B2DataElementIntegerItem( 14, 0, true, false);// Größe der Datei
    public B2DataElementStringItem kommentar = new B2DataElementStringItem(255);// Text, der zum Paket hinzugefügt wird

    /**
     * These content flags all start as false, so a new package has none of them set until they are
     * switched on.
     */
    public B2DataElementBooleanItem flagConfig = new B2DataElementBooleanItem(false);
    public B2DataElementBooleanItem flagLogfiles = new B2DataElementBooleanItem(false);
    public B2DataElementBooleanItem flagStammdaten = new B2DataElementBooleanItem(false);
    public B2DataElementBooleanItem flagInventare = new B2DataElementBooleanItem(false);
    public B2DataElementBooleanItem flagFotos = new B2DataElementBooleanItem(false);
    public B2DataElementBooleanItem flagHistorie = new B2DataElementBooleanItem(false);
    public B2DataElementBooleanItem flagInventuren = new B2DataElementBooleanItem(false);
    public B2DataElementBooleanItem flagEreignisprotokoll = new B2DataElementBooleanItem(false);
    public B2DataElementBooleanItem flagBenutzer = new B2DataElementBooleanItem(false);
    public B2DataElementBooleanItem flagBerechtigungen = new B2DataElementBooleanItem(false);
    /**
     * Unlike the flags above, this one starts as true.
     */
    public B2DataElementBooleanItem deleteAnlbuVerbindung = new B2DataElementBooleanItem(true);
    /**
     * Starts as false, so a new package is not marked invalid.
     */
    public B2DataElementBooleanItem isInvalid = new B2DataElementBooleanItem(false);    // Flag, dass das Objekt nicht in Ordnung ist

    /**
     * Separate from manHH: the group the package belongs to and the import target are held in two
     * independent groups.
     */
    public DtaMandantPKey targetManHH = new DtaMandantPKey();// Namensraum wohin es importiert werden soll

    {
        // Runs after every field above is assigned, so manHH, userPKey and targetManHH already
        // exist when registered.
        registerItems();
    }
}
