/*
 * Splits one trimmed address record at each '#' into its printed lines.
 */
package BradeVex.ETIKADR;

public class IeAd
{
    public String[] anschrift;

    public IeAd( String zeile) throws Exception
    {
        anschrift = zeile.trim().split("#");
    }
}
