package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import oracle.xml.parser.v2.XMLDocument;

/**
 * Property content held in a new Property element of the factory's ownerDocument.
 */
public class PropertyImpl extends BindingImpl implements Property
{
    public PropertyImpl(XMLDocument ownerDocument)
    {
        super(ownerDocument, "Property");
    }

    /**
     * Replaces the element's content with the given text.
     */
    public void setValue(String value)
    {
        m_element.setTextContent(value);
    }
}
