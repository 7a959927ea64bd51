package de.ixnovo.Kai.data;



/**
 * A line of a statistics list: a text and a count.
 */
public class StatistikZeile {
    public String text = "";
    private int anzahl;

    public StatistikZeile() {
    }

    public StatistikZeile(String text, int anzahl) {
        this.text = text;
        this.anzahl = anzahl;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getAnzahl() {
        return anzahl;
    }

    public void setAnzahl(int anzahl) {
        this.anzahl = anzahl;
    }
}
