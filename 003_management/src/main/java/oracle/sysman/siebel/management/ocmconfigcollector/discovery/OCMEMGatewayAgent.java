package oracle.sysman.siebel.management.ocmconfigcollector.discovery;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import oracle.sysman.siebel.management.emagent.Options;
import oracle.sysman.siebel.management.emagent.SiebelNames;
import oracle.sysman.siebel.management.emagent.discovery.GatewayDirectoryChecker;
import oracle.sysman.siebel.management.emagent.discovery.GatewayServerDiscoverer;
import oracle.sysman.siebel.management.emagent.discovery.SiebelCompGroup;
import oracle.sysman.siebel.management.emagent.discovery.SiebelComponent;
import oracle.sysman.siebel.management.emagent.discovery.SiebelEnterprise;
import oracle.sysman.siebel.management.emagent.discovery.SiebelObject;
import oracle.sysman.siebel.management.emagent.discovery.SiebelServer;

import org.apache.log4j.Category;
import org.apache.log4j.PropertyConfigurator;

/**
 *
 * EMGateway agent to generate file system collection 
 * of discovered Siebel targets.
 *
 */
public class OCMEMGatewayAgent implements SiebelNames
{

  private static String SIEBEL_OUTPUT_FILE = "siebel_config.cfg";
  /**
   * Opened by generateDescription and flushed and closed in main's finally block, so it must stay
   * static for main to reach it after an exception.
   */
  private static BufferedOutputStream buffOut = null;
  /**
   * Set for each matched install directory before its enterprises are written, and read by
   * generateServer as the "agentOracleHome" property, so it must be assigned before
   * generateEnterprise runs.
   */
  private static String agentOracleHome = null;

  private static final Category s_log = Category.getInstance(OCMEMGatewayAgent.class);


/**
  *
  * Main method that collects and writes the targets to an XML file.
  *
  */
  public static void main(String [] args)
  {

    Options opts = new Options(args, true); 
    String orahome = opts.getOracleHome(); 
    String traceDir = opts.getTraceDir();
    String traceLevel = opts.getTraceLevel();
    String pathSep=System.getProperty("file.separator");

    // The default log location is the Oracle home; a trace directory, when given, replaces it.
    String traceFile = new StringBuffer().append(orahome).append(pathSep).append("ocmsiebel.log").toString();


    try {

      if(traceDir != null){
        traceFile = new StringBuffer().append(traceDir).append(pathSep).append("ocmsiebel.log").toString();
      }

      Properties loggingProps = new Properties();
      loggingProps.put("log4j.appender.Rolling", "org.apache.log4j.RollingFileAppender");
      loggingProps.put("log4j.appender.Rolling.File", traceFile);
      loggingProps.put("log4j.appender.Rolling.Append", "true");
      // Each log file rolls over at 1000000 bytes, and three backups are kept, so the logs use at
      // most about 4 MB.
      loggingProps.put("log4j.appender.Rolling.MaxFileSize", "1000000");
      loggingProps.put("log4j.appender.Rolling.MaxBackupIndex", "3");
      loggingProps.put("log4j.appender.Rolling.layout", "org.apache.log4j.PatternLayout");
      loggingProps.put("log4j.appender.Rolling.layout.ConversionPattern", "%d [%t] %-5p - %m%n");

      // Only a trace level of exactly 1 turns on DEBUG. Any other number, a null value or
      // unparseable text falls back to WARN.
      try {
        int i = Integer.parseInt(traceLevel);
        if (i == 1) {
          loggingProps.put("log4j.rootCategory", "DEBUG, Rolling");
        } 
        else {
          loggingProps.put("log4j.rootCategory", "WARN, Rolling");
        }
      } 
      catch (Exception ex) {
        loggingProps.put("log4j.rootCategory", "WARN, Rolling");
     }

      PropertyConfigurator.configure(loggingProps);

      if(s_log.isDebugEnabled())
        s_log.debug("Loading configuration dir :" + traceDir);


      // The service search writes only to standard output and never opens the config file, so
      // buffOut stays null here.
      if (opts.getSearchServer().equals("yes")) {
        // search for service based on the specified location and return the services name
        String  winDir = System.getProperty("windir");
        ArrayList serviceNames = getServiceNames(winDir);
        // The install directory is lowercased because getServerName compares it case-insensitively
        // against the service binary paths.
        String serverName = getServerName(serviceNames, opts.getInstallDir().toLowerCase(), winDir);
        // When no service matches, nothing is written at all, not even an empty server node.
        if (serverName == null || "".equals(serverName))
           return;
        OCMSiebelXMLWriter writer = new OCMSiebelXMLWriter(System.out);
        writer.startServer(serverName);
        Properties props = new Properties();
        props.put("filesystem:installdir", opts.getInstallDir());
        writer.writeProps(props);
        writer.endServer();       

      } else {

         // This flow is for searching for servers and generate them, under the specified directory (installdir)
         String configFile = opts.getLogDir();
         String oraHome = opts.getOracleHome();
         String host = opts.getServer();

         if(s_log.isDebugEnabled())
           s_log.debug("generate siebel targets - oracle home : "+oraHome + " log dir : " + configFile + " host : "+host);
         generateDescription(oraHome, configFile, host);

      } 
    }
    catch(IOException e) {
      s_log.error("OCMEMGatewayAgent : IOexception in generating targts : "+e.getMessage());
    }
    catch(Exception e) {
      s_log.error("OCMEMGatewayAgent : exception in generating targts : "+e.getMessage());
    }
    finally {
      if(buffOut != null){
        try {
          buffOut.flush();
          buffOut.close();
        }
        catch(Exception ex){ }
      }
    }
  } 
 
  /**
   * Gateway discovery entry point.
   *
   * @param oracleHome Oracle home directory
   * @param configFile config file name
   * @param host host name
   */
  public static void generateDescription(String oracleHome,  String configFile, String host) throws Exception {
    GatewayServerDiscoverer gdis = getDiscoverer();
    boolean resolvedir = false;
    String pathSep=System.getProperty("file.separator");

    // For example, a log dir of "/opt/agent" on Unix gives
    // "/opt/agent/state/temp/siebel_config.cfg".
    String filePath =  new StringBuffer().append(configFile).append(pathSep).append("state").append(pathSep).append("temp").append(pathSep).append(SIEBEL_OUTPUT_FILE).toString();
    // This replaces any earlier file. If state/temp does not exist, the exception is thrown before
    // the try below, so no empty header and footer get written.
    buffOut = new BufferedOutputStream(new FileOutputStream(filePath));  
    String productRoot = null;

    OCMSiebelXMLWriter writer = new OCMSiebelXMLWriter(System.out, buffOut);
    try {
      writer.writeHeader();
      String currentOS = (String)System.getProperties().get("os.name");

      String installDirs[] = null; 

      try {
        if(s_log.isDebugEnabled())
          s_log.debug("Trying Installation directories from config file first");
        installDirs = gdis.getInstallDirectories();
        if(s_log.isDebugEnabled())
          s_log.debug("Installation directories found : "+installDirs.length);

        // process installation directories
        for (int i = 0; i < installDirs.length; i++) {
          String dirpath = null;
          String dir = installDirs[i];
          boolean matches = false;
          productRoot = null;

          // On Windows paths are matched case-insensitively, and elsewhere case-sensitively.
          if(currentOS.toLowerCase().startsWith("windows")) {
            // The trailing separator keeps a prefix match from hitting a sibling directory, e.g.
            // "C:\sba" must not match an Oracle home under "C:\sba2".
            if (!dir.endsWith("\\"))
              dirpath = new StringBuffer().append(dir).append("\\").toString();
            else
              dirpath = dir;
            if(oracleHome.toLowerCase().startsWith(dirpath.toLowerCase())){
              resolvedir = true;
              matches = true;
            }else{
              // When the install dir points inside gtwysrvr, it is cut back to the product root.
              // For example, "/u01/sba/gtwysrvr/" becomes "/u01/sba", and the Oracle home is then
              // tested against that root.
              int gtwidx = dirpath.indexOf(new StringBuffer().append(pathSep).append("gtwysrvr").append(pathSep).toString());
              if (gtwidx > 0 ){
                dirpath = dirpath.substring(0, gtwidx);
              }
              if(oracleHome.toLowerCase().startsWith(dirpath.toLowerCase()))  {
                productRoot = dirpath;
                resolvedir = true;
                matches = true;
              }
            }

          }else{
            if (!dir.endsWith("/"))
              dirpath = new StringBuffer().append(dir).append("/").toString();
            else 
              dirpath = dir;

            if(oracleHome.startsWith(dirpath)) {
              resolvedir = true;
              matches = true;
            }else{
              int gtwidx = dirpath.indexOf(new StringBuffer().append(pathSep).append("gtwysrvr").append(pathSep).toString());
              if(gtwidx > 0 ){
                dirpath = dirpath.substring(0, gtwidx);
              }
              if(oracleHome.startsWith(dirpath)) {
                productRoot = dirpath;
                resolvedir = true;
                matches = true;
              }
            }
          }

          if(s_log.isDebugEnabled())
            s_log.debug("installdir = " + dir + ", final qualified directory = " + dirpath);

          // Directories that do not contain the Oracle home are skipped. If none match, resolvedir
          // stays false and the ORACLE_HOME fallback below runs.
          if(!matches) {
            if(s_log.isDebugEnabled())
              s_log.debug("installdir = " + dir + ", orahome = " + oracleHome + " ==> ignoring installdir");
            continue;
	  }

          // productRoot is set only by the gtwysrvr-trimmed match. Otherwise the associations use
          // the install dir as given.
          if (productRoot != null) {
             agentOracleHome = productRoot;
	  } else {
             agentOracleHome = dir;
          }
          if(s_log.isDebugEnabled())
  	    s_log.debug("Processing installation directory :"+dir);
          if(s_log.isDebugEnabled())
	    s_log.debug("Processing with oracle home:"+oracleHome);
          if(s_log.isDebugEnabled())
	    s_log.debug("Processing associations with: "+agentOracleHome);

	  // read data from siebns.dat
          // this data will be output further down
          String file = GatewayServerDiscoverer.getDataFile(dir);


          Properties gatewayprops = new Properties();
          gatewayprops.put("SIEBEL_GATEWAY", getHostname());

	  // generateGateway sets the gateway node's SIEBEL_PORT again from
	  // GatewayServerDiscoverer.getPort, which answers the port read here.
	  String port = Integer.toString(GatewayDirectoryChecker.getGatewayPort(dir));
	  gatewayprops.put("SIEBEL_PORT",port);

          // clone the original property list to get a copy of it
          Properties enterpriseprops = (Properties) gatewayprops.clone();

          // These keys are added after the clone so that the enterprise properties do not inherit
          // the gateway's install dir or host.
          gatewayprops.put("filesystem:installdir",dir);
          gatewayprops.put("OcmProxyOracleHome",dir);

          gatewayprops.put("host", getHostname());

	  // out put gateway details. 
          if(s_log.isDebugEnabled())
            s_log.debug("Generating gateway");

          generateGateway(writer,gatewayprops);

	  // So we have a siebns.dat file.
          // let's get all the enterprise nodes
	  SiebNSDatParser parser = new SiebNSDatParser();
          String[] enterprises = parser.getEnterpriseNames(file);

	  // process all enterprises for this siebns.dat file
	  for(int j=0;j<enterprises.length;j++){
            String name = enterprises[j];
            SiebNSDatParser entparser = new SiebNSDatParser();

            //This gets enterprise details
            // from siebel enterprise node
            // including all the servers and components
            SiebelEnterprise ent = entparser.parseFile(file,name);
            if(s_log.isDebugEnabled())
              s_log.debug("Generating targets for enterprise :"+name);

            // output the data read from this file
	    generateEnterprise (writer,ent,enterpriseprops, name, dir, host);
	  } // for enterprises

        } // for instalation directories
      }
      catch(java.io.FileNotFoundException fex)
      {
        // A missing or unreadable file stops the loop over install directories but does not fail
        // the run. If no directory had matched yet, the ORACLE_HOME fallback still runs.
        if(s_log.isDebugEnabled())
          s_log.debug("FileNotFoundException  :"+fex.getMessage());
      }
      catch(java.io.IOException iox)
      {
        if(s_log.isDebugEnabled())
          s_log.debug("IOException :"+iox.getMessage());
      }

      if(installDirs == null || installDirs.length == 0 || resolvedir == false) {
        if(s_log.isDebugEnabled())
          s_log.debug("Could not resolve installation directory from vpd.Processing ORACLE_HOME directory :"+oracleHome);
        // The product home is taken as the part before the last "ccr". If there is none, only an
        // empty document is written.
        int ccridx = oracleHome.lastIndexOf("ccr");
        if(ccridx == -1){
          writer.writeFooter();
          return;
        }
        // The -1 also drops the separator before "ccr", so "/u01/sba/ccr" gives "/u01/sba" and a
        // gateway location of "/u01/sba/gtwysrvr/".
        String prodHome = oracleHome.substring(0,ccridx-1);
        String gtwysrvrLoc = prodHome;
        if(!gtwysrvrLoc.endsWith(pathSep)) {
           gtwysrvrLoc = new StringBuffer().append(prodHome).append(pathSep).toString();
           }
        // "gtwysrvr" is appended only when it is not already in the path, so
        // "/u01/sba/gtwysrvr/ccr" keeps "/u01/sba/gtwysrvr/".
        int gtwidx = gtwysrvrLoc.indexOf(new StringBuffer().append(pathSep).append("gtwysrvr").append(pathSep).toString());
        if(gtwidx < 0 ) {
           gtwysrvrLoc = new StringBuffer().append(gtwysrvrLoc).append("gtwysrvr").append(pathSep).toString();
        }
     
        s_log.debug("Searching for siebns.dat from home directory : "+gtwysrvrLoc);
        String file = GatewayServerDiscoverer.getDataFile(gtwysrvrLoc);
        agentOracleHome = prodHome;
        Properties gatewayprops = new Properties();
        gatewayprops.put("SIEBEL_GATEWAY", getHostname());
        // In this fallback the port is read from the Oracle home itself, not from the derived
        // gateway location.
        String port = Integer.toString(GatewayDirectoryChecker.getGatewayPort(oracleHome));
        gatewayprops.put("SIEBEL_PORT",port);

        // clone the original property list to get a copy of it
        Properties enterpriseprops = (Properties) gatewayprops.clone();

        gatewayprops.put("filesystem:installdir",prodHome);
        gatewayprops.put("OcmProxyOracleHome",prodHome);
        gatewayprops.put("host", getHostname());

      // out put gateway details. 
        if(s_log.isDebugEnabled())
          s_log.debug("Generating gateway");
        generateGateway(writer,gatewayprops);
        SiebNSDatParser parser = new SiebNSDatParser();
        s_log.debug("Feeding siebns.dat location : "+file);
        String[] enterprises = parser.getEnterpriseNames(file);
        for(int j=0;j<enterprises.length;j++){
          String name = enterprises[j];
          SiebNSDatParser entparser = new SiebNSDatParser();
          //This gets enterprise details
          // from siebel enterprise node
          // including all the servers and components
          SiebelEnterprise ent = entparser.parseFile(file,name);
          if(s_log.isDebugEnabled())
            s_log.debug("Generating targets for enterprise :"+name);
          // output the data read from this file
          generateEnterprise (writer,ent,enterpriseprops, name, prodHome, host);
        }
      }
      writer.writeFooter();
      return;
    }
    catch (Exception ex)
    {
      // so something went wrong. 
      // we need to clean up that metadata file to
      // ensure that this is reflected in that file
      buffOut.close();
      buffOut = new BufferedOutputStream(new FileOutputStream(filePath));
      writer = new OCMSiebelXMLWriter(System.out, buffOut);
      // The file is opened anew, which empties it, and a header and footer are written before the
      // exception is rethrown, so main logs the error and closes buffOut.
      writer.writeHeader();
      writer.writeFooter();
      throw ex;
    } 
  }


  private static void generateEnterprise(OCMSiebelXMLWriter writer,
        SiebelEnterprise ent, Properties enterpriseprops, String enterprise, 
        String installDir, String host)
    throws Exception
  {

    // Server properties are cloned before host and OcmProxyOracleHome are added, so servers carry
    // only gateway, port and enterprise. generateServer sets its own host.
    Properties serverprops = (Properties) enterpriseprops.clone();
    serverprops.put("SIEBEL_ENTERPRISE", enterprise);

    writer.startEnterprise(enterprise, null, null);

    // A copy, because the caller's map is shared by every enterprise of the same siebns.dat file
    // and the next enterprise's servers must not inherit these keys.
    enterpriseprops = (Properties) enterpriseprops.clone();
    enterpriseprops.put("host", getHostname());
    enterpriseprops.put("OcmProxyOracleHome", installDir);

    writer.writeProps(enterpriseprops);

    // need to do this even if there are no params since we want to reset this 
    writer.writeOCMParams(ent.getParameters());
    // we need to specify the attributes as well.
    // like we do on the servers
    writer.writeOCMParams(ent.getAttributes());
    writer.endEnterprise();
    Map serverMap = ent.getServers();
    Iterator i = serverMap.keySet().iterator();
    while(i.hasNext()){
      String serverName = (String)i.next();
      SiebelServer s = (SiebelServer)serverMap.get(serverName);
      // Each server gets its own copy because generateServer adds keys to the map it is given.
      generateServer(writer,s,(Properties)serverprops.clone(),host);
    }
  }


  /**
   * Returns the GatewayServerDiscoverer.
   */
  public static GatewayServerDiscoverer getDiscoverer() { 
    return new GatewayServerDiscoverer(-1);
  }

  /**
   * Returns the Siebel Enterprise object for the desired EnterpriseName and the SiebNS.dat File Location
   */
  public static SiebelEnterprise getEnterprise(String enterprise, String datFile)
    throws java.io.FileNotFoundException, java.io.IOException, Exception { 
    SiebNSDatParser p = new SiebNSDatParser();
    return p.parseFile(datFile,enterprise);
  }

  private static void generateGateway(OCMSiebelXMLWriter writer, Properties p)
    throws Exception
  {
    Properties gatewayprops = (Properties) p.clone();

    String gateway = p.getProperty("SIEBEL_GATEWAY");
    gatewayprops.put("SIEBEL_PORT",Integer.toString(GatewayServerDiscoverer.getPort(gateway)));

    writer.startGateway(gateway);
    writer.writeProps(gatewayprops);

    writer.endGateway();
    
  }

  private static void generateServer(OCMSiebelXMLWriter writer, SiebelServer s, Properties props, String hostName) 
     throws Exception {
     String host = s.getParam("host");
     if (s_log.isDebugEnabled())
     s_log.debug("Generating server :"+s.getName() + " on host :" + host + " and gateway  : " + hostName);
     // The host comes from "host", then from "target". If both are missing, no host property is
     // written for the server.
     if (host == null)
        host = s.getParam("target");
     if (host != null) {
        host = getFQDN(host);
        props.put("host", host);
     }
     // The gateway's host, resolved to a fully qualified name, is the node host for the server and
     // all its groups and components.
     hostName = getFQDN(hostName);
     if (s_log.isDebugEnabled())
         s_log.debug("Writing server :"+s.getName());
    writer.startServer(s.getName(), hostName);
    props.put("agentOracleHome", agentOracleHome);

    String installDir = s.getInstalldir();

    if(installDir!=null){
     props.put("filesystem:installdir",installDir);
     // OcmProxyOracleHome is lowercased, while filesystem:installdir keeps the original case.
     props.put("OcmProxyOracleHome",installDir.toLowerCase());
    }

    //Contruct the bin location
    String binDir = s.getParam("SIEBEL_BINDIR");

    // An explicit SIEBEL_BINDIR parameter takes precedence over the one derived from the install
    // dir.
    if (binDir == null && installDir != null)
      binDir = getBinDir(installDir);

      if(binDir != null)
        props.put("SIEBEL_BINDIR",binDir);

      //Construct the log directory location
      String logDir = s.getParam("filesystem:logdir");

      // The log dir is taken from "filesystem:logdir", then "logdir", then install dir plus "log".
      if(logDir==null)
        logDir = s.getParam("logdir");

      if(logDir==null && installDir != null)
        logDir = getLogDir(installDir);

        if(logDir != null)
          props.put("filesystem:logdir",logDir);

          props.put("SIEBEL_SERVER",s.getName());

          props.remove("SIEBEL_DISCOVERY_STATE");
          props.put("SIEBEL_DISCOVERY_STATE",s.getStateString());

          if (s_log.isDebugEnabled())
            s_log.debug("Writing server properties : "+props);

          // write the properties for that server
          writer.writeProps(props);

          printParam(writer, "dschartserver", s.getParam("dschartserver"));

      String version = s.getParam("version");
      if (version == null)
        version = s.getAttribute("version");

      if (version != null)
        writer.writeParam("version", version);

      Map serverParams = s.getParameters();
      // host is already written as a property, so it is dropped from the parameter map before the
      // OCM params are written.
      serverParams.remove("host");
      if (s_log.isDebugEnabled())
        s_log.debug("Writing OCM params :"+serverParams);

      // this writes all parameters
      // applicable to the server parameters
      writer.writeOCMParams(serverParams);


        // The server node is closed before its component groups are written. Groups are emitted as
        // separate nodes that carry the server's properties.
        writer.endServer();
        Iterator group_iter = s.getCompGroups().keySet().iterator();
        if (s_log.isDebugEnabled())
          s_log.debug("Processing component groups ");
        while(group_iter.hasNext()){

          String groupname = (String)group_iter.next();
          // check server
          SiebelCompGroup server_cg =
            (SiebelCompGroup) s.getCompGroups().get(groupname);
          // check enterprise
          SiebelCompGroup ent_cg =
            (SiebelCompGroup) ((SiebelEnterprise) s.getParent()).getCompGroups().get(groupname);
          // state 3: the group is processed regardless of its enabled flags
          if ((server_cg.getState() == 3) ||
            (server_cg.isEnabled() && ent_cg.isEnabled()))
          {
            // Each group gets its own copy, which still holds the server's SIEBEL_DISCOVERY_STATE
            // until components remove it.
            Properties groupprops = (Properties) props.clone();
            groupprops.put("SIEBEL_COMPGROUP",groupname);
            generateCompGroup(writer,server_cg,groupprops, hostName);
          }
        }
  }


  private static String getHostname()
      throws Exception
  {
    return getFQDN(InetAddress.getLocalHost().getHostName());
        
  }



  /**
   *
   * Resolves the fully qualified domain name of a host
   *
   */
  private static String getFQDN(String host) throws Exception {
    InetAddress ia = InetAddress.getByName(host);
    return ia.getCanonicalHostName();
  }
    

  /**
   *get the value of the the binary directory by appending a bin to the installation directory supplied
   */
  private static String getBinDir(String installDir){
    // The separator is picked by whether the path already contains "/", not by the OS:
    // "/u01/sba/siebsrvr" gives "/u01/sba/siebsrvr/bin", and "C:\sba\siebsrvr" gives
    // "C:\sba\siebsrvr\bin".
    if(installDir.indexOf("/")>=0)
      return new StringBuffer().append(installDir).append("/bin").toString();
    else
      return new StringBuffer().append(installDir).append("\\bin").toString();
  }


  /**
   *get the value of the the path to the log directory by appending a log to the installation directory supplied
   */
  private static String getLogDir(String installDir){
    if(installDir.indexOf("/")>=0)
      return new StringBuffer().append(installDir).append("/log").toString();
    else
      return new StringBuffer().append(installDir).append("\\log").toString();
  }

  private static void generateCompGroup(OCMSiebelXMLWriter writer, SiebelCompGroup compgroup, Properties groupprops, String onHost)
    throws Exception
  {
    //generate the compgroup node
    // we always need to create the node
    // because we need to track the parent
    // - also  need to construct the server with the parameters
    String compGroupName = compgroup.getName();
    writer.startCompGroup(compGroupName,onHost);

    writer.writeProps(groupprops);
    writer.writeOCMParams(compgroup.getParameters());
    writer.endCompGroup();

    Iterator comp_iter = compgroup.getComponents().keySet().iterator();
    while(comp_iter.hasNext()){
      String compname = (String)comp_iter.next();
      SiebelComponent c =
        (SiebelComponent) compgroup.getComponents().get(compname);

      // As with groups, state 3 components are written even when disabled.
      if (c.isEnabled() || (c.getState() == 3))
      {
        String runMode = c.getRunMode();
        String compType = c.getType();

        Properties compprops = (Properties) groupprops.clone();

        // The group's discovery state is removed so that only the component's own state, written
        // just below, appears on the node.
        compprops.remove("SIEBEL_DISCOVERY_STATE");
        compprops.put("SIEBEL_COMPNAME",compname);

        writer.startComponent(compname,onHost);
        writer.writeParam("SIEBEL_DISCOVERY_STATE",c.getStateString());
        writer.writeProps(compprops);
        writer.writeParam("SIEBEL_RUNMODE",runMode);
        writer.writeParam("SIEBEL_COMPTYPE",compType);
        // Component parameter keys are looked up in lower case.
        writer.writeParam("SIEBEL_APPNAME", c.getParam("CFGApplicationName".toLowerCase()));
        writer.writeParam("SIEBEL_HIGHINTERACTIVITY", c.getParam("HighInteractivity".toLowerCase()));

        // this writes all parameters applicable for this component alone
        if ((compType != null) && compType.equalsIgnoreCase("AppObjMgr"))
        {
          printParam(writer, "configfile", c.getParam("configfile"));
          printParam(writer, "actuatereportserverhost", 
            c.getParam("actuatereportserverhost"));
        }

        Map compParams = c.getParameters();
        writer.writeOCMParams(compParams);

        // we need to walk the enterprise tree
        // to get to the parameters of component group at the enterprise
        // and we need to write this out if the parameter is not already 
        // present on the server component definiton
        SiebelObject serverParent = compgroup.getParent();
        SiebelObject entParent = serverParent.getParent();
		
        if (entParent != null && (entParent instanceof SiebelEnterprise))
        {
          SiebelCompGroup ent_cg = (SiebelCompGroup) ((SiebelEnterprise) entParent).getCompGroups().get(compGroupName);

          if (ent_cg != null) 
          {
            SiebelComponent ent_c = (SiebelComponent) ent_cg.getComponents().get(compname);
            if (ent_c != null)
            {
              if (s_log.isDebugEnabled())
                s_log.debug("Loading enterprise configuration for : "+compname);

              // Enterprise-level values fill in only the keys the server component lacks, so
              // server values win. For example, server {a} and enterprise {a, b} add only b from
              // the enterprise.
              Map entCompParams = ent_c.getParameters();
              Map entParams = new HashMap();

              Iterator itr = entCompParams.keySet().iterator(); 
              while(itr.hasNext())
              {
                String currKey = (String)itr.next();
                if (!compParams.containsKey(currKey))
                {
                  String curr = (String)entCompParams.get(currKey);

                  if(s_log.isDebugEnabled()) 
                    s_log.debug("key :" + currKey + " value :" + curr);
                  entParams.put(currKey, curr);
                }
              }
              writer.writeOCMParams(entParams);
            }
          }
        }

        writer.endComponent();
      }
    }
  }

  /** 
   * Writes a target parameter if it has a real value 
   */
  private static void printParam(OCMSiebelXMLWriter writer, String param, String value) throws Exception
  {
    // Displays only if there is a change
    // Hence, it is treated as an override
    if ( (value != null) && !value.equalsIgnoreCase("CHANGE_ME") && (value.length() > 0))
      writer.writeParam(param, value);

    return;
  }



/**
  *
  * This method returns a list of all available services for the machine specified
  */

  private static ArrayList getServiceNames(String windir) {
     ArrayList serviceNames = new ArrayList();
     try
    {

     //Execute command in OS
     Process p = Runtime.getRuntime().exec(new StringBuffer().append(windir).append("\\system32\\").append("sc query state= all").toString());

     //Get Command output
     BufferedReader input = new BufferedReader (new InputStreamReader(p.getInputStream()));
     String line;

            // show output
     while ((line = input.readLine ()) != null) {
                //look for the SERVICE_NAME key word in the output
                if(line.startsWith("SERVICE_NAME")){
                  // only get the right hand side of the output
                    StringTokenizer tokens = new StringTokenizer(line, ":");
                    int i = 0;
                    // loop through right hand side of string
                    while(tokens.hasMoreTokens()){
                       if (i == 0) {
                         tokens.nextToken();
                         i++;
                       }else
                         serviceNames.add(tokens.nextToken());
                       }
                }
              } 

              input.close();
          } catch (IOException err) {
            // If an error occurs, the names collected so far are still returned.
            s_log.error("OCMEMGatewayAgent getServiceNames: exception in generating services names : "+err.getMessage());
          }
      return serviceNames;
    }

/**
  *
  * This method returns the server name for the matching  installation directory supplied as an input
  *
  */

  private static String getServerName(ArrayList serviceNames, String installDir, String windir) {
      String line = null;
      String output = null;
      boolean found = false;
      try {
        // Once found is set, reading stops for each later service, but sc.exe qc still runs for
        // each of them. The first match is kept.
        for(int i = 0; i < serviceNames.size(); i++) {
          String serviceName = (String)serviceNames.get(i);
          //Execute Query Command in OS
          Process p = Runtime.getRuntime().exec(new StringBuffer().append(windir).append("\\system32\\").append("sc.exe qc ").append(serviceName).toString());

          //Get Command output
          BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));

          // show output
          while ((line = input.readLine()) != null && !found) {

          // we need to look for only the binary path & trace for the installation directory
          int length = 0;
          // The check needs > 0, so the key cannot be at the start of the line.
          if (line.indexOf("BINARY_PATH_NAME") > 0){
            StringTokenizer tokens = new StringTokenizer(line, ":");
            // loop through the right hand side of string
            for (int j = 0; tokens.hasMoreTokens() && j == 0; j++) {
               // Only the text before the first colon is measured, because Windows binary paths
               // contain colons themselves.
               length = tokens.nextToken().length();
            }
            // we need to strip out the installed directory from the binary path name
            String l_binaryPath = line.substring(length + 1,line.length());
            if (l_binaryPath.toLowerCase().indexOf(installDir.toLowerCase()) >= 0) {
              // The server name is the word after the last "-s": "... siebsvc.exe -s SIEB1 -a x"
              // gives "SIEB1". If the name ends the line, there is no following space and the line
              // is skipped.
              int beginIndex = line.lastIndexOf("-s");
              if (beginIndex == -1)
                continue;

                int endIndex = line.indexOf(" ", beginIndex+3);
              if (endIndex == -1)
                continue;

              output = line.substring(beginIndex+3, endIndex);
              found = true;
            }
          }
        }
        input.close();

      }
    } catch (Exception ex) {
      s_log.error("OCMEMGatewayAgent getServerName: exception : "+ex.getMessage());
    }
     return output;
}
}
