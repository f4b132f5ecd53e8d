package com.ibm.ftt.configurations.registration;

import java.util.Set;

/**
 * Common property names and property access for registration artifacts. 
 */
public interface IRegistrationArtifact  {
	/** Parameter name for VU license value (vuLicense)*/
	public static final String VU_LICENSE = "vuLicense"; //$NON-NLS-1$
	/** Parameter name for registration return code value (registrationRC)*/
	public static final String REGISTRATION_RC = "registrationRC"; //$NON-NLS-1$
	/** Parameter name for field returnCode value (returnCode)*/
	public static final String RETURN_CODE = "returnCode"; //$NON-NLS-1$	
	
	/** Property name for checksum (crc)*/
	public static final String CRC = "crc"; //$NON-NLS-1$
	
	/** Parameter name for ZExplorer CRC value (zexplCRC)*/
	public static final String ZEXPL_CRC = "zexplCRC"; //$NON-NLS-1$
	
	/** Parameter name for ZExplorer Signature value (zexplSignature)*/
	public static final String ZEXPL_SIGNATURE = "zexplSignature"; //$NON-NLS-1$
	
	/** Parameter name for ZExplorer Host's API Version (zexplAPIVersionHost)*/
	public static final String ZEXPL_HOST_API_VERSION = "zexplAPIVersionHost"; //$NON-NLS-1$
	
	/** Parameter name for ZExplorer Client's API Version (zexplAPIVersionClient)*/
	public static final String ZEXPL_CLIENT_API_VERSION = "zexplAPIVersionClient"; //$NON-NLS-1$
	
	
	
	/** Parameter name for ZExplorer Host's product ID (productId)*/
	public static final String HOST_PRODUCT_ID = "productId"; //$NON-NLS-1$
	
	/** Parameter name for the subject ID (subjectId)*/
	public static final String SUBJECT_ID = "subjectId"; //$NON-NLS-1$

	/**
	 * Properties are free-form string pairs keyed by the names above. In
	 * AbstractProductRegistrationInfo, setting an existing key replaces its value, and
	 * getPropertyValue returns null for an absent key.
	 */
	public void removeProperty(String key);

	public void setProperty(String key, String value);

	/**
	 * In AbstractProductRegistrationInfo this is a live view of the keys.
	 */
	public Set<String> getPropertyKeys();

	public String getPropertyValue(String key);
	
}
