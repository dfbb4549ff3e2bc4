package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

/**
 * A KeyList element, either new in the factory's ownerDocument or unmarshalled from a node.
 */
public class KeyListElementImpl extends BindingImpl implements KeyListElement
{
    public KeyListElementImpl(XMLDocument ownerDocument)
    {
        super(ownerDocument, "KeyList");
    }

    public KeyListElementImpl(XMLElement element)
    {
        super(element);
    }
}
