package com.sun.net.ssl.internal.www.protocol.https;

import java.util.Base64;

import com.sun.net.ssl.internal.ssl.CharacterEncoder;

/**
 * Stand-in for the old JDK-internal BASE64Encoder, which modern JDKs no
 * longer have. It hands on to java.util.Base64 (the basic alphabet, no line
 * breaks).
 */
public class BASE64Encoder extends CharacterEncoder
{
   /**
    * This method encodes bytes in Base64.
    *
    * @param data The bytes
    *
    * @return String The Base64 text
    */
   public String encode(byte[] data)
   {
      return Base64.getEncoder().encodeToString(data);
   }
}
