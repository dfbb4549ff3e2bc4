package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

/**
 * A Property element, either new in the factory's ownerDocument or unmarshalled from a node.
 */
public class PropertyElementImpl extends BindingImpl implements PropertyElement
{
    public PropertyElementImpl(XMLDocument ownerDocument)
    {
        super(ownerDocument, "Property");
    }

    public PropertyElementImpl(XMLElement element)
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
