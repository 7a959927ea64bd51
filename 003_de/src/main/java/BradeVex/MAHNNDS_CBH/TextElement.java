/*
 * Pairs a text string with a font number; the constructor only stores the two values.
 */
package BradeVex.MAHNNDS_CBH;

public class TextElement {
//----------------------------------------------------------------------------
String   s;
/**
 * Stored as given; this class checks no range.
 */
int      fontNum;
//----------------------------------------------------------------------------
public TextElement(String s, int fontNum) {
   this.s = s; this.fontNum = fontNum;
}
//----------------------------------------------------------------------------

}
//------------------------------------------------------------------------------
//--- Ende der Source-Code-Datei "TextElement.java"
//------------------------------------------------------------------------------
