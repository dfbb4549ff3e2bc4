package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import javax.xml.bind.Element;

/**
 * The DiagnosticCheck element: a DiagnosticCheck that is itself an XML element.
 */
public interface DiagnosticCheckElement extends DiagnosticCheck, Element
{
}
