/*
 * Node ID made of an integer type from BaseNodeID plus a string. Both equals and compareTo check
 * the type first and then the string. equals throws for any other ID class. compareTo casts only
 * when the types are equal, so another class with the same type throws ClassCastException.
 */
package de.ixnovo.javaPrint;

public class B2StringNodeID extends BaseNodeID{
    private String id;

    public B2StringNodeID(int type, String id) throws Exception{
        super(type);
        this.id=id;
    }//B2StringNodeID

    public boolean equals(BaseNodeID nodeID) throws Exception {
        if(nodeID instanceof B2StringNodeID){
            if(compareType(nodeID)!=0)return false;
            if(!id.equals(((B2StringNodeID)nodeID).id))return false;
            return true;
        }else{
            throw new Exception("B2StringNodeID.equals(BaseNodeID): Parameter nicht kompatibel!");
        }
    }

    public int compareTo(BaseNodeID nodeID){
        int result;
        
        result=super.compareType(nodeID);
        if(result==0){
            result= id.compareTo(((B2StringNodeID)nodeID).id);
        }
        return result;
    }//compareTo

    public String toString(){
        return id;
    }
}//class B2StringNodeID
