/*
 * Base node ID that orders and compares by integer type only, with a default type of 0. Subclasses
 * add a key that is compared when types match.
 */
package de.ixnovo.javaPrint;

public class BaseNodeID{
    private int type=0;
  
    public BaseNodeID() {
    }
    public BaseNodeID(int type){
        this();
        this.type=type;
    }

    public int compareType(BaseNodeID nodeID){
        return type-nodeID.type;
    }
    public int compareTo(BaseNodeID nodeID){
        return compareType(nodeID);
    }
    public boolean equals(BaseNodeID nodeID) throws Exception{
        return compareType(nodeID)==0;
    }

    public int getType(){
        return type;
    }
}
