package com.ibm.ftt.configurations.registration;

/**
 * Encapsulates the necessary information for registering a product. 
 */
public interface IProductRegistrationInfo extends IRegistrationArtifact {
	/** Delimiter used for the selection key lists */
	public static final String DELIM = ",";

	/**
	 * getzExplorerClientAPIVersion returns this when the client version property is absent. That
	 * property's key, ZEXPL_API_VERSION, is the same string as
	 * IRegistrationArtifact.ZEXPL_CLIENT_API_VERSION, so either constant reads the same entry.
	 */
	public static final String ZEXPL_API_VERSION_LATEST_VALUE = "2.0";
	
	/** Parameter name of ProductStore (ProductStore)*/
	public static final String PRODUCT_STORE = "ProductStore";  //$NON-NLS-1$ 


	/** Parameter name of IPRD Format Version (apiVersion)*/
	public static final String API_VERSION = "apiVersion"; //$NON-NLS-1$

	/** Parameter name of Product Name (ProductName)*/
	public static final String PRODUCT_NAME = "ProductName"; //$NON-NLS-1$

	/** Parameter name of Product version (ProductVersion)*/
	public static final String PRODUCT_VERSION = "ProductVersion"; //$NON-NLS-1$

	/** Parameter name of Product release (ProductRelease)*/
	public static final String PRODUCT_RELEASE = "ProductRelease"; //$NON-NLS-1$
	
	/** Parameter name of Product modification (ProductModification)*/
	public static final String PRODUCT_MODIFICATION = "ProductModification"; //$NON-NLS-1$

	/** Parameter name of Product qualifier (ProductQualifier)*/
	public static final String PRODUCT_QUALIFIER = "ProductQualifier"; //$NON-NLS-1$

	/** Parameter name for VU check routine name (vuCheckRoutineName)*/
	public static final String VU_CHECK_ROUTINE_NAME = "vuCheckRoutineName"; //$NON-NLS-1$
	
	/** Parameter name for SMF selection (SMFSelection)*/
	public static final String SMF_SELECTION = "SMFSelection"; //$NON-NLS-1$
	
	/** Parameter name for UUID selection (UUIDSelection)*/
	public static final String UUID_SELECTION = "UUIDSelection"; //$NON-NLS-1$
	
	/** Parameter name for CRC selection (CRCSelection)*/
	public static final String CRC_SELECTION = "CRCSelection"; //$NON-NLS-1$

	/** Parameter name for ZExplorer Client's API Version (zexplAPIVersionClient)*/
	public static final String ZEXPL_API_VERSION = "zexplAPIVersionClient"; //$NON-NLS-1$
	
	/** Parameter name for unique ID set to the ZExplorer client's UUID */
	public static final String ZEXPL_UUID = "zexplUUID";
	
	/** Parameter name for IP Address of ZExplorer client machine */
	public static final String ZEXPL_IPADDRESS = "zexplIP";
	
	/** Parameter name for Hostname of ZExplorer client machine */
	public static final String ZEXPL_HOSTNAME = "zexplHostname";
	
	/** Parameter name for User Id of ZExplorer user */		
	public static final String ZEXPL_USERID = "zexplUserid";

	/** @return the IPRD format version.
	 * @see IProductRegistrationInfo#API_VERSION
	 */
	public String getAPIVersion();

	/** @return the Product Id.
	 */
	public String getProductId();
	
	/** @return the product name 
	 * @see IProductRegistrationInfo#PRODUCT_NAME */
	public String getProductName();
	
	/** @return the major product version in the format 0...99 (i.e. the 9 in 9.0.0)
	 * @see IProductRegistrationInfo#PRODUCT_VERSION
	 */
	public int getProductVersion();

	/** @return the product release in the format 0..99 (i.e. the 0 in a product version of 2.0.3.2)
	 * @see IProductRegistrationInfo#PRODUCT_RELEASE
	 */
	public int getProductRelease();
	
	/** @return the product modification in the format 0..99 (i.e the 3 in a product version of 2.0.3.2)
	 * @see IProductRegistrationInfo#PRODUCT_MODIFICATION
	 */
	public int getProductModification();

	
	/** @return the product qualifier (i.e the 2 in a product version of 2.0.3.2)
	 * @see IProductRegistrationInfo#PRODUCT_QUALIFIER
	 */
	public String getProductQualifier();

	/** @return name of routine to use to validate VU key 
	 * @see IProductRegistrationInfo#VU_CHECK_ROUTINE_NAME */
	public String getVUCheckRoutineName();
	
	/**
	 * AbstractProductRegistrationInfo keeps these three values in fields, not in the property map.
	 * The ZEXPL_IPADDRESS, ZEXPL_HOSTNAME and ZEXPL_USERID properties are therefore not filled by
	 * these setters.
	 */
	public String getClientIP();
	public String getClientHostname();
	public String getUserId();
	
	/** @return a comma-delimited list of the selected SMF property keys
	 * @see IProductRegistrationInfo#SMF_SELECTION */
	public String getSMFSelection();

	/**
	 * @return a comma-delimited list of the selected UUID property keys
	 * @see IProductRegistrationInfo#UUID_SELECTION */
	public String getUUIDSelection();

	/** @return a comma-delimited list of the selected CRC property keys
	 * @see IProductRegistrationInfo#CRC_SELECTION */	
	public String getCRCSelection();

	/**
	 * Get the zExplorer client API version.
	 * @return 2.0 if not set otherwise return the property value.
	 */
	public String getzExplorerClientAPIVersion();
	
	/**  
	 * @param version - the version of IPRD format being used
	 * @see IProductRegistrationInfo#getAPIVersion()
	 */
	public void setAPIVersion(String version);

	/** sets the product Id
	 * @see IProductRegistrationInfo#getProductId() */
	public void setProductId(String productId);
	
	/** sets the product Name
	 * @see IProductRegistrationInfo#getProductName() */
	public void setProductName(String productName);

	/** sets the major product version 
	 * @see IProductRegistrationInfo#getProductVersion() */
	public void setProductVersion(int productVersion);
	
	/** sets the product release
	 * @see IProductRegistrationInfo#getProductRelease() */
	public void setProductRelease(int productRelease);
	
	/** sets the product modification
	 * @see IProductRegistrationInfo#getProductModification() */
	public void setProductModification(int productModification);
	
	/** sets the product qualifier
	 * @see IProductRegistrationInfo#getProductQualifier() */
	public void setProductQualifier(String qualifier);

	/** sets the VU check routine name
	 * @see IProductRegistrationInfo#getVUCheckRoutineName() */
	public void setVUCheckRoutineName(String vuCheckRoutineName);
	
	
	
	/**
	 * In AbstractProductRegistrationInfo these store the value as given, with no format check, and
	 * the matching getter returns it unchanged.
	 */
	public void setClientIP(String ip);
	public void setClientHostname(String hostname);
	public void setUserId(String userId);
	
	/** @see IProductRegistrationInfo#getSMFSelection() */
	public void setSMFSelection(String[] propertyKeys);

	/** @see IProductRegistrationInfo#getUUIDSelection() */
	public void setUUIDSelection(String[] propertyKeys);

	/** @see IProductRegistrationInfo#getCRCSelection() */
	public void setCRCSelection(String[] propertyKeys);




}
