package oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup;

import oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.BindingImpl;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

/**
 * A DiagMetadata element, either new in the factory's ownerDocument or unmarshalled from a node.
 */
public class DiagMetadataElementImpl extends BindingImpl implements DiagMetadataElement
{
    public DiagMetadataElementImpl(XMLDocument ownerDocument)
    {
        super(ownerDocument, "DiagMetadata");
    }

    public DiagMetadataElementImpl(XMLElement element)
    {
        super(element);
    }
}
