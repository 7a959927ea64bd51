/*
 * Checked exception signalling a JCo metadata type that has no data-item mapping.
 */
package de.ixnovo.sap3;

public class DefinitionException extends Exception
{
	public DefinitionException( String s )
	{
		super( s );
	}
}
