package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import javax.xml.bind.Element;

/**
 * The VersionCheck element: a VersionCheck that is itself an XML element.
 */
public interface VersionCheckElement extends VersionCheck, Element
{
}
