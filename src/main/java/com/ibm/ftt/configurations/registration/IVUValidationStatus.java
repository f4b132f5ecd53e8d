package com.ibm.ftt.configurations.registration;

/**
 * Passed to IProductRegistrationCallback.onComplete when registration has completed. Besides its
 * typed getters, it carries the string properties of IRegistrationArtifact.
 */
public interface IVUValidationStatus extends IRegistrationArtifact {
	public static final String COMMAND_ID = "commandId"; //$NON-NLS-1$
	/**
	 * Differs from IProductRegistrationInfo.ZEXPL_API_VERSION_LATEST_VALUE, "2.0", which
	 * getzExplorerClientAPIVersion returns on the client side.
	 */
	public static final String DEFAULT_HOST_API_VERSION = "1.0";
	
	 /**
	 * Return the unique identifier associated with the message that represents the
	 * validation message
	 * @return identifier such as IPCS00AI
	 */
	public String getMessageId();
	/**
	 * Return the timestamp when all licenses granted by this validation
	 * object become unusable
	 * @return timestamp
	 */
	public long getExpiry();
	/**
	 * Return the range defined by this validation object.
	 * The object is valid up to this range.
	 * @return range
	 */
	public long getRange();	
	/**
	 * Version of zExplorer IPRD file format supported by the host.
	 * @return version expressed using the notation x.y where x and y are integers.
	 */
	public String getAPIVersion();
	/**
	 * Return the host product with which this validation object is associated.
	 * @return a name such as "CA1-Chinook"
	 */
	public String getHostProductName();
	/**
	 * Return the major version of product
	 * @see IVUValidationStatus#getHostProductName() 
	 */
	public int getHostProductVersion();
	
	/**
	 * Return the product release (in format 0...99 i.e. 2 in  in 1.2.1.1) of product
	 * @see IVUValidationStatus#getHostProductName() 
	 */
	public int getHostProductRelease();
	
	/**
	 * Return the product modification of product
	 * @see IVUValidationStatus#getHostProductName()
	 */
	public int getHostProductModification();
	
	/**
	 * Return the product qualifier of product
	 * @see IVUValidationStatus#getHostProductName() 
	 */
	public String getHostProductQualifier();
	/**
	 * Return the CRC selection reported by the host.
	 */
	public String getCRCSelection();
	public String getzExplorerHostAPIVersion();
	
	/**
	 * Return a string representation of the response code returned by
	 * {@link IVUValidationStatus#getReturnCode()}
	 */
	public String getRegistrationRC();
	/**
	 * Return the return code indicating the outcome of the validation on the
	 * host side.
	 */
	public int getReturnCode();
	/**
	 * Return the key associated with the product being registered
	 */
	public String getHostProductId();
	/**
	 * Return an opaque piece of data that will then be used by other host commands for
	 * updating/opening files.
	 */
	public String getVULicense();
	public boolean isValid();	
}
