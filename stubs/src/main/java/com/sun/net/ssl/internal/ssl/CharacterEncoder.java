package com.sun.net.ssl.internal.ssl;

/**
 * Stand-in for the old JDK-internal CharacterEncoder, the base of the JDK's
 * byte-to-text encoders, which modern JDKs no longer have. Only the member
 * the collector calls is here.
 */
public abstract class CharacterEncoder
{
   /**
    * This method encodes bytes as text.
    *
    * @param data The bytes
    *
    * @return String The text
    */
   public abstract String encode(byte[] data);
}
