/*
 * Produces page-number text by reading layoutDef.pageCounter on each getString call, e.g. prefix
 * "Seite ", counter 3 and suffix "" give "Seite 3".
 */
package de.ixnovo.javaPrint;

public class B2PageNrContainer extends B2InfoContainer{
    private B2LayoutDef layoutDef;
    private String prefix, suffix;

    public B2PageNrContainer(B2LayoutDef layoutDef, String prefix, String suffix){
        super();
        this.layoutDef=layoutDef;
        this.prefix=prefix;
        this.suffix=suffix;
    }
    public String getString(){
        return prefix+String.valueOf(layoutDef.pageCounter)+suffix;
    }
}//B2PageNrContainer
