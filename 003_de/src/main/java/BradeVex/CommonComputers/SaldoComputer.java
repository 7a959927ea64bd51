/*
 * Accumulates, for each configured numeric field, running income, expense and balance totals in a
 * result node, steered by the operand node's BETART value. createResultFields registers the
 * SALDO_, EIN_ and AUS_ keys of every field with null. compute fills each missing slot on first
 * use with a clone of the operand item, set from an empty external string, then adds the operand's
 * unscaled value. "E" adds to EIN_ and the balance, "A" adds to AUS_ and subtracts from the
 * balance; any other value, or no BETART field, throws.
 */
package BradeVex.CommonComputers;

import de.ixnovo.DataItems.B2DataElementNumericItem;
import de.ixnovo.javaPrint.AbstractComputer;
import de.ixnovo.javaPrint.B2InfoNode;

public class SaldoComputer implements AbstractComputer
{
    /**
     * Operand field names; each yields three result keys, prefixed SALDO_, EIN_ and AUS_.
     */
    private String[] fields;
    
    public SaldoComputer( String[] fns )
    {
        fields = fns;
    }
    
    @Override
	public void compute( B2InfoNode resultnode, B2InfoNode operandenode )
        throws Exception
    {
        for ( int i = 0; i < fields.length; i++ )
        {
            Object operand = operandenode.getItem( fields[i] );
            
            // A field absent from this operand node is skipped and leaves its totals unchanged.
            if ( operand == null )
                continue;
            
            B2DataElementNumericItem operandItem;
            
            // A non-numeric field throws and stops the loop; totals of fields handled earlier in
            // this call keep their new values.
            if ( operand instanceof B2DataElementNumericItem )
                operandItem = (B2DataElementNumericItem)operand;
            else
            {
                throw new Exception( "computeChilds(B2InfoNode, B2InfoNode): " +
                    fields[i] + " ist kein numerisches Feld!" );
            }
            
            // Sums are kept as unscaled longs, so additions stay exact without rounding.
            long opLong = operandItem.getContentUnscaled();
    
            // Saldo
            
            B2DataElementNumericItem saldoResultItem =
                (B2DataElementNumericItem)resultnode.getResult( "SALDO_" +
                fields[i] );
    
            if ( saldoResultItem == null )
            {
                // First time this field reaches the result node: the clone gives a result item of
                // the operand's numeric type, its content is set from an empty external string,
                // and putResult stores it so later calls add to it.
                saldoResultItem = (B2DataElementNumericItem)operandItem.clone();
                
                saldoResultItem.fromExternalString( "" );
                
                resultnode.putResult( "SALDO_" + fields[i],
                    saldoResultItem );
            }
    
            long reSaldoLong = saldoResultItem.getContentUnscaled();
            
            // Einnahmen
            
            B2DataElementNumericItem einResultItem =
                (B2DataElementNumericItem)resultnode.getResult( "EIN_" +
                fields[i] );
    
            if ( einResultItem == null )
            {
                einResultItem = (B2DataElementNumericItem)operandItem.clone();
                
                einResultItem.fromExternalString( "" );
                
                resultnode.putResult( "EIN_" + fields[i],
                    einResultItem );
            }
    
            long reEinLong = einResultItem.getContentUnscaled();
            
            // Ausgaben
            
            B2DataElementNumericItem ausResultItem =
                (B2DataElementNumericItem)resultnode.getResult( "AUS_" +
                fields[i] );
    
            if ( ausResultItem == null )
            {
                ausResultItem = (B2DataElementNumericItem)operandItem.clone();
                
                ausResultItem.fromExternalString( "" );
                
                resultnode.putResult( "AUS_" + fields[i],
                    ausResultItem );
            }
    
            long reAusLong = ausResultItem.getContentUnscaled();
            
            // Typ lesen
            
            if ( operandenode.existField( "BETART" ) )
            {
                // Ablegen
                
                if ( !( operandenode.getData( "BETART" ).equals( "E" ) ) )
                {
                    // Example from empty totals: an "E" operand of 100 then an "A" operand of 30
                    // leave EIN_ 100, AUS_ 30 and SALDO_ 70.
                    if ( operandenode.getData( "BETART" ).equals( "A" ) )
                    {
                        reAusLong += opLong;
                        reSaldoLong -= opLong;
                    }
                    else
                        throw new Exception(
                            "SaldoComputer.compute(B2InfoNode, B2InfoNode): Typ ist weder Einnahme noch Ausgabe!!" );
                }
                else
                {
                    reEinLong += opLong;
                    reSaldoLong += opLong;
                }
            }
            else
                throw new Exception(
                    "SaldoComputer.compute(B2InfoNode, B2InfoNode): Typ ist weder Einnahme noch Ausgabe!!" );
            
            // Totals are written back only after the BETART check passes, so a throwing call
            // leaves this field's totals unchanged.
            einResultItem.setContentUnscaled( reEinLong );
            ausResultItem.setContentUnscaled( reAusLong );
            saldoResultItem.setContentUnscaled( reSaldoLong );
        }
    }
    
    @Override
	public void createResultFields( B2InfoNode resultnode )
        throws Exception
    {
        for ( int i = 0; i < fields.length; i++ )
        {
            // Keys are registered with null; compute creates the actual items from the first
            // operand it sees.
            resultnode.putResult( "SALDO_" + fields[i], null );
    
            resultnode.putResult( "EIN_" + fields[i], null );
    
            resultnode.putResult( "AUS_" + fields[i], null );
        }
    }
}
