/*
 * Reads certificates and RSA public keys from a smart card over an APDU channel, pairs each public
 * key with the certificate holding the same key, and signs digests on the card after PIN
 * verification. getCertificates and getKeyEntries load the card objects once through
 * loadTokenObjects, which reads certificates before public keys because key entries are built by
 * matching against the certificate list. verifyPin, sign and getCardIdentity each connect the
 * channel themselves and disconnect it in a finally block, so they can be called without loading
 * first. sign sends its commands in a fixed order: select application, set security environment,
 * verify PIN, hash, compute signature.
 */
package com.tordafen.token.idprime;

import com.tordafen.exceptions.digest.DigestAlgorithmNotSupportedException;
import com.tordafen.exceptions.identity.EmptyPINException;
import com.tordafen.exceptions.identity.PINLockedException;
import com.tordafen.exceptions.identity.WrongPINException;
import com.tordafen.exceptions.token.NoSmartCardException;
import com.tordafen.exceptions.token.TokenException;
import com.tordafen.token.AbstractCard;
import com.tordafen.token.CardType;
import com.tordafen.token.DigestAlg;
import com.tordafen.token.apdu.APDUChannel;
import com.tordafen.token.apdu.APDUResponse;
import com.tordafen.token.apdu.GetDataAPDUCommand;
import com.tordafen.token.apdu.OtherAPDUCommand;
import com.tordafen.token.apdu.SelectFileAPDUCommand;
import com.tordafen.token.cert.CertUtil;
import com.tordafen.token.provider.keys.NativeKeyEntry;
import com.tordafen.token.tools.Hex;
import com.tordafen.token.tools.Logger;
import com.tordafen.token.tools.SecurityUtils;
import com.tordafen.token.tools.Utils;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IDPrimeCard extends AbstractCard {
	protected static final byte[] IDENTITY_FILE_AID = { (byte) 0xA0, 0x00,
			0x00, 0x00, 0x18, (byte) 0x80, 0x00, 0x00, 0x00, 0x06, 0x62 };
	protected static final byte[] IDENTITY_FILE_AID_CertEurope = { (byte) 0xA0,
			0x00, 0x00, 0x00, 0x18, (byte) 0x80, 0x00, 0x00, 0x00, 0x06, 0x62,
			0x00 };
	/**
	 * Set only after identity, certificates and public keys have all been read without an
	 * exception, so a failed load is retried in full on the next call.
	 */
	private boolean isInit = false;

	/**
	 * Filled by readCertificates and returned directly to callers of getCertificates.
	 */
	protected List<X509Certificate> certificates = new ArrayList<X509Certificate>();
	protected List<NativeKeyEntry> keyEntries = new ArrayList<NativeKeyEntry>();
	/**
	 * Key identifier to public key, rebuilt on each readPublicKeys call; identifiers whose key
	 * appears more than once are dropped.
	 */
	protected Map<Byte, PublicKey> publicKeyMap;

	public IDPrimeCard(CardType cardType, APDUChannel channel) {
		super(cardType, channel);
	}

	// Common Methods
	public List<X509Certificate> getCertificates() throws TokenException {
		// Returns the internal list itself, so callers see the objects loaded on the first
		// successful call.
		loadTokenObjects();

		return certificates;
	}

	public List<NativeKeyEntry> getKeyEntries() throws TokenException {
		loadTokenObjects();
		return keyEntries;
	}

	// Specific Methods
	protected void loadTokenObjects() throws TokenException {
		if (!isInit) {
			
			try {
				channel.connect();
				// Certificates must be read before public keys, since readPublicKeys pairs keys
				// with the certificates already in the list.
				readCardIdentity(channel);
				readCertificates(channel);
				readPublicKeys(channel);
				isInit = true;
			} finally {
				// Runs on success and on failure; isInit stays false after an exception, so the
				// next call reconnects and reads everything again.
				channel.disconnect();
			}
		}
	}

	/**
	 * The name comes only from cardType; the channel is not used, and any type other than the two
	 * tested gets the third name.
	 */
	public void readCardIdentity(APDUChannel channel) {
		
		if (identity == null) {
			if (cardType == CardType.MD_840_CARD) {
				identity = "IDPrime MD 840";
			} else if (cardType == CardType.MD_940_Certeurope_CARD) {
				identity = "IDPrime MD 940 Certeurope";
			} else {
				identity = "IDPrime MD 940 Classic";
			}
		}
	}

	private void readCertificates(APDUChannel channel) throws TokenException {
		logger.debug("################## Begin readCertificates");
		CertificateFactory certFactory;
		APDUResponse response;
		int iit = 0;
		int certificateFileLength = 0;

		// A load tried again after a failure reads the certificates anew
		certificates.clear();
		try {
			certFactory = SecurityUtils.getCertificateFactory();

			if(cardType == CardType.MD_940_Certeurope_CARD )
			{
				response = (new SelectFileAPDUCommand(channel, (byte) 0x04,
						(byte) 0x00,IDENTITY_FILE_AID)).transmit();
				
			}else
			{
				response = (new SelectFileAPDUCommand(channel, (byte) 0x04,
						(byte) 0x00, IDENTITY_FILE_AID)).transmit();
				
			}

			// A 0x61 status means more response data is waiting; it is fetched and discarded,
			// since only a successful selection matters here.
			if (response.getSW1() == 0x61) {
				getResponse(response.getSW2());
			} else if (response.getSW() != 0x9000) {
				throw new TokenException("Card file selection error (APDU response: "
						+ Integer.toHexString(response.getSW()) + ")");
			}

			// Tries 33 files, identifiers 0x0200 through 0x0220; a file that is missing or fails
			// to parse is logged and skipped.
			for(iit = 0; iit <= 32; iit++)
			{
				try {
					logger.debug("#############################################################################################");
					logger.debug("Select file " +  iit);
					if(cardType == CardType.MD_940_Certeurope_CARD )
					{
						response = (new SelectFileAPDUCommand(channel, (byte) 0x00,
								(byte) 0x00, new byte[] { 0x02, (byte)iit })).transmit();
						
						
					}else
					{
						response = (new SelectFileAPDUCommand(channel, (byte) 0x00,
								(byte) 0x00,new byte[] { 0x02, (byte)iit })).transmit();
						
					}

					// File length is held in bytes 4 and 5 of the selection response
					if (response.getSW1() == 0x61) {
						byte[] dataTmp = getResponse(response.getSW2());
						// Big-endian length, e.g. bytes 4 and 5 of 0x03 and 0x52 give 3*256+82 =
						// 850; a response of five bytes or fewer gives 0, and readBinary is then
						// called without a length.
						certificateFileLength = (dataTmp.length <= 5 ? 0
								: ((dataTmp[4] & 0xFF) * 256)
										+ (dataTmp[5] & 0xFF));
					} else if (response.getSW() == 0x9000) {
						byte[] outData = response.getData();
						certificateFileLength = (outData.length <= 5 ? 0
								: ((outData[4] & 0xFF) * 256)
										+ (outData[5] & 0xFF));
					} else {
						throw new TokenException(
								"Card file selection error (APDU response: "
										+ Integer.toHexString(response.getSW())
										+ ")");
					}

					byte[] certificateBytes = (certificateFileLength == 0) ? readBinary()
							: readBinary(certificateFileLength);
					// A compressed file carries a 4-byte prefix that is stripped before
					// decompression.
					if (Utils.isCompressed(certificateBytes))
						certificateBytes = Utils.decompress(Utils.copyOfRange(
								certificateBytes, 4, certificateBytes.length));
					Collection<? extends Certificate> certs = certFactory
							.generateCertificates(new ByteArrayInputStream(
									certificateBytes));
					logger.debug("Certificates found in  file " +  iit +": " + certs.size());
					// The unchecked cast relies on the certificate factory producing X.509
					// certificates.
					certificates.addAll((Collection<? extends X509Certificate>) certs);
				} catch (Exception e) {
					logger.debug("Error: " + e.getMessage());

					// Only a missing card ends the loop; the outer catch then wraps that
					// exception, like any other, in a "Certificate parsing error" TokenException.
					if (e instanceof NoSmartCardException)
						throw (TokenException) e;
				}
			}

		} catch (Exception ex) {
			throw new TokenException("Certificate parsing error.", ex);
		}
		logger.debug("################## End readCertificates");
	}

	private void readPublicKeys(APDUChannel channel) throws TokenException {
		APDUResponse response;
		long startTime = System.currentTimeMillis();
		Logger logger = getLogger();
		publicKeyMap = new HashMap<Byte, PublicKey>();

		response = (cardType == CardType.MD_940_Certeurope_CARD ? (new SelectFileAPDUCommand(channel, (byte) 0x04, (byte) 0x00, IDENTITY_FILE_AID)) : (new SelectFileAPDUCommand(channel, (byte) 0x04, (byte) 0x00, IDENTITY_FILE_AID)))
				.transmit();

		if (response.getSW() != 0x9000) {
			throw new TokenException(
					"Card file selection error (APDU response: "
							+ Integer.toHexString(response.getSW()) + ")");
		}

		// Probes key identifiers downward, 0xFF to 0xF0 (16 ids) for MD_840_CARD and 0x68 to 0x49
		// (32 ids) otherwise; the identifier is placed at index 4 of the GET DATA body.
		for (int i = (cardType == CardType.MD_840_CARD ? 0xFF : 0x68), min = (cardType == CardType.MD_840_CARD ? 0xF0 : 0x49); i >= min; i--) {
			byte[] outData;

			try {
				logger.debug("#############################################################################################");
				logger.debug("GET DATA:" + i);
				response = (cardType == CardType.MD_940_Certeurope_CARD ? (new GetDataAPDUCommand(channel, (byte) 0x00, (byte) 0xFF, new byte[] { (byte) 0xB6, (byte)0x03, (byte)0x83, (byte)0x01, (byte)i, (byte) 0x7F, (byte) 0x49, (byte) 0x80 }))
						: (new GetDataAPDUCommand(channel, (byte) 0x00, (byte) 0xFF, new byte[] { (byte) 0xB6, (byte)0x03, (byte)0x83, (byte)0x01, (byte)i, (byte) 0x7F, (byte) 0x49, (byte) 0x80 })))
						.transmit();

				if (response.getSW1() == 0x61) {
					byte lentmp = response.getSW2();
					// An SW2 of 0 with 0x61 is replaced by 0xFF before the data is fetched.
					if (lentmp == 0x00) {
						lentmp = (byte) 0xFF;
					}
					outData = this.getResponse(lentmp);
				} else if (response.getSW() == 0x9000) {
					outData = response.getData();
				} else {
					throw new TokenException(
							"Card get data error (APDU response: "
									+ Integer.toHexString(response.getSW())
									+ ")");
				}
			} catch (Exception e) {
				if (logger != null)
					logger.debug("Error: " + e.getMessage());

				// Any failure other than a missing card skips this identifier and moves to the
				// next one.
				if (e instanceof NoSmartCardException)
					throw (TokenException) e;
				else
					continue;
			}

			try {
				if (logger != null)
					logger.debug("Public key raw data: "
							+ new String(Hex.encode(outData)));

				// Modulus length at offset 12, modulus from offset 14, exponent length after the modulus
				int lenMod, lenExp;
				// Example: bytes 12 and 13 of 0x01 and 0x00 give lenMod 256, so the modulus is
				// bytes 14 to 269, the exponent length is at byte 272 and the exponent starts at
				// byte 273.
				lenMod = (outData[12] & 0xFF) * 256 + (outData[13] & 0xFF);
				// These checks do not cover every index read below; a read past the end throws and
				// the catch at the end of the loop skips this identifier.
				if (outData.length < lenMod + 3 || lenMod == 0)
					continue;
				lenExp = outData[lenMod + 16] & 0xFF;
				if (outData.length < lenMod + lenExp || lenExp == 0)
					continue;
				byte[] modulus = new byte[lenMod];
				byte[] exponent = new byte[lenExp];
				for (int k = 0; k < lenMod; k++)
					modulus[k] = outData[k + 14];
				for (int k = 0; k < lenExp; k++)
					exponent[k] = outData[k + lenMod + 17];
				// Going through hex with radix 16 yields a non-negative value even when the top
				// modulus byte is 0x80 or above.
				BigInteger bimod = new BigInteger(new String(
						Hex.encode(modulus)), 16);
				BigInteger biexp = new BigInteger(new String(
						Hex.encode(exponent)), 16);

				PublicKey pubkey = KeyFactory.getInstance("RSA").generatePublic(
						new RSAPublicKeySpec(bimod, biexp));
				byte id = (byte) (i);
				publicKeyMap.put(id, pubkey);
				if (logger != null) {
					logger.debug("Public key "
							+ Integer.toHexString(id & 0x000000FF)
							+ " retrieved successfully ("
							+ (System.currentTimeMillis() - startTime) + "ms)");
					startTime = System.currentTimeMillis();
				}
			} catch (Exception e) {
				if (logger != null)
					logger.debug("Error: " + e.getMessage());
			}
		}

		if (logger != null)
			logger.debug("Public keys count (including signature containers) = "
					+ publicKeyMap.size());

		Collection<PublicKey> pubKeyColl = publicKeyMap.values();
		// Any key stored under more than one identifier is removed under all of them, so an
		// ambiguous key yields no key entry.
		Collection<PublicKey> dupList = Utils
				.findDuplicates(new ArrayList<PublicKey>(pubKeyColl));

		for (PublicKey key : dupList)
			publicKeyMap.values().removeAll(Collections.singleton(key));

		startTime = System.currentTimeMillis();
		X509Certificate[] _certificates = this.certificates
				.toArray(new X509Certificate[certificates.size()]);
		NativeKeyEntry nativeKeyEntry;
		// HashMap iteration, so entries are not added in identifier order; a key whose public key
		// matches no certificate produces no entry.
		for (Byte keyIdentifier : publicKeyMap.keySet()) {
			PublicKey publicKey = publicKeyMap.get(keyIdentifier);
			for (X509Certificate certificate : certificates) {
				// Only the first certificate with an equal public key is used; the chain is built
				// from all certificates read from the card.
				if (certificate.getPublicKey().equals(publicKey)) {
					X509Certificate[] certPath = CertUtil.buildCertificatePath(
							certificate, _certificates);
					nativeKeyEntry = new NativeKeyEntry(this.cardType,
							this.identity, certPath, keyIdentifier, provider);
					keyEntries.add(nativeKeyEntry);

					if (logger != null)
						logger.debug("Public key "
								+ Integer
										.toHexString(keyIdentifier & 0x000000FF)
								+ " associated successfully with certificate "
								+ nativeKeyEntry.getAlias() + ": "
								+ certificate.getSubjectDN());
					break;
				}
			}
		}

		if (logger != null)
			logger.debug(keyEntries.size() + " public key(s) associated successfully with certificate(s) ("
				+ (System.currentTimeMillis() - startTime)+ "ms)");
	}

	public String getCardIdentity() throws TokenException {
		if (identity == null) {
			try {
				// The channel is opened even though the identity is derived from cardType alone;
				// the finally block always closes it.
				channel.connect();
				readCardIdentity(channel);
			} finally {
				channel.disconnect();
				if (logger != null)
					logger.debug("Get card identity: " + identity);
			}
		}

		return identity;
	}

	public void verifyPin(char[] cPin) throws PINLockedException,
			WrongPINException, EmptyPINException, TokenException {
		APDUResponse response;
		try {
			channel.connect();
			if(cardType == CardType.MD_940_Certeurope_CARD )
			{
				response = (new SelectFileAPDUCommand(channel, (byte) 0x04,
						(byte) 0x00,IDENTITY_FILE_AID_CertEurope)).transmit();
				
			}else
			{
				response = (new SelectFileAPDUCommand(channel, (byte) 0x04,
						(byte) 0x00, IDENTITY_FILE_AID)).transmit();
			}
			
			if (response.getSW() != 0x9000) {
				throw new TokenException(
						"Card file selection error (APDU response: "
								+ Integer.toHexString(response.getSW()) + ")");
			}

			// This check runs after the application select, so an empty PIN still opens the
			// channel and sends the select.
			if (cPin == null || cPin.length == 0)
				throw new EmptyPINException();

			// The PIN is zero-padded to 16 bytes, each char truncated to its low byte, e.g. "1234"
			// becomes 0x31 0x32 0x33 0x34 followed by 12 zeros; a PIN longer than 16 chars throws
			// an index exception.
			byte[] pin = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
					0, 0 };
			for (int k = cPin.length - 1; k >= 0; k--)
				pin[k] = (byte) cPin[k];

			if(cardType == CardType.MD_940_Certeurope_CARD )
			{
				response = (new OtherAPDUCommand(channel, (byte) 0x20,
						(byte) 0x00, (byte) 0x11, pin)).transmit();
				
			}else
			{
				response = (new OtherAPDUCommand(channel, (byte) 0x20,
						(byte) 0x00, (byte) 0x11, pin)).transmit();
			}
			
			if (response.getSW() != 0x9000) {
				// 0x6983 is mapped to a locked PIN; other failures are sorted by SW1 below.
				if (response.getSW() == 0x6983) {
					throw new PINLockedException(new Exception("Card blocked"));
				}

				if (response.getSW1() != 0x63)
					throw new WrongPINException();
				else {
					if (response.getSW2() == 0x00)
						throw new EmptyPINException();

					// The retry count is the low nibble of SW2, e.g. status 0x63C2 reports 2 tries
					// left.
					int nTries = response.getSW2() & 0xF; // Number of retries
															// left
					throw new WrongPINException(nTries);
				}
			}
		} finally {
			channel.disconnect();

		}
	}

	public byte[] sign(byte[] plainData, DigestAlg digestAlgorithm,
			byte algorithmLength, char[] cPin) throws TokenException,
			DigestAlgorithmNotSupportedException, EmptyPINException,
			PINLockedException, WrongPINException {
		APDUResponse response;

		try {
			channel.connect();
			if(cardType == CardType.MD_940_Certeurope_CARD )
			{
				response = (new SelectFileAPDUCommand(channel, (byte) 0x04,
						(byte) 0x00,IDENTITY_FILE_AID)).transmit();
				
			}else
			{
				response = (new SelectFileAPDUCommand(channel, (byte) 0x04,
						(byte) 0x00, IDENTITY_FILE_AID)).transmit();
			}

			if (response.getSW() != 0x9000) {
				throw new TokenException(
						"Card file selection error (APDU response: "
								+ Integer.toHexString(response.getSW()) + ")");
			}

			// The PIN is checked before the security environment is set, so no signing command is
			// sent for an empty PIN.
			if (cPin == null || cPin.length == 0)
				throw new EmptyPINException();

			// Security environment body: byte 2 is replaced below according to the digest, and the
			// last byte carries algorithmLength unchanged.
			byte[] inData = new byte[] { (byte) 0x80, 0x01, 0x00, (byte) 0x84,
					0x01, algorithmLength };
			if (digestAlgorithm == DigestAlg.SHA1)
				inData[2] = 18;
			else if (digestAlgorithm == DigestAlg.SHA256)
				inData[2] = 66;
			else {
				throw new DigestAlgorithmNotSupportedException(
						digestAlgorithm.toString());
			}

			// Sets the environment before the PIN is verified; an unsupported digest has already
			// been rejected, so no PIN is sent for it.
			response = (new OtherAPDUCommand(channel, (byte) 0x22,
					(byte) 0x41, (byte) 0xB6, inData)).transmit();

			if (response.getSW() != 0x9000) {
				throw new TokenException(
						"Digital signature computing error (APDU response: "
								+ Integer.toHexString(response.getSW()) + ")");
			}

			byte[] pin = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
					0, 0 };
			for (int k = cPin.length - 1; k >= 0; k--)
				pin[k] = (byte) cPin[k];

				response= 	(new OtherAPDUCommand(channel, (byte) 0x20,
						(byte) 0x00, (byte) 0x11, pin)).transmit();
			
			if (response.getSW() != 0x9000) {
				// Unlike verifyPin, 0x6984 is also treated as locked here.
				if (response.getSW() == 0x6983 || response.getSW() == 0x6984) {
					throw new PINLockedException(new Exception("Card blocked"));
				}

				if (response.getSW1() != 0x63)
					throw new WrongPINException();
				else {
					if (response.getSW2() == 0x00)
						throw new EmptyPINException();

					// A retry count is reported only when the high nibble of SW2 is 0xC, e.g.
					// 0x63C1 gives 1; any other 0x63xx status gives WrongPINException without a
					// count.
					if ((response.getSW2() & 0xF0) == 0xC0) {
						int nTries = response.getSW2() & 0xF; // Number of
																// retries left
						throw new WrongPINException(nTries);
					} else {
						throw new WrongPINException();
					}
				}
			}

			// plainData is sent as an already computed digest; the length byte written before it
			// is fixed by the algorithm (20 or 32) and is not taken from plainData.length, e.g. a
			// 32-byte SHA-256 digest gives a 34-byte body 0x90, 0x20 and the digest.
			byte[] dataBuf = new byte[plainData.length + 0x02];
			int j, offset = 0;
			if (digestAlgorithm == DigestAlg.SHA1) {
				dataBuf[offset++] = (byte) 0x90;
				dataBuf[offset++] = 20;
				for (j = 0; j < plainData.length; j++)
					dataBuf[offset++] = plainData[j];
			} else if (digestAlgorithm == DigestAlg.SHA256) {
				dataBuf[offset++] = (byte) 0x90;
				dataBuf[offset++] = 32;
				for (j = 0; j < plainData.length; j++)
					dataBuf[offset++] = plainData[j];
			} else {
				throw new DigestAlgorithmNotSupportedException(
						digestAlgorithm.toString());
			}

			response = (new OtherAPDUCommand(channel, (byte) 0x2A,
					(byte) 0x90, (byte) 0xA0, dataBuf)).transmit();

			if (response.getSW() != 0x9000) {
				throw new TokenException(
						"Digital signature computing error (APDU response: "
								+ Integer.toHexString(response.getSW()) + ")");
			}

			// The signature is requested only after the digest above was accepted, since it is
			// computed over that digest.
			response = (new OtherAPDUCommand(channel, (byte) 0x2A,
					(byte) 0x9E, (byte) 0x9A, null)).transmit();
			byte[] outData;

			// 0x61 means the signature waits to be fetched with GET RESPONSE; 0x6C means the
			// length asked for was wrong and SW2 holds the right one.
			if (response.getSW1() == 0x61) {
				outData = getResponse(response.getSW2());
			} else if (response.getSW1() == 0x6C) {
				// Resend with the expected length reported by the card
				response = (new OtherAPDUCommand(channel, (byte) 0x2A,
						(byte) 0x9E, (byte) 0x9A, response.getSW2())).transmit();

				if (response.getSW1() == 0x61) {
					outData = getResponse(response.getSW2());
				} else if (response.getSW() == 0x9000) {
					outData = response.getData();
				} else {
					throw new TokenException(
							"Digital signature computing error (APDU response: "
									+ Integer.toHexString(response.getSW())
									+ ")");
				}
			} else if (response.getSW() == 0x9000) {
				outData = response.getData();
			} else {
				throw new TokenException(
						"Digital signature computing error (APDU response: "
								+ Integer.toHexString(response.getSW()) + ")");
			}

			return outData;
		} finally {
			// Closes the channel on every path, including the exceptions for a wrong or locked
			// PIN.
			channel.disconnect();
		}
	}

}
