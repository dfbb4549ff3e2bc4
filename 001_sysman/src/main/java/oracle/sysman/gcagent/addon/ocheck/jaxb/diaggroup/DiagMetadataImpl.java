package oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup;

import oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.BindingImpl;
import oracle.xml.parser.v2.XMLDocument;

/**
 * DiagMetadata content held in a new DiagMetadata element of the factory's ownerDocument.
 */
public class DiagMetadataImpl extends BindingImpl implements DiagMetadata
{
    public DiagMetadataImpl(XMLDocument ownerDocument)
    {
        super(ownerDocument, "DiagMetadata");
    }
}
