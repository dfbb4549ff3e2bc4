package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

/**
 * A VersionCheck element, either new in the factory's ownerDocument or unmarshalled from a node.
 */
public class VersionCheckElementImpl extends BindingImpl implements VersionCheckElement
{
    public VersionCheckElementImpl(XMLDocument ownerDocument)
    {
        super(ownerDocument, "VersionCheck");
    }

    public VersionCheckElementImpl(XMLElement element)
    {
        super(element);
    }
}
