package com.tordafen.token;

import com.tordafen.exceptions.token.TokenException;

import java.util.List;

/**
 * SmartCardManager class helps to detect all connected smart card readers on the system.
 */
public abstract class SmartCardManager {

	/**
	 * Get all connected smart card readers
	 * @return the list of connected smart card readers.
	 */
	public abstract List<AbstractSmartCardReader> getSmartCardReaders() throws TokenException;
	
}
