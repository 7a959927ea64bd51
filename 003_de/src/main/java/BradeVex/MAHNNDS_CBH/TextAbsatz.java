/*
 * Stores a text string with an integer vorschub, a punkt flag, an indent and a width. The
 * constructor parses vorschub from a string that may begin with a dot, and that dot sets punkt.
 */
package BradeVex.MAHNNDS_CBH;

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
   // The leading dot is cut off before parsing: ".3" gives punkt true and vorschub 3, and " 2 "
   // gives punkt false and vorschub 2.
   this.punkt = vorschub.startsWith(".");
   if (punkt) vorschub = vorschub.substring(1);
   // trim allows blanks around the number. Any other non-digit text makes parseInt throw
   // NumberFormatException.
   this.vorschub = Integer.parseInt(vorschub.trim());
   this.indent = indent;
   this.width = width;
}
//----------------------------------------------------------------------------

}
//------------------------------------------------------------------------------
//--- Ende der Source-Code-Datei "TextAbsatz.java"
//------------------------------------------------------------------------------
