/*
 * Splits one semicolon-separated record into address fields and picks a role line from the first
 * field, checked case-insensitively for "kreis", then "gemeinde", then "stadt", with a finance
 * line as the fallback.
 */
package BradeVex.ETIKADR_2;

public class IeAd
{
    public String[] anschrift;
    public String person;

    public IeAd(String zeile) throws Exception
    {
        anschrift = zeile.trim().split(";", -1);

        if (anschrift[0].toLowerCase().indexOf( "kreis") >= 0)
            person = "Der Kreiskämmerer";
        else
        if (anschrift[0].toLowerCase().indexOf( "gemeinde") >= 0)
            person = "Der Kämmerer";
        else
        if (anschrift[0].toLowerCase().indexOf( "stadt") >= 0)
            person = "Der Stadtkämmerer";
        else person = "Fachbereich Finanzen";
    }
}
