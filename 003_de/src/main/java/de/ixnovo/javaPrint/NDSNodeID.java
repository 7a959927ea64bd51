/*
 * Node id of a given type whose text is either passed in or built from B2LineNDS fields; ids are
 * ordered by type first, then by text.
 */
package de.ixnovo.javaPrint;

public class NDSNodeID extends BaseNodeID {
    private String id;

    public NDSNodeID(int type, B2LineNDS lin, String[] fields) throws Exception {
        super(type);
        this.id = "";
        // Field contents are joined in array order without separators, so fields holding "12" and
        // "34" give "1234"; a missing field throws.
        for (int i = 0; i < fields.length; ++i) {
            if (!lin.existField(fields[i])) throw new Exception("NodeID(int, B2LineNDS, String[]: Feld: " + fields[i] + " existiert nicht!");
            this.id = this.id + lin.getFieldContent(fields[i]);
        }
    }

    public NDSNodeID(int type, String id) throws Exception {
        super(type);
        this.id = id;
    }

    @Override
    public boolean equals(BaseNodeID nodeID) throws Exception {
        // Only NDSNodeID arguments can be compared; any other BaseNodeID throws instead of
        // returning false.
        if (nodeID instanceof NDSNodeID) {
            return (this.compareType(nodeID) == 0) && this.id.equals(((NDSNodeID)nodeID).id);
        }
        throw new Exception("NDSNodeID.equals(BaseNodeID): Parameter nicht kompatibel!");
    }

    @Override
	public int compareTo(BaseNodeID nodeID) {
        int result = super.compareType(nodeID);
        if (result == 0) {
            result = this.id.compareTo(((NDSNodeID)nodeID).id);
        }
        return result;
    }

    @Override
	public String toString() {
        return this.id;
    }
}
