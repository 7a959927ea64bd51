/*
 * Label with values parsed from comma-separated text: "a,b" gives ["a","b"].
 */
package com.welleria.creator;

public class ValueGroup
{
    public final String label;
    public final String[] values;

    public ValueGroup( String label, String values )
    {
        this.label = label;
        this.values = values.split( "," );
    }
}
