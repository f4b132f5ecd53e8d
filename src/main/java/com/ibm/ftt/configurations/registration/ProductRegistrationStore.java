package com.ibm.ftt.configurations.registration;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.rse.core.IRSESystemType;
import org.eclipse.rse.core.RSECorePlugin;
import org.eclipse.rse.core.model.IHost;
import org.eclipse.rse.core.model.ISystemRegistry;
import org.eclipse.rse.core.subsystems.IConnectorService;

/*
 * ProductRegistrationStore
 * 
 * This singleton is used to store the product registration entries 
 * (product info and a callback) and VU data. 
 * 
 */
public class ProductRegistrationStore {
	protected static final String STRING_EMPTY = "" ;
	
	private static final String ALTERNATIVE_DELIM = "~";
	private static final String VU_VALIDATION_STATUSES = "vu_validation_statuses";
	private static final String VU_VALIDATION_TIMESTAMP = "vu_validation_timestamp";
	
	private static ProductRegistrationStore _instance = new ProductRegistrationStore();
	private static List<ProductRegistrationEntry> _productRegistrationEntries = new ArrayList<ProductRegistrationEntry>();
	private static Map<String, IVUValidationStatus> _vuValidationStatuses = new HashMap<String, IVUValidationStatus>();
	
	public static ProductRegistrationStore getInstance() {
		return _instance;
	}

	private ProductRegistrationStore() {
		String resetProp = System.getProperty("reset.UUID");
        if (resetProp != null && resetProp.length() > 0) {
        	if (resetProp.equals("true")) {
        		resetClientID();
        	}
        }
	}
	
	
	/*
	 * Used by product authors to register their product with the registration
	 * hub plugin.
	 */
	public static void registerProduct(IProductRegistrationInfo productInfo, IProductRegistrationCallback callback) {
		if (getProductRegistrationEntryFor(productInfo) == null) {
			ProductRegistrationEntry ppr = new ProductRegistrationEntry(productInfo, callback);
			_productRegistrationEntries.add(ppr);
		    registerWithActiveRemoteSystems();
		}
	}
	
	/*
	 * Used internally to check for active remote systems and
	 * attempt to perform a registration.
	 */
	private static void registerWithActiveRemoteSystems() {
		ISystemRegistry sr = RSECorePlugin.getTheSystemRegistry();
		
		IRSESystemType systemType = RSECorePlugin.getTheCoreRegistry().getSystemTypeById("com.ibm.etools.zos.system");
	
		IHost[] hosts = sr.getHostsBySystemType(systemType);
		for (int i = 0; i < hosts.length; i++) {
			IHost host = hosts[i];
			IConnectorService connectorServices[] = host.getConnectorServices(); 
			if (connectorServices != null && connectorServices.length > 0) {
				IConnectorService connectorService = connectorServices[0];
				if (connectorService.isConnected()) {
					RegisterProductJob rjob = new RegisterProductJob(getProductRegistrationEntries(), connectorService);
					rjob.schedule();
				}
			}
		}
	}
	
	/*
	 * Utility methods for retrieving specific product registration entries
	 * using the product id and the registration information properties.
	 */
	private static ProductRegistrationEntry getProductRegistrationEntryFor(IProductRegistrationInfo info) {
		Iterator iterator = _productRegistrationEntries.iterator();
		while (iterator.hasNext()) {
			ProductRegistrationEntry reg = (ProductRegistrationEntry)iterator.next();
			if (reg.getProductInfo() == info) {
				return reg;
			}
		}	
		return null;
	}
	
	private static ProductRegistrationEntry getProductRegistrationEntryFor(String productId) {
		Iterator iterator = _productRegistrationEntries.iterator();
		while (iterator.hasNext()) {
			ProductRegistrationEntry reg = (ProductRegistrationEntry)iterator.next();
			if (productId.equals(reg.getProductInfo().getProductId())) {
				return reg;
			}
		}	
		return null;
	}
	
	/*
	 * This method is used to obtain a list of all registered products.
	 */
	public static List<ProductRegistrationEntry> getProductRegistrationEntries() {
		return _productRegistrationEntries;
	}

	/*
	 * This method is used internally to get the VU validation status
	 * for all products that have performed a registration. The map is
	 * keyed on product id.
	 */
	public static Map<String, IVUValidationStatus> getVUValidationStatuses() {
		if (_vuValidationStatuses.isEmpty()) {
			loadVUValidationStatuses();
		}
		return _vuValidationStatuses;
	}

	/*
	 * This method is used internally to get the VU validation status
	 * for a particular product identified by the product id.
	 */
	public static IVUValidationStatus getVUValidationStatus(String productId) {
		if (_vuValidationStatuses.isEmpty()) {
			loadVUValidationStatuses();
		}
		IVUValidationStatus status = _vuValidationStatuses.get(productId);
		
		// If status not valid, check if its valid right now, but may not have been at the time stored
		if (status != null && !status.isValid()) {
			((VUValidationStatus)status).setValid(validateVUStatus(status));
		}
		return status;
	}

	/*
	 * This method is called internally to clear all
	 * VU validation statuses. 
	 */
	public static void clearVUValidationStatuses() {
		_vuValidationStatuses.clear();
		clearValidationStatuses();
	}
	
	/*
	 * This method is called internally to clear a single
	 * VU validation status.
	 */
	public static void clearVUValidationStatus(String productId) {
		_vuValidationStatuses.put(productId, null);
	}

	/*
	 * This method is used internally to set a VU validation status 
	 */
	protected static void setVUValidationStatus(String productId, IVUValidationStatus status) {
		_vuValidationStatuses.put(productId, status);
		if (status.isValid()) {
			saveVUValidationStatuses();
		}
	}
	
	/*
	 * This method is used internally to store VU validation statuses for
	 * future retrieval. The secure preferences encrypt and protect the value.
	 */
	private static void saveVUValidationStatuses() {
		StringBuffer buffer = new StringBuffer();
		Iterator<String> ids = _vuValidationStatuses.keySet().iterator();
		while (ids.hasNext()) {
			String id = (String)ids.next();
			IVUValidationStatus status = getVUValidationStatus(id);
			if (status != null && status.isValid()) {
				buffer.append(id);
				buffer.append(":");
				Iterator<String> keys = status.getPropertyKeys().iterator();
				while (keys.hasNext()) {
					String key = (String)keys.next();
					String value = status.getPropertyValue(key);
					buffer.append(key);
					buffer.append("=");
					buffer.append(value);
					if (keys.hasNext()) {
						buffer.append(",");
					}
				}
				if (ids.hasNext()) {
					buffer.append(";");
				}
			}
		}
		
		storeValidationStatuses(buffer.toString());
		storeValidationTimestamp(""+System.currentTimeMillis());
	}
	
	
	/*
	 * This method is used internally to load any previous VU validation
	 * statuses from the secure preferences.
	 */
	private static void loadVUValidationStatuses() {
		String vuStatusBuffer = null;	    

		long vuSaveTime = 0l;
		vuStatusBuffer = readValidationStatuses();
		String vuTimestampBuffer = readValidationTimestamp();    
		if (vuTimestampBuffer != null && vuTimestampBuffer.length() > 0) {
			vuSaveTime = Long.parseLong(vuTimestampBuffer);
		}

		if (vuStatusBuffer != null && vuStatusBuffer.length() > 0) {
			String[] statuses = vuStatusBuffer.split(";");
			for (int h = 0; h < statuses.length; h++) {
				String prdStatus = statuses[h];
				String[] prdKeyVal = prdStatus.split(":");
				String prodKey = prdKeyVal[0];
				String status = prdKeyVal[1];
				Map<String, String> propertyMap = new HashMap<String, String>();

				String[] properties = extractPropertiesFrom(status);
				for (int j = 0; j < properties.length; j++) {
					String property = properties[j];
					String[] keyVal = property.split("=");
					if (keyVal.length > 1) {
						String key = keyVal[0];
						String value = keyVal[1];
						propertyMap.put(key, value);
					}
					else {
						String key = keyVal[0];
						String value = "";
						propertyMap.put(key, value);
					}
				}
				IVUValidationStatus vuStatus = new VUValidationStatus(propertyMap);
				_vuValidationStatuses.put(prodKey, vuStatus);
			}
		}

	}
	
	private static String normalizeString(String propertyString) {
		StringBuffer buf = new StringBuffer();
		int delimFlag = 0;
		int lastDelim = 0;
		for (int i = 0; i < propertyString.length(); i++) {
			char c = propertyString.charAt(i);
			// Possible comma between key / value pairs
			if (c == '=') {
				// If more than one comma then set previous delimiter to alt char
				if (delimFlag > 1) {
					// replace the last ',' 
					buf.replace(lastDelim-1, lastDelim, ALTERNATIVE_DELIM);
				}
				delimFlag = 0;
				buf.append(c);
			}
			// if comma encountered then increment count and replace with ALTERNATIVE_DELIM
			else if (c == ',') {
				delimFlag++;
				if (delimFlag > 1) {
					buf.append(c); // No alternative delim used
					// just replace the previous comma
					if (lastDelim > 0) {
						buf.replace(lastDelim-1, lastDelim, ",");
						lastDelim = buf.length();
					}
				}
				else {
					buf.append(ALTERNATIVE_DELIM);
					lastDelim = buf.length();
				}
			}
			else {
				buf.append(c);
			}
		}
		return buf.toString();
	}

	private static String[] extractPropertiesFrom(String propertyString) {
		String normalizedString = normalizeString(propertyString);
		String[] properties = normalizedString.split(ALTERNATIVE_DELIM);
		return properties;
	}

	/*
	 * Used internally to validate a VU status against the validation values
	 * returned from the host.
	 */
	public static boolean validateVUStatus(IVUValidationStatus vuStatus) {
		boolean validStatus = true;
		if (vuStatus == null) {
			return true;
		}
		
		String vuLicenceStr = vuStatus.getVULicense();
		if (vuLicenceStr != null) {
			boolean vuLicence = Boolean.parseBoolean(vuLicenceStr);
			
			boolean signatureGood = true;
			int returnCode = vuStatus.getReturnCode();
			String signatureStr = vuStatus.getPropertyValue("zexplSignature");
			if (signatureStr != null && signatureStr.length() > 0) { // CRC base 
				long signature = calculateSignature(vuStatus);
				long hostSignature = Long.parseLong(signatureStr);
				signatureGood = signature == hostSignature;
				if (!signatureGood && returnCode == 0) {
					vuStatus.setProperty("returnCode", "402");
					returnCode = 402;
				}
				validStatus = signatureGood && vuLicence;
			}
			else { // Hash calc
				long v1checksum = calculateHash(vuStatus);
				long hostcrc = 0l;
				String v1crcStr = vuStatus.getPropertyValue("crc");
				if (v1crcStr != null && v1crcStr.length() > 0) {
					hostcrc = Long.parseLong(v1crcStr);
				}				
				boolean crcGood = v1checksum == hostcrc;
				
				if (!crcGood && returnCode == 0) {
					vuStatus.setProperty("returnCode", "401");
					returnCode = 401;
				}
				validStatus = crcGood && vuLicence;
			}
			
			// Host check passed, now verify the CRC on the client
			if (validStatus) {
				String crc32Str = vuStatus.getPropertyValue("zexplCRC");
				if (crc32Str != null) {
					String vuCRCRecord = RecordUtil.constructCRCRecordFrom(vuStatus);
					if (vuCRCRecord != null) {
						String vuCRC = calcCRC(vuCRCRecord);
						validStatus = vuCRC.equals(crc32Str);
					}
				}
			}
		}
		else {
			validStatus = false;
		}
		return validStatus;
	}

	
	
	/*
	 * Used internally to calculate the hash of a VU status that is compared
	 * against the CRC returned from the host.
	 */
	private static long calculateHash(IVUValidationStatus vustatus) {
		long hash = 0l;
        String rcStr = vustatus.getRegistrationRC();
        String commandId = vustatus.getPropertyValue("commandId");
		if (rcStr != null) {
			int rc = Integer.parseInt(rcStr);  
			try {
				double d = Double.parseDouble(vustatus.getAPIVersion());
				int v = (int)Math.floor(d);
				hash = v*13;
				hash = hash ^ 238l;  //ee
				hash = hash ^ ((rc+2)*4);
				hash = hash ^ vustatus.getExpiry();
				v = vustatus.getHostProductVersion(); 
				hash = hash ^ (v+842);
				v = vustatus.getHostProductRelease();
				hash = hash ^ (v*9);
				v = vustatus.getHostProductModification();
				hash = hash ^ (v*3+64);
				long cmdId = Long.parseLong(commandId);
				hash = hash ^ cmdId;
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return hash;
	}
	
	
	protected static long calculateSignature(IRegistrationArtifact info) {
		long hash = 0l;
		try {
			hash = Long.parseLong(info.getPropertyValue("zexplCRC"));
			hash = hash ^ Long.parseLong(info.getPropertyValue("subjectId"));
			double d = Double.parseDouble(info.getPropertyValue("zexplAPIVersionClient"));
			int v = (int)Math.floor(d);
			hash = hash ^ (v*13);
			d = Double.parseDouble(info.getPropertyValue("zexplAPIVersionHost"));
			v = (int)Math.floor(d);
			hash = hash ^ (v*9);
			String returnCode = info.getPropertyValue("returnCode");
			hash = hash ^ Integer.parseInt(returnCode+"3587");
			return hash;
		}
		catch (Exception e) {
			e.printStackTrace();
			return 0l;
		}
	}
	
	protected static String calcCRC(String crcRecord) {
		byte[] bytes = null;
		try {
			bytes = crcRecord.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			bytes = crcRecord.getBytes();
		}
		Checksum crc = new CRC32();
		crc.update(bytes, 0, bytes.length);
		long checksumValue = crc.getValue();
		return ""+checksumValue;
	}

	protected static synchronized String findOrGenerateClientID(String seed) {
		String clientID = readClientID();
		if (clientID == null) {
			clientID = UUID.randomUUID().toString();
			storeClientID(clientID);
		}
		return clientID;
	}

	private static ISecurePreferences getPreferenceNode() {
		ISecurePreferences preferences = SecurePreferencesFactory.getDefault();
		ISecurePreferences securityNode = preferences.node("com.ibm.ftt.configurations.security");
		return securityNode;
	}
	
	private static String readValidationTimestamp() {
		ISecurePreferences securityNode = getPreferenceNode();
		String vuTimestampBuffer = secureGet(securityNode, VU_VALIDATION_TIMESTAMP);
		return vuTimestampBuffer;
	}
	
	private static void storeValidationTimestamp(String validationTimestamp) {
		ISecurePreferences securityNode = getPreferenceNode();
		securePut(securityNode, VU_VALIDATION_TIMESTAMP, validationTimestamp);
	}
	
	private static String readValidationStatuses() {
		ISecurePreferences securityNode = getPreferenceNode();
		String validationStatuses = secureGet(securityNode, VU_VALIDATION_STATUSES);
		return validationStatuses;
	}

	private static void storeValidationStatuses(String validationStatuses) {
		ISecurePreferences securityNode = getPreferenceNode();
		securePut(securityNode, VU_VALIDATION_STATUSES, validationStatuses);
	}
	
	private static void clearValidationStatuses() {
		ISecurePreferences securityNode = getPreferenceNode();
		secureRemove(securityNode, VU_VALIDATION_STATUSES);
	}
	
	private static void resetClientID() {
		ISecurePreferences securityNode = getPreferenceNode();
		secureRemove(securityNode, "zexplUUID");
	}
	
	private static String readClientID() {
		ISecurePreferences securityNode = getPreferenceNode();
		String clientID = secureGet(securityNode, "zexplUUID");
		return clientID;
	}

	private static void storeClientID(String clientID) {
		ISecurePreferences securityNode = getPreferenceNode();
		securePut(securityNode, "zexplUUID", clientID);
	}
	
	private static void securePut(ISecurePreferences node, String key, String value) {
		try {
			node.put(key, value, true);
			node.flush();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static String secureGet(ISecurePreferences node, String key) {
		String value = null;
		try {
			value = node.get(key, null);
		} catch (StorageException e) {
			e.printStackTrace();
		}
		return value;
	}

	private static void secureRemove(ISecurePreferences node, String key) {
		try {
			node.remove(key);
			node.flush();
		} catch (Exception e) {
		}
	}

}
