/*
 * Holds the data for a product registration request as plain fields plus a free-form string
 * property map. Setters store values directly, except the three selection setters, which join a
 * key array into one DELIM-separated string through a shared helper. The client API version is not
 * a field: it is read from the property map, with a fallback constant when absent.
 */
package com.ibm.ftt.configurations.registration;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AbstractProductRegistrationInfo implements IProductRegistrationInfo {
	
	private String _productName;
	private String _productId;
	private String _apiVersion;
	/**
	 * Version, release and modification start at -1, so callers see -1 until the matching setter
	 * runs; the interface describes set values as 0..99.
	 */
	private int _productVersion = -1;
	private int _productRelease = -1;
	private int _productModification = -1;
	private String _productQualifier = null;
	private String _VUCheckRoutineName;
	private String _clientIP;
	private String _clientHostname;
	private String _userId;
	private String _SMFSelection;
	private String _UUIDSelection;
	private String _CRCSelection;
	
	/**
	 * Backs the IRegistrationArtifact property accessors; as a HashMap it keeps keys in no fixed
	 * order and accepts null keys and values.
	 */
	private Map<String,String> _properties = new HashMap<String,String>();

	/** @see com.ibm.ftt.configurations.registration.IProductRegistrationInfo#getProductName() */
	public String getProductName() {
		return _productName;
	}

	/** @see com.ibm.ftt.configurations.registration.IProductRegistrationInfo#getAPIVersion() */
	public String getAPIVersion() {
		return _apiVersion;
	}

	/** @see com.ibm.ftt.configurations.registration.IProductRegistrationInfo#getProductId() */
	public String getProductId() {
		return _productId;
	}

	/** @see com.ibm.ftt.configurations.registration.IProductRegistrationInfo#getProductVersion() */
	public int getProductVersion() {
		return _productVersion;
	}
	
	/** @see com.ibm.ftt.configurations.registration.IProductRegistrationInfo#getProductRelease() */
	public int getProductRelease() {
		return _productRelease;
	}
	
	/** @see com.ibm.ftt.configurations.registration.IProductRegistrationInfo#getProductModification() */
	public int getProductModification() {
		return _productModification;
	}

	/** @see com.ibm.ftt.configurations.registration.IProductRegistrationInfo#getProductQualifier() */
	public String getProductQualifier() {
		return _productQualifier;
	}


	/** @see com.ibm.ftt.configurations.registration.IProductRegistrationInfo#getVUCheckRoutineName() */
	public String getVUCheckRoutineName() {
		return _VUCheckRoutineName;
	}

	/** @see com.ibm.ftt.configurations.registration.IRegistrationArtifact#getPropertyKeys() */
	public Set<String> getPropertyKeys() {
		// Returns the map's live key view, so later setProperty or removeProperty calls show up in
		// a set obtained earlier.
		return _properties.keySet();
	}

	/** @see com.ibm.ftt.configurations.registration.IRegistrationArtifact#getPropertyValue(String) */
	public String getPropertyValue(String propertyKey) {
		// Gives null both for a key never set and for a key stored with a null value.
		return (String) _properties.get(propertyKey);
	}

	public void setProductName(String productName) {
		_productName = productName;
	}

	public void setAPIVersion(String version) {
		_apiVersion = version;
	}

	public void setProductId(String productId) {
		_productId = productId;
	}

	public void setProductVersion(int productVersion) {
		_productVersion = productVersion;		
	}
	
	public void setProductRelease(int productRelease) {
		_productRelease = productRelease;		
	}

	public void setProductModification(int productModification) {
		_productModification = productModification;		
	}

	public void setProductQualifier(String qualifier) {
		_productQualifier=qualifier;
	}

	
	public void setVUCheckRoutineName(String vuCheckRoutineName) { 
		_VUCheckRoutineName = vuCheckRoutineName;
	}
	
	public String getSMFSelection() {
		return _SMFSelection;
	}

	/**
	 * Stores the keys as one string, e.g. {"a","b","c"} becomes "a,b,c"; an empty array gives an
	 * empty string and a null array throws NullPointerException in the helper.
	 */
	public void setSMFSelection(String[] propertyKeys) {
		String keyList = stringArrayToString(propertyKeys);
		_SMFSelection = keyList;
	}

	/**
	 * Joins keys in array order with DELIM between neighbours; the i < length-1 check keeps a
	 * delimiter off the end, so a one-key array yields just that key. A null element is appended
	 * as the text null.
	 */
	private String stringArrayToString(String[] propertyKeys) {
		StringBuffer orderedKeyStringBuffer = new StringBuffer();
		for(int i=0; i< propertyKeys.length;i++) {
			String key = propertyKeys[i];
			orderedKeyStringBuffer.append(key);
			if (i<propertyKeys.length-1) {
				orderedKeyStringBuffer.append(DELIM);			
			}
		}
		String keyList = orderedKeyStringBuffer.toString();
		return keyList;
	}

	/**
	 * Removing a key that is not present changes nothing.
	 */
	public void removeProperty(String key) {
		_properties.remove(key);
	}

	/**
	 * Replaces any value already stored under the key.
	 */
	public void setProperty(String key, String value) {
		_properties.put(key,value);
		
	}
	public String getUUIDSelection() {
		return _UUIDSelection;
	}
	
	public void setUUIDSelection(String[] propertyKeys) {
		// Uses the same joining as the SMF selection, e.g. {"x"} is stored as "x".
		String keyList = stringArrayToString(propertyKeys);
		_UUIDSelection = keyList;
	}

	/** @see com.ibm.ftt.configurations.registration.IProductRegistrationInfo#getClientIP() */
	public String getClientIP() {
		return _clientIP;
	}

	/** @see com.ibm.ftt.configurations.registration.IProductRegistrationInfo#getClientHostname() */
	  public String getClientHostname() {
		return _clientHostname;
	}

	public void setClientIP(String ip) {
		_clientIP = ip;
	}
	
	public void setClientHostname(String hostname) {
		_clientHostname = hostname;
	}

	  
	/** @see com.ibm.ftt.configurations.registration.IProductRegistrationInfo#getCRCSelection() */
	public String getCRCSelection() {
		return _CRCSelection;
	}
	
	/** @see com.ibm.ftt.configurations.registration.IProductRegistrationInfo#setCRCSelection(String[]) */
	public void setCRCSelection(String[] propertyKeys) {
		// Uses the same joining as the SMF selection, so an empty array leaves an empty string,
		// not null.
		String keyList = stringArrayToString(propertyKeys);
		_CRCSelection = keyList;
	}

	/** @see com.ibm.ftt.configurations.registration.IProductRegistrationInfo#getUserId() */
	public String getUserId() {
		return _userId;
	}

	/** @see com.ibm.ftt.configurations.registration.IProductRegistrationInfo#setUserId(String) */
	public void setUserId(String userId) {
		_userId = userId;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.ftt.configurations.registration.IProductRegistrationInfo#getzExplorerClientAPIVersion()
	 */
	public String getzExplorerClientAPIVersion() {
		// The value comes only from setProperty under ZEXPL_API_VERSION; no setter on this class
		// fills it.
		String clientAPI = getPropertyValue(ZEXPL_API_VERSION);
		if (clientAPI != null){			
			return clientAPI;
		} else { 
			// Falls back only when the property is absent or null; an empty string stored under
			// the key is returned unchanged.
			return ZEXPL_API_VERSION_LATEST_VALUE;
		}
	}
}
