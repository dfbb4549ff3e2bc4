package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

/**
 * Java content type of the Key element of DiagCheck.xsd.
 */
public interface Key
{
    /**
     * Sets the text value of the Key.
     */
    public void setValue(String value);
}
