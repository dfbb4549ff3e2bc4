package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

/**
 * A PlatformCheck element, either new in the factory's ownerDocument or unmarshalled from a node.
 */
public class PlatformCheckElementImpl extends BindingImpl implements PlatformCheckElement
{
    public PlatformCheckElementImpl(XMLDocument ownerDocument)
    {
        super(ownerDocument, "PlatformCheck");
    }

    public PlatformCheckElementImpl(XMLElement element)
    {
        super(element);
    }
}
