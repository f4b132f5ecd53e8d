/*
 * Holds shared constants and small enums for remote configuration files: file ids, folder names,
 * encodings, command names sent to a remote miner, property keys, XML tag names, option codes and
 * the characters barred from folder names. It has no methods, so it keeps no state and needs no
 * call order. Several constants carry the same value under different names, so code must compare
 * values rather than names.
 */
package com.ibm.ftt.configurations.core;

public interface IConfigurationConstants {

	public static final String V8_0_0 = "8.0.0";

	public static final String V8_5_1 = "8.5.1";


	/**
	 * Both modes and INVALID_FILEID are negative and distinct, so none of them equals another.
	 */
	public static final int TEXT_MODE = -1;
	public static final int BINARY_MODE = -2;
	public static final int INVALID_FILEID = -99;

	public static final String PROJECT_NAME = "RemoteConfigurationFiles";

	public static final String SUBSYSTEM_CLASSNAME = "org.eclipse.rse.subsystems.files.core.servicesubsystem.FileServiceSubSystem";

	/**
	 * Holds the same string as SYSTEM_MINER, so either one names the same miner class.
	 */
	public static final String PushToClient_MinerClass = "com.ibm.etools.zos.server.ZosSystemMiner";


	public static final String SYSTEM_MINER = "com.ibm.etools.zos.server.ZosSystemMiner";

	public static final String LOCAL_STORE_ID = "com.ibm.ftt.configurations.store.local";

	public static final String MESSAGE_FILEID = "com.ibm.ftt.configurations.MessageConfigurationFile";

	/**
	 * PREFERENCES_LOCAL_FOLDER and LOCAL_UPDATE_FOLDER are both "client", so local preference and
	 * update files resolve to the same folder name.
	 */
	public static final String PREFERENCES_LOCAL_FOLDER =  "client";
	public static final String PREFERENCES_DEFAULT_FOLDER =  "default";

	public static final String LOCAL_UPDATE_FOLDER = "client";

	public static final String IBM_1047 = "IBM-1047";
	public static final String UTF_8 = "UTF-8";
	public static final String WINDOWS_DEFAULT = "MS932";
	public static final String BINARY = "BINARY";
	public static final String USS_VERSION = "version_1";

	/**
	 * Both separators are in INVALID_CHARS_FOR_NAME, so a name free of those characters cannot be
	 * mistaken for a split or combined value.
	 */
	public static final String PROPERTY_SEPARATOR = "|";
	public static final String COMBINED = ">";

	public static final String C_CHECK_RESOURCE_ACCESS = "C_CHECK_RESOURCE_ACCESS";
	/**
	 * The value, "C_PUSHTOCLIENT_STATUS", differs from the field name, so any side that matches
	 * the command text must use this value.
	 */
	public static final String C_QUERY_PUSHTOCLIENT_STATUS = "C_PUSHTOCLIENT_STATUS";
	public static final String C_QUERY_GET_REMOTE_OBJECT = "C_QUERY_GET_REMOTE_OBJECT";

	public static final String C_QUERY_VIEW_FILES = "C_QUERY_VIEW_FILES";
	public static final String C_QUERY_VIEW_FOLDERS = "C_QUERY_VIEW_FOLDERS";
	public static final String C_SET_FILE_PERMISSION = "C_SET_FILE_PERMISSION";
	public static final String C_GET_AUTHORIZED_FOLDERS = "C_GET_AUTHORIZED_FOLDERS";
	public static final String C_CHANGE_PASSWORD = "C_CHANGE_PASSWORD";
	public static final String C_GET_PASSWORD_EXPIRATION = "C_GET_PASSWORD_EXPIRATION";
	public static final String C_GET_JWT = "C_GET_JWT";
	public static final String C_GET_SYSTEM_NAME = "C_GET_SYSTEM_NAME";
	public static final String C_SYNCH_TIMESTAMP = "C_SYNCH_TIMESTAMP";
	public static final String C_GET_MESSAGE_LIST = "C_GET_MESSAGE_LIST";
	
	/**
	 * PATH_SEPARATOR and zOSPathSeparator are both "/", and PATH_SEPARATOR is also the first entry
	 * of INVALID_CHARS_FOR_NAME.
	 */
	public static final String PATH_SEPARATOR = "/";
	public static final String zOSPathSeparator = "/";
	public static final String commandSeparator = ":";
	/**
	 * ALL_SYSTEM and CONNECTED_SYSTEM are 1 and 2, while PRIMARY is 1*10 = 10 and NON_PRIMARY is
	 * 1*10+1 = 11, so the two pairs never share a value.
	 */
	public static final int ALL_SYSTEM = 1;
	public static final int CONNECTED_SYSTEM = 2;  // the sub system for a connected system
	public static final int PRIMARY = 1*10;
	public static final int NON_PRIMARY = 1*10+1;

	/**
	 * Default folder and permission string; the permission has three fields split by dots, as in
	 * "RWX.RWX.RX".
	 */
	public static final String DEFAULT_CONFIG_FOLDER = "/var/rdz/pushtoclient";
	public static final String DEFAULT_FILE_PERMISSION = "RWX.RWX.RX";
	
	/*
	 * File path, type "enum ElementLevel" 
	 * elements in file path
	 */
	public static enum ElementLevel {ROOT, GROUP, FILE, CONTENT};
	
	/*
	 * type of the message
	 */
	public static enum MessageType {Information, Error};

	/*
	 * kind of remote object being queried
	 */
	public static enum QueryType  
	{FILE, FOLDER};

	// enum for key elements type used as map key 
	public static enum KeyElementType {ROOT, SET, GROUP, FILE}; 
	
	/**
	 * BOTH is its own value, so code that wants the two other kinds must test for it as well.
	 */
	public static enum ExportType {ExportEnabled, KeymappingOnly, BOTH}; 


	// constants for the keys
	public static final String  CONFIG_ENABLED = "config.enabled";
	/**
	 * Property keys use dotted lower-case names, unlike the camel-case keys further down.
	 */
	public static final String  PRODUCT_ENABLED = "product.enabled";
	public static final String  REJECT_CONFIG_UPDATES = "reject.config.updates";
	public static final String  REJECT_PRODUCT_UPDATES = "reject.product.updates";
	public static final String  CONFIG_FOLDER = "pushtoclient.folder";
	public static final String  PRIMARY_SYSTEM = "primary.system";
	public static final String  DEFAULT_STORE = "default.store";
	public static final String  FILE_PERMISSION = "file.permission";
	public static final String  ACCEPT_PRODUCT_LICENSE = "accept.product.license";

	// end of constants for the roll out root file

	
	////////////////////////////////////////////////////////////////////////////
	/*    constants for KeyMapping                                            */
	////////////////////////////////////////////////////////////////////////////
	// fixed file ids for the roll out root file and the keymapping file

	public static final String  ROLLOUTROOT_FILEID = "com.ibm.ftt.configurations.pushtoclient.properties";
	/**
	 * The file name is the plain name on disk, while KEYMAPPING_FILEID is the id the file is known
	 * by; the two are not interchangeable.
	 */
	public static final String  KEYMAPPING_FILENAME = "keymapping.xml";

	public static final String  KEYMAPPING_FILEID = "com.ibm.ftt.configurations.keymapping";

	// end of KeyMapping

	//constants for Keymapping xml tags
	public static final String ROOT_ELEMENT = "Root";
	/**
	 * The header declares UTF-8, the same name as UTF_8, so a keymapping document written with
	 * this header must be encoded in UTF-8.
	 */
	public static final String XML_START = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	public static final String XML_SYSTEM = "configuration-system";
	public static final String XML_LOCATIONLIST = "location-list";
	public static final String XML_LOCATION = "location";
	public static final String XML_FILEID = "fileId";
	public static final String XML_PATH = "containerPath";
	public static final String XML_FILEMASK = "fileMask";
	public static final String XML_ENCODING = "encoding";
	public static final String XML_GROUP = "group";
	public static final String XML_DESCRIPTION = "description";

	// end of constants for Keymapping xml tags

	////////////////////////////////////////////////////////////////////////////
	/*    constants for product                                               */
	////////////////////////////////////////////////////////////////////////////

	public static final String  PRODUCT_INSTALL_FILEID = "com.ibm.ftt.resources.zos.install.configuration";
	public static final String  PRODUCT_RESPONSE_FILEID = "com.ibm.ftt.resources.zos.install.response";

	/**
	 * OK is 0 and Cancel is 1, so any nonzero result is not OK.
	 */
	public static final int OK_Pressed = 0;
	public static final int CANCEL_Pressed = 1;


	////////////////////////////////////////////////////////////////////////////
	/*    constants for preferences file                                       */
	////////////////////////////////////////////////////////////////////////////

	// fixed file id for the preferences file
	public static final String  PREFERENCES_FILEID = "com.ibm.ftt.configurations.EclipsePreferences";

	// constants for preferences xml
	public static final String XML_PREFERENCES = "Eclipse-Preferences";
	/**
	 * Preference entries pair a propertyKey with a value under the property tag.
	 */
	public static final String XML_PROPERTY = "property";
	public static final String XML_PROPERTYKEY = "propertyKey";
	public static final String XML_PROPERTYVALUE = "value";
	////////////////////////////////////////////////////////////////////////////
	/*    constants for update preference file                                */
	////////////////////////////////////////////////////////////////////////////
	public static final String  XML_CLIENT_UPDATE = "client-update";
	/**
	 * XML_UPDATE and UPDATE are both "update", so the tag name and the plain word compare equal.
	 */
	public static final String  XML_UPDATE = "update";

	// end of constants for update file/////////////////

	// fixed file ID for RSE connection files
	public static final String  RSECONNECTIONS_FILEID = "com.ibm.ftt.configurations.RSEConnections";
	public static final String  PROPERTYGROUPS_FILEID = "com.ibm.ftt.properties.propertygroups";
	public static final String  SYSTEMMAPING_FILEID = "com.ibm.ftt.resources.zos.mapping.genericmapping";
	

	public static final String  UPDATE = "update";
	public static final String  IMPORT = "import";
	
	/**
	 * Keys whose names differ only in case, such as PRIMARYSYSTEM here and PRIMARY_SYSTEM above,
	 * hold different values and do not match each other.
	 */
	public static final String  LastNotifiedTime = "LastNotifiedTime";
	public static final String  PRIMARYSYSTEM = "PrimarySystem";
	public static final String  ProductUpdated = "ProductUpdated";
	public static final String  CONFIGGROUP = "ConfigGroupId";
	public static final String  PRODUCTGROUP = "ProductGroupId";
	public static final String  CONNECTEDKEY = "CONNECTED";

	public static final String  SETFOLDERS = "SETFOLDERS";
	public static final String  SETProductFOLDERS = "SETProductFOLDERS";

	public static final String  NOMOREDialog = "NoMoreDialog";
	public static final String  CONFIGURATIONS_PROPERTIES = "configurations.properties";
	public static final String  NOTIFY_OPTION = "notifyOption";
	public static final String   NOTIFY_SETID_OPTION = "notifySetIdOption";

	/**
	 * Values for the NOTIFY_OPTION key range from 1 to 3.
	 */
	public static final int NOTIFY_ALL = 1;
	public static final int NOTIFY_SELECTED_ONES = 2;
	public static final int NO_PROMPT_AND_REJECT = 3;
 
	public static final String  NOTIFY_MESSAGE_OPTION = "notifyMessageOption";
	/**
	 * NOTIFY_ONCE and NOTIFY_ALWAYS reuse 1 and 2, the same numbers as NOTIFY_ALL and
	 * NOTIFY_SELECTED_ONES, so a stored number only means something next to the key it was read
	 * under.
	 */
	public static final int NOTIFY_ONCE = 1;
	public static final int NOTIFY_ALWAYS = 2;

	// group capability
	public static final String  groupParentFolder = "grouping";
	public static final String  groupCapabilityKey = "configuration.files.group.capability.enabled";
	public static final String  groupConcatenationCapabilityKey = "configuration.files.group.concatenation.capability.enabled";
	public static final String defaultGroupId = "";
	/**
	 * The default group name "default" matches PREFERENCES_DEFAULT_FOLDER.
	 */
	public static final String defaultGroupName = "default";

	public static final String AUTO_MODE = "AutoMode";
	/**
	 * The four resource names share the "FEK.PTC." prefix and differ only in their last parts.
	 */
	public static final String CONFIG_RESOURCE = "FEK.PTC.CONFIG.ENABLED";
	public static final String PRODUCT_RESOURCE = "FEK.PTC.PRODUCT.ENABLED";
	public static final String SAF_REJECT_CONFIG_UPDATES = "FEK.PTC.REJECT.CONFIG.UPDATES";
	public static final String SAF_REJECT_PRODUCT_UPDATES = "FEK.PTC.REJECT.PRODUCT.UPDATES";
	/**
	 * This value holds a space, so it is not a plain single-word token.
	 */
	public static final String DIALOG_INVALID_GROUPID = "INVALID GroupId";

				/////////  Folder Group name requirements in PUSHTOCLIENT/////////
		    		  	  //  Configuration Folder can not contain special characters:  /\*?.<>:"|
	public static final String[] INVALID_CHARS_FOR_NAME = { PATH_SEPARATOR, "\\", "*", "?", ".", "<",  ">", ":", "\"", "|"};

	// escape strings for the entries of INVALID_CHARS_FOR_NAME
	public static final String[] ESCAPE_CHAR_FOR_INVALID_CHAR = { "U+0x2F", "U+0x5C", "U+0x2A", "U+0x3F", "U+0x2E", "U+0x3C", "U+0x3E", "U+0x3A", "U+0x22", "U+0x7C"};
}
