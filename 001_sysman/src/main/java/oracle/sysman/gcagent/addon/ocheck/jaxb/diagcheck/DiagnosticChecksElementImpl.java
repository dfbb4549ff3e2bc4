package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

/**
 * A DiagnosticChecks element, either new in the factory's ownerDocument or unmarshalled from a node.
 */
public class DiagnosticChecksElementImpl extends BindingImpl implements DiagnosticChecksElement
{
    public DiagnosticChecksElementImpl(XMLDocument ownerDocument)
    {
        super(ownerDocument, "DiagnosticChecks");
    }

    public DiagnosticChecksElementImpl(XMLElement element)
    {
        super(element);
    }
}
