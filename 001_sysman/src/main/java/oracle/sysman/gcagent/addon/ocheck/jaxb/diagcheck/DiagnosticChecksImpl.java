package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import oracle.xml.parser.v2.XMLDocument;

/**
 * DiagnosticChecks content held in a new DiagnosticChecks element of the factory's ownerDocument.
 */
public class DiagnosticChecksImpl extends BindingImpl implements DiagnosticChecks
{
    public DiagnosticChecksImpl(XMLDocument ownerDocument)
    {
        super(ownerDocument, "DiagnosticChecks");
    }
}
