/*
 * Reads a layout definition line by line into an ordered list of entities and, before printing,
 * turns each Dokument in that list into pages. analyseLine starts a Vertrag or a document entity
 * at each recognised bracketed header and forwards the following non-blank lines to it.
 * preparePrint then walks the list in order, so every document prints with the Vertrag that
 * precedes it.
 */
package BradeVex.KAI_Dokumente;

import de.ixnovo.javaPrint.B2Constants;
import de.ixnovo.javaPrint.B2LayoutDef;
import de.ixnovo.javaPrint.B2PaperElement;

import java.util.Vector;

/**
 * Layoutdefinition des KAI-Dokuments
 */

public class LayoutDef extends B2LayoutDef implements B2Constants
{
    /**
     * This entity receives the incoming lines. It is null after an unrecognised header, so those
     * lines are dropped.
     */
    Entity            currentEntity;
    Vector            entities;
    Vertrag           currentVertrag;

    /**
     * One paper element is reused for every page; preparePrint re-initialises it before each
     * nextPage call and hands it to collectPage.
     */
    private B2PaperElement  peSeite = new B2PaperElement(this, new int[] { 1 });

    // Konstruktor
    public LayoutDef()
    {
        currentEntity = null;
        entities = new Vector();
    }

    // Orientation hier konstant bestimmen
    public int getOrientation() { return 1; }

    // Alle Ränder hier konstant bestimmen
    public int getRandOben() { return 0; }
    public int getRandUnten() { return 0; }
    public int getRandLinks() { return 0; }
    public int getRandRechts() { return 0; }

    // Eine Zeile aus Layoutdefinition
    public void analyseLine(String zeile)
    {
        // Trim
        zeile = zeile.trim();

        // Switch für Absatz
        if (zeile.equalsIgnoreCase("[vertrag]"))
        {
            currentEntity = new Vertrag(this);
            entities.add(currentEntity);
        }
        else if (zeile.equalsIgnoreCase("[dokument_ueberlassung_evbit_typa]"))
        {
            currentEntity = new Dokument_Ueberlassung_EVBIT_TypA();
            entities.add(currentEntity);
        }
        else if (zeile.equalsIgnoreCase("[dokument_pflege_evbit_typs]"))
        {
            currentEntity = new Dokument_Pflege_EVBIT_TypS();
            entities.add(currentEntity);
        }
        else if (zeile.equalsIgnoreCase("[dokument_evbit_2015]"))
        {
            currentEntity = new Dokument_EVBIT_2015();
            entities.add(currentEntity);
        }        
        else if (zeile.startsWith("[")) // andere Überschriften sind zu ignorieren
            currentEntity = null; // danach ist Eingabe nicht an current gehörend
        else if (currentEntity!=null && zeile.length() > 0)
        {
            currentEntity.addLine(zeile);
        }
    }

    // Wird vor dem Drucken ausgeführt um Vorbereitungen abzuschliessen
    public void preparePrint()
    {
        Dokument dok;
       
        // Default Vertrag
        currentVertrag = new Vertrag(this);

        // pages sammeln
        for (int i=0; i<entities.size(); i++)
        {
            Entity e = (Entity) entities.get(i);
            // A Vertrag replaces currentVertrag, so later documents use it; documents listed
            // before any Vertrag use the default created above.
            if (e instanceof Vertrag)
                currentVertrag = (Vertrag)e;
            else if (e instanceof Dokument)
            {
                dok = (Dokument)e;
                // Resets the document's page counter, so nextPage starts again from its first
                // page.
                dok.initialize();

                // Runs until nextPage returns false. A true result with an empty element is
                // skipped instead of being collected.
                while (true)
                {
                    peSeite.initialize();
                    if (dok.nextPage(this, peSeite))
                    {
                        // Empty page wird nicht hinzugefügt
                        if (peSeite.isEmpty()) continue;

                        collectPage(peSeite);
                    }
                    else
                        break;                
                }
            }
        }
    }
}
