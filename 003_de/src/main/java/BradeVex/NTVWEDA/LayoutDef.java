/*
 * Layout definition that sets the inherited ermaechtigung label to "Bestellermächtigung".
 */
package BradeVex.NTVWEDA;

public class LayoutDef extends BradeVex.NTXXEDA.LayoutDef
{
    public
    LayoutDef()
    {
        super();
        ermaechtigung = "Bestellerm\u00e4chtigung";
    }

}
