/*
 * Reads three 4-digit numbers from columns 15-18, 19-22 and 23-26 as real position, virtual
 * position and length.
 */
package de.ixnovo.javaPrint;

public class B2RSLFormelEDA{
    public int posReal, posVirt, length;

    public B2RSLFormelEDA(String zeile){
        posReal=Integer.parseInt(zeile.substring(14,18));
        posVirt=Integer.parseInt(zeile.substring(18,22));
        length=Integer.parseInt(zeile.substring(22,26));
    }
}//B2RSLFormelEDA
