/*
 * Holds one B2PaperElement per page of a column split and forwards each drawing call to all of
 * them. Every page thus gets the same content and differs only in the column widths taken from
 * PeColumns. Methods that take another PeGroup pair the pages by index, and visibility is read
 * from the first element.
 */
package de.ixnovo.javaPrint;

/**
 * Fasst die B2PaperElement-Objekte aller Seiten eines Spaltenumbruchs
 * zusammen und gibt die Aufrufe an jedes davon weiter.
 */
public class PeGroup {
    /**
     * One entry per PeColumns page, in the same order as the array given to the constructor.
     */
    private B2PaperElement[] paperElements;

    /**
     * Each element gets the column widths of its own page, where columns shown on other pages have
     * width 0; an empty columns array leaves the group without elements.
     */
    public PeGroup(B2LayoutDef layoutDef, PeColumns[] columns) {
        this.paperElements = new B2PaperElement[columns.length];
        for (int i = 0; i < columns.length; ++i) {
            paperElements[i] = new B2PaperElement(layoutDef, columns[i].getColumns());
        }
    }

    public void down(int d) {
        for (int i = 0; i < this.paperElements.length; ++i) {
            this.paperElements[i].down(d);
        }
    }

    public void fillBox(String s) {
        for (int i = 0; i < this.paperElements.length; ++i) {
            this.paperElements[i].fillBox(s);
        }
    }

    /**
     * Returns the greatest height among all elements, or 0 for a group without elements.
     */
    public int getHeight() {
        int result = 0;
        for (int i = 0; i < this.paperElements.length; ++i) {
            if (result >= this.paperElements[i].getHeight()) continue;
            result = this.paperElements[i].getHeight();
        }
        return result;
    }

    public int getPageCount() {
        return this.paperElements.length;
    }

    /**
     * The index runs from 0 to getPageCount() - 1.
     */
    public B2PaperElement getPaperElement(int index) {
        return this.paperElements[index];
    }

    public void initialize() {
        for (int i = 0; i < this.paperElements.length; ++i) {
            this.paperElements[i].initialize();
        }
    }

    /**
     * Reads only the first element, which setVisible keeps equal to the others; a group without
     * elements makes this throw ArrayIndexOutOfBoundsException.
     */
    public boolean isVisible() {
        return this.paperElements[0].visible;
    }

    public void newLine() {
        for (int i = 0; i < this.paperElements.length; ++i) {
            this.paperElements[i].newLine();
        }
    }

    public void newLine(double d) {
        for (int i = 0; i < this.paperElements.length; ++i) {
            this.paperElements[i].newLine(d);
        }
    }

    public void paintBox(String s) {
        for (int i = 0; i < this.paperElements.length; ++i) {
            this.paperElements[i].paintBox(s);
        }
    }

    /**
     * The same element p is put into every page element.
     */
    public void put(int column, B2PaperElement p) {
        for (int i = 0; i < this.paperElements.length; ++i) {
            this.paperElements[i].put(column, p);
        }
    }

    public void put(int column, int cWidth, int fontNum, String s, int align) {
        for (int i = 0; i < this.paperElements.length; ++i) {
            this.paperElements[i].put(column, cWidth, fontNum, s, align);
        }
    }

    public void put(int column, int cWidth, int fontNum, String s, int align, int korr, Object o) {
        for (int i = 0; i < this.paperElements.length; ++i) {
            this.paperElements[i].put(column, cWidth, fontNum, s, align, korr, o);
        }
    }

    public void put(int column, int cWidth, int fontNum, String s, int align, int korr, Object o, String[] comments) {
        for (int i = 0; i < this.paperElements.length; ++i) {
            this.paperElements[i].put(column, cWidth, fontNum, s, align, korr, o, comments);
        }
    }

    /**
     * Page i of this group receives page i of peGroup, so peGroup needs at least as many pages as
     * this group.
     */
    public void put(int column, PeGroup peGroup) {
        for (int i = 0; i < this.paperElements.length; ++i) {
            this.paperElements[i].put(column, peGroup.paperElements[i]);
        }
    }

    public void putHLine(int column, int cWidth, int thickness) {
        for (int i = 0; i < this.paperElements.length; ++i) {
            this.paperElements[i].putHLine(column, cWidth, thickness);
        }
    }

    public void putImageUrl(int column, int cWidth, String urlTeil, int pageReference) {
        for (int i = 0; i < this.paperElements.length; ++i) {
            this.paperElements[i].putImageUrl(column, cWidth, urlTeil, pageReference);
        }
    }

    public void putImageUrl(int column, int cWidth, String urlTeil, Object htmlReference) {
        for (int i = 0; i < this.paperElements.length; ++i) {
            this.paperElements[i].putImageUrl(column, cWidth, urlTeil, htmlReference);
        }
    }

    /**
     * Every page element gets the same target object and page number.
     */
    public void putTarget(Object o, int pageNumber) {
        for (int i = 0; i < this.paperElements.length; ++i) {
            this.paperElements[i].putTarget(o, pageNumber);
        }
    }

    /**
     * Writes the visible field of every element directly, which keeps isVisible consistent for all
     * pages.
     */
    public void setVisible(boolean visible) {
        for (int i = 0; i < this.paperElements.length; ++i) {
            this.paperElements[i].visible = visible;
        }
    }

    public void setVPoint(String ident, int column, int cWidth, int thickness, int align, int korr) {
        for (int i = 0; i < this.paperElements.length; ++i) {
            this.paperElements[i].setVPoint(ident, column, cWidth, thickness, align, korr);
        }
    }

    // HTML-Daten werden nur beim ersten Seitenelement gesetzt
    public void setHtmlData(int htmlLevel, String htmlParent, String htmlNode, String htmlCbxText, String htmlButton) {
        this.paperElements[0].setHtmlData(htmlLevel, htmlParent, htmlNode, htmlCbxText, htmlButton);
    }
}
