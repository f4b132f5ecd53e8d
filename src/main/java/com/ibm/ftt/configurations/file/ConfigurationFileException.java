package com.ibm.ftt.configurations.file;

/**
 * Failure while reading or visiting a configuration file.
 */
public class ConfigurationFileException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConfigurationFileException(String message, Throwable cause) {
		super(message, cause);
	}
}
