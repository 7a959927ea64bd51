package de.ixnovo.javaPrint;

public class B2RSLGroupEDA{
    public B2RSLFormelEDA[][] formel=new B2RSLFormelEDA[10][];     //RSL-Formel (Index1:Block, Index2:Positionen)
    // Statuswerte:
    // 0 = Warte auf RSL-Steuerzeile
    // 1 = RSL-Steuerzeile gelesen, warte auf RSL-Zeile
    private int rslStatus=0;   //Interner Datenstatus für die RSL-Auswertung
    private int rslIndex1, rslIndex2;     //Interne Zähler für die RSL-Auswertung

    /**
     * The first line is the control line giving the formula count for each of the ten blocks;
     * every later line fills the next free slot, block by block.
     */
    public void addLine(String zeile) throws Exception{
        int ix1, ix2;
        if(rslStatus==0){        //RSL? Steuerzeile gelesen?
            for(ix1=0;ix1<10;ix1++){  //Für alle 10 Blöcke
               // Block n's count sits in four columns starting at column 15 plus 4n.
               ix2=Integer.parseInt(zeile.substring(14+ix1*4,18+ix1*4));
               formel[ix1]=new B2RSLFormelEDA[ix2];
            }
            rslStatus=1;
            rslIndex1=0;
            rslIndex2=0;
        }else{     //RSL: Formelzeile erwartet
            // Skips full or empty blocks; once all ten are full, a further formula line throws.
            while(rslIndex2>formel[rslIndex1].length-1){
               rslIndex2=0;
               rslIndex1++;
               if(rslIndex1>formel.length-1)break;
            }
            if(rslIndex1>formel.length-1){
               throw new Exception("Fehler bei RSL-Formel. Zeile = "+zeile+".");
            }else{
               formel[rslIndex1][rslIndex2]=new B2RSLFormelEDA(zeile);
               rslIndex2++;
            }
        }
    }
}//B2RSLGroupEDA
