/*
 * Holds JCo destination logon properties in memory and hands them to JCo by destination name.
 * changeProperties removes an entry when given null and stores it when it is new. It replaces an
 * entry only when the properties differ. JCo's listener is told of deletions and of changed
 * entries, but not of first additions.
 */
package de.ixnovo.sap3;

import com.sap.conn.jco.ext.DestinationDataEventListener;
import com.sap.conn.jco.ext.DestinationDataProvider;

import java.util.Hashtable;
import java.util.Properties;

public class B2DestinationDataProvider implements DestinationDataProvider
{
    private DestinationDataEventListener eventListener;
    /**
     * A Hashtable rejects null keys and values, so a null destination name fails here.
     */
    private Hashtable<String,Properties> abapProperties = new Hashtable<>();

    public Properties getDestinationProperties(String destinationName) 
    {
        return abapProperties.get(destinationName);
    }

    public void setDestinationDataEventListener(
      DestinationDataEventListener eventListener) 
    {
        this.eventListener = eventListener;
    }

    public boolean supportsEvents() 
    {
        return true;
    }

    // sets the desired properties, and throws an event
    // if the properties have changed.    
    void changeProperties(String destinationName, Properties properties) 
    {
    	if ( properties == null )
    	{
    		// Requires the listener passed to setDestinationDataEventListener; it is notified
    		// before the entry is removed.
    		eventListener.deleted( destinationName );
    		abapProperties.remove( destinationName );
    	}
    	else
    	{
    		Properties props = abapProperties.get( destinationName );
    		// Equal properties cause neither an event nor a replacement.
    		if ( props != null && !props.equals( properties ) )
    		{
    			eventListener.updated( destinationName );
    			abapProperties.put( destinationName, properties );
    		}
    		else if ( props == null )
    		{
    			abapProperties.put( destinationName, properties );
    		}
    	}
    }
}
