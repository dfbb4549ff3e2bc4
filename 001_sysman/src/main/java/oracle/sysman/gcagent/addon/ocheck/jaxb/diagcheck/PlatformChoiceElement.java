package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import javax.xml.bind.Element;

/**
 * The PlatformChoice element: a PlatformChoice that is itself an XML element.
 */
public interface PlatformChoiceElement extends PlatformChoice, Element
{
}
