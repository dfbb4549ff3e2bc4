package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import oracle.xml.parser.v2.XMLDocument;

/**
 * Key content held in a new Key element of the factory's ownerDocument.
 */
public class KeyImpl extends BindingImpl implements Key
{
    public KeyImpl(XMLDocument ownerDocument)
    {
        super(ownerDocument, "Key");
    }

    /**
     * Replaces the element's content with the given text.
     */
    public void setValue(String value)
    {
        m_element.setTextContent(value);
    }
}
