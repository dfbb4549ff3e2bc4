package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import javax.xml.bind.Element;

/**
 * The PlatformCheck element: a PlatformCheck that is itself an XML element.
 */
public interface PlatformCheckElement extends PlatformCheck, Element
{
}
