/*
 * Job names for the batch jobs as string constants, plus two lookup tables filled once when the
 * class is initialised. One table maps a job name to a German text for export and import jobs; the
 * other maps a MIME type to a file extension. Lookups key on the string values, so callers must
 * pass the exact job name, not the constant's identifier.
 */
package de.ixnovo.Kai.server.batch;

import java.util.HashMap;
import java.util.Map;

public class JobConst {

    /**
     * Fifty-three job names follow; none of the print jobs, neither reorg job and not the status
     * change job have an entry in JOBNAME_PREFIX_MAPPING.
     */
    public static final String ANLAGEN_PRINT_JOB = "AnlagenPrint";
    public static final String ANLTAB_PRINT_JOB = "AnlTabPrint";
    public static final String BARCODE_PRINT_JOB = "BarcodePrint";
    public static final String ERGEBNISLISTE_PRINT_JOB = "ErgebnislistePrint";
    public static final String ETIKETTEN_EXPORT_JOB = "EtikettenExport";
    public static final String ETIKETTEN_IMPORT_JOB = "EtikettenImport";
    public static final String FREIFELDDEF_EXPORT_JOB = "FreifelddefExport";
    public static final String FREIFELDDEF_IMPORT_JOB = "FreifelddefImport";
    public static final String FREIFELDDEF_PRINT_JOB = "FreifelddefPrint";
    public static final String IGNNEU_EXPORT_JOB = "IgnNeuExport";
    public static final String INVENTAR_PRINT_JOB = "InventarPrint";
    public static final String INVENTAR_EXPORT_JOB = "InventarExport";
    public static final String INVENTAR_REORG_JOB = "InventarReorg";
    public static final String INVENTAR_IMPORT_JOB = "InventarImport";
    public static final String INVENTUR_EXPORT_JOB = "InventurExport";
    public static final String INVENTUR_IMPORT_JOB = "InventurImport";
    public static final String INVENTURSTATUS_CHANGE_JOB = "InventurStatusChange";
    /**
     * The umlaut is written as a Unicode escape, so the stored name holds the letter itself while
     * the source stays ASCII.
     */
    public static final String INVENTURUEBERSICHT_PRINT_JOB = "Inventur\u00dcbersichtPrint";
    public static final String KONTROLLBLATT_PRINT_JOB = "KontrollblattPrint";
    public static final String LONGPLAYER_JOB = "LongPlayer";
    public static final String MANDANT_EXPORT_JOB = "MandantExport";
    public static final String MANDANT_PRINT_JOB = "MandantPrint";
    public static final String MENGENEINHEIT_EXPORT_JOB = "MengeneinheitExport";
    public static final String MENGENEINHEIT_IMPORT_JOB = "MengeneinheitImport";
    public static final String MENGENEINHEIT_PRINT_JOB = "MengeneinheitPrint";
    public static final String MUSTER_EXPORT_JOB = "MusterExport";
    public static final String MUSTER_REORG_JOB = "MusterReorg";
    public static final String MUSTER_IMPORT_JOB = "MusterImport";
    public static final String ORGEINHEIT_EXPORT_JOB = "OrgeinheitExport";
    public static final String ORGEINHEIT_IMPORT_JOB = "OrgeinheitImport";
    public static final String ORGEINHEIT_PRINT_JOB = "OrgeinheitPrint";
    public static final String PERSONALZEITPLAN_PRINT_JOB = "PersonalZeitPlanPrint";
    public static final String RUBRIK_EXPORT_JOB = "RubrikExport";
    public static final String RUBRIK_IMPORT_JOB = "RubrikImport";
    public static final String RUBRIK_PRINT_JOB = "RubrikPrint";
    public static final String STANDORT_EXPORT_JOB = "StandortExport";
    public static final String STANDORT_IMPORT_JOB = "StandortImport";
    public static final String STANDORT_PRINT_JOB = "StandortPrint";
    public static final String TABELLE_EXPORT_JOB = "TabelleExport";
    public static final String TABELLE_IMPORT_JOB = "TabelleImport";
    public static final String TABELLE_PRINT_JOB = "TabellePrint";
    public static final String SACHPLAN_PRINT_JOB = "SachplanPrint";
    public static final String TYP_EXPORT_JOB = "TypExport";
    public static final String TYP_IMPORT_JOB = "TypImport";
    public static final String TYP_PRINT_JOB = "TypPrint";
    /**
     * The three user job names are stored in German as BenutzerExport, BenutzerImport and
     * BenutzerPrint, and the mapping below keys on these strings.
     */
    public static final String USER_EXPORT_JOB = "BenutzerExport";
    public static final String USER_IMPORT_JOB = "BenutzerImport";
    public static final String USER_PRINT_JOB = "BenutzerPrint";
    public static final String VERBINDUNG_IMPORT_JOB = "VerbindungImport";
    public static final String VERBINDUNG_EXPORT_JOB = "VerbindungExport";
    public static final String WARTUNGSPAKET_EXPORT_JOB = "WartungspaketExport";
    public static final String WARTUNGSPAKET_IMPORT_JOB = "WartungspaketImport";
    /**
     * As above, the umlaut comes from a Unicode escape, so lookups must use the real letter.
     */
    public static final String ZAEHLLISTE_PRINT_JOB = "Z\u00e4hllistePrint";

    /**
     * Only the 27 export and import jobs added in the static block have an entry, so get returns
     * null for every print job, both reorg jobs, LongPlayer, InventurImport, InventurStatusChange
     * and both Wartungspaket jobs. The map is public and mutable, so any code can still add or
     * replace entries after initialisation.
     */
    public static final Map<String, String> JOBNAME_PREFIX_MAPPING = new HashMap<>();
    /**
     * Maps a MIME type to its file extension, leading dot included: "application/pdf" gives
     * ".pdf". Types other than the five listed give null, and keys must match exactly, so a type
     * that carries parameters such as a charset misses.
     */
    public static final Map<String, String> RESULTTYPE_SUFFIX_MAPPING = new HashMap<>();

    static {
        // Each import job with an entry maps to its export job's text plus "-Fehler", for example
        // EtikettenImport to "Etiketten-Fehler". IgnNeuExport and InventarExport share
        // "Inventare", and InventurExport maps to "Client2Laptop".
        JOBNAME_PREFIX_MAPPING.put(ETIKETTEN_EXPORT_JOB, "Etiketten");
        JOBNAME_PREFIX_MAPPING.put(ETIKETTEN_IMPORT_JOB, "Etiketten-Fehler");
        JOBNAME_PREFIX_MAPPING.put(FREIFELDDEF_EXPORT_JOB, "Freifelder");
        JOBNAME_PREFIX_MAPPING.put(FREIFELDDEF_IMPORT_JOB, "Freifelder-Fehler");
        JOBNAME_PREFIX_MAPPING.put(IGNNEU_EXPORT_JOB, "Inventare");
        JOBNAME_PREFIX_MAPPING.put(INVENTAR_EXPORT_JOB, "Inventare");
        JOBNAME_PREFIX_MAPPING.put(INVENTAR_IMPORT_JOB, "Inventare-Fehler");
        JOBNAME_PREFIX_MAPPING.put(INVENTUR_EXPORT_JOB, "Client2Laptop");
        JOBNAME_PREFIX_MAPPING.put(MANDANT_EXPORT_JOB, "Mandant");
        JOBNAME_PREFIX_MAPPING.put(MENGENEINHEIT_EXPORT_JOB, "Mengeneinheiten");
        JOBNAME_PREFIX_MAPPING.put(MENGENEINHEIT_IMPORT_JOB, "Mengeneinheiten-Fehler");
        JOBNAME_PREFIX_MAPPING.put(MUSTER_EXPORT_JOB, "Muster");
        JOBNAME_PREFIX_MAPPING.put(MUSTER_IMPORT_JOB, "Muster-Fehler");
        JOBNAME_PREFIX_MAPPING.put(ORGEINHEIT_EXPORT_JOB, "OrgEinheiten");
        JOBNAME_PREFIX_MAPPING.put(ORGEINHEIT_IMPORT_JOB, "OrgEinheiten-Fehler");
        JOBNAME_PREFIX_MAPPING.put(RUBRIK_EXPORT_JOB, "Rubriken");
        JOBNAME_PREFIX_MAPPING.put(RUBRIK_IMPORT_JOB, "Rubriken-Fehler");
        JOBNAME_PREFIX_MAPPING.put(STANDORT_EXPORT_JOB, "Standorte");
        JOBNAME_PREFIX_MAPPING.put(STANDORT_IMPORT_JOB, "Standorte-Fehler");
        JOBNAME_PREFIX_MAPPING.put(TABELLE_EXPORT_JOB, "Tabellen");
        JOBNAME_PREFIX_MAPPING.put(TABELLE_IMPORT_JOB, "Tabellen-Fehler");
        JOBNAME_PREFIX_MAPPING.put(TYP_EXPORT_JOB, "Typen");
        JOBNAME_PREFIX_MAPPING.put(TYP_IMPORT_JOB, "Typen-Fehler");
        JOBNAME_PREFIX_MAPPING.put(USER_EXPORT_JOB, "Benutzer");
        JOBNAME_PREFIX_MAPPING.put(USER_IMPORT_JOB, "Benutzer-Fehler");
        JOBNAME_PREFIX_MAPPING.put(VERBINDUNG_EXPORT_JOB, "Verbindungen");
        JOBNAME_PREFIX_MAPPING.put(VERBINDUNG_IMPORT_JOB, "Verbindungen-Fehler");


        // Keys are full MIME type strings; the first two are the Office Open XML spreadsheet and
        // word-processing types.
        RESULTTYPE_SUFFIX_MAPPING.put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", ".xlsx");
        RESULTTYPE_SUFFIX_MAPPING.put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", ".docx");
        RESULTTYPE_SUFFIX_MAPPING.put("application/pdf", ".pdf");
        RESULTTYPE_SUFFIX_MAPPING.put("text/plain", ".txt");
        RESULTTYPE_SUFFIX_MAPPING.put("application/zip", ".zip");
    }
}
