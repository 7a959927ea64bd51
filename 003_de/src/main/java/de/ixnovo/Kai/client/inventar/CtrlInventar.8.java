package de.ixnovo.Kai.client.inventar;

import de.ixnovo.Basics.B2Parameter;
import de.ixnovo.Basics.B2ProgressBar;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.Basics.FileDialog;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.Methods;
import de.ixnovo.Kai.client.DialogController;
import de.ixnovo.Kai.client.SubCtrl;
import de.ixnovo.Kai.client.freeitemsdef.FidMethods;
import de.ixnovo.Kai.data.DtaBewegungenPKey;
import de.ixnovo.Kai.data.DtaRubrik;
import de.ixnovo.Kai.freeItems.FormelFunctions;
import de.ixnovo.Kai.freeItems.FreeItem;
import de.ixnovo.Kai.server.services.ServiceProvider;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import javax.swing.JOptionPane;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CtrlInventar extends SubCtrl
{
    @Autowired
    private ServiceProvider serviceProvider;

    private void tabPaneChanged(ContextInv contextInv) throws Exception
    {
        // Bewegungsdaten geändert?
        if (contextInv.contextBewegungen != null
                && contextInv.contextBewegungen.dataChanged
                && !contextInv.contextBewegungen.isMuster)
        {
            // Frage, ob Bewegungsdaten gespeichert werden sollen
            int rc = JOptionPane.showConfirmDialog(
                    contextInv.getWindow().getDesktopPane(),
                    "\""+contextInv.contextBewegungen.dtaRubrik.data.bezeichnung.getContent().trim()+"\" wurde verändert. Sollen die Daten gespeichert werden?", 
                    "Änderungen speichern", 
                    JOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE);

            // Any answer other than yes or no, including closing the dialog, keeps the old tab
            // selected and leaves the data unsaved.
            switch (rc)
            {
                default:
                    contextInv.hash.put("PanelInv_TAB", 
                            contextInv.contextBewegungen.dtaRubrik.data.bezeichnung.getContent().trim());
                    return;

                case JOptionPane.YES_OPTION:
                    // Saving with invalid fields is refused; the tab is set back so the user can
                    // fix the errors first.
                    if (contextInv.contextBewegungen.getErrorComponentNames().size() > 0)
                    {
                        contextInv.hash.put("PanelInv_TAB", 
                                contextInv.contextBewegungen.dtaRubrik.data.bezeichnung.getContent().trim());
                        return;
                    }
                    // Only after this save or cancel does the code go on and build the context of
                    // the newly chosen tab.
                    handleContextInventarBewegungen("BSPE", contextInv.contextBewegungen);
                    break;

                case JOptionPane.NO_OPTION:
                    handleContextInventarBewegungen("BABR", contextInv.contextBewegungen);
                    break;
            }
        }
        
        // Wenn die Bewegungen noch nicht abgebrochen sind, dann tue genau das jetzt
        else if (contextInv.contextBewegungen != null 
                && contextInv.contextBewegungen.mode != 3
                && !contextInv.contextBewegungen.isMuster
                && contextInv.contextBewegungen.getErrorComponentNames().size() == 0)
        {
            // Unchanged data that is not in mode 3 yet and has no errors is cancelled silently
            // before the switch.
            handleContextInventarBewegungen("BABR", contextInv.contextBewegungen);
        }
        
        // Standardmäßig erstmal wieder auf true setzen
        contextInv.isTabInventarDaten = true;

        // Prüfen, ob es sich um einen Bewegungstab handelt. 
        // Sollte das der Fall sein, dann übergib den korrekten Context an die GUI, ansonsten übernehme
        // keinen (null)
        boolean isBewegung = false;
        String tabPageName = (String)contextInv.hash.get("PanelInv_TAB");
        DtaRubrik rubrik = null;
        // If no name matches, rubrik keeps the last entry of the set, but isBewegung stays false,
        // so it is not used.
        for (DtaRubrik actRubrik : contextInv.rubrikTabDatenSet)
        {
            rubrik = actRubrik;
            if (rubrik.data.bezeichnung.getContent().trim().equals(tabPageName))
            {
                if (rubrik.data.bewegung.isTrue())
                    isBewegung = true;
                break;
            }
        }
        
        if (isBewegung)
        {
            // A template inventory gets a template context, which changes which free items are
            // shown and which buttons are active.
            boolean isMuster = Methods.isInTemplateRange(contextInv.inv.pKey.nummer.toString());
            
            // Bewegungscontainer vorhanden? 
            if (contextInv.rubrikBewegungContextMap.get(rubrik) != null)
            {
                // Prüfe, ob haupt- und untertyp noch übereinstimmen
                ContextInvBewegungen usedContextInvBewegungen = contextInv.rubrikBewegungContextMap.get(rubrik);
                // A cached context is reused only when the inventory types still match; otherwise
                // a new one is built and replaces it in the map.
                if (usedContextInvBewegungen.hauptTyp.equals(contextInv.inv.data.hauptTyp.getContent())
                        && usedContextInvBewegungen.unterTyp.equals(contextInv.inv.data.unterTyp.getContent()))
                {
                    // Gefunden, wechsle in
                    contextInv.contextBewegungen = usedContextInvBewegungen;
                    // Passing false reloads the free items only if the types differ from the
                    // cached ones.
                    updateFreeItemsContext(contextInv.contextBewegungen, false);
                    return;
                }
            }

            // Bewegungstab, also kein Inventar-Daten-Tab
            contextInv.isTabInventarDaten = false;
            
            // Initialisiere den Bewegungscontext für "rubrik"
            contextInv.contextBewegungen = new ContextInvBewegungen(dc, "inventarBewegungen.xml");
            // freeItems must exist before updateFreeItemsContext, which fills it.
            contextInv.contextBewegungen.freeItems = new HashMap<String, FreeItem>();
            contextInv.contextBewegungen.contextInv = contextInv;
            contextInv.contextBewegungen.dtaRubrik = rubrik;
            
            // Der "lastAnfragen"-Key besteht aus dem Inventar-Key und der höchsten lfdnr
            contextInv.contextBewegungen.lastAnfragenKey = new DtaBewegungenPKey();
            contextInv.contextBewegungen.lastAnfragenKey.invPKey.copyFrom(contextInv.inv.pKey);
            // Starting the key at the highest lfdnr reads the movements from the newest one.
            contextInv.contextBewegungen.lastAnfragenKey.lfdnr.setContent(99999999);
            
            contextInv.contextBewegungen.isMuster = isMuster;
            
            // The free items are set up before "BMEH" loads the movements, because loading uses
            // them.
            updateFreeItemsContext(contextInv.contextBewegungen, false);
            handleContextInventarBewegungen("BMEH", contextInv.contextBewegungen);
            if (contextInv.contextBewegungen.isMuster)
            {
                // Without a template row only a new movement is allowed; otherwise the first row
                // becomes the one being edited.
                if (contextInv.contextBewegungen.bewegungen.size() == 0)
                    // Kein Muster vorhanden; ist nur eine neue Bewegung erlaubt
                    handleContextInventarBewegungen("BNEU", contextInv.contextBewegungen);
                else
                {
                    // Muster ist vorhanden
                    contextInv.contextBewegungen.selectedItem = contextInv.contextBewegungen.bewegungen.get(0);
                    handleContextInventarBewegungen("BBEA", contextInv.contextBewegungen);
                }
            }
            
            // Cached per section so switching back reuses the context unless the inventory types
            // change.
            contextInv.rubrikBewegungContextMap.put(rubrik, contextInv.contextBewegungen);
            
            // Created last, after the loading above has finished, bound to the current inventory.
            contextInv.contextBewegungen.formelFunctions = new FormelFunctions(serviceProvider, dc.user.getUser(), dc.user.getBuckr()).setInv(contextInv.inv);
        }
        
        // Spezialbehandlung für diverse Tabs
        else
        {
            // Neither tab is a movement tab; a tab name that is null would throw here.
            if (tabPageName.equals("Historie"))
            {
                // Standardaktionen, zB. Anzeigen bzw. Bearbeiten zunächst mal deaktiveren
                contextInv.isTabInventarDaten = false;
            }
            else if (tabPageName.equals("Anlagegut"))
            {
                // Standardaktionen, zB. Anzeigen bzw. Bearbeiten zunächst mal deaktiveren
                contextInv.isTabInventarDaten = false;
            }
            
            // Clearing the context makes the next tab switch skip the save question.
            contextInv.contextBewegungen = null;
        }
    }

    public boolean isVisibleUplF(ContextInvFoto context)
    {
        if (context.contextInv.mode == 3)
            return false;
        // Uploading is hidden in mode 3 and when the "fotos.enabled" parameter is not "true" (any
        // case); it defaults to on.
        return B2Parameter.getInstance().get("fotos.enabled", "true").equalsIgnoreCase("true");
    }

    public boolean isVisibleDltF(ContextInvFoto context)
    {
        if (context.contextInv.mode == 3)
            return false;
        // Deleting needs photo data to be present.
        if (context.invFotoFileData == null)
            return false;
        return true;
    }

    public void fotoUpload(ContextInvFoto context)
    {
        String fileName = FileDialog.execute(DialogController.getInstance().getRootPane(), "Import Foto", "Übernehmen", null, "|jpg|png|", 0);
        if (fileName != null)
        {
            // The photo is reduced inside a progress bar by calling "shrinkFoto" by name; the call
            // is read as finished once start returns.
            B2ProgressBar pb = new B2ProgressBar("Foto hochladen", this, "shrinkFoto", new Object[] { fileName });
            pb.start();
            if (pb.getLastException() != null)
                context.getWindow().setStatusText(pb.getLastException().getMessage());
            else
                if (pb.getResult() instanceof byte[])
                    context.invFotoFileData = (byte[])pb.getResult();
        }
        else
            context.getWindow().setStatusText("Vorgang abgebrochen.");
    }
    
    public void fotoDownload(ContextInvFoto context)
    {
        // Default name such as Foto_<mandant>_<buchungskreis>_<nummer>_20240131-154500, with a
        // timestamp so repeated downloads do not overwrite each other.
        String fileName = "Foto_" + context.contextInv.inv.pKey.manHH.getMandant().trim() + "_" +
                                    context.contextInv.inv.pKey.manHH.getBucKr().trim() + "_" +
                                    context.contextInv.inv.pKey.nummer.toString().trim() + "_" +
                                    new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
        fileName = FileDialog.execute(dc.getParent(), "Foto herunterladen", "Download", fileName, "jpg;png", 0);
        if (fileName != null)
        {
            File file = new File(fileName);
            if (file.exists())
            {
                int rc = JOptionPane.showConfirmDialog(context.getWindow().getDesktopPane(),
                                                       "Die Datei\n\n" + file.getAbsolutePath() + "\n\nexistiert bereits." +
                                                       "\n M\u00f6chten Sie die vorhandene Datei \u00fcberschreiben?",
                                                       "\u00dcberschreiben ?", JOptionPane.YES_NO_OPTION,
                                                       JOptionPane.QUESTION_MESSAGE);

                if (rc != JOptionPane.YES_OPTION)
                {
                    context.getWindow().setStatusText("Vorgang abgebrochen.");
                    return;
                }

                // The existing file is deleted once the user agrees; the stream below opens with
                // append false in any case.
                file.delete();
            }
            
            try
            {
                FileOutputStream fos = new FileOutputStream(file, false);
                try
                {
                    fos.write(context.invFotoFileData, 0, context.invFotoFileData.length);
                    fos.flush();
                }
                finally
                {
                    fos.close();
                    // This runs in finally, so the success text is also set when write fails; the
                    // catch blocks then replace it with the error message.
                    context.getWindow().setStatusText("Foto wurde heruntergeladen.");
                }
            } catch (FileNotFoundException e)
            {
                B2Protocol.getInstance().error(e);
                context.getWindow().setStatusText(e.getMessage());
            }
            catch (IOException e)
            {
                B2Protocol.getInstance().error(e);
                context.getWindow().setStatusText(e.getMessage());
           }
        }
        else
            context.getWindow().setStatusText("Vorgang abgebrochen.");
    }
    
    public void fotoDelete(ContextInvFoto context)
    {
        context.invFotoFileData = null;
    }

    private void updateFreeItemsContext(ContextInvBewegungen contextInvBewegungen, boolean refresh) throws Exception
    {
        // Arten (Haupt- und Untertyp) gewechselt?
        // Dann lade die Daten nach
        if (refresh
                ||  (!contextInvBewegungen.hauptTyp.equals(contextInvBewegungen.contextInv.inv.data.hauptTyp.toCompareString())
                     ||
                     !contextInvBewegungen.unterTyp.equals(contextInvBewegungen.contextInv.inv.data.unterTyp.toCompareString())))
        {
            // Aktualisiere Typen
            contextInvBewegungen.hauptTyp  = contextInvBewegungen.contextInv.inv.data.hauptTyp.toCompareString();
            contextInvBewegungen.unterTyp  = contextInvBewegungen.contextInv.inv.data.unterTyp.toCompareString();
            contextInvBewegungen.columSortedFreeItems = new TreeMap<String, FreeItem>();
            
            Map<String, FreeItem> fiMap = FidMethods.createFreeItems(dc.cacheManager, 
                        dc.user.getMandantString(), 
                        contextInvBewegungen.contextInv.inv.pKey.manHH.haushalt.getContent(), 
                        contextInvBewegungen.hauptTyp, 
                        contextInvBewegungen.unterTyp, 
                        contextInvBewegungen.dtaRubrik.pKey.rubrik.getContent());
            
            for (FreeItem fi : fiMap.values())
            {
                // Bei Mustern keine Felder mit Musterflag "N", keine Formeln und keine Werte2
                if (contextInvBewegungen.isMuster
                        && 
                        (fi.getMusterFlag().equals("N") || fi.getKategorie().equals("Formel") || fi.getKategorie().equals("Werte2")))
                    continue;
                
                // Sortierschlüssel aus Position (ohne Position: 1000) und Name
                B2DataElementKeyItem posKey = new B2DataElementKeyItem(4,'3','0',1,false,false);
                if (fi.getPosition() > 0)
                    posKey.fromExternalString(""+fi.getPosition());
                else
                    posKey.fromExternalString("1000");
                // The name is appended so two fields with the same position stay distinct in the
                // TreeMap; with a duplicate name only the last field read is kept.
                contextInvBewegungen.columSortedFreeItems.put(""+posKey+fi.getName(), fi);
            }
            
            // freeItems is filled by name from the sorted map but is never cleared here, so fields
            // of an earlier type stay in it.
            for (String key : contextInvBewegungen.columSortedFreeItems.keySet())
            {
                FreeItem item = contextInvBewegungen.columSortedFreeItems.get(key);
                contextInvBewegungen.freeItems.put(item.getName(), item);
            }
            
            // Entferne alle falschen Elemente
            for (B3DataGroupItem row : contextInvBewegungen.bewegungen)
            {
                for (String fieldName : row.fieldNames())
                {
                    // Das Element ist nicht mehr in der Liste >> loeschen
                    if (contextInvBewegungen.freeItems.get(fieldName) == null
                        && !fieldName.equals("_DTA_BEWEGUNGEN_"))
                    {
                        row.deRegister(fieldName);
                    }
                }
            }
        }
        
        // Runs on every call, even when the types did not change and nothing was reloaded.
        initBewegungMuster(contextInvBewegungen);
    }
    
    private FreeItem getFreeItem(ContextInvBewegungen contextInvBewegungen, String fieldName)
    {
        FreeItem result = contextInvBewegungen.freeItems.get(fieldName);
        return result;
    }

    public int maxBewegungen(ContextInvBewegungen context)
    {
        // The count of free items by name, which can exceed the sorted columns if a name is stale.
        return context.freeItems.size();
    }

    public String bewegungColumnHeader(ContextInvBewegungen context, Integer idx)
    {
        // Index idx is the position in the sorted map, so columns follow the position order built
        // in updateFreeItemsContext.
        return context.freeItems == null?"":((FreeItem)context.columSortedFreeItems.values().toArray()[idx]).getBezeichnung();
    }
    
    public String bewegungColumnValue(ContextInvBewegungen context, B3DataGroupItem row, String idxS)
    {
        // A field name missing from the row throws on toString.
        return row.getItemByFieldName(((FreeItem) context.columSortedFreeItems.values().toArray()[Integer.valueOf(idxS)]).getName()).toString().trim();
    }

    public String bewegungColumnValueTableAlign(ContextInvBewegungen context, String idxS)
    {
        if (((FreeItem)context.columSortedFreeItems.values().toArray()[Integer.valueOf(idxS)]).getDataType().equals("Zahlen"))
            return "RIGHT";
        return "LEFT";
    }

    public String bewegungColumnValueTableAlign(ContextInvBewegungen context, Integer idx)
    {
        if (((FreeItem)context.columSortedFreeItems.values().toArray()[idx]).getDataType().equals("Zahlen"))
            return "RIGHT";
        return "LEFT";
    }

    public List<B2DataItem> getColumValues(ContextInvBewegungen contextInvBewegungen, B3DataGroupItem rowValue)
    {
        List<B2DataItem> result = new ArrayList<B2DataItem>();
        
        if (rowValue != null)
        {
            for (String key : contextInvBewegungen.columSortedFreeItems.keySet())
                result.add(rowValue.getItemByFieldName(contextInvBewegungen.columSortedFreeItems.get(key).getName()));
        }
        
        return result;
    }
    
    public B3DataGroupItem getBewegungenSelectedValue(ContextInvBewegungen contextInvBewegungen)
    {
        return contextInvBewegungen.selectedItem;
    }

    public void setBewegungenSelectedValue(ContextInvBewegungen contextInvBewegungen, B3DataGroupItem value)
    {
        contextInvBewegungen.selectedItem = value;
    }
    
    public String getColumName(ContextInvBewegungen contextInvBewegungen, B2DataItem columnValue)
    {
        return getFreeItem(contextInvBewegungen, columnValue.getFieldName()).getBezeichnung();
    }
    
    public String columKey(String text)
    {
        return text;
    }

    public String getColumKey(String text, B2DataItem columnValue)
    {
        return text + columnValue.getFieldName();
    }
    
    public Map<String,String> getBewegungComponentAttributes(ContextInvBewegungen contextInvBewegungen, B2DataElementItem columnValue)
    {
        FreeItem freeItem = getFreeItem(contextInvBewegungen, columnValue.getFieldName());
        if (freeItem.getKategorie().equals("Werte"))
            return Methods.getXmlComponentAttributesForFreeItem(freeItem, "$ctrl.$BewegungColumnValue($Context, @columnValue)", "$ctrl.$BewegungColumnWerteValuesCollection($Context, @columnValue)", false);
        else
            return Methods.getXmlComponentAttributesForFreeItem(freeItem, "$ctrl.$BewegungColumnValue($Context, @columnValue)", "$ctrl.$BewegungColumnWerteValuesMap($Context, @columnValue)", false);
    }
    
    public B2DataItem getBewegungColumnValue(ContextInvBewegungen contextInvBewegungen, B2DataElementItem originalValue)
    {
        return originalValue;
    }
    
    /**
     * A map result is returned as is; a String array becomes a sorted map with only keys and null
     * values.
     */
    @SuppressWarnings("unchecked")
    public Map<String,Object> getBewegungColumnWerteValuesMap(ContextInvBewegungen contextInvBewegungen, B2DataElementItem columnValue)
    {
        Map<String,Object> result = new TreeMap<String,Object>();
        
        FreeItem freeItem = getFreeItem(contextInvBewegungen, columnValue.getFieldName());
        Object o = freeItem.getWerteVorrat(0, contextInvBewegungen.freeItems, contextInvBewegungen.contextInv.freeItems, contextInvBewegungen.formelFunctions);
        if (o instanceof Map)
            result = (Map<String,Object>)o;
        else if (o instanceof String[])
        {
            for (String value : (String[])o)
                result.put(value, null);
        }
        
        return result;
    }
    
    public List<String> getBewegungColumnWerteValuesCollection(ContextInvBewegungen contextInvBewegungen, B2DataElementItem columnValue)
    {
        FreeItem freeItem = getFreeItem(contextInvBewegungen, columnValue.getFieldName());
        // The cast expects a String array from getWerteVorrat.
        return Arrays.asList((String[])freeItem.getWerteVorrat(contextInvBewegungen.formelFunctions));
    }
    
    public void setBewegungColumnValue(ContextInvBewegungen contextInvBewegungen, B2DataElementItem originalValue, B2DataItem newValue)
    {
        // Only a changed element value sets dataChanged, which later triggers the save question on
        // tab switch.
        if (newValue instanceof B2DataElementItem)
            if (!originalValue.toCompareString().equals(((B2DataElementItem)newValue).toCompareString()))
                contextInvBewegungen.dataChanged = true;
        originalValue.copyFrom(newValue);
    }

    public boolean isColumMode(ContextInvBewegungen contextInvBewegungen, B2DataItem value, String mode)
    {
        FreeItem freeItem = getFreeItem(contextInvBewegungen, value.getFieldName());
        if (mode.equals("Url"))
        {
            if (freeItem.getDataType().equals("Url"))
                return true;
            else
                return false;
        }
        if (mode.equals("Wert2MitBeschreibung"))
        {
            if (freeItem.getKategorie().equals("Werte2") && (freeItem.getWerteVorrat(0, contextInvBewegungen.freeItems, contextInvBewegungen.contextInv.freeItems, contextInvBewegungen.formelFunctions) instanceof Map))
                return true;
            else
                return false;
        }
        // Only "Url" and "Wert2MitBeschreibung" are known; any other mode is an error.
        throw new RuntimeException("Mode '"+mode+"' wurde nicht gefunden!");
    }

    public boolean isBewegungDisplayValueExists(ContextInvBewegungen contextInvBewegungen, B2DataElementItem value)
    {
        if (getBewegungDisplayValue(contextInvBewegungen, value).toString().length() == 0)
            return false;
        else
            return true;
    }
    
    public String getBewegungDisplayValue(ContextInvBewegungen contextInvBewegungen, B2DataElementItem value)
    {
        FreeItem freeItem = getFreeItem(contextInvBewegungen, value.getFieldName());
        // Display text comes from the value map keyed by the external value; no map or no match
        // gives "".
        Object werteVorrat = freeItem.getWerteVorrat(0, contextInvBewegungen.contextInv.freeItems, contextInvBewegungen.freeItems, contextInvBewegungen.formelFunctions);

        if (werteVorrat instanceof Map)
        {
            String result = (String)((Map<?,?>)werteVorrat).get(value.toExternalString());
            if (result != null)
                return result;
        }
        return "";
    }
    
    public String getBewegungActionName(String actionStart, B2DataElementItem value)
    {
        // "BA-" actions use the value, "BS-" actions use the field name; other prefixes throw.
        if (actionStart.equals("BA-"))
            return (actionStart + value.toExternalString().trim());
        else
            if (actionStart.equals("BS-"))
                return (actionStart + value.getFieldName());
            else
                throw new RuntimeException("Action-Start '"+actionStart+"' wird nicht unterstützt!");
    }

    public boolean isStatus(String status, ContextInvBewegungen contextInvBewegungen, B2DataItem item)
    {
        if (status.equals("Selected"))
            return (contextInvBewegungen.selectedItem != null);
        else
            if (status.equals("ButtonVorhanden"))
            {
                // A template never shows the extra button; otherwise it is hidden only in mode 3
                // for users without right 2 and with no lastAnfragenKey.
                if (contextInvBewegungen.isMuster)
                    return false;
                else
                    if (contextInvBewegungen.mode == 3
                            && !dc.user.granted(2)
                            && contextInvBewegungen.lastAnfragenKey == null 
                            && contextInvBewegungen.mode == 3)
                    {
                        return false;
                    }
                    else
                        return true;
            }
            else
            {
                if (status.equals("MehrBtn"))
                    return ((contextInvBewegungen.lastAnfragenKey != null
                            && contextInvBewegungen.mode == 3));
                else
                    if (status.startsWith("BA-"))
                        return (status.length() > 3);
                    else
                    {
                        // The remaining checks apply only when the inventory is in mode 3 or the
                        // context is a template; otherwise everything is false.
                        if (contextInvBewegungen.contextInv.mode != 3
                                && !contextInvBewegungen.isMuster)
                            return false;
                        if (status.equals("Bearbeiten"))
                        {
                            if (item != null)
                            {
                                FreeItem freeItem = getFreeItem(contextInvBewegungen, item.getFieldName());
                                // Felder mit Musterflag "H" sind bei Inventaren mit Muster nicht änderbar
                                if (contextInvBewegungen.contextInv.inv.data.invMuster.getContent().trim().length() != 0
                                            && freeItem.getMusterFlag().equals("H"))
                                    return false;
                                else
                                    if (freeItem.getKategorie().equals("Formel"))
                                        return false;
                                    else
                                        if (contextInvBewegungen.isMuster
                                                && contextInvBewegungen.contextInv.mode == 3)
                                            return false;
                                        else
                                            if (!dc.user.granted(2))
                                                return false;
                                            else
                                                return (contextInvBewegungen.mode == 1
                                                            || contextInvBewegungen.mode == 2 
                                                                && contextInvBewegungen.dtaRubrik.data.aenderbar.isTrue());
                            }
                            else
                            {
                                return (contextInvBewegungen.mode == 1
                                            || contextInvBewegungen.mode == 2);
                            }
                        }
                        else
                            if (status.equals("AnzeigenNoApplet"))
                                return true;
                            else
                                if (status.equals("BearbeitenNoApplet"))
                                    return (contextInvBewegungen.mode == 1
                                                || contextInvBewegungen.mode == 2);
                                else
                                    if (status.equals("SuchenNoApplet"))
                                        return (contextInvBewegungen.mode == 1
                                                    || contextInvBewegungen.mode == 2 
                                                        && contextInvBewegungen.dtaRubrik.data.aenderbar.isTrue());
                                    else
                                        if (status.equals("NeuBtn"))
                                            return (contextInvBewegungen.mode == 3 && dc.user.granted(2));
                                        else
                                            if (status.equals("BearbeitenBtn"))
                                                return (
                                                        contextInvBewegungen.mode == 3
                                                         && contextInvBewegungen.dtaRubrik.data.aenderbar.isTrue()
                                                         && contextInvBewegungen.selectedItem != null 
                                                         && dc.user.granted(2));
                                            else
                                                if (status.equals("AnzeigenBtn"))
                                                    return (
                                                            contextInvBewegungen.mode == 3
                                                             && contextInvBewegungen.dtaRubrik.data.aenderbar.isFalse()
                                                             && contextInvBewegungen.selectedItem != null 
                                                             && dc.user.granted(2));
                                                else 
                                                    if (status.equals("SpeichernBtn"))
                                                        return (
                                                                (!contextInvBewegungen.isMuster 
                                                                        && contextInvBewegungen.dtaRubrik.data.aenderbar.isTrue()
                                                                        && contextInvBewegungen.mode == 2) 
                                                                || contextInvBewegungen.mode == 1);
                                                    else
                                                        return false;
                    }
            }
    }

}
