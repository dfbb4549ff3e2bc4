package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

/**
 * A PlatformChoice element, either new in the factory's ownerDocument or unmarshalled from a node.
 */
public class PlatformChoiceElementImpl extends BindingImpl implements PlatformChoiceElement
{
    public PlatformChoiceElementImpl(XMLDocument ownerDocument)
    {
        super(ownerDocument, "PlatformChoice");
    }

    public PlatformChoiceElementImpl(XMLElement element)
    {
        super(element);
    }
}
