package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

/**
 * Java content type of the DiagnosticCheck element of DiagCheck.xsd.
 */
public interface DiagnosticCheck
{
}
