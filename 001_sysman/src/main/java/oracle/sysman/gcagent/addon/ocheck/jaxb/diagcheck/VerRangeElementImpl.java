package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

/**
 * A VerRange element, either new in the factory's ownerDocument or unmarshalled from a node.
 */
public class VerRangeElementImpl extends BindingImpl implements VerRangeElement
{
    public VerRangeElementImpl(XMLDocument ownerDocument)
    {
        super(ownerDocument, "VerRange");
    }

    public VerRangeElementImpl(XMLElement element)
    {
        super(element);
    }
}
