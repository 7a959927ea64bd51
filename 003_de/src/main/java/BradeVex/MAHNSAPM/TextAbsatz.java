/*
 * Stores a text string with an integer vorschub, a punkt flag, an indent and a width. The
 * constructor takes vorschub as a string in which a leading dot sets punkt.
 */
package BradeVex.MAHNSAPM;

//------------------------------------------------------------------------------

/**
 * Die Klasse TextAbsatz
 */
//------------------------------------------------------------------------------
public class TextAbsatz {

String   s;
int      vorschub;
boolean  punkt;
int      indent;
int      width;
//----------------------------------------------------------------------------
public TextAbsatz(String s, String vorschub, int indent, int width) {
   this.s = s;
   // Example: ".12" gives punkt true and vorschub 12; "4" gives punkt false and vorschub 4.
   this.punkt = vorschub.startsWith(".");
   if (punkt) vorschub = vorschub.substring(1);
   // Blanks around the number are allowed. Other text, including an empty string, makes parseInt
   // throw NumberFormatException.
   this.vorschub = Integer.parseInt(vorschub.trim());
   this.indent = indent;
   this.width = width;
}
//----------------------------------------------------------------------------

}
//------------------------------------------------------------------------------
//--- Ende der Source-Code-Datei "TextAbsatz.java"
//------------------------------------------------------------------------------
