package de.ixnovo.info.web19.Kostenstelle;

import jakarta.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java element interface
 * generated in the de.ixnovo.info.web19.Kostenstelle package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the Java representation
 * for XML content. The Java representation of XML content can consist of schema derived interfaces and
 * classes representing the binding of schema type definitions, element declarations and model groups.
 * Factory methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory
{

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived
     * classes for package: de.ixnovo.info.web19.Kostenstelle
     * 
     */
    public ObjectFactory()
    {
    }

    /**
     * Create an instance of {@link Read }
     * 
     */
    public Read createRead()
    {
        // Each factory method only calls the no-argument constructor and fills no fields, so a new
        // object starts with all values null or false.
        return new Read();
    }

    /**
     * Create an instance of {@link IsUpdatedResult }
     * 
     */
    public IsUpdatedResult createIsUpdatedResult()
    {
        return new IsUpdatedResult();
    }

    /**
     * Create an instance of {@link GetRecIdFromKeyResult }
     * 
     */
    public GetRecIdFromKeyResult createGetRecIdFromKeyResult()
    {
        return new GetRecIdFromKeyResult();
    }

    /**
     * Create an instance of {@link ReadMultipleResult }
     * 
     */
    public ReadMultipleResult createReadMultipleResult()
    {
        return new ReadMultipleResult();
    }

    /**
     * Create an instance of {@link KostenstelleList }
     * 
     */
    public KostenstelleList createKostenstelleList()
    {
        return new KostenstelleList();
    }

    /**
     * Create an instance of {@link ReadMultiple }
     * 
     */
    public ReadMultiple createReadMultiple()
    {
        return new ReadMultiple();
    }

    /**
     * Create an instance of {@link KostenstelleFilter }
     * 
     */
    public KostenstelleFilter createKostenstelleFilter()
    {
        return new KostenstelleFilter();
    }

    /**
     * Create an instance of {@link GetRecIdFromKey }
     * 
     */
    public GetRecIdFromKey createGetRecIdFromKey()
    {
        return new GetRecIdFromKey();
    }

    /**
     * Create an instance of {@link ReadResult }
     * 
     */
    public ReadResult createReadResult()
    {
        return new ReadResult();
    }

    /**
     * Create an instance of {@link Kostenstelle }
     * 
     */
    public Kostenstelle createKostenstelle()
    {
        return new Kostenstelle();
    }

    /**
     * Create an instance of {@link ReadByRecIdResult }
     * 
     */
    public ReadByRecIdResult createReadByRecIdResult()
    {
        return new ReadByRecIdResult();
    }

    /**
     * Create an instance of {@link ReadByRecId }
     * 
     */
    public ReadByRecId createReadByRecId()
    {
        return new ReadByRecId();
    }

    /**
     * Create an instance of {@link IsUpdated }
     * 
     */
    public IsUpdated createIsUpdated()
    {
        return new IsUpdated();
    }

}
