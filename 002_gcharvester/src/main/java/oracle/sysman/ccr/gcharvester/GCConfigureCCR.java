package oracle.sysman.ccr.gcharvester;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.SQLException;

import javax.net.ssl.SSLPeerUnverifiedException;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.install.AnonymousMailRegistrationPrincipal;
import oracle.sysman.ccr.collector.install.AnonymousRegistrationPrincipal;
import oracle.sysman.ccr.collector.install.ConfigResponse;
import oracle.sysman.ccr.collector.install.ConnectionException;
import oracle.sysman.ccr.collector.install.InvalidEndPointException;
import oracle.sysman.ccr.collector.install.InvalidRepeaterException;
import oracle.sysman.ccr.collector.install.InvalidValueException;
import oracle.sysman.ccr.collector.install.MetaLinkEmailPrincipal;
import oracle.sysman.ccr.collector.install.NetworkConfiguration;
import oracle.sysman.ccr.collector.install.OCMRegistrationPrincipal;
import oracle.sysman.ccr.collector.security.AuthenticationFailure;
import oracle.sysman.ccr.collector.security.AuthenticationKey;
import oracle.sysman.ccr.collector.security.SecurityMgr;
import oracle.sysman.ccr.collector.util.UplinkHomeConfig;
import oracle.sysman.ccr.collector.util.UplinkSystemConfig;
import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.gcharvester.util.Platform;
import oracle.sysman.ccr.netmgr.EndPoint;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.netmgr.OCMEndPoint;
import oracle.sysman.ccr.scheduler.Scheduler;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.crypt.Crypt;
import oracle.sysman.eml.admin.rep.proxy.Proxy;
import oracle.sysman.eml.admin.rep.proxy.Util;
import oracle.sysman.eml.ecm.patch.repaccess.TargetsSql;

import org.apache.log4j.Category;

/**
 * This class does the CCR configuration and other CCR server related configurations.
 */
public class GCConfigureCCR
{
    private static final Category sLog = Category.getInstance( GCConfigureCCR.class.getName() );

    private static final String CCR_HOME = "ccr";
    private static final String BIN_DIR  = "bin";
    private static final String CONFIGCCR = "configCCR";
    private static final String WIN_FILETYPE = ".exe";
    private static final String SH_FILETYPE = "";
    private static final String OCM_FILE_PREFIX  = "ocm";
    private static final String OCM_FILE_POSTFIX = ".rsp";
    private static final String HTTP = "http";
    private static final String HTTPS = "https";
    private static final String SETUP_OPTION = "-R";
    /**
     * The only exit code of configCCR that counts as success.
     */
    private static final int SUCCESS = 0;

    /**
     * This API will be called from EM. It will use the provided db connection to get the
     * metalink credentials and other OCM configuration information.
     * @param   aConnection :   A valid sysman db connection. 
     * @throws  GCConfigureCCRException : If any fatal error is encountered. 
     */
    public static void configCCR( Connection aConnection ) throws GCConfigureCCRException
    {
        // With no explicit credentials, they are read from the EM repository and the repository
        // proxy may be tried.
        configCCR( aConnection, false, null );
    }

    /**
     * Configures CCR. If aMlnkCredFlag is true, the given metalink credentials
     * are used and the EM proxy information is not tried; otherwise the provided
     * db connection is used to get the metalink credentials and other OCM
     * configuration information.
     * @param   aConnection :   A valid sysman db connection. 
     * @throws  GCConfigureCCRException : If any fatal error is encountered. 
     */
    public static void configCCR( Connection aConnection, boolean aMlnkCredFlag, 
                                  String[] aCredentials ) 
                    throws GCConfigureCCRException
    {
        boolean lTryEMProxy = true;
        if( aMlnkCredFlag )
        {
            // Index 0 is the user name and index 1 the password. Both must be present and
            // non-blank after trimming, so whitespace-only values are rejected. Extra entries are
            // ignored.
            if( aCredentials == null || aCredentials.length < 2  || aCredentials[0] == null || 
                aCredentials[0].trim().length() <= 0 || aCredentials[1] == null || 
                aCredentials[1].trim().length() <= 0 )
            {
                throw new GCConfigureCCRException( "Invalid Metalink Credentials provided" );
            }
            // Explicit credentials also disable the repository proxy fallback in
            // checkNetworkConnection.
            lTryEMProxy = false;
        }

        // 1. Check if configCCR is available in <ORACLE HOME>/ccr/bin
        String lConfigCCRFilePath = getConfigCCRFile();
        // Checked before any configuration reload or network work, so a missing install fails
        // without opening connections or creating files.
        if( !( new File( lConfigCCRFilePath ) ).exists() )
        {
            throw new GCConfigureCCRException ( "File " + lConfigCCRFilePath + 
                                                " is not present. Either CCR is not installed " +
                                                "or it has not been configured." );
        }
        // Declared outside the try so the finally block can release them. Null means that step was
        // never reached.
        EndPoint lEndPoint = null;
        String lResponseFile = null;
        try
        {
            // 2. Load CCR Config.
            UplinkSystemConfig.reload();
            // The reload must come before the network check, because proxyFromCCR reads proxy
            // settings from UplinkSystemConfig.
            ConfigResponse.init();

            // 3. Check network conectivity. 
            NetworkConfiguration lNetConf = new NetworkConfiguration();
            lEndPoint = checkNetworkConnection( aConnection, lNetConf, lTryEMProxy );
     
            // 4. Create Registration principal
            OCMRegistrationPrincipal lPrincipal = null;
            if( aMlnkCredFlag  )
            {
                lPrincipal = createOCMPrincipal( lEndPoint, aCredentials[0], 
                                                 aCredentials[1], false );
            } else
            {
                lPrincipal = createOCMPrincipal( aConnection, lEndPoint );
            }
            // The repository path falls back to AnonymousRegistrationPrincipal and never yields
            // null. Null here only comes from explicit credentials that failed authentication,
            // because that call passes false and so gets no anonymous fallback.
            if( lPrincipal == null )
            {
                throw new GCConfigureCCRException( "Registration to CCR Server failed" );
            }

            // 5. Create a temp response file 
            lResponseFile = getResponseFile();
            createResponseFile( lNetConf, lPrincipal, lResponseFile );
    
            // 6. execute configCCR -R respfile
            execConfigCCR( lConfigCCRFilePath, lResponseFile );
        } finally
        {
            if( lEndPoint != null )
            {
                lEndPoint.disconnect();
            }
    
            // delete response file, if it was created.
            if( lResponseFile != null )
            {
                deleteResponseFile( lResponseFile );
            }
        }
    }

    /**
     * Returns the Metalink Credentials which are configured in EM Repository
     * @param   aConnection : A valid DB connection
     * @return  Returns a string array which contains the metalink user name and 
     *          password. Returns null if the password can not be retrieved.  
     */
    public static String[] getEMMetalinkCredentials( Connection aConnection ) 
    {
        String[] lCredentials = null;
        try 
        {
            // Only SQLException is caught: it is logged and null is returned, which callers treat
            // as no repository credentials.
            lCredentials = TargetsSql.getMetalinkCredentials( aConnection );
        } catch ( SQLException aSQLEx )
        {
            sLog.error( "Error while getting the Metalink credential " + 
                        "from EM Repository: " + aSQLEx );
        }
        return lCredentials;
    }
    
    
    /**
     * Checks whether ocm is conigred in unauhenticated mode, or not
     * @return true if ocm is configured in unauthenticated mode, false otherwise
     */
    public static boolean ocmInUnauthMode()
    {
        //If ocm is in disconnected state, return from here, with out worrying further
        if (Collector.isDisconnected())
        {
            return false; 
        }
        
        //check if registration mode for ocm is "anon"
        String lRegistrationMode = UplinkSystemConfig.getInstance().getProperty("ccr.registration_mode");
        // Exact, case-sensitive match. A missing property means false.
        if( lRegistrationMode != null && lRegistrationMode.equals("anon") )
        {
            //this is the condition where OCM is in unauthenticated mode
            return true;
        }
        return false;
    }

    /**
     * Checks the network connection. It tries all options to connect to an End Point.
     *   1. Test connection without proxy
     *   2. Test creating the proxy from CCR Config
     *   3. Test creating the proxy from Enterprise Manager Repository.
     */
    private static EndPoint checkNetworkConnection( Connection aConnection, 
                                                    NetworkConfiguration aNetConf, 
                                                    boolean aTryEMProxy )
                            throws GCConfigureCCRException 
    {
        EndPoint lEndPoint = null;
        try 
        {
            // 1. Test connection without proxy
            lEndPoint = testConnectionWrapper( aNetConf );
            // Strict order: direct connection, then the CCR config proxy, then the repository
            // proxy. The first non-null end point wins and the later steps are not tried.
            if( lEndPoint == null )
            {
                // 2.  Test creating the proxy from CCR Config
                lEndPoint = proxyFromCCR( aNetConf );
                if( lEndPoint == null )
                {
                    // 3. Test creating the proxy from Enterprise Manager Repository.
                    if( aTryEMProxy )
                    {
                        lEndPoint = proxyFromEM( aNetConf, aConnection );
                    }
                    if( lEndPoint == null )
                    {
                        throw new GCConfigureCCRException ( "Unable to make a direct " +  
                                                            "connection and Connection failed " +  
                                                            "with Metalink Proxy information." );
                    }
                }
            }
        } catch ( SSLPeerUnverifiedException aSSLEx )
        {
            throw new GCConfigureCCRException ( "SSLPeerUnverifiedException while " + 
                                                "connecting to ccr server: " + 
                                                aSSLEx.getMessage(), aSSLEx );
        } catch ( UnknownHostException aUnHostEx )
        {
            throw new GCConfigureCCRException ( "UnknownHostException while " + 
                                                "connecting to ccr server: " + 
                                                aUnHostEx.getMessage(), aUnHostEx );
        } catch ( IOException aIOEx )
        {
            throw new GCConfigureCCRException ( "IOException while " + 
                                                "connecting to ccr server: " + 
                                                aIOEx.getMessage(), aIOEx );
        }
        return lEndPoint;
    }

    /**
     * A wrapper function for the testConnection and testExtendedConnection methods.
     */
    private static EndPoint testConnectionWrapper( NetworkConfiguration aNetConf )
            throws GCConfigureCCRException, UnknownHostException, 
                   SSLPeerUnverifiedException, IOException
    {
        EndPoint lEndPoint = null;

        // Linking against an older collector without testExtendedConnection raises
        // NoSuchMethodError at run time, and the older testConnection is used instead. Anything
        // thrown by that fallback call is not handled by the sibling catch clauses below and goes
        // to the caller.
        try 
        {
            // Try the new version of the interfac
            lEndPoint = aNetConf.testExtendedConnection();
        } catch( NoSuchMethodError aNoSuchMetEx )
        {
            // testExtendedConnection interface does not exist use the old one.
            lEndPoint = aNetConf.testConnection();
        } catch( ConnectionException aConnEx )
        {
            // Both branches throw; they differ only in the message.
            if( aConnEx instanceof InvalidEndPointException ||
                aConnEx instanceof InvalidRepeaterException )
            {
                throw new GCConfigureCCRException ( "Error while connecting to " +  
                                                    "ccr server: " + aConnEx.getMessage(), 
                                                    aConnEx );
            } else
            {
                throw new GCConfigureCCRException ( 
                        "Unknown exception encountered in testExtendedConnection - " + 
                        aConnEx.getMessage(), aConnEx );
            }
        }
        // Null means no direct connection could be made, and the caller moves on to proxies.
        return lEndPoint;
    }


    /**
     * 1. First tries to get the metalink credential from EM REpository, and creates an
     *    OCM Registration Principal. If the authentication fails with this principal, 
     *    it goes to step 2. If the authentication is successfull , it returns this 
     *    principal.
     * 2. Try creating principal with the metalink credentials provided in the CCR Config.  
     *     - If authentication is successfull , returns this  principal
     *     - Authentication failed, use Anonymous Mail Registration instead of OCM registration
     * 3. Use Anonymous Registration Principal. 
     */
    private static OCMRegistrationPrincipal createOCMPrincipal( Connection aConnection, 
                                                                EndPoint aEndPoint )
                    throws GCConfigureCCRException
    {
        OCMRegistrationPrincipal lPrincipal = null;

        // 1. Get the metalink credentials from repository.
        String[] lCreds = getEMMetalinkCredentials( aConnection );
        String lMetalinkUserName = null;
        String lMetalinkPassword = null;

        // Fewer than two entries count as no credentials, and the names stay null for the later
        // anonymous retry.
        if( lCreds != null && lCreds.length >= 2 )
        {
            lMetalinkUserName = lCreds[0];
            lMetalinkPassword = lCreds[1];
            // False means a failed authentication gives null rather than an anonymous mail
            // principal, so the CCR config address is tried next.
            lPrincipal = createOCMPrincipal( aEndPoint, lMetalinkUserName, 
                                             lMetalinkPassword, false );
        }

        if( lPrincipal == null )
        {
            // Second attempt: the e-mail address from CCR config, registered anonymously because
            // no password is passed.
            lPrincipal = createOCMPrincipalFromCCR( aEndPoint );
            if( lPrincipal == null )
            {
                // Third attempt: the repository user name again, this time with the anonymous
                // flag. A name whose authentication failed, or whose password is blank, becomes an
                // AnonymousMailRegistrationPrincipal. If the name is null the result stays null.
                lPrincipal = createOCMPrincipal( aEndPoint, lMetalinkUserName, 
                                                 lMetalinkPassword, true );
                if( lPrincipal == null )
                {
                    // Final fallback, so this method never returns null.
                    lPrincipal = new AnonymousRegistrationPrincipal();
                }
            }
        }

        return lPrincipal;
    }

    /**
     * Creates a response file which is used by ConfigCCR program.
     * @param   aNetConf : A NetworkConfiguration object which has the proxy information in it. 
     * @param   aPrincipal : A Valida OCM Registration Principal
     * @param   aRespFileName : Name of the response file which needs to be created. 
     * @throws  GCConfigureCCRException : Any I/O errors.
     */
    private static void createResponseFile( NetworkConfiguration aNetConf, 
                                            OCMRegistrationPrincipal aPrincipal, 
                                            String aRespFileName ) 
                    throws GCConfigureCCRException
    {
        try 
        {
            ConfigResponse.createResponseFile( aRespFileName, aNetConf, aPrincipal );
            if( sLog.isDebugEnabled() )
            {
                sLog.debug( "Response file " + aRespFileName + " has been created." );
            }
        } catch ( IOException aIOEx )
        {
            throw new GCConfigureCCRException ( "Failed to create response file, " + 
                                                "IOException: " + aIOEx.getMessage(), 
                                                aIOEx );
        }
    }

    /**
     * Return the name of the configCCR command.
     */
    private static String getConfigCCRFile()
    {
        // configCCR lives in <ORACLE HOME>/ccr/bin
        // ORACLE_HOME is read as a Java system property, not from the process environment.
        String lOracleHome = System.getProperty( "ORACLE_HOME" );
        String lExt = SH_FILETYPE;
        // Only an os.name beginning with "Windows" gets the .exe suffix. Example:
        // <ORACLE_HOME>/ccr/bin/configCCR.exe there, <ORACLE_HOME>/ccr/bin/configCCR elsewhere.
        if ( System.getProperty( "os.name" ).startsWith ( "Windows" ) )
        {
            lExt = WIN_FILETYPE;
        }
        return FileSpec.catfile( new String[] 
                            { lOracleHome, CCR_HOME, BIN_DIR, CONFIGCCR + lExt } );
    }
   
    /**
     * Creates a tmp response file, and returns the name of the file. 
     * @throws GCConfigureCCRException : Any I/O errors.
     */
    private static String getResponseFile() throws GCConfigureCCRException
    {
        String lOracleHome = System.getProperty( "ORACLE_HOME" );
        String lBinDir = FileSpec.catfile( new String[] 
                            { lOracleHome, CCR_HOME, BIN_DIR } );

        String lResponseFileName;
   
        // create a tmp response file in the bin directory.
        try
        {
            // createTempFile creates an empty file with a unique name, for example ocm1234.rsp, in
            // ccr/bin. Because the file already exists on disk, the caller must delete it even if
            // writing it fails.
            File lResponseFile = File.createTempFile( OCM_FILE_PREFIX, 
                                    OCM_FILE_POSTFIX, 
                                    new File ( lBinDir ) );
            // Only the name is kept; the full path is rebuilt from the bin directory below.
            lResponseFileName = lResponseFile.getName();
        }
        catch ( IOException aIOEx )
        {
            throw new GCConfigureCCRException( "IOException in creating the tmp" + 
                                               " response file: " + 
                                               aIOEx.getMessage(), aIOEx );
        }

        return FileSpec.catfile ( new String[] { lBinDir, lResponseFileName } );
    }

    /**
     * Execute the configCCR -R responsefile.
     * @param   aConfigCCRFileName : Name of the configCCR file 
     * @param   aResponseFile : Name of the response which is already created.
     * @throws  GCConfigureCCRException : Any I/O errors
     */
    private static void execConfigCCR( String aConfigCCRFileName, 
                                       String aResponseFile )
            throws GCConfigureCCRException
    {
        String[] lCmdArray = new String[3];
        lCmdArray[0] = aConfigCCRFileName;
        lCmdArray[1] = SETUP_OPTION;
        lCmdArray[2] = aResponseFile;

        // Pass ORACLE_CONFIG_HOME on to the configCCR environment, if set.
        String[] lEnv = Platform.getEnvArray();
        String[] lNewEnv = lEnv;
        String lOcmFolder = System.getProperty( "ORACLE_CONFIG_HOME" );
        // The variable is appended only when the property is non-empty; otherwise the platform
        // array is passed as is. Example: 10 inherited entries give 11, with
        // "ORACLE_CONFIG_HOME=<value>" last.
        if( lOcmFolder != null && lOcmFolder.length() > 0 )
        {
            lNewEnv = new String[lEnv.length+1];
            int i = 0;
            for( i = 0; i < lEnv.length; i++ )
            {
                lNewEnv[i] = lEnv[i];
            }
            // The loop leaves i equal to lEnv.length, which is the extra last slot.
            lNewEnv[i] = "ORACLE_CONFIG_HOME=" + lOcmFolder;
        }
        if( sLog.isDebugEnabled() )
        {
            String lEnvVar = "";
            for( int i = 0; i < lNewEnv.length; i++ )
            {
                lEnvVar += lNewEnv[i] + ", ";
            }
            sLog.debug( "Env variable passed to configCCR command: " + lEnvVar );
        }
 
        try 
        {
            StringBuffer lMessage = new StringBuffer();
            oracle.sysman.ccr.util.Process lCCRCmdProc = oracle.sysman.ccr.util.Process.exec( lCmdArray, lNewEnv, null );
            // waitFor collects the command output into lMessage, which goes into the exception
            // text on a non-zero exit.
            int lReturnCode = lCCRCmdProc.waitFor( lMessage );
            if( lReturnCode != SUCCESS )
            {
                throw new GCConfigureCCRException ( "configCCR command failed, " + 
                                               "return code is " + 
                                               lReturnCode + 
                                               " and output is " + 
                                               lMessage );
            }
            if( sLog.isDebugEnabled() )
            {
                sLog.debug( "configCCR cmd message: " + lMessage );
            }
            // configCCR changes the configuration on disk in a separate process, so the in-memory
            // system, home and scheduler configuration is reloaded before the state checks below.
            UplinkSystemConfig.reload();
            UplinkHomeConfig.reload();
            Scheduler.reload();
            Collector.setDisconnected();
            try
            {
                // The authentication key is instantiated again after registration so the security
                // manager uses the key configCCR produced. A failure is raised as fatal.
                SecurityMgr.getInstance().setAuthenticationKey( 
                            AuthenticationKey.instantiate() );
            } catch ( AuthenticationFailure aAPEx )
            {
                throw new GCConfigureCCRException ( "Unable to load the AuthenticationKey: " + 
                                               aAPEx.getMessage(), aAPEx );
            }
            // An exit code of 0 alone is not taken as success. After the reloads, the collector
            // must report connected and the scheduler must be running, or configuration is
            // reported as failed.
            if ( Collector.isDisconnected() )
            {
                throw new GCConfigureCCRException( "Collector still in " + 
                    "disconnected mode," + " although command " + 
                    CONFIGCCR + " " + SETUP_OPTION + " <respFile> " +
                    "was successfull." );
            }
            if (Scheduler.isStopped())
            {
                throw new GCConfigureCCRException( "Scheduler is not " + 
                    "running, although command " + CONFIGCCR + " " + 
                    SETUP_OPTION + " <respFile> was successfull." );
            }
        } catch ( IOException aIOEx )
        {
            throw new GCConfigureCCRException ( "IOException in executing " + 
                                           "the configCCR command: " + 
                                           aIOEx.getMessage(), aIOEx );
        } catch ( InterruptedException aIEx )
        {
            throw new GCConfigureCCRException ( "InterruptedException in " + 
                                           "executing the configCCR command: " + 
                                           aIEx.getMessage(), aIEx );
        }
    }

    /**
     * Check the CCR Configuration for the proxy information. 
     * It creates the proxy from these information and tries connecting to ccr server.
     * @param   aNetConf : A NetworkConfiguration object( which is created already ) 
     * @return  Returns a valid EndPoint to CCR Server, if there is any. Otherwise,
     *          return null.  
     */
    private static EndPoint proxyFromCCR( NetworkConfiguration aNetConf )
    {
        if( sLog.isDebugEnabled() )
        {
            sLog.debug( "Inside proxyFromCCR" );
        }
        Config lConfig = UplinkSystemConfig.getInstance();
        String lHttpProxy     = lConfig.getProperty( "http.proxyHost" );
        String lHttpProxyPort = lConfig.getProperty( "http.proxyPort" );
        String lHttpProxyUser = lConfig.getProperty( "http.proxyUser" );
        String lHttpProxyPswd = lConfig.getProperty( "http.proxyPassword" );
    
        // Password is stored in config file in encrypted format. 
        // It needs to be decrypted before using it.
        String lDecryptHttpProxyPswd = null;
        String lProxyPswdSeed = lConfig.getProperty( "ccr.proxypswd.seed" );
        // Decryption needs a non-empty seed and a stored password. Without them the password stays
        // null, and testProxyConnection then sets no credentials even if a user is configured.
        if( lProxyPswdSeed != null && lProxyPswdSeed.length() > 0 && lHttpProxyPswd != null )
        {
            Crypt lCrypt = new Crypt();
            // decrypt password
            lDecryptHttpProxyPswd = lCrypt.decrypt( lHttpProxyPswd, lProxyPswdSeed );
        }

        return testProxyConnection( aNetConf, lHttpProxy, lHttpProxyPort, 
                                    lHttpProxyUser, lDecryptHttpProxyPswd);
    }

    /**
     * Check the EM Repository to check whether there exists any proxy for metalink and 
     * tries to make connection over this proxy.
     */
    private static EndPoint proxyFromEM( NetworkConfiguration aNetConf, Connection aConnection )
    {
        // First try with https proxy info.
        EndPoint lEndPoint = proxyFromEM( aNetConf, aConnection, HTTPS);
        // If could not make connection with https proxy, try http proxy.
        if( lEndPoint == null )
        {
            lEndPoint = proxyFromEM( aNetConf, aConnection, HTTP );
        }
        return lEndPoint;
    }

    /**
     * Check the EM Repository to check whether there exists proxy of the given protocol 
     * for metalink and tries to make connection over this proxy.
     */
    private static EndPoint proxyFromEM( NetworkConfiguration aNetConf, Connection aConnection, 
                                         String aProtocol )
    {
        if( sLog.isDebugEnabled() )
        {
            sLog.debug( "Inside proxyFromEM with protocol: " + aProtocol );
        }
        Proxy lMetalinkProxy = null;
        try 
        {

            // A missing proxy and an SQL error both give null, so the caller can try the next
            // protocol.
            lMetalinkProxy = Util.fetchMetalinkProxy( aConnection, aProtocol );
            if( lMetalinkProxy == null )
            {
                if( sLog.isDebugEnabled() )
                {
                    sLog.debug( "Proxy info not available in the EM Repository " + 
                                "for protocol " + aProtocol );
                }
                return null;
            }
        } catch ( SQLException aSQLEx )
        {
            sLog.error( "SQL error while querying the proxy info from EM Repository: " + aSQLEx );
            return null;
        }
        return testProxyConnection( aNetConf, lMetalinkProxy.getHost(), 
                                    lMetalinkProxy.getPort() + "", 
                                    lMetalinkProxy.getProxyUser(), 
                                    lMetalinkProxy.getProxyPasswd() );
    }
        

    /**
     * Given proxy information, tries to connect to the ccr server.
     * @param   aNetConf : A NetworkConfiguration object( which is created already ) 
     * @param   aProxyHost : host name of the proxy
     * @param   aProxyPort : port number on the host
     * @param   aProxyUser : user name of the proxy ( if any ) 
     * @param   aProxyPswd : passwd ( if any ) for the proxy user
     * @return  Returns a valid EndPoint to CCR Server, if there is any. Otherwise,
     *          return null.  
     */
    private static EndPoint testProxyConnection( NetworkConfiguration aNetConf, 
                                                 String aProxyHost, String aProxyPort, 
                                                 String aProxyUser, String aProxyPswd )
    {
        if( sLog.isDebugEnabled() )
        {
            sLog.debug( "Inside testProxyConnection with: host=" + 
                    aProxyHost + ", " +
                    "port=" + aProxyPort + ", " +
                    "user=" + aProxyUser );
        }
        // A null or empty host returns null without touching the network configuration.
        if( aProxyHost != null && aProxyHost.length() > 0 )
        {
            // The same NetworkConfiguration is reused for every proxy attempt, so it is reset
            // first. Otherwise host, port or credentials from an earlier attempt (the CCR config
            // proxy, or the https proxy from the repository) would carry into this one.
            aNetConf.resetProxyInformation();
            try
            {
                aNetConf.setProxyHost( aProxyHost );
                if( aProxyPort != null && aProxyPort.length() > 0 )
                {
                    // A non-numeric port such as "80a" throws NumberFormatException, which is
                    // caught below and gives null. An empty port leaves the port unset.
                    aNetConf.setProxyPort( Integer.parseInt( aProxyPort ) );
                }
                // Credentials are set only when both user and password are non-null.
                if( aProxyUser != null && aProxyPswd != null )
                {
                    aNetConf.setProxyCreds( aProxyUser, aProxyPswd.getBytes() );
                }
                return aNetConf.testProxyConnection();
            } catch ( ConnectionException aConEx )
            {
                sLog.error( "Connection problem using proxy info from EM Repo: " + aConEx );
            } catch ( UnknownHostException aUnHosEx )
            {
                sLog.error( "Unexcepted Error while initializing NetworkConfiguration object: " + aUnHosEx );
            } catch ( InvalidValueException aInvValEx )
            {
                sLog.error( "Unexcepted Error while initializing NetworkConfiguration object: " + aInvValEx );
            } catch ( NumberFormatException aNumFmtEx )
            {
                sLog.error( "Unexcepted Error while initializing NetworkConfiguration object: " + aNumFmtEx );
            }
        }
        return null;
    }

    /**
     * Reads the metalink e-mail address from CCR Config and creates an Anonymous
     * Mail registration principal for it. Returns null if no address is configured.
     */
    private static OCMRegistrationPrincipal createOCMPrincipalFromCCR( EndPoint aEndPoint )
    {
        if( sLog.isDebugEnabled() )
        {
            sLog.debug( "Inside createOCMPrincipalFromCCR" );
        }
        Config lConfig = UplinkSystemConfig.getInstance();
    
        String lMetalinkUserName = null;
            
        // A missing address leaves the name null, and createOCMPrincipal then returns null.
        lMetalinkUserName = lConfig.getProperty( "ccr.metalink_email.address" );
    
        return createOCMPrincipal( aEndPoint, lMetalinkUserName, null, true );
    }
   
    /**
     * Creates a OCM Registration principal using the metalink user name and 
     * password. If aAnonFlag is true, creates AnonymousMailRegistrationPrincipal
     * using aUserName. 
     * This principal will be valid only if this goes successfully authenticated.
     */
    private static OCMRegistrationPrincipal createOCMPrincipal( EndPoint aEndPoint, String aUserName, 
                                                                String aPasswd, boolean aAnonFlag )
    {
        if( sLog.isDebugEnabled() )
        {
            sLog.debug( "Inside createOCMPrincipal with user: " + aUserName );
        }
        OCMRegistrationPrincipal lPrincipal = null;
    
        // A null user name gives null whatever the anonymous flag says.
        if( aUserName != null )
        {
            // A null or whitespace-only password is treated as no password: anonymous mail if the
            // flag allows it, otherwise null.
            if( aPasswd != null && aPasswd.trim().length() > 0 )
            {
                try 
                {
                    // authenticate password
                    OCMEndPoint lLocalEndPoint = new OCMEndPoint( aEndPoint );
                    // The key returned by a successful authentication is stored in the principal
                    // for registration.
                    String lAuthKey = lLocalEndPoint.authenticateUser( aUserName, aPasswd.getBytes() );
                    // everything fine.  
                    lPrincipal = new MetaLinkEmailPrincipal( aUserName, aPasswd.getBytes(), lAuthKey );
    
                } catch ( NetworkException aNetEx )
                {
                    // authentication failure; consume case
                    if( aAnonFlag )
                    {
                        if( sLog.isDebugEnabled() )
                        {
                            sLog.debug( "authenticate failed, registering using " + 
                                        "AnonymousMailRegistrationPrincipal." );
                        }
                        lPrincipal = new AnonymousMailRegistrationPrincipal( aUserName );
                    } else
                    {
                        if( sLog.isDebugEnabled() )
                        {
                            sLog.debug( "authenticate failed, skiping registration." );
                        }
                    }
                }
            } else
            {
                if( sLog.isDebugEnabled() )
                {
                    sLog.debug( "passwd is null" );
                }
                if( aAnonFlag )
                {
                    lPrincipal = new AnonymousMailRegistrationPrincipal( aUserName );
                }
            }
        }
        return lPrincipal;
    }
   
    /**
     * Delete the response file if it exists.
     */
    private static void deleteResponseFile( String aResponseFile )
    {
        File lRespFile = new File( aResponseFile );
        
        // A missing file is not an error.
        if( !lRespFile.exists() )
        {
            return;
        }
       
        // Let us try deleting this file.
        if( !lRespFile.delete() )
        {
            // could not delete first time. 
            // run System.gc()
            System.gc();
            // try deleting again. 
            if( !lRespFile.delete() )
            {
                // could not delete after 2 attempts
                // but notify VM to delete it before it terminates.
                lRespFile.deleteOnExit();
            }
        }
    }
}
