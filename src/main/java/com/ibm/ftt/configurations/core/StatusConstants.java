/*
 * Defines numeric status codes as offsets from one shared base value.
 */
package com.ibm.ftt.configurations.core;

/*
 * This class defines the validation/operation status code
 */

public class StatusConstants {
	public static final String COPY_RIGHT = "  Licensed Materials - Property of IBM, 5724-T07, "
			+ "Copyright IBM Corp. 2007 All rights reserved.  "
			+ "US Government Users Restricted Rights - Use, duplication or disclosure restricted by "
			+ "GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$ 

	static final int BASE = 0x10000000;

	 //Errors
	public static final int INVALID_CONNECTION_STATE = BASE;                                  	 
	/**
	 * Equals BASE + 16, that is 0x10000000 + 0x10 = 0x10000010.
	 */
	public static final int ERROR_CONFIGURATION_FILE_DECODING_ERROR = INVALID_CONNECTION_STATE + 16;  
}
