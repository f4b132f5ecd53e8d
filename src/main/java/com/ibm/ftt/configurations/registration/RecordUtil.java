/*
 * Builds comma-joined record strings from registration info or a VU validation status, picking
 * which values to include from a comma-separated key selection held on the object. Values come
 * from the object's property map, with named getters as fallback for a fixed set of keys. A value
 * that itself contains commas is taken as a further list of keys and expanded one level.
 */
package com.ibm.ftt.configurations.registration;

import java.util.Set;

public class RecordUtil {
	
	private static String DELIM = ",";
	
	/**
	 * Only the SMF record falls back to every property key when no selection is set; the UUID and
	 * CRC records return null instead.
	 */
	public static String constructSMFFrom(IProductRegistrationInfo info) {
		String keysStr = info.getSMFSelection();
		return constructRecordFrom(info, keysStr, true);
	}
	
	public static String constructQualifiedUUIDFrom(IProductRegistrationInfo info) {
		String keysStr = info.getUUIDSelection();
		return constructRecordFrom(info, keysStr);
	}
	
	public static String constructCRCRecordFrom(IProductRegistrationInfo info) {
		String keysStr = info.getCRCSelection();
		return constructRecordFrom(info, keysStr);
	}
	
	protected static String constructRecordFrom(IProductRegistrationInfo info, String keysStr) {
		return RecordUtil.constructRecordFrom(info, keysStr, false);
	}
	
	/**
	 * With a null keysStr and useAllIfNoSelection set, keys follow the iteration order of the
	 * property key set, so the field order is whatever that set yields.
	 */
	protected static String constructRecordFrom(IProductRegistrationInfo info, String keysStr, boolean useAllIfNoSelection) {
		String[] keys = null;
		if (keysStr == null) {
			if (!useAllIfNoSelection) {
				return null;
			}
			else {
				Set<String> allkeys = info.getPropertyKeys();
				keys = allkeys.toArray(new String[allkeys.size()]);
			}
		}
		else {
			keys = keysStr.split(DELIM);
		}
		StringBuffer completeRecord = new StringBuffer();
		for (int i=0; i<keys.length; i++) {
			String key = keys[i];
			String value = getValueFor(key, info); 
			// Example: key "UUIDSelection" holding "productId,zexplIP" appends the productId and
			// zexplIP values joined by a comma; nested values are not expanded further.
			if (value != null && value.contains(DELIM)) {
				String[] selKeys = value.split(DELIM);
				for (int j = 0; j < selKeys.length; j++) {
					String selKey = selKeys[j];
					String selValue = getValueFor(selKey, info); 
					completeRecord.append(selValue); 
					if (j < selKeys.length - 1) {
						completeRecord.append(DELIM);
					}
				}
			}
			else {
				// StringBuffer appends a null value as the text "null", so a missing key still
				// occupies a field.
				completeRecord.append(value);
			}
			if (i < keys.length - 1) {
				completeRecord.append(DELIM);
			}
		}
		return completeRecord.toString();
	}
	
	private static String getValueFor(String key, IProductRegistrationInfo info) {
		String value = info.getPropertyValue(key);
		// Getters are consulted only when the property map has no value for the key; any other
		// missing key stays null.
		if (value == null) {
			if (key.equals("apiVersion")) {
				value = info.getAPIVersion();
			}
			else if (key.equals("productId")) {
				value = info.getProductId();
			}
			else if (key.equals("ProductModification")) {
				// Concatenating with "" turns numeric getters into text, and for
				// vuCheckRoutineName turns a null into "null".
				value =""+info.getProductModification();
			}
			else if (key.equals("ProductName")) {
				value = info.getProductName();
			}
			else if (key.equals("ProductQualifier")) {
				value = info.getProductQualifier();
			}
			else if (key.equals("ProductRelease")) {
				value =""+info.getProductRelease();
			}
			else if (key.equals("ProductVersion")) {
				value =""+info.getProductVersion();
			}
			else if (key.equals("vuCheckRoutineName")) {
				value =""+info.getVUCheckRoutineName();
			}
			else if (key.equals("zexplHostname")) {
				value = info.getClientHostname();
			}
			else if (key.equals("zexplIP")) {
				value = info.getClientIP();
			}
			else if (key.equals("zexplUserid")) {
				value = info.getUserId();
			}
			else if (key.equals("SMFSelection")) {
				value = info.getSMFSelection();
			}
			else if (key.equals("UUIDSelection")) {
				value = info.getUUIDSelection();
			}
		}
		
		return value;
	}
	
	/**
	 * This variant reads only the property map, does no nested expansion, and returns null when
	 * the status has no CRC selection.
	 */
	public static String constructCRCRecordFrom(IVUValidationStatus vustatus) {
		String keysStr = vustatus.getCRCSelection();
		if (keysStr != null) {
			String[] keys = keysStr.split(DELIM);
			StringBuffer completeRecord = new StringBuffer();
			for (int i=0; i<keys.length; i++) {
				String key = keys[i];
				String value = vustatus.getPropertyValue(key); 
				completeRecord.append(value);
				if (i < keys.length - 1) {
					completeRecord.append(DELIM);
				}
			}
			return completeRecord.toString();
		}
		return null;
	}

}
