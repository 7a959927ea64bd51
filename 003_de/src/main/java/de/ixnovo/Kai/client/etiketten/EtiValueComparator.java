package de.ixnovo.Kai.client.etiketten;

import de.ixnovo.Kai.data.DtaEtiLay;
import de.ixnovo.Kai.data.DtaEtiTyp;

import java.util.Comparator;

/**
 * Sortiert Kinder- Elemente hinter ihre Eltern
 */
public class EtiValueComparator implements Comparator<AbstractEtiValue<?>> {
    /**
     * Sorts types by name plus BucKr, and puts each layout right after its type.
     */
    @Override
    public int compare(AbstractEtiValue<?> o1, AbstractEtiValue<?> o2) {
        // Typ/Typ
        if (o1.getValue() instanceof DtaEtiTyp && o2.getValue() instanceof DtaEtiTyp) {
            DtaEtiTyp pl1 = (DtaEtiTyp)o1.getValue();
            DtaEtiTyp pl2 = (DtaEtiTyp)o2.getValue();

            // Typname einfach vergleichen
            String cs1 = pl1.pKey.etityp.getContent()+pl1.getBucKr();
            String cs2 = pl2.pKey.etityp.getContent()+pl2.getBucKr();

            return cs1.compareTo(cs2);
        }

        // Oberes Element ist Typ, unteres Element ist Layout
        if (o1.getValue() instanceof DtaEtiTyp && o2.getValue() instanceof DtaEtiLay) {
            DtaEtiTyp pl1 = (DtaEtiTyp)o1.getValue();
            DtaEtiLay eb2 = (DtaEtiLay)o2.getValue();

            // Typname einfach vergleichen
            String cs1 = pl1.pKey.etityp.getContent() + pl1.getBucKr();
            // Typ+Buchungskreis+irgendwas ("Z")
            String cs2 = eb2.pKey.etiTypPKey.etityp.getContent()+ eb2.getBucKr()+"Z";

            return cs1.compareTo(cs2);
        }

        // Oberes Element ist Layout, unteres ist Typ
        if (o1.getValue() instanceof DtaEtiLay && o2.getValue() instanceof DtaEtiTyp) {
            DtaEtiLay eb1 = (DtaEtiLay)o1.getValue();
            DtaEtiTyp pl2 = (DtaEtiTyp)o2.getValue();

            // Typ+Buchungskreis+irgendwas ("Z")
            String cs1 = eb1.pKey.etiTypPKey.etityp.getContent()+ eb1.getBucKr()+"Z";
            // Typname einfach vergleichen
            String cs2 = pl2.pKey.etityp.getContent() + pl2.getBucKr();

            return cs1.compareTo(cs2);
        }

        // Layout/Layout nach Typ+Buchungskreis+Name
        DtaEtiLay eb1 = (DtaEtiLay)o1.getValue();
        DtaEtiLay eb2 = (DtaEtiLay)o2.getValue();

        // Type and BucKr come first (with the same "Z" as above), so layouts stay
        // grouped right after their own type.
        String cs1 = eb1.pKey.etiTypPKey.etityp.getContent()+ eb1.getBucKr()+"Z"+eb1.pKey.etilay.getContent();
        String cs2 = eb2.pKey.etiTypPKey.etityp.getContent()+ eb2.getBucKr()+"Z"+eb2.pKey.etilay.getContent();

        return cs1.compareTo(cs2);
    }
}
