/*
 * Stand-in for oracle.xml.parser.v2.XMLDocument, the DOM document of the vendor's XML parser
 * library. It hands on to the Xerces DOM (DocumentImpl); only the element factories are its own,
 * so that every element created in or parsed into an XMLDocument is an XMLElement. A Xerces
 * DOMParser builds one when its property
 * http://apache.org/xml/properties/dom/document-class-name names this class.
 */
package oracle.xml.parser.v2;

import org.apache.xerces.dom.DocumentImpl;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

public class XMLDocument extends DocumentImpl
{
    /**
     * Creates an element without namespace (a DOM level 1 node, with no local name).
     */
    public Element createElement(String tagName) throws DOMException
    {
        return new XMLElement(this, tagName);
    }

    /**
     * Creates an element with the given namespace and qualified name.
     */
    public Element createElementNS(String namespaceURI, String qualifiedName) throws DOMException
    {
        return new XMLElement(this, namespaceURI, qualifiedName);
    }

    /**
     * Creates an element whose local name is already known; the Xerces parser calls this one.
     */
    public Element createElementNS(String namespaceURI, String qualifiedName, String localpart)
        throws DOMException
    {
        return new XMLElement(this, namespaceURI, qualifiedName, localpart);
    }
}
