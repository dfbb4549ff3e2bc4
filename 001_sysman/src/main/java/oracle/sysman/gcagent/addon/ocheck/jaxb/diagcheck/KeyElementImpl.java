package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

/**
 * A Key element, either new in the factory's ownerDocument or unmarshalled from a node.
 */
public class KeyElementImpl extends BindingImpl implements KeyElement
{
    public KeyElementImpl(XMLDocument ownerDocument)
    {
        super(ownerDocument, "Key");
    }

    public KeyElementImpl(XMLElement element)
    {
        super(element);
    }

    /**
     * Replaces the element's content with the given text.
     */
    public void setValue(String value)
    {
        m_element.setTextContent(value);
    }
}
