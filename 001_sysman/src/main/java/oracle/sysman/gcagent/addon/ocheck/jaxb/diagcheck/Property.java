package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

/**
 * Java content type of the Property element of DiagCheck.xsd.
 */
public interface Property
{
    /**
     * Sets the text value of the Property.
     */
    public void setValue(String value);
}
