package oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup;

import oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.BindingImpl;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

/**
 * A DiagGroup element, either new in the factory's ownerDocument or unmarshalled from a node.
 */
public class DiagGroupElementImpl extends BindingImpl implements DiagGroupElement
{
    public DiagGroupElementImpl(XMLDocument ownerDocument)
    {
        super(ownerDocument, "DiagGroup");
    }

    public DiagGroupElementImpl(XMLElement element)
    {
        super(element);
    }
}
