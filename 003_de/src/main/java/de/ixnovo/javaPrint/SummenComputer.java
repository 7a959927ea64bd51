package de.ixnovo.javaPrint;

import de.ixnovo.DataItems.B2DataElementNumericItem;

/**
 * Summiert numerische Felder
 */
public class SummenComputer implements AbstractComputer{
    private String[] fields;

    /**
     * Konstruktor
     * 
     * @param fields Felder in Info-Strukturen, die aufsummiert werden sollen
     */
    public SummenComputer(String[] fields) {
	this.fields = fields;
    }

    /**
     * Legt die Ergebnisfelder in {@code result} mit {@code null} als Inhalt an
     * @param result Ziel
     * @throws Exception aus {@code putResult}
     */
    @Override
    public void createResultFields(B2InfoNode result) throws Exception {
	for(int i = 0; i < fields.length; i++)
	    result.putResult(fields[i], null);
    }

    /**
     * Iteriert über die Felder und summiert diese
     *
     * @param result Ziel
     * @param source Summand
     * @throws Exception wenn ein Feld in {@code source} nicht numerisch ist
     */
    @Override
    public void compute(B2InfoNode result, B2InfoNode source) throws Exception {
	// Felder abtasten und ggf. summieren
	for (int i = 0; i < fields.length; i++) {
	    Object item = source.getItem(fields[i]);
	    if (item == null)
		continue;
	    if (!(item instanceof B2DataElementNumericItem))
		throw new Exception("computeChilds(B2InfoNode, B2InfoNode): " + fields[i] + " ist kein numerisches Feld!");
	    B2DataElementNumericItem b = (B2DataElementNumericItem) item;
	    B2DataElementNumericItem c = (B2DataElementNumericItem) result.getResult(fields[i]);
	    if (c == null) {
		c = (B2DataElementNumericItem) b.clone();
		c.fromExternalString("");
		result.putResult(fields[i], c);
	    }
	    long z = c.getContentUnscaled();
	    long zz = b.getContentUnscaled();
	    z += zz;
	    c.setContentUnscaled(z);
	}
    }

}
