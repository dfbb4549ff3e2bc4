package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

/**
 * A Description element, either new in the factory's ownerDocument or unmarshalled from a node.
 */
public class DescriptionElementImpl extends BindingImpl implements DescriptionElement
{
    public DescriptionElementImpl(XMLDocument ownerDocument)
    {
        super(ownerDocument, "Description");
    }

    public DescriptionElementImpl(XMLElement element)
    {
        super(element);
    }
}
