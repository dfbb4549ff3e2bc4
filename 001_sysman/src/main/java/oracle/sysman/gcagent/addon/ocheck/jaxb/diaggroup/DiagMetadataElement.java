package oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup;

import javax.xml.bind.Element;

/**
 * The DiagMetadata element: a DiagMetadata that is itself an XML element.
 */
public interface DiagMetadataElement extends DiagMetadata, Element
{
}
