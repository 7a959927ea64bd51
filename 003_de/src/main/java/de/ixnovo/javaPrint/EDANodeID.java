/*
 * Node ID whose key is either given directly or concatenated from the contents of the listed
 * fields of a B2LineEDA, in array order and without separators. Example: fields with "AB" and "12"
 * give "AB12", and "A" with "B12" gives the same ID. A missing field throws. Equality and ordering
 * check the type first and then the key.
 */
package de.ixnovo.javaPrint;

public class EDANodeID extends BaseNodeID{
    private String id;

    public EDANodeID(int type, B2LineEDA lin, String[] fields) throws Exception{
        super(type);
        int i;

        id="";
        for(i=0;i<fields.length;i++){
            if(lin.existField(fields[i])){
                id+=(lin.getFieldContent(fields[i]));
            }else{
                throw new Exception("NodeID(int, B2LineEDA, String[]: Feld: "+fields[i]+" existiert nicht!");
            }
        }
    }
    public EDANodeID(int type, String id) throws Exception{
        super(type);
        this.id=id;
    }//EDANodeID
 
    public boolean equals(BaseNodeID nodeID) throws Exception {
        if(nodeID instanceof EDANodeID){
            return (compareType(nodeID)==0)&&
                   (id.equals(((EDANodeID)nodeID).id));
        }else{
            throw new Exception("EDANodeID.equals(BaseNodeID): Parameter nicht kompatibel!");
        }
    }
 
    public int compareTo(BaseNodeID nodeID){
        int result;
         
        result=super.compareType(nodeID);
        if(result==0){
            result= id.compareTo(((EDANodeID)nodeID).id);
        }
        return result;
    }//compareTo
    
    public String toString(){
        return id;
    }
} // EDANodeID
