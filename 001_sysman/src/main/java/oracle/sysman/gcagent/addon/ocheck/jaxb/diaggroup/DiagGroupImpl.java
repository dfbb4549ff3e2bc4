package oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup;

import oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.BindingImpl;
import oracle.xml.parser.v2.XMLDocument;

/**
 * DiagGroup content held in a new DiagGroup element of the factory's ownerDocument.
 */
public class DiagGroupImpl extends BindingImpl implements DiagGroup
{
    public DiagGroupImpl(XMLDocument ownerDocument)
    {
        super(ownerDocument, "DiagGroup");
    }
}
