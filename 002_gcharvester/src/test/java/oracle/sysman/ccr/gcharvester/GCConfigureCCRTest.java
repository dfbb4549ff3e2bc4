/*
 * Drives GCConfigureCCR.configCCR end to end against a local Receiver and a repository opened
 * under a temporary folder. The Oracle home's ccr/bin/configCCR is a wrapper that hands off to the
 * stub configCCR. setUp builds the home as disconnected and points its site configuration at the
 * receiver. Each test then changes the repository tables, the endpoint or the script, and checks
 * collector.properties, Collector's disconnected flag and the unauthenticated mode. tearDown stops
 * whichever receiver is current and clears the home system properties through GCInitTest.
 */
package oracle.sysman.ccr.gcharvester;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.sql.Statement;
import java.util.Properties;

import oracle.jdbc.OracleConnection;
import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.security.SecurityMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import receiver.Receiver;
import repository.RepositoryConnection;

public class GCConfigureCCRTest
{
    @Rule
    public TemporaryFolder m_tmp = new TemporaryFolder();

    private Receiver m_receiver;
    private OracleConnection m_conn;
    private File m_oh;
    private File m_configCCR;

    /** A disconnected home whose ccr/bin/configCCR runs the stand-in; the receiver is up. */
    @Before
    public void setUp() throws Exception
    {
        // Port 0 lets the receiver take a free port, which getPort reads back for the endpoint and
        // the proxy rows.
        m_receiver = new Receiver(0, m_tmp.newFolder("received"));
        m_receiver.start();
        m_oh = m_tmp.newFolder("oh");
        new File(m_oh, "ccr/bin").mkdirs();
        new File(m_oh, "ccr/config/default").mkdirs();
        // The default configuration starts the home disconnected, so the first configCCR in
        // testConfigCCR has to switch it to connected.
        GCInitTest.write(new File(m_oh, "ccr/config/default/collector.properties"), "ccr.disconnected=true\n");
        m_configCCR = new File(m_oh, "ccr/bin/configCCR");
        // The wrapper unsets CCR_CONFIG_HOME and ORACLE_CONFIG_HOME, so the stub reads its
        // configuration from this home alone; every argument is passed on unchanged.
        GCInitTest.write(m_configCCR, "#!/bin/sh\nunset CCR_CONFIG_HOME ORACLE_CONFIG_HOME\nORACLE_HOME='"
            + m_oh + "' exec '" + new File("../stubs/bin/configCCR").getCanonicalPath() + "' \"$@\"\n");
        m_configCCR.setExecutable(true);
        endPoint(m_receiver.getPort());
        System.setProperty("ORACLE_HOME", m_oh.getPath());
        m_conn = RepositoryConnection.open(m_tmp.getRoot() + "/rep");
    }

    @After
    public void tearDown() throws Exception
    {
        m_receiver.stop();
        m_conn.close();
        // Without this, the home properties set here and by GCConfigureCCR would carry over into
        // the next test.
        new GCInitTest().clearProperties();
    }

    @Test
    public void testConfigCCR() throws Exception
    {
        // nothing in the repository: anonymous
        GCConfigureCCR.configCCR(m_conn);
        assertFalse(Collector.isDisconnected());
        assertTrue(GCConfigureCCR.ocmInUnauthMode());
        Properties config = config();
        assertNotNull(config.getProperty("ccr.customer_org_id"));
        assertEquals(config.getProperty("ccr.auth_key"), SecurityMgr.getInstance().getAuthenticationKeyString());
        // After the run, nothing but the wrapper is left in ccr/bin.
        assertArrayEquals(new String[] {"configCCR"}, new File(m_oh, "ccr/bin").list());

        // the repository's credentials, reached through the repository's http proxy (the receiver
        // answers a proxied request as its own)
        update("INSERT INTO mgmt_metalink_credentials VALUES ('joe@example.com', 'pw')");
        update("INSERT INTO mgmt_metalink_proxy VALUES ('http', 'localhost', " + m_receiver.getPort() + ", NULL, NULL)");
        assertArrayEquals(new String[] {"joe@example.com", "pw"}, GCConfigureCCR.getEMMetalinkCredentials(m_conn));
        // The endpoint now names a port with no listener, so only the repository's proxy row can
        // reach the receiver; the saved http.proxyPort shows that the proxy was used.
        endPoint(closedPort());
        GCConfigureCCR.configCCR(m_conn);
        assertFalse(GCConfigureCCR.ocmInUnauthMode());
        config = config();
        assertEquals("joe@example.com", config.getProperty("ccr.metalink_email.address"));
        assertEquals(String.valueOf(m_receiver.getPort()), config.getProperty("http.proxyPort"));

        // given credentials
        endPoint(m_receiver.getPort());
        GCConfigureCCR.configCCR(m_conn, true, new String[] {"jane@example.com", "pw2"});
        assertEquals("jane@example.com", config().getProperty("ccr.metalink_email.address"));
    }

    @Test
    public void testConfigCCRFailures() throws Exception
    {
        // A password of a single space is refused with its own message.
        assertFails(new String[] {"jane@example.com", " "}, "Invalid Metalink Credentials provided");

        // neither the receiver nor the repository's proxy answers
        update("INSERT INTO mgmt_metalink_proxy VALUES ('https', 'localhost', " + closedPort() + ", NULL, NULL)");
        m_receiver.stop();
        // The receiver is down and the proxy row names a closed https port, so neither the direct
        // path nor the proxied path gets through.
        assertFails(null, "Unable to make a direct connection and Connection failed with Metalink Proxy information.");
        // the configuration it read again still says disconnected (the flag itself is kept per JVM)
        Collector.setDisconnected();
        assertTrue(Collector.isDisconnected());

        // A fresh receiver replaces the stopped one, and tearDown stops this one.
        m_receiver = new Receiver(0, m_tmp.getRoot());
        m_receiver.start();
        endPoint(m_receiver.getPort());
        GCInitTest.write(m_configCCR, "#!/bin/sh\necho broken\nexit 3\n");
        // The failure message carries the script's exit code and its whole output, trailing
        // newline included.
        assertFails(null, "configCCR command failed, return code is 3 and output is broken\n");
        GCInitTest.write(m_configCCR, "#!/bin/sh\nexit 0\n");
        // A script that exits 0 but writes no ccr.auth_key leaves the collector unregistered, so
        // loading the key fails.
        assertFails(null, "Unable to load the AuthenticationKey: The collector is not registered: its"
            + " configuration holds no authentication key (ccr.auth_key).");
        m_configCCR.delete();
        assertFails(null, "File " + m_configCCR + " is not present. Either CCR is not installed or it has"
            + " not been configured.");
    }

    /**
     * Sets the given-credentials flag only when credentials are passed, and requires a
     * GCConfigureCCRException with exactly this message.
     */
    private void assertFails(String[] credentials, String message)
    {
        try
        {
            GCConfigureCCR.configCCR(m_conn, credentials != null, credentials);
            fail();
        }
        catch (GCConfigureCCRException e)
        {
            assertEquals(message, e.getMessage());
        }
    }

    /** Sets the receiver's port in the site configuration. */
    private void endPoint(int port) throws Exception
    {
        // Appends instead of rewriting: Properties.load keeps the last ccr.endpoint it reads, so
        // each call overrides the earlier ones and leaves the rest of the file as it was.
        FileWriter out = new FileWriter(new File(m_oh, "ccr/config/collector.properties"), true);
        out.write("\nccr.endpoint=http://localhost:" + port + "\n");
        out.close();
    }

    private Properties config() throws Exception
    {
        Properties config = new Properties();
        FileInputStream in = new FileInputStream(new File(m_oh, "ccr/config/collector.properties"));
        config.load(in);
        in.close();
        return config;
    }

    private void update(String sql) throws Exception
    {
        Statement stmt = m_conn.createStatement();
        stmt.executeUpdate(sql);
        stmt.close();
    }

    /**
     * Binds a free port and closes it at once, which gives a port number with no listener, used to
     * make connections fail.
     */
    private static int closedPort() throws Exception
    {
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        return socket.getLocalPort();
    }
}
