/*
 * Keeps a mapping from ATR strings to CardType names in a properties file. The constructor loads
 * it once, lookups read the in-memory copy, and each addition rewrites the whole file.
 */
package com.tordafen.token.tools;

import com.tordafen.token.CardType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class ATRCacheFile
{
	private File cacheFile;
	private Properties atrProperties;

	public ATRCacheFile(File cacheFile)
	{
		this.cacheFile = cacheFile;
		atrProperties = new Properties();

		FileInputStream in = null;

		// load
		try {
			in = new FileInputStream(cacheFile);
			atrProperties.load(in);
		} catch (Throwable e) {
			// A missing or unreadable file leaves the mapping empty instead of failing
			// construction.
			IOUtilities.close(in);
			return;
		}

		IOUtilities.close(in);
	}

	public CardType getCardType(String atr)
	{
		String cardTypeKey = atrProperties.getProperty(atr);
		if (cardTypeKey == null)
		{
			return null;
		}
		// A stored name matching no CardType constant makes valueOf throw
		// IllegalArgumentException.
		return CardType.valueOf(cardTypeKey);
	}

	public void addCardType(String atr, CardType cardType)
	{
		atrProperties.setProperty(atr, cardType.name());

		FileOutputStream out = null;

		// save
		try {
			out = new FileOutputStream(cacheFile);
			atrProperties.store(out, "");
		} catch (Throwable e) {
			// A failed save is swallowed, so the new entry lives only in memory.
			IOUtilities.close(out);
			return;
		}

		IOUtilities.close(out);
	}
}
