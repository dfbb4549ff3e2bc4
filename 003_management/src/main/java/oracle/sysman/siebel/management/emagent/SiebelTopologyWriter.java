package oracle.sysman.siebel.management.emagent;

import java.util.Properties;

/**
 *
 * Writes the discovered Siebel topology. Every start call is closed by its
 * end call; properties and parameters belong to the item last started.
 *
 */
public interface SiebelTopologyWriter {

    public void writeHeader();

    public void writeFooter();

    public void startWebServer(String name, String host, String port, String protocol, String installDir);

    public void endWebServer();

    public void startApplication(String name, String type, String applicationType, String uri, String componentName);

    public void endApplication();

    public void startEnterprise(String name, String user, String password);

    public void endEnterprise();

    public void startGateway(String name);

    public void endGateway();

    public void startServer(String name);

    public void endServer();

    public void startDBStore(String name);

    public void endDBStore();

    public void startCompGroup(String name);

    public void endCompGroup();

    public void startComponent(String name);

    public void endComponent();

    public void writeProps(Properties props);

    public void writeParam(String key, String value);
}
