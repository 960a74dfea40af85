/*
 * Wraps an IAS-family card by probing it once to choose a profile object and then delegating every
 * card operation to that profile. Construction connects, tries a fixed sequence of application
 * selects and keeps the profile for the first one the card accepts, throwing UnknownTokenException
 * when none does. Each public operation opens the channel, calls the matching profile method with
 * that channel and closes it in a finally block. The profile receives this card through
 * setIASToken, and the identity is cached after its first successful read.
 */
package com.tordafen.token.ias;

import com.tordafen.exceptions.digest.DigestAlgorithmNotSupportedException;
import com.tordafen.exceptions.identity.EmptyPINException;
import com.tordafen.exceptions.identity.PINLockedException;
import com.tordafen.exceptions.identity.WrongPINException;
import com.tordafen.exceptions.token.TokenException;
import com.tordafen.exceptions.token.UnknownTokenException;
import com.tordafen.token.AbstractCard;
import com.tordafen.token.CardType;
import com.tordafen.token.DigestAlg;
import com.tordafen.token.apdu.APDUChannel;
import com.tordafen.token.apdu.APDUResponse;
import com.tordafen.token.apdu.SelectFileAPDUCommand;
import com.tordafen.token.ias.profils.IASCPS3Profil;
import com.tordafen.token.ias.profils.IASECCProfil;
import com.tordafen.token.ias.profils.IASImprimerieNationaleProfil;
import com.tordafen.token.ias.profils.IASProfil;
import com.tordafen.token.provider.keys.NativeKeyEntry;

import java.security.cert.X509Certificate;
import java.util.List;

public class IASCard extends AbstractCard
{
  /**
   * Set in the constructor and non-null afterwards, since a null profile aborts construction.
   */
  private IASProfil iasProfil;

  public IASCard(APDUChannel channel) throws UnknownTokenException
  {
    super(CardType.IAS_CARD, channel);

    this.iasProfil = getIASProfil(channel);
    if (this.iasProfil == null) {
      throw new UnknownTokenException("");
    }
    // Registered after the null check, so a profile is only linked to a card that passed
    // detection.
    this.iasProfil.setIASToken(this);
  }

  /**
   * Probes run in this order and the first success wins, so a card answering several selects gets
   * the earliest profile; the two agent probes give IASECCProfil with false and true. Any
   * exception, including a failed connect, yields null, and the channel is disconnected on every
   * path.
   */
  public static IASProfil getIASProfil(APDUChannel channel)
  {
    try
    {
      channel.connect();

      if (isIASECCStandardCard(channel))
        return new IASECCProfil(); if (isIASECCAgentTestCard(channel))
        return new IASECCProfil(false); if (isIASECCAgentProdCard(channel))
        return new IASECCProfil(true); if (isIASCPS3Card(channel))
        return new IASCPS3Profil(); if (isIASImprimerieNationaleCard(channel)) {
        return new IASImprimerieNationaleProfil();
      }
      return null;
    }
    catch (Exception e)
    {
      return null;
    }
    finally
    {
      channel.disconnect();
    }
  }

  public String getCardIdentity()
    throws TokenException
  {
    // Only a call made while the identity is still null reaches the card; after a failure it stays
    // null and is read again next time.
    if (this.identity == null) {
      try
      {
        this.channel.connect();

        this.identity = this.iasProfil.getCardIdentity(this.channel);
      }
      finally {
        this.channel.disconnect();
        // Logged from finally, so a failed read is logged with a null identity before the
        // exception propagates.
        if (this.logger != null) {
          this.logger.debug("Get card identity: " + this.identity);
        }
      }
    }
    return this.identity;
  }

  public List<X509Certificate> getCertificates()
    throws TokenException
  {
    // The connection is held only for the single profile call, so separate operations never share
    // a card session.
    try
    {
      this.channel.connect();

      return this.iasProfil.getCertificates(this.channel);
    } finally {
      this.channel.disconnect();
    }
  }

  public List<NativeKeyEntry> getKeyEntries()
    throws TokenException
  {
    try
    {
      this.channel.connect();

      return this.iasProfil.getKeyEntries(this.channel, this.provider);
    }
    finally
    {
      this.channel.disconnect();
    }
  }

  public byte[] sign(byte[] digest, DigestAlg digestAlg, byte keyRef, char[] pin)
    throws TokenException, DigestAlgorithmNotSupportedException, EmptyPINException, PINLockedException, WrongPINException
  {
    try
    {
      this.channel.connect();

      return this.iasProfil.sign(this.channel, digest, digestAlg, keyRef, pin);
    }
    finally
    {
      this.channel.disconnect();
    }
  }

  public void verifyPin(char[] pin) throws PINLockedException, WrongPINException, EmptyPINException, TokenException
  {
    try
    {
      // Opens its own connection around the profile call, so a PIN verified here and a later sign
      // call run in separate connections.
      this.channel.connect();

      this.iasProfil.verifyPin(this.channel, pin);
    }
    finally
    {
      this.channel.disconnect();
    }
  }

  private static boolean isIASECCStandardCard(APDUChannel channel)
  {
    // Each probe sends one select and reports true only for status 36864 (0x9000); any exception
    // is swallowed as not found, letting getIASProfil move on to the next probe.
    boolean found = false;
    try
    {
      APDUResponse responseAID_V1_0_1 = new SelectFileAPDUCommand(channel, (byte) 4, 
        (byte) 12, new byte[0]).transmit();
      if (responseAID_V1_0_1.getSW() == 36864) {
        found = true;
      }
    }
    catch (Exception e)
    {
    }
    return found;
  }

  private static boolean isIASECCAgentTestCard(APDUChannel channel)
  {
    boolean found = false;
    try
    {
      APDUResponse responseAID_V2_Agt_Test = new SelectFileAPDUCommand(
        channel, (byte) 4, (byte) 12, 
        new byte[0]).transmit();
      if (responseAID_V2_Agt_Test.getSW() == 36864) {
        found = true;
      }
    }
    catch (Exception e)
    {
    }
    return found;
  }

  private static boolean isIASECCAgentProdCard(APDUChannel channel)
  {
    boolean found = false;
    try
    {
      APDUResponse responseAID_V2_Agt_Prod = new SelectFileAPDUCommand(
        channel, (byte) 4, (byte) 12, 
        new byte[0]).transmit();
      if (responseAID_V2_Agt_Prod.getSW() == 36864) {
        found = true;
      }
    }
    catch (Exception e)
    {
    }
    return found;
  }

  private static boolean isIASCPS3Card(APDUChannel channel)
  {
    boolean found = false;
    try
    {
      // This probe passes 9 as the first select parameter, where the other four probes pass 4.
      APDUResponse responseAID = new SelectFileAPDUCommand(channel, (byte) 9, (byte) 12, 
        new byte[0]).transmit();
      if (responseAID.getSW() == 36864) {
        found = true;
      }
    }
    catch (Exception e)
    {
    }
    return found;
  }

  private static boolean isIASImprimerieNationaleCard(APDUChannel channel)
  {
    boolean found = false;
    try
    {
      APDUResponse responseQualifiedWithSecKeys = new SelectFileAPDUCommand(
        channel, (byte) 4, (byte) 12, 
        new byte[0]).transmit();
      if (responseQualifiedWithSecKeys.getSW() == 36864) {
        found = true;
      }
    }
    catch (Exception e)
    {
    }
    return found;
  }
}
