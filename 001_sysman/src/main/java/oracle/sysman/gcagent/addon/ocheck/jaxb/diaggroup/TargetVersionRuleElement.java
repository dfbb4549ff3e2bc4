package oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup;

import javax.xml.bind.Element;

/**
 * The TargetVersionRule element: a TargetVersionRule that is itself an XML element.
 */
public interface TargetVersionRuleElement extends TargetVersionRule, Element
{
}
