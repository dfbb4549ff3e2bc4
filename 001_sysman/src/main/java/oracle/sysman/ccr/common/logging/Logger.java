package oracle.sysman.ccr.common.logging;

import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.ResourceID;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.PatternLayout;

/**
 * This class is the collector's logger. It hands on to log4j; messages given
 * as a ResourceID are logged with their text from the message bundle. When
 * log4j has no configuration of its own, warnings and errors go to stderr.
 */
public class Logger
{
   public static final Level DEBUG = Level.DEBUG;
   public static final Level INFO = Level.INFO;
   public static final Level WARN = Level.WARN;

   static
   {
      org.apache.log4j.Logger root = LogManager.getRootLogger();

      if(!root.getAllAppenders().hasMoreElements())
      {
         root.addAppender(new ConsoleAppender(new PatternLayout("%-5p %c{1} - %m%n"),
            ConsoleAppender.SYSTEM_ERR));
         root.setLevel(Level.WARN);
      }
   }

   /**
    * This variable contains the log4j logger this one hands on to
    */
   private org.apache.log4j.Logger m_logger = null;

   /**
    * This constructor creates the logger of a class.
    *
    * @param cls The class
    */
   private Logger(Class cls)
   {
      m_logger = org.apache.log4j.Logger.getLogger(cls);
   }

   /**
    * This method returns the logger of a class.
    *
    * @param cls The class
    *
    * @return Logger The logger
    */
   public static Logger getInstance(Class cls)
   {
      return new Logger(cls);
   }

   /**
    * This method tells whether messages of a level are logged.
    *
    * @param level The level
    *
    * @return boolean true if they are
    */
   public boolean isEnabledFor(Level level)
   {
      return m_logger.isEnabledFor(level);
   }

   /**
    * This method tells whether debug messages are logged.
    *
    * @return boolean true if they are
    */
   public boolean isDebugEnabled()
   {
      return m_logger.isDebugEnabled();
   }

   /**
    * This method logs a debug message.
    *
    * @param message The message
    */
   public void debug(String message)
   {
      m_logger.debug(message);
   }

   /**
    * This method logs an error.
    *
    * @param message The message or exception
    */
   public void error(Object message)
   {
      if(message instanceof Throwable)
      {
         m_logger.error(((Throwable) message).getMessage(), (Throwable) message);
      }
      else
      {
         m_logger.error(message);
      }
   }

   /**
    * This method logs an error message.
    *
    * @param id The message
    */
   public void error(ResourceID id)
   {
      m_logger.error(getText(id, null));
   }

   /**
    * This method logs an error message with the exception that caused it.
    *
    * @param id The message
    * @param t The exception
    */
   public void error(ResourceID id, Throwable t)
   {
      m_logger.error(getText(id, null), t);
   }

   /**
    * This method logs an informational message.
    *
    * @param id The message
    * @param args The message arguments
    */
   public void info(ResourceID id, Object[] args)
   {
      m_logger.info(getText(id, args));
   }

   /**
    * This method logs a warning.
    *
    * @param id The message
    * @param args The message arguments
    */
   public void warn(ResourceID id, Object[] args)
   {
      m_logger.warn(getText(id, args));
   }

   /**
    * This method returns the text of a message.
    *
    * @param id The message
    * @param args The message arguments, or null
    *
    * @return String The text
    */
   private static String getText(ResourceID id, Object[] args)
   {
      return MessageBundle.getInstance(id.getFacility()).getMessage(id, false, args);
   }
}
