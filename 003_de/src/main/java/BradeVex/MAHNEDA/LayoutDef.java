/*
 * Turns a stream of parsed input lines into a tree of objects and then hands the finished tree to
 * a subclass for layout. analyseI is called once per line. It can first rename the record
 * identifier. It then opens a new IeMahnung in currentIeListe on 1GK0801, fills fields of the
 * current IeMahnung, opens an IePosition under it on 1PO0101, or adds an IePositionText to the
 * current position on 1PO0102. The current* fields carry this state between calls, so parents must
 * arrive before their children. preparePrint runs after all lines are analysed.
 */
package BradeVex.MAHNEDA;

import de.ixnovo.javaPrint.B2LayoutDefEDA;
import de.ixnovo.javaPrint.B2LineEDA;

import java.util.Hashtable;

public abstract class LayoutDef extends B2LayoutDefEDA
  {
  public IeListe            currentIeListe;
  public IeMahnung          currentIeMahnung;
  public IePosition         currentIePosition;
  public IePositionText     currentIePositionText;
  public IeListe            parseIeListe;
  /**
   * This is a string comparison, not a numeric one: "07.10" or "08.00" sorts at or after "07.03"
   * and sets the flag, while an absent property yields "", which sorts first and leaves the flag
   * false.
   */
  boolean kirp73 = System.getProperty( "KIRP-Version","").compareTo( "07.03") >= 0;
  /**
   * Maps the four characters after the leading character of an identifier to another code; it is
   * only consulted when kirp73 is set.
   */
  Hashtable from73 = new Hashtable();

  public LayoutDef()
    throws Exception
    {
    super();

    // One list serves the whole run, and each IeMahnung created in analyseI is added to it.
    currentIeListe = new IeListe( this);

    from73.put( "GK07", "GK08");
    from73.put( "SK06", "SK07");
    from73.put( "GF06", "GF07");
    from73.put( "GK06", "GK07");
    }


  public int getRandLinks()
    {
    return 0;
    }



  /**
   * Identifiers matching no branch are ignored without error, and 1GK0807 and 1SF1003 match but do
   * nothing. Every record other than 1GK0801 needs an earlier 1GK0801, because the other branches
   * call through currentIeMahnung or its children.
   */
  public void analyseI( B2LineEDA lin)
    throws Exception
    {
    String identifier = lin.linedef.identifier;
    if( kirp73)
      {
      // Characters 1 to 4 are looked up only once, so "1GK0705" becomes "1GK0805", while "1GK0605"
      // becomes "1GK0705" and is not mapped further. An identifier shorter than five characters
      // throws StringIndexOutOfBoundsException here.
      String idNeu = (String) from73.get( identifier.substring(1,5));
      if( idNeu != null)
        identifier = identifier.substring( 0,1)+idNeu+identifier.substring( 5);
      }
    // Satzart 0801
    if( identifier.equals( "1GK0801"))
      {
      currentIeMahnung = new IeMahnung( this);
      currentIeListe.addMember( currentIeMahnung);
      // Clearing the position means that a 1PO0102 line arriving before the first 1PO0101 of this
      // IeMahnung fails with NullPointerException instead of attaching to a position of the
      // previous IeMahnung.
      currentIePosition = null;
      currentIeMahnung.analyseLine1GK0801( lin);
      }
    else if( identifier.equals( "1GK0802"))
      currentIeMahnung.analyseLine1GK0802( lin);
    else if( identifier.equals( "1GK0803"))
      currentIeMahnung.analyseLine1GK0803( lin);
    else if( identifier.equals( "1GK0804"))
      currentIeMahnung.analyseLine1GK0804( lin);
    else if( identifier.equals( "1GK0805"))
      currentIeMahnung.analyseLine1GK0805( lin);
    else if( identifier.equals( "1GK0806"))
      currentIeMahnung.analyseLine1GK0806( lin);
    else if( identifier.equals( "1GK0807"))
      ;
    else if( identifier.equals( "1GK0808"))
      currentIeMahnung.analyseLine1GK0808( lin);
    else if( identifier.equals( "1GK0809"))
      currentIeMahnung.analyseLine1GK0809( lin);
    else if( identifier.equals( "1GK0810"))
      currentIeMahnung.analyseLine1GK0810( lin);
    else if( identifier.equals( "1GK0811"))
      currentIeMahnung.analyseLine1GK0811( lin);
    else if( identifier.equals( "1GK0812"))
      currentIeMahnung.analyseLine1GK0812( lin);
    else if( identifier.equals( "1GK0813"))
      currentIeMahnung.analyseLine1GK0813( lin);
    else if( identifier.equals( "1GK0814"))
      currentIeMahnung.analyseLine1GK0814( lin);
    else if( identifier.equals( "1GK0815"))
      currentIeMahnung.analyseLine1GK0815( lin);
    else if( identifier.equals( "1GK0816"))
      currentIeMahnung.analyseLine1GK0816( lin);
    else if( identifier.equals( "1GK0817"))
      currentIeMahnung.analyseLine1GK0817( lin);
    else if( identifier.equals( "1GK0818"))
      currentIeMahnung.analyseLine1GK0818( lin);
    else if( identifier.equals( "1GK0819"))
      currentIeMahnung.analyseLine1GK0819( lin);
    else if( identifier.equals( "1GK0824"))
      currentIeMahnung.analyseLine1GK0824( lin);
    else if( identifier.equals( "1GK0825"))
      currentIeMahnung.analyseLine1GK0825( lin);
    else if( identifier.equals( "1GF0705"))
      currentIeMahnung.analyseLine1GF0705( lin);
    else if( identifier.equals( "1GF0708"))
      currentIeMahnung.analyseLine1GF0708( lin);
    else if( identifier.equals( "1GF0712"))
      currentIeMahnung.analyseLine1GF0712( lin);
    else if( identifier.equals( "1GK0703"))
      currentIeMahnung.analyseLine1GK0703( lin);
    else if( identifier.equals( "1GK0704"))
      currentIeMahnung.analyseLine1GK0704( lin);
    else if( identifier.equals( "1GK0706"))
      currentIeMahnung.analyseLine1GK0706( lin);
    else if( identifier.equals( "1GK0707"))
      currentIeMahnung.analyseLine1GK0707( lin);
    else if( identifier.equals( "1GK0709"))
      currentIeMahnung.analyseLine1GK0709( lin);
    else if( identifier.equals( "1SF1002"))
      currentIeMahnung.analyseLine1SF1002( lin);
    else if( identifier.equals( "1SF1003"))
      ;
    else if( identifier.equals( "1SF1004"))
      currentIeMahnung.analyseLine1SF1004( lin);
    else if( identifier.equals( "1SF1005"))
      currentIeMahnung.analyseLine1SF1005( lin);
    else if( identifier.equals( "1SF1006"))
      currentIeMahnung.analyseLine1SF1006( lin);
    else if( identifier.equals( "1SF1007"))
      currentIeMahnung.analyseLine1SF1007( lin);
    else if( identifier.equals( "1SF1008"))
      currentIeMahnung.analyseLine1SF1008( lin);
    else if( identifier.equals( "1SF1009"))
      currentIeMahnung.analyseLine1SF1009( lin);
    else if( identifier.equals( "1SF1010"))
      currentIeMahnung.analyseLine1SF1010( lin);
    else if( identifier.equals( "1SF1011"))
      currentIeMahnung.analyseLine1SF1011( lin);
    else if( identifier.equals( "1SF1012"))
      currentIeMahnung.analyseLine1SF1012( lin);
    else if( identifier.equals( "1GF0702"))
      currentIeMahnung.analyseLine1GF0702( lin);
    else if( identifier.equals( "1GF0710"))
      currentIeMahnung.analyseLine1GF0710( lin);
    // Satzart 0101
    else if( identifier.equals( "1PO0101"))
      {
      currentIePosition = new IePosition( this);
      currentIeMahnung.addMember( currentIePosition);
      currentIePosition.analyseLine1PO0101( lin);
      }
    // Satzart 0102
    else if( identifier.equals( "1PO0102"))
      {
      // Texts attach to the position opened most recently, and currentIePositionText is replaced
      // on each 1PO0102 line.
      currentIePositionText = new IePositionText( this);
      currentIePosition.addMember( currentIePositionText);
      currentIePositionText.analyseLine1PO0102( lin);
      }
    }



  /**
   * Subclasses implement this layout hook, and it receives the list after its sums have been
   * computed.
   */
  public abstract void ieListePreparePrint( IeListe ie)
    throws Exception;



  public void preparePrint()
    throws Exception
    {
    // Sums are computed before the hook runs, so the subclass sees filled totals.
    currentIeListe.computeSummen();
    ieListePreparePrint( currentIeListe);
    }

  }
