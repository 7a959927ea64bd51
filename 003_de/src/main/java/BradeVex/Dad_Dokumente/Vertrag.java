/*
 * Holds the values of one contract document, filled field by field from typed input lines through
 * addLine. Every string field starts with a '#'-prefixed placeholder or a fixed default, so a
 * field that never arrives stays visibly marked in the output. Fee fields are either right-aligned
 * to nine characters or split into amount and rest. Free-text agreements and properties are
 * pre-wrapped into lines using the layout's font 23.
 */
package BradeVex.Dad_Dokumente;

import de.ixnovo.Basics.B2Utils;

import java.util.Vector;

public class Vertrag extends Entity
{
    public String     kennungAuftraggeberNutzung = "#kennungauftraggebernutzung";
    public String     kennungAuftraggeberPflege = "#kennungauftraggeberpflege";
    public String     kennungAuftragnehmer = "#kennungauftragnehmer";
    public String     name1 = "#name1";
    public String     name2 = "#name2";
    public String     name3 = "#name3";
    public String[]   nutzungsEntgelt = { "#nutzungsentgelt"};
    public String[]   pflegeEntgelt = { "#pflegeentgelt"};
    public String     beginnPflege = "#beginnpflege";
    /**
     * Unlike most fields, the end date defaults to ten blanks rather than a placeholder.
     */
    public String     endePflege = "          ";
    public String     mvd = "24";
    public String     zahlungPflege1 = "";
    public String     zahlungPflege2 = "";
    public String     lieferanschrift = "#lieferanschrift";
    public String     rechnungsanschrift1 = "#rechnungsanschrift 1";
    public String     rechnungsanschrift2 = "#rechnungsanschrift 2";
    public String     erfüllungsort = "#erfüllungsort";
    public String     ansprechpartnerKunde = "#ansprechpartnerkunde";
    public String     emailVersandKunde = "#emailversandkunde";
    public String     datum = "#datum";
    public String     ort = "#ort";
    public String     unterschrift = "#unterschrift";
    /**
     * These vectors only grow: each matching addLine call appends its wrapped lines after those
     * from earlier calls.
     */
    public Vector<String> sonstigeVereinbarungUeberlassung = new Vector<String>();
    public Vector<String> sonstigeVereinbarungPflege = new Vector<String>();
    /**
     * Replaced, not appended, on each eigenschaften line.
     */
    public String[] eigenschaften = new String[0];
    public String version = "";
    public String anlage2 = "";
    
    /**
     * Supplies the fonts used to measure text widths when wrapping.
     */
    LayoutDef ldef;

    public Vertrag( LayoutDef ldef)
    {
        this.ldef = ldef;
    }

    /**
     * Matches typ exactly and case-sensitively against lowercase keys, and an unknown key changes
     * nothing. The two agreement texts are wrapped at widths 1500 and 1400, and the properties at
     * 1500.
     */
    public void addLine(String typ, String content)
    {
        if (typ.equals( "kennungauftraggebernutzung")) kennungAuftraggeberNutzung = content;
        else if (typ.equals( "kennungauftraggeberpflege")) kennungAuftraggeberPflege = content;
        else if (typ.equals( "kennungauftragnehmer")) kennungAuftragnehmer = content;
        else if (typ.equals( "name1")) name1 = content;
        else if (typ.equals( "name2")) name2 = content;
        else if (typ.equals( "name3")) name3 = content;
        else if (typ.equals( "nutzungsentgelt"))
        {
            // With an inner space, the trimmed content is split at its first space into exactly
            // two parts, e.g. "120,00 EUR monatlich" gives "120,00" and "EUR monatlich".
            if (content.trim().indexOf( " ") < 0)
            {
                nutzungsEntgelt = new String[1];
                nutzungsEntgelt[0] = "         " + content.trim();
                // Pads on the left with nine blanks and keeps the last nine characters: "120,00"
                // becomes "   120,00", while "1234567890" is cut to "234567890".
                nutzungsEntgelt[0] = nutzungsEntgelt[0].substring( nutzungsEntgelt[0].length() - 9);
            }
            else
                nutzungsEntgelt = content.trim().split(" ", 2);
        }
        else if (typ.equals( "pflegeentgelt"))
        {
            // Same normalization as for the usage fee.
            if (content.trim().indexOf( " ") < 0)
            {
                pflegeEntgelt = new String[1];
                pflegeEntgelt[0] = "         " + content.trim();
                pflegeEntgelt[0] = pflegeEntgelt[0].substring( pflegeEntgelt[0].length() - 9);
            }
            else
                pflegeEntgelt = content.trim().split(" ", 2);
        }
        else if (typ.equals( "beginnpflege")) beginnPflege = content;
        else if (typ.equals( "endepflege")) endePflege = content;
        else if (typ.equals( "zahlungpflege1")) zahlungPflege1 = content;
        else if (typ.equals( "zahlungpflege2")) zahlungPflege2 = content;
        else if (typ.equals( "mvd")) mvd = content;
        else if (typ.equals( "lieferanschrift")) lieferanschrift = content;
        else if (typ.equals( "rechnungsanschrift1")) rechnungsanschrift1 = content;
        else if (typ.equals( "rechnungsanschrift2")) rechnungsanschrift2 = content;
        else if (typ.equals( "erfüllungsort")) erfüllungsort = content;
        else if (typ.equals( "ansprechpartnerkunde")) ansprechpartnerKunde = content;
        else if (typ.equals( "emailversandkunde")) emailVersandKunde = content;
        else if (typ.equals( "datum")) datum = content;
        else if (typ.equals( "ort")) ort = content;
        else if (typ.equals( "unterschrift")) unterschrift = content;
        else if (typ.equals( "sonstigevereinbarungpflege"))
            sonstigeVereinbarungPflege.addAll( arrayToVector( B2Utils.getWrappedString( content, 1500, ldef.getFont( 23) ) ) );
        else if (typ.equals( "sonstigevereinbarungueberlassung"))
            sonstigeVereinbarungUeberlassung.addAll( arrayToVector( B2Utils.getWrappedString( content, 1400, ldef.getFont(23) ) ) );
        else if (typ.equals( "eigenschaften"))
            eigenschaften = B2Utils.getWrappedString( content, 1500, ldef.getFont(23) );
        else if (typ.equals( "version")) version = content;
        else if (typ.equals("anlage2")) anlage2 = content;
    }
    
    /**
     * Copies the wrapped lines into a new vector in their original order so they can be appended
     * with addAll.
     */
    private Vector<String> arrayToVector(String[] zeilen)
    {
        Vector<String> v = new Vector<String>();
        for (String s : zeilen)
            v.add( s );
        return v;
    }
}
