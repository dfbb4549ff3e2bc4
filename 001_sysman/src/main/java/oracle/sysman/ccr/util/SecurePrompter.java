package oracle.sysman.ccr.util;

import java.io.Console;
import java.io.IOException;

/**
 * This class reads a secret, such as a password, from the user.
 */
public class SecurePrompter
{
   /**
    * This method prompts for a response and reads it without echoing it on
    * the console. Without a console (input and output not a terminal) the
    * response is read as a line of standard input.
    *
    * @param prompt The prompt
    *
    * @return char[] The response
    *
    * @throws IOException if there is no response to read
    */
   public static char[] readResponse(String prompt)
      throws IOException
   {
      Console console = System.console();
      char[] response = null;

      if(console != null)
      {
         response = console.readPassword("%s", new Object[] { prompt });
      }
      else
      {
         StringBuffer line = new StringBuffer();
         int c;

         System.out.print(prompt);
         System.out.flush();
         while((c = System.in.read()) != -1 && c != '\n')
         {
            if(c != '\r')
            {
               line.append((char) c);
            }
         }
         if(c != -1 || line.length() > 0)
         {
            response = line.toString().toCharArray();
         }
      }

      if(response == null)
      {
         throw new IOException("No response was given.");
      }
      return response;
   }
}
