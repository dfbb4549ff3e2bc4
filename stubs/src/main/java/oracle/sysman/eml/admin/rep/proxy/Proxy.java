/*
 * Stand-in for oracle.sysman.eml.admin.rep.proxy.Proxy, the management service's proxy setting
 * for reaching the vendor's support site, as Util.fetchMetalinkProxy reads it from the repository.
 */
package oracle.sysman.eml.admin.rep.proxy;

public class Proxy
{
    private String m_host;
    private int m_port;
    private String m_user;
    private String m_passwd;

    public Proxy(String host, int port, String user, String passwd)
    {
        m_host = host;
        m_port = port;
        m_user = user;
        m_passwd = passwd;
    }

    public String getHost()
    {
        return m_host;
    }

    public int getPort()
    {
        return m_port;
    }

    /** The proxy user, or null when the proxy asks for none */
    public String getProxyUser()
    {
        return m_user;
    }

    /** The proxy user's password, or null */
    public String getProxyPasswd()
    {
        return m_passwd;
    }
}
