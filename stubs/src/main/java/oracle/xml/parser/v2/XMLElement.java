/*
 * Stand-in for oracle.xml.parser.v2.XMLElement, the DOM element of the vendor's XML parser
 * library. It is a Xerces ElementNSImpl; XMLDocument creates every element as one.
 */
package oracle.xml.parser.v2;

import org.apache.xerces.dom.ElementNSImpl;

import org.w3c.dom.DOMException;

public class XMLElement extends ElementNSImpl
{
    /**
     * An element without namespace (no local name).
     */
    protected XMLElement(XMLDocument ownerDocument, String tagName)
    {
        super(ownerDocument, tagName);
    }

    /**
     * An element in the given namespace; the qualified name is checked as DOM requires.
     */
    protected XMLElement(XMLDocument ownerDocument, String namespaceURI, String qualifiedName)
        throws DOMException
    {
        super(ownerDocument, namespaceURI, qualifiedName);
    }

    /**
     * An element whose local name the parser has already split off.
     */
    protected XMLElement(XMLDocument ownerDocument, String namespaceURI, String qualifiedName,
                         String localName) throws DOMException
    {
        super(ownerDocument, namespaceURI, qualifiedName, localName);
    }
}
