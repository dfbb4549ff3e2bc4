package oracle.sysman.siebel.management.emagent.discovery;

/**
 *
 * A server component of a component group, with its run mode (Batch,
 * Background or Interactive) and its type (such as AppObjMgr).
 *
 */
public class SiebelComponent extends SiebelObject {

    private String m_runMode;
    private String m_type;

    public SiebelComponent(SiebelObject p_parent, String p_name) {
        super(p_parent, p_name);
    }

    public String getRunMode() {
        return m_runMode;
    }

    public void setRunMode(String p_runMode) {
        m_runMode = p_runMode;
    }

    public String getType() {
        return m_type;
    }

    public void setType(String p_type) {
        m_type = p_type;
    }
}
