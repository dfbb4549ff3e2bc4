package oracle.sysman.ccr.collector.cmd;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.common.exception.CCRException;

/**
 * This class is the base of the collector's commands. Collector picks a command by the keyword
 * its toString() returns and runs its processRequest().
 */
public abstract class CollectorCmd
{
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
}
