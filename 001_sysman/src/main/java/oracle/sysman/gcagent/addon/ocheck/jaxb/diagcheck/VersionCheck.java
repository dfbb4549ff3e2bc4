package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

/**
 * Java content type of the VersionCheck element of DiagCheck.xsd.
 */
public interface VersionCheck
{
}
