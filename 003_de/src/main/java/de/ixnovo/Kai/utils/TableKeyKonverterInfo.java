/*
 * Holds the conversion settings for one table key: the SQL table name, the target data group
 * class, a map of converter rules, the mitVaeter flag, a key position and a preceding key. All of
 * them are set once in the constructor and read through getters. isKeyValid checks whether a
 * DtaTabellenPKey is filled exactly to the key position, and getDefaultValueTable and
 * isDefaultValueTable build and recognize keys with the "-X" suffix.
 */
package de.ixnovo.Kai.utils;

import de.ixnovo.Basics.B2Convert;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.Const;
import de.ixnovo.Kai.data.DtaTabellenPKey;

import java.util.Map;

public class TableKeyKonverterInfo{
    private String sqlTableName;
    private Class<? extends B3DataGroupItem> destinationClass;
    private Map<String, String> converterRules;
    private boolean mitVaeter;
    private int keyPos;
    private String beforeKey;
    private String tableKey;

    public TableKeyKonverterInfo(String sqlTableName, String tableKey, int keyPos, String beforeKey, Class<? extends B3DataGroupItem> destinationClass, Map<String, String> converterRules, boolean mitVaeter){
        this.sqlTableName = sqlTableName;
        this.destinationClass = destinationClass;
        this.converterRules = converterRules;
        this.mitVaeter = mitVaeter;
        this.keyPos = keyPos;
        this.beforeKey = beforeKey;
        this.tableKey = tableKey;
    }

    /**
     * True only if the key field at keyPos is filled and the next one is empty. For example, with
     * keyPos 2, key2 "AB" and an empty key3 give true, while a filled key3 gives false; a missing
     * field also gives false.
     */
    public boolean isKeyValid(DtaTabellenPKey tabellenPKey){
        B2DataElementKeyItem item1 = (B2DataElementKeyItem) tabellenPKey.getItemByFieldName("key"+ keyPos);
        B2DataElementKeyItem item2 = (B2DataElementKeyItem) tabellenPKey.getItemByFieldName("key"+ (keyPos+1));

        return item1 != null && item2 != null && !item1.isContentEmpty() && item2.isContentEmpty();
    }

    public String getSqlTableName() {
        return sqlTableName;
    }

    public Class<? extends B3DataGroupItem> getDestinationClass() {
        return destinationClass;
    }

    public Map<String, String> getConverterRules() {
        return converterRules;
    }

    public boolean isMitVaeter() {
        return mitVaeter;
    }

    public int getKeyPos() {
        return keyPos;
    }

    public String getBeforeKey(){
        return beforeKey;
    }

    public String getDefaultValueTable() {
        // Example: tableKey "T1" gives "T1-X".
        return tableKey + "-X";
    }

    /**
     * Removes trailing blanks from key1 and, if it ends in "-X", looks up the part before the
     * suffix among the keys of Const.TABELLE_KEY1_NAMES. For example, "T1-X  " becomes "T1" before
     * the lookup.
     */
    public static boolean isDefaultValueTable(DtaTabellenPKey dtaTabellenPKey) {
        String key1 = B2Convert.withoutTrailingBlanks(dtaTabellenPKey.key1.getContent());

        if(key1.endsWith("-X")){
            key1 = key1.substring(0, key1.length()-"-X".length());
            return Const.TABELLE_KEY1_NAMES.containsKey(key1);
        }

        return false;
    }
}
