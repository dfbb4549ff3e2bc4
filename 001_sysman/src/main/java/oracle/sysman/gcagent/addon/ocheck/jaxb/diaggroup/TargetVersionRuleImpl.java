package oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup;

import oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.BindingImpl;
import oracle.xml.parser.v2.XMLDocument;

/**
 * TargetVersionRule content held in a new TargetVersionRule element of the factory's ownerDocument.
 */
public class TargetVersionRuleImpl extends BindingImpl implements TargetVersionRule
{
    public TargetVersionRuleImpl(XMLDocument ownerDocument)
    {
        super(ownerDocument, "TargetVersionRule");
    }
}
