/*
 * Layout definition that sets the inherited ermaechtigung label to "Verpflichtungsermächtigung".
 */
package BradeVex.NTVMEDA;

public class LayoutDef extends BradeVex.NTXXEDA.LayoutDef
{
    public
    LayoutDef()
    {
        super();
        ermaechtigung = "Verpflichtungserm\u00e4chtigung";
    }

}
