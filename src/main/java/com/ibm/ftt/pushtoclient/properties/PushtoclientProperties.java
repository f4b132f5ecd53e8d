/*
 * Holds the settings of a pushtoclient properties file and turns their raw string values into
 * typed state. Each setter takes the text of one key, trims it and interprets it, and the getters
 * report the result. A null given to the version, folder, permission or store setter keeps the
 * field's default. The enabled keys accept true, false or any other text; other text means enabled
 * and grouped, with that text kept as an access control value. The permission string is normalized
 * to three dot-separated parts.
 */
package com.ibm.ftt.pushtoclient.properties;

import com.ibm.ftt.common.tracing.Trace;
import com.ibm.ftt.configurations.core.ConfigurationUtils;
import com.ibm.ftt.configurations.core.IConfigurationConstants;
import com.ibm.ftt.configurations.file.ConfigurationFile;
import com.ibm.ftt.configurations.store.USSConfigurationStore;

public class PushtoclientProperties extends ConfigurationFile  implements IConfigurationConstants{	
	public final static String COPY_RIGHT = "  Licensed Materials - Property of Sample Vendor Inc., 5724-T07, Copyright Sample Vendor Inc. 2010, 2016 All rights reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor Inc.";
	private String Product_Version = "8.0";
	private boolean configEnabled = false;
	private boolean configGrouped = false;
	private boolean isProductEnabled = false;
	private boolean isProductGrouped = false;
	private boolean isRejectConfigUpdates = false;
	private boolean isRejectProductUpdates = false;
	private String productEnabled = null;
	private String rejectConfigUpdates = null;
	private String rejectProductUpdates = null;
	private String Config_Folder = "/var/rdz/pushtoclient";
	private boolean isPrimarySystem = false;
	private String defaultStore = USSConfigurationStore.getUssStoreId();
	private String filePermission = "RWX.RWX.RX";

	/**
	 * These are filled only by the grouped case of setConfigEnabled and setProductEnabled, and
	 * stay empty until that case occurs.
	 */
	private String configAccessControl = "";
	private String productAccessControl = "";

	private boolean isAcceptProductLicense = false;
	private String  acceptProductLicense = "";
	
	private String systemName = null;

	public String getConfigAccessControl() {
		return configAccessControl;
	}
	public String getProductAccessControl() {
		return productAccessControl;
	}
	
	public String getProductVersion(){
		return Product_Version;
	}
	public boolean isConfigEnabled(){
		return configEnabled;
	}
	/**
	 * Group capability overrides the stored flag: when it is off, this reports false even after
	 * setConfigEnabled stored true. isProductGrouped follows the same rule.
	 */
	public boolean isConfigGrouped(){
		if (!ConfigurationUtils.isGroupCapabilityEnabled()) return false;
		return configGrouped;
	}
	public boolean isProductEnabled(){
		return isProductEnabled;
	}
	public boolean isProductGrouped(){
		if (!ConfigurationUtils.isGroupCapabilityEnabled()) return false;
		return isProductGrouped;
	}
	public boolean isRejectConfigUpdates(){
		return isRejectConfigUpdates;
	}
	public boolean isRejectProductUpdates(){
		return isRejectProductUpdates;
	}
	public String getConfigFolder(){
		return Config_Folder;
	}
	public String getFilePermission(){
		return filePermission;
	}
	public boolean isPrimarySystem(){
		return isPrimarySystem;
	}
	public String getActiveStore(){
		return defaultStore;
	}
	public String getProductEnabled(){
		return productEnabled;
	}
	public String getRejectConfigUpdates(){
		return rejectConfigUpdates;
	}
	public String getRejectProductUpdates(){
		return rejectProductUpdates;
	}
	public void setProductVersion(String ProductVersion){
		if (ProductVersion != null)	Product_Version = ProductVersion.trim();
	}
	/**
	 * There are three outcomes, with case ignored after trimming. Null or false disables. True
	 * enables without grouping. Any other text, e.g. " admins ", enables with grouping and stores
	 * "admins" as configAccessControl.
	 */
	public void setConfigEnabled(String configEnabled){
		if (configEnabled == null) {
			this.configEnabled = false;
			this.configGrouped = false;
		}
		else if (configEnabled.trim().equalsIgnoreCase("true")) {
			this.configEnabled = true;
			this.configGrouped = false;
		}
		else if (configEnabled.trim().equalsIgnoreCase("false")){
			this.configEnabled = false;
			this.configGrouped = false;
		}
		else {
			this.configEnabled = true;
			this.configGrouped = true;
			configAccessControl = configEnabled.trim();
		}
	}
	/**
	 * Null keeps the current permission. Otherwise the value is upper-cased and trimmed before
	 * normalizing, so "rw.r" is accepted and becomes "RW.R.N".
	 */
	public void setFilePermission(String filePermission){
		if (filePermission != null)
			this.filePermission = normalizeFileMode(filePermission.toUpperCase().trim());
	}
 
	public void setProductEnabled(String productEnabled){
		if (productEnabled == null) {
			isProductEnabled = false;
			isProductGrouped = false;
		}
		else if (productEnabled.trim().equalsIgnoreCase("true")) {
			isProductEnabled = true;
			isProductGrouped = false;
		}
		else if (productEnabled.trim().equalsIgnoreCase("false")){
			isProductEnabled = false;
			isProductGrouped = false;
		}
		else {
			isProductEnabled = true;
			isProductGrouped = true;
			// Unlike setConfigEnabled, the grouped case also keeps the untrimmed text for
			// getProductEnabled, which no other case changes.
			productAccessControl = productEnabled.trim();
			this.productEnabled = productEnabled;
		}
	}
	
	/**
	 * Only "true" and "false", with case and surrounding blanks ignored, change the flag. Any
	 * other value, null included, leaves the flag as it was and is stored as the string that
	 * getRejectConfigUpdates returns.
	 */
	public void setRejectConfigUpdates(String rejectConfigUpdates){
		if (rejectConfigUpdates != null && rejectConfigUpdates.trim().equalsIgnoreCase("true"))	this.isRejectConfigUpdates = true;
		else if (rejectConfigUpdates != null && rejectConfigUpdates.trim().equalsIgnoreCase("false"))	this.isRejectConfigUpdates = false;
		else this.rejectConfigUpdates = rejectConfigUpdates;
	}
	/**
	 * The same rules as setRejectConfigUpdates apply, here to the product flag and string.
	 */
	public void setRejectProductUpdates(String rejectProductUpdates){
		if (rejectProductUpdates != null && rejectProductUpdates.trim().equalsIgnoreCase("true"))	isRejectProductUpdates = true;
		else if (rejectProductUpdates != null && rejectProductUpdates.trim().equalsIgnoreCase("false"))	this.isRejectProductUpdates = false;
		else this.rejectProductUpdates = rejectProductUpdates;
	}
	public void setConfigFolder(String ConfigFolder){
		if (ConfigFolder != null)   this.Config_Folder = ConfigFolder.trim();
	}
	/**
	 * Anything other than true, null included, clears the flag.
	 */
	public void setPrimarySystem(String primarySystem){	 
		if (primarySystem != null && primarySystem.trim().equalsIgnoreCase("true"))	this.isPrimarySystem = true;
		else this.isPrimarySystem = false;
	}
	public void setDefaultStore(String defaultStore){
		if (defaultStore != null)
			this.defaultStore = defaultStore.trim();
	}
	
	/**
	 * Splits the mode on dots and rebuilds it as three parts. An empty part becomes N. A part with
	 * a character other than R, W, X becomes RW, R or N by its position and is traced as an error;
	 * e.g. "RWZ.R" gives "RW.R.N", the missing third part becoming N. A single valid part gets
	 * ".N.N", and an empty or invalid single part gives "N.N.N". split drops trailing empty
	 * strings, so "..." yields no parts and the default "RW.R.N". Four or more parts return the
	 * input unchanged.
	 */
	private String normalizeFileMode(String originalMode) {
		String newMode = originalMode;
		boolean isModeError = false;
		String[] result = originalMode.split("\\.");
		if (result.length == 3) {
			for (int i = 0; i < result.length; i++) {
				if (result[i].length() == 0) {
					result[i] = "N"; 
				}
				else if (!isNormalMode(result[i])) {
					switch (i) {
						case 0: result[i] = "RW";   break;
						case 1: result[i] = "R";    break;
						case 2: result[i] = "N";	break;
						default:
					}
					isModeError = true;
				}
			}
			newMode = result[0] + "." + result[1] + "." + result[2];
		}
		if (result.length == 2) {
			for (int i = 0; i < result.length; i++) {
				if (result[i].length() == 0) {
					result[i] = "N";
				}
				else if (!isNormalMode(result[i])) {
					switch (i) {
						case 0: result[i] = "RW";   break;
						case 1: result[i] = "R";    break;
						case 2: result[i] = "N";	break;
						default:
					}
					isModeError = true;
				}
			}
			newMode = result[0] + "." + result[1] + "." + "N";
		}
		if (result.length == 1) {
			if (result[0].length() == 0)
				newMode = "N" + "." + "N" + "." + "N";
			else if (isNormalMode(result[0]))
				newMode = result[0] + "." + "N" + "." + "N";
			else {
				 isModeError = true;
				 newMode = "N" + "." + "N" + "." + "N";
			}
		}
		if (result.length == 0) {
			newMode = "RW" + "." +"R" + "." + "N";
		}
		if (isModeError) {
			Trace.trace(this, "com.ibm.ftt.configurations.core", 0, 
				System.getProperty("line.separator")+ConfigurationUtils.blanks(40)+
				("The pushtoclient.properties file has an invalid mode specified: "+originalMode));			 
		}
		return newMode;
	}

	/**
	 * Returns true when every character is R, W, X or a dot; the if has an empty body, so only the
	 * else rejects. An empty string gives true.
	 */
	private boolean isNormalMode(String mode) {
		char [] charArray = mode.toCharArray();
		for (int i=0; i<charArray.length; i++) {
			if (charArray[i] == 'R' || charArray[i] == 'W' 
			 || charArray[i] == 'X' || charArray[i] == '.');
			else
				return false;
		}
		return true;
	}

	public String getAcceptProductLicense() {
		return acceptProductLicense;
	}

	public boolean isAcceptProductLicense() {
		return isAcceptProductLicense ;
	}

	/**
	 * The flag is set only for "true", while the raw string, null included, is always stored.
	 */
	public void setAcceptProductLicense(String acceptProductLicense) {
		if (acceptProductLicense != null && acceptProductLicense.trim().equalsIgnoreCase("true"))	this.isAcceptProductLicense = true;
		else this.isAcceptProductLicense = false;
		this.acceptProductLicense = acceptProductLicense;
	}
	
	public String getSystem() {
		return systemName; 
	}
	
	public void setSystem(String system) {
		this.systemName = system;
	}

}
