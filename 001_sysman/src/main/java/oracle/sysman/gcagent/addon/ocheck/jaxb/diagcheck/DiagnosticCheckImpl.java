package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import oracle.xml.parser.v2.XMLDocument;

/**
 * DiagnosticCheck content held in a new DiagnosticCheck element of the factory's ownerDocument.
 */
public class DiagnosticCheckImpl extends BindingImpl implements DiagnosticCheck
{
    public DiagnosticCheckImpl(XMLDocument ownerDocument)
    {
        super(ownerDocument, "DiagnosticCheck");
    }
}
