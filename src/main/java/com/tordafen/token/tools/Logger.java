package com.tordafen.token.tools;

/**
 * Specified interface to an internal logger
 *
 */
public interface Logger
{
	/**
	 * Logs info message
	 * 
	 * @param msg
	 *            the message to log
	 */
	void info(String msg);

	/**
	 * Logs debug info
	 * 
	 * @param msg
	 *            the message to log
	 */
	void debug(String msg);

	/**
	 * Logs error message
	 * 
	 * @param msg
	 *            the message to log
	 */
	void error(String msg);
}
