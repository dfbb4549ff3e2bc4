package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;

/**
 * Common base of the diagcheck and diaggroup binding classes. Each object holds one DOM element:
 * either one it creates in the factory's ownerDocument, or the node it was unmarshalled from.
 */
public abstract class BindingImpl
{
    /** The element this object stands for. */
    protected XMLElement m_element;

    /**
     * Creates an element of the given name, without namespace, in the owner document. The element
     * is not attached to the document's tree.
     */
    protected BindingImpl(XMLDocument ownerDocument, String name)
    {
        m_element = (XMLElement) ownerDocument.createElementNS(null, name);
    }

    /**
     * Stands for an element that already exists, such as a node of a parsed document.
     */
    protected BindingImpl(XMLElement element)
    {
        m_element = element;
    }

    /**
     * Returns the element and its content as XML text.
     */
    public String toString()
    {
        LSSerializer serializer =
            ((DOMImplementationLS) m_element.getOwnerDocument().getImplementation()).createLSSerializer();
        serializer.getDomConfig().setParameter("xml-declaration", Boolean.FALSE);
        return serializer.writeToString(m_element);
    }
}
