package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

/**
 * Java content type of the PlatformCheck element of DiagCheck.xsd.
 */
public interface PlatformCheck
{
}
