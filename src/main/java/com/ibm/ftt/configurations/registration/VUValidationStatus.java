/*
 * Holds a host's validation reply as a map of names to strings and reads typed fields from it on
 * demand. Most getters cache what they read in a field, using null or 0 as the "not yet read"
 * mark. isValid combines the flag set by setValid with a positive range.
 */
package com.ibm.ftt.configurations.registration;

import java.util.Map;
import java.util.Set;

public class VUValidationStatus implements IVUValidationStatus {

	private String _messageID;
	/**
	 * Zero also marks "not read", so a missing, unparseable or zero expiry is looked up again on
	 * every call.
	 */
	private long _expiry = 0;
	private long _range = 0;
	private String _apiVersion = null;
	private boolean _isValid = false;
	private String _hostProductName = null;
	private int _hostProductVersion = 0;
	private int _hostProductRelease = 0;
	private int _hostProductModification = 0;
	private String _hostProductQualifier = null;
	private String _hostCRCSelection = null;
	private Map<String,String> _properties = null;

	/**
	 * The caller's map is kept itself, so setProperty and removeProperty change that same map.
	 */
	public VUValidationStatus(Map<String,String> nameValueMap) {
		_properties = nameValueMap;
	}
	
	public long getExpiry() {
		// Example: expiry "abc" fails to parse and is swallowed, so 0 is returned; "1700" gives
		// 1700 and is then cached.
		if (_expiry == 0){
		    String expiryStr = _properties.get("expiry");
		    if (expiryStr != null){
		    	try {		    		
		    		_expiry = Long.parseLong(expiryStr);
		    	} catch (Exception e){
		    		// ignore
		    	}
		    }
		}
		return _expiry;
	}
	
	public long getRange() {
		if (_range == 0){
			String rangeStr = _properties.get("range");
			if (rangeStr != null && rangeStr.length() > 0){
				try {
					_range = Long.parseLong(rangeStr);
				} catch (Exception e){
					// ignore
				}
			}
		}
		return _range;
	}

	public void setValid(boolean flag)
	{
		_isValid = flag;
	}

	public boolean isValid()
	{
		// Both are needed: a missing, empty, non-numeric or "0" range makes the status invalid
		// even after setValid(true).
		if (_isValid && getRange() > 0){
			return true;
		} else {
		    return false;
		}
	}
	
	public String getAPIVersion()
	{
		if (_apiVersion == null){
			_apiVersion = _properties.get("apiVersion");
		}
		return _apiVersion;
	}
		
	public String getHostProductName()
	{
		if (_hostProductName == null){
			_hostProductName = _properties.get("productName");
		}
	    return _hostProductName;
	}

	public int getHostProductVersion()
	{
		// A non-numeric productVersion makes parseInt throw NumberFormatException to the caller,
		// unlike getExpiry; release and modification behave the same way.
		if (_hostProductVersion == 0){
			String productVersionStr = _properties.get("productVersion");
			if (productVersionStr != null){
				_hostProductVersion = Integer.parseInt(productVersionStr);
			}
		}
	    return _hostProductVersion;
	}

	public int getHostProductRelease()
	{
		if (_hostProductRelease == 0){
			String productVersionStr = _properties.get("productRelease");
			if (productVersionStr != null){
				_hostProductRelease = Integer.parseInt(productVersionStr);
			}
		}
	    return _hostProductRelease;
	}

	public int getHostProductModification()
	{
		if (_hostProductModification == 0){
			String productVersionStr = _properties.get("productModification");
			if (productVersionStr != null){
				_hostProductModification = Integer.parseInt(productVersionStr);
			}
		}
	    return _hostProductModification;
	}

	public String getHostProductQualifier()
	{
		if (_hostProductQualifier == null){
			_hostProductQualifier = _properties.get("productQualifier");
		}
	    return _hostProductQualifier;
	}

	public Set<String> getPropertyKeys()
	{
	    return _properties.keySet();
	}

	public String getPropertyValue(String propertyKey)
	{
	    return _properties.get(propertyKey);
	}

	public void setProperty(String key, String value)
	{
	    // A getter that already cached a non-null or non-zero value does not see later changes
	    // made here.
	    _properties.put(key, value);
	}
	
	public String getMessageId()
	{
		if (_messageID == null){
			_messageID = _properties.get("description");
		}
		return _messageID;
	}
	
	public String getCRCSelection()
	{
		if (_hostCRCSelection == null){
			_hostCRCSelection = _properties.get("CRCSelection");
		}
		return _hostCRCSelection;
		
	}

	@Override
	public String getzExplorerHostAPIVersion() {
		String hostVersion = _properties.get("zexplAPIVersionHost");
		if (hostVersion != null){
			return hostVersion;
		}
		// Defaults to "1.0" when the reply has no host version, the same default
		// RegisterProductJob sends.
		return "1.0";
	}

	@Override
	public String getRegistrationRC() {
		return _properties.get("registrationRC");
	}

	@Override
	public int getReturnCode(){
		int rtn = 0;
		String returnCodeStr = _properties.get("returnCode");
		// A missing, empty or non-numeric returnCode yields 0.
		if (returnCodeStr != null && returnCodeStr.length() > 0){
			try {
				rtn = Integer.parseInt(returnCodeStr);
			} catch(Exception e){
				// ignore
			}
		}
		return rtn;
	}

	@Override
	public String getHostProductId() {
		return _properties.get("productId");
	}
	
	public String getVULicense() {
		return _properties.get("vuLicense");
	}

	@Override
	public void removeProperty(String key) {
		_properties.remove(key);
	}

}
