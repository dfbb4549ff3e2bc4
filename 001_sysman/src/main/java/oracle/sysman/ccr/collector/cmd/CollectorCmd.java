package oracle.sysman.ccr.collector.cmd;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.security.AuthenticationFailure;
import oracle.sysman.ccr.collector.security.SecurityMgr;
import oracle.sysman.ccr.collector.util.UplinkSystemConfig;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.CCRException;
import oracle.sysman.ccr.common.exception.InvalidEndPointException;
import oracle.sysman.ccr.netmgr.EndPointAddr;

/**
 * This class is the base of the collector's commands. Collector picks a command by the keyword
 * its toString() returns and runs its processRequest().
 */
public abstract class CollectorCmd
{
   private static MessageBundle s_cmdMsgBundle = MessageBundle.getInstance(CollectorCmdMsgID.FACILITY);

   /**
    * This constructor creates a command that prints its output.
    */
   public CollectorCmd()
   {
   }

   /**
    * This constructor creates a command.
    *
    * @param bSilent true if all output should be suppressed
    */
   public CollectorCmd(boolean bSilent)
   {
      Collector.setSilentMode(bSilent);
   }

   /**
    * This method carries out the command.
    *
    * @return int The exit status
    *
    * @throws CCRException
    */
   public abstract int processRequest()
      throws CCRException;

   /**
    * This method does what must be done before the command runs: it checks that the collector is
    * registered, that is that its configuration holds the customer org id and the authentication
    * key the registration tool writes.
    *
    * @throws AuthenticationFailure if the collector is not registered
    */
   public void preProcessRequest()
      throws AuthenticationFailure
   {
      SecurityMgr securityMgr = SecurityMgr.getInstance();

      if(securityMgr.getAuthenticationKeyString() == null || securityMgr.getCustomerOrgId() == null)
      {
         throw new AuthenticationFailure(s_cmdMsgBundle.getMessage(CollectorCmdMsgID.NOT_REGISTERED,
            false, new Object[] { Collector.getCCRConfigHome() }));
      }
   }

   /**
    * This method returns the address of the receiver, from the configuration.
    *
    * @return EndPointAddr The address
    *
    * @throws CommandException if the configuration holds no valid address
    */
   public EndPointAddr getEndpointAddr()
      throws CommandException
   {
      String errMsg = s_cmdMsgBundle.getMessage(CollectorCmdMsgID.ENDPOINT_ERROR, false);
      EndPointAddr addr = null;

      try
      {
         addr = UplinkSystemConfig.getOCMServiceEndPoint();
      }
      catch(InvalidEndPointException iepe)
      {
         throw new CommandException(errMsg, iepe);
      }
      if(addr == null)
      {
         throw new CommandException(errMsg);
      }
      return addr;
   }
}
