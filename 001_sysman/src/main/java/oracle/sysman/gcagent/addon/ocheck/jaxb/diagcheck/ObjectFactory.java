package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import java.io.File;

import javax.xml.bind.JAXBException;
import javax.xml.bind.UnmarshalException;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Node;

/**
 * A factory for the diagcheck binding classes. Every object it creates is built on this factory's
 * single ownerDocument.
 */
public class ObjectFactory
{

    /**
     * One document per factory instance. All nodes created by this factory belong to it, so
     * objects from different factory instances live in different documents.
     */
    private XMLDocument ownerDocument = new XMLDocument();

    /**
     * Creates a new instance of the specified class.
     *
     * @return An empty unmarshalled object or null if not available for the factory.
     *
     * @throws JAXBException If an error occures when instantiating the specified class.
     */
    public Object newInstance(final Class javaContentInterface) throws javax.xml.bind.JAXBException
    {
    	Object  returnObject = null;
    	// Dispatch compares the fully qualified interface name, so the names below must match the
    	// interfaces' package and class names exactly.
    	String  className    = javaContentInterface.getName();
    	try
    	{
	        if (className.equals("oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.DiagnosticChecksElement"))
	        {
	            return (this.createDiagnosticChecksElement());
	        }
	        else if (className.equals("oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.PropertyElement"))
	        {
	            return (this.createPropertyElement());
	        }
	        else if (className.equals("oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.VersionCheckElement"))
	        {
	            return (this.createVersionCheckElement());
	        }
	        else if (className.equals("oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.KeyListElement"))
	        {
	            return (this.createKeyListElement());
	        }
	        else if (className.equals("oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.DiagnosticCheckElement"))
	        {
	            return (this.createDiagnosticCheckElement());
	        }
	        else if (className.equals("oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.DescriptionElement"))
	        {
	            return (this.createDescriptionElement());
	        }
	        else if (className.equals("oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.KeyElement"))
	        {
	            return (this.createKeyElement());
	        }
	        else if (className.equals("oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.PlatformChoiceElement"))
	        {
	            return (this.createPlatformChoiceElement());
	        }
	        else if (className.equals("oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.PlatformCheckElement"))
	        {
	            return (this.createPlatformCheckElement());
	        }
	        else if (className.equals("oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.QueryDescriptorElement"))
	        {
	            return (this.createQueryDescriptorElement());
	        }
	        else if (className.equals("oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.VerRangeElement"))
	        {
	            return (this.createVerRangeElement());
	        } // end if
			
	        // An interface not listed above yields null rather than an exception.
	        return(returnObject);
        } // end try
    	catch (Exception exception)
    	{
    		// Any failure during creation is reported as JAXBException carrying the original
    		// exception's text.
    		throw new JAXBException(exception.toString());
    	} // end try...catch

    } // end newInstance(javaContentInterface)



    /**
     * Unmarshals the given XML node into a javaContentTree.  The node can be any XML node type that
     * is a valid representation of the ObjectFactory's mapped XML node type.
     *
     * @param node The node to unmarshal.
     * @return     The unmarshalled tree, or null if the element doesn't exist.
     *
     * @throws UnmarshalException node does not contain an appropriate representation of a JavaContentTree.
     */
    public Object unmarshal(final Node node) throws UnmarshalException
    {
    	Object result      = null;
    	// Matching uses the local name, so the element's namespace prefix plays no part.
    	String elementName = node.getLocalName();

		try
		{
		   // A node with a null local name fails here with NullPointerException, which the catch
		   // below turns into UnmarshalException.
		   if      (elementName.equals("DiagnosticChecks"))
		   {
			  // The node must be an XMLElement. Any other DOM implementation causes a
			  // ClassCastException, which is also reported as UnmarshalException.
			  result = new DiagnosticChecksElementImpl((XMLElement) node);
		   } 
		   else if (elementName.equals("Property")) 
		   {
			  result = new PropertyElementImpl((XMLElement) node);
		   } 
		   else if (elementName.equals("VersionCheck"))
		   {
			  result = new VersionCheckElementImpl((XMLElement) node);
		   } 
		   else if (elementName.equals("KeyList"))
		   {
			  result = new KeyListElementImpl((XMLElement) node);
		   } 
		   else if (elementName.equals("DiagnosticCheck"))
		   {
			  result = new DiagnosticCheckElementImpl((XMLElement) node);
		   } 
		   else if (elementName.equals("Description"))
		   {
			  result = new DescriptionElementImpl((XMLElement) node);
		   } 
		   else if (elementName.equals("Key"))
		   {
			  result = new KeyElementImpl((XMLElement) node);
		   } 
		   else if (elementName.equals("PlatformChoice"))
		   {
			  result = new PlatformChoiceElementImpl((XMLElement) node);
		   } 
		   else if (elementName.equals("PlatformCheck"))
		   {
			  result = new PlatformCheckElementImpl((XMLElement) node);
		   } 
		   else if (elementName.equals("QueryDescriptor"))
		   {
			  result = new QueryDescriptorElementImpl((XMLElement) node);
		   } 
		   else if (elementName.equals("VerRange"))
		   {
			  result = new VerRangeElementImpl((XMLElement) node);
		   }
		} // end try
		catch (Exception exception)
		{
			throw new UnmarshalException(exception.toString());
		} // end try...catch

		// An element name not listed above yields null.
		return(result);
    } // end unmarshal(node)


    /**
     * Sets the value of a provider-specific property. No properties are supported.
     *
     * @param name  the name of the property to set.
     * @param value  the value of the property to be set.
     */
    public void setProperty( String name, Object value ) {
    }

    /**
     * Gets the value of a provider-specific property. No properties are supported.
     *
     * @param name the name of the property to retreive.
     */
    public Object getProperty( String name ) {
		// Always null, because no properties are supported.
		return null;
    }

    /**
     * Call this method to obtain the schema location URL that must
     * be passed to the Binder/Unmarshaller API.
     *
     * @return the document location URL.
     */
    public Object getSchemaLocation() throws java.lang.Exception {
        return (new File("/ade_autofs/ade_base/EMLL_10.3.4.0.0_LINUX.rdd/101208/emll/source/ocm_collector/oracle/sysman/gcagent/addon/ocheck/jaxb/DiagCheck.xsd").toURL());
    }


    /**
     * Get an instance of the Key class.
     *
     * @return an instance of the Key class
     */
    public Key createKey()
    {
        return (new KeyImpl(ownerDocument));
    }

    /**
     * Convenience form that creates a Key and sets its value in one call.
     */
    public Key createKey( final String name )
    {
        final Key key = new KeyImpl(ownerDocument);
        key.setValue(name);
        return( key );
    }

    /**
     * Get an instance of the DiagnosticCheckElement class.
     *
     * @return an instance of the DiagnosticCheckElement class
     */
    public DiagnosticCheckElement createDiagnosticCheckElement()
    {
        return (new DiagnosticCheckElementImpl(ownerDocument));
    }

    /**
     * Get an instance of the KeyElement class.
     *
     * @return an instance of the KeyElement class
     */
    public KeyElement createKeyElement()
    {
        return (new KeyElementImpl(ownerDocument));
    }

    /**
     * Get an instance of the PlatformCheckElement class.
     *
     * @return an instance of the PlatformCheckElement class
     */
    public PlatformCheckElement createPlatformCheckElement()
    {
        return (new PlatformCheckElementImpl(ownerDocument));
    }

    /**
     * Get an instance of the PlatformCheck class.
     *
     * @return an instance of the PlatformCheck class
     */
    public PlatformCheck createPlatformCheck()
    {
        return (new PlatformCheckImpl(ownerDocument));
    }

    /**
     * Get an instance of the VerRange class.
     *
     * @return an instance of the VerRange class
     */
    public VerRange createVerRange()
    {
        return (new VerRangeImpl(ownerDocument));
    }

    /**
     * Get an instance of the DiagnosticChecks class.
     *
     * @return an instance of the DiagnosticChecks class
     */
    public DiagnosticChecks createDiagnosticChecks()
    {
        return (new DiagnosticChecksImpl(ownerDocument));
    }

    /**
     * Get an instance of the VerRangeElement class.
     *
     * @return an instance of the VerRangeElement class
     */
    public VerRangeElement createVerRangeElement()
    {
        return (new VerRangeElementImpl(ownerDocument));
    }

    /**
     * Get an instance of the Description class.
     *
     * @return an instance of the Description class
     */
    public Description createDescription()
    {
        return (new DescriptionImpl(ownerDocument));
    }

    /**
     * Get an instance of the DescriptionElement class.
     *
     * @return an instance of the DescriptionElement class
     */
    public DescriptionElement createDescriptionElement()
    {
        return (new DescriptionElementImpl(ownerDocument));
    }

    /**
     * Get an instance of the Property class.
     *
     * @return an instance of the Property class
     */
    public Property createProperty()
    {
        return (new PropertyImpl(ownerDocument));
    }

	/**
	 * Convenience form that creates a Property and sets its value in one call.
	 */
	public Property createProperty( final String name )
	{
		final Property result = new PropertyImpl(ownerDocument);
        result.setValue(name);
		return(result);
	} // end createProperty(name)

    /**
     * Get an instance of the KeyList class.
     *
     * @return an instance of the KeyList class
     */
    public KeyList createKeyList()
    {
        return (new KeyListImpl(ownerDocument));
    }

    /**
     * Get an instance of the DiagnosticCheck class.
     *
     * @return an instance of the DiagnosticCheck class
     */
    public DiagnosticCheck createDiagnosticCheck()
    {
        return (new DiagnosticCheckImpl(ownerDocument));
    }

    /**
     * Get an instance of the KeyListElement class.
     *
     * @return an instance of the KeyListElement class
     */
    public KeyListElement createKeyListElement()
    {
        return (new KeyListElementImpl(ownerDocument));
    }

    /**
     * Get an instance of the QueryDescriptorElement class.
     *
     * @return an instance of the QueryDescriptorElement class
     */
    public QueryDescriptorElement createQueryDescriptorElement()
    {
        return (new QueryDescriptorElementImpl(ownerDocument));
    }

    /**
     * Get an instance of the QueryDescriptor class.
     *
     * @return an instance of the QueryDescriptor class
     */
    public QueryDescriptor createQueryDescriptor()
    {
        return (new QueryDescriptorImpl(ownerDocument));
    }

    /**
     * Get an instance of the VersionCheckElement class.
     *
     * @return an instance of the VersionCheckElement class
     */
    public VersionCheckElement createVersionCheckElement()
    {
        return (new VersionCheckElementImpl(ownerDocument));
    }

    /**
     * Get an instance of the PlatformChoiceElement class.
     *
     * @return an instance of the PlatformChoiceElement class
     */
    public PlatformChoiceElement createPlatformChoiceElement()
    {
        return (new PlatformChoiceElementImpl(ownerDocument));
    }

    /**
     * Get an instance of the DiagnosticChecksElement class.
     *
     * @return an instance of the DiagnosticChecksElement class
     */
    public DiagnosticChecksElement createDiagnosticChecksElement()
    {
        return (new DiagnosticChecksElementImpl(ownerDocument));
    }

    /**
     * Get an instance of the PlatformChoice class.
     *
     * @return an instance of the PlatformChoice class
     */
    public PlatformChoice createPlatformChoice()
    {
        return (new PlatformChoiceImpl(ownerDocument));
    }

    /**
     * Get an instance of the PropertyElement class.
     *
     * @return an instance of the PropertyElement class
     */
    public PropertyElement createPropertyElement()
    {
        return (new PropertyElementImpl(ownerDocument));
    }

    /**
     * Get an instance of the VersionCheck class.
     *
     * @return an instance of the VersionCheck class
     */
    public VersionCheck createVersionCheck()
    {
        return (new VersionCheckImpl(ownerDocument));
    }

} // end ObjectFactory
