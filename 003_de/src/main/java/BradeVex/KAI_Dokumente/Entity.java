package BradeVex.KAI_Dokumente;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;

// ListenEntity
// Rückgrat der Dokumente

public abstract class Entity 
{
    // Liste der enthaltenen Paragraphen
    public LinkedHashMap   paragraphen;
    /**
     * True once the first ":--" line has appeared. It is never reset, so later key=value lines and
     * includes go to paragraphs instead.
     */
    public boolean             paraMode;
    public Paragraph            curP;
    private int          parDummyNum;
    
    // Konstruktor
    public Entity()
    {
        paraMode = false;
        paragraphen = new LinkedHashMap();
    }

    // Zeile aus Eingabe entgegennehmen
    public void addLine(String z)
    {
        // Wechsel in ParaMode
        if (z.startsWith(":--"))
            paraMode = true;

        // In Paramode an Paragraph weitergeben (kein Include erlaubt)
        if (paraMode==false)
        {
            // Include z.B.: include=../client/dokumente.vor
            String [] token = z.split("=",-1);
            // Only lines with exactly one "=" count. A value that contains "=" splits into more
            // tokens and is dropped.
            if (token.length==2 && token[0].equalsIgnoreCase("include"))
                include(token[1].trim());
            else if (token.length==2)
                addLine(token[0].toLowerCase(), token[1]);
            // Lines without "=" before paragraph mode are ignored.
            return;
        }
        if (z.startsWith(":--"))
        {
            // Neuer Paragraph
            z = z.substring(3).trim();
            if (z.length()==0)
            {
                // Paragraph ohne Überschrift unter fortlaufender Nummer
                curP = new Paragraph("");
                // Untitled paragraphs are keyed by a running Integer starting at 1, so they never
                // merge; titled ones use the title as key, so a repeated title appends to the same
                // paragraph.
                paragraphen.put(++parDummyNum, curP);
            }
            else
            {
                // Paragraph für neuen Eintrag existiert noch nicht?
                curP = (Paragraph)paragraphen.get(z);
                if (curP==null)
                {
                    curP = new Paragraph(z);
                    paragraphen.put(z, curP);
                }
            }
            
            // A new or reopened paragraph starts a fresh Absatz with the next text line.
            curP.curA = null;
            return;
        }
        
        // Weitergabe an Paragraph
        if (curP!=null)
            curP.addLine(z);
    }    

    // Zu implementieren im Nachfolger, aktuelle Zeile verarbeiten
    public abstract void addLine(String typ, String wert);

    // Include einer Datei
    private void include(String datei)
    {
        // Included lines pass through addLine, so an include can itself contain includes and
        // paragraph markers. A file that includes itself recurses until the stack overflows.
        try
        {
            BufferedReader in = new BufferedReader
                                ( new InputStreamReader
                                (new FileInputStream (datei)));

            String zeile;
            while ((zeile=in.readLine())!=null)
            {
                addLine(zeile.trim());
            }
            // The reader is closed only on success; after a read error it stays open.
            in.close();
        }
        catch (FileNotFoundException fex)
        {
            System.out.println("*** Datei "+datei+" nicht gefunden.");
        }
        catch (Exception ex)
        {
            System.out.println("*** Lesefehler Datei "+datei+": "+ex.getMessage());
        }
    }
}
