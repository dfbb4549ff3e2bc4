package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

/**
 * A DiagnosticCheck element, either new in the factory's ownerDocument or unmarshalled from a node.
 */
public class DiagnosticCheckElementImpl extends BindingImpl implements DiagnosticCheckElement
{
    public DiagnosticCheckElementImpl(XMLDocument ownerDocument)
    {
        super(ownerDocument, "DiagnosticCheck");
    }

    public DiagnosticCheckElementImpl(XMLElement element)
    {
        super(element);
    }
}
