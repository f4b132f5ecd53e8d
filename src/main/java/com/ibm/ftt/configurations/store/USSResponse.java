/*
 * Turns replies from a remote system miner, delivered as DataStore elements, into result objects
 * that hold a success flag, a message and a list of ConfigurationHostFile entries.
 * createUSSResponse picks a parsing path from the command element's value. File and folder
 * listings run deserialize on each nested child. Group and access lists are split on delimiters
 * whose form depends on the miner version found by getMinerVersion and tested by isMinerSince.
 * Password and system-name replies are kept as message text. Group IDs pass through
 * validateGroupId, which on Windows can mark a response as warned; callers then read isSuccess,
 * isWarned, the message and the host files.
 */
package com.ibm.ftt.configurations.store;

import com.ibm.ftt.common.logging.LogUtil;
import com.ibm.ftt.common.tracing.Trace;
import com.ibm.ftt.configurations.core.ConfigurationUtils;
import com.ibm.ftt.configurations.core.ConfigurationsCoreResources;
import com.ibm.ftt.configurations.core.IConfigurationConstants;
import com.ibm.ftt.rse.mvs.util.IMVSConstants;
import com.ibm.ftt.rse.mvs.util.MVSVersion;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.dstore.core.model.DataElement;
import org.eclipse.dstore.core.model.DataStore;
import org.eclipse.osgi.util.NLS;

/**
 * USS command response
 */
public class USSResponse implements IConfigurationConstants, IMVSConstants {
    public static final String COPY_RIGHT = "  Licensed Materials - Property of IBM, 5724-T07, Copyright IBM Corp. 2010, 2011 All rights reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

	/**
	 * Evaluated once when the class loads; validateGroupId checks group names only when this is
	 * true.
	 */
	private static final boolean isWin32 = System.getProperty("os.name").startsWith("Windows");
	private static final boolean SUCCESS = true;
	private static final boolean FAIL = false;

	/**
	 * USS command response
	 * @param commandName name of the command
	 * @param isSuccess whether the command succeeded
	 */
	public USSResponse(
			String commandName,
			boolean isSuccess) {
		_command = commandName;
		_isSuccess = isSuccess;
		// Only successful responses start with the text "success"; a failure keeps a null message
		// until setMessage is called, so getMessage would then render the command name followed by
		// "null".
		if (_isSuccess)
			_message = "success"; //$NON-NLS-1$
		_hostFile = new ArrayList<ConfigurationHostFile>();
	}

	private boolean _isSuccess;

	/**
	 * Set only by validateGroupId when it rejects a group name; a warned response can still report
	 * success.
	 */
	private boolean _isWarned;

	private String _command;

	private String _message;
	
	private String _messageText;
	
	/**
	 * Entries are appended in reply order by setHostFile; the list exists from construction on, so
	 * it is never null.
	 */
	private List<ConfigurationHostFile> _hostFile;
	
	/**
	 * Reads the reply text from status.getSource() and result rows from the subject's nested
	 * children; returns null when the command value matches none of the branches below.
	 */
	public static USSResponse createUSSResponse(DataElement status, DataElement subject, DataElement command) {
		USSResponse ussResponse = null;
		String commandName = command.getValue();
			
		if (commandName.equals("C_QUERY_GET_REMOTE_OBJECT")) { //$NON-NLS-1$
			// The comparison ignores case; any other status text becomes the failure message.
			if (status.getSource().equalsIgnoreCase("success")) { //$NON-NLS-1$
				// command is executed successfully
				ussResponse = new USSResponse("C_QUERY_GET_REMOTE_OBJECT", SUCCESS); //$NON-NLS-1$
				ConfigurationHostFile hostFile = deserialize(subject);
				// A zero-size entry replaces the success response with a new failure response, so
				// the deserialized file is not kept.
				if (hostFile.getSize() != 0) {
					ussResponse.setHostFile(hostFile);
				} else {
					ussResponse = new USSResponse("C_QUERY_GET_REMOTE_OBJECT", FAIL); //$NON-NLS-1$
					String message = "The host file exists but its size is zero."; //$NON-NLS-1$
					ussResponse.setMessage(message);
					Trace.trace(ussResponse, "com.ibm.ftt.configurations.core", 0, System.getProperty("line.separator") + ConfigurationUtils.blanks(40) + "The host file (" + subject.getName() + ") exists but its size is zero."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				}
			} else { // cannot find remote object
				// command is not executed successfully
				ussResponse = new USSResponse("C_QUERY_GET_REMOTE_OBJECT", FAIL); //$NON-NLS-1$
				ussResponse.setMessage(status.getSource());
			}
		} else if (commandName.equals("C_QUERY_VIEW_FILES") || command.getValue().equals("C_GET_MESSAGE_LIST")) { //$NON-NLS-1$ //$NON-NLS-2$
			// For listings, an empty status source means success and any text in it is taken as
			// the error message.
			if (status.getSource().length() == 0) {
				ussResponse = new USSResponse(commandName, SUCCESS);
				List resultList = subject.getNestedData();
				// Returns at once, so the nested-data removal and refresh at the end of this
				// branch do not run on this path.
				if (resultList == null) return new USSResponse(commandName, FAIL);
				DataElement resultChild = null;
				for (int i = 0; i < resultList.size(); i++) {
					resultChild = (DataElement)resultList.get(i);
					ConfigurationHostFile hostFile = deserialize(resultChild);
					// Zero-size entries are dropped from the listing.
					if (hostFile.getSize() != 0)
						ussResponse.setHostFile(hostFile);
				}
			} else {
				ussResponse = new USSResponse(commandName, FAIL);
				ussResponse.setMessage(status.getSource());
			}
			// After either outcome, the result children are removed from the subject and the
			// subject is refreshed in its data store.
			subject.removeNestedData();
			subject.getDataStore().refresh(subject);
		} else if (commandName.equals("C_QUERY_VIEW_FOLDERS")) { //$NON-NLS-1$
			if (status.getSource().length() == 0) {
				ussResponse = new USSResponse(commandName, SUCCESS);
				List resultList = subject.getNestedData();
				if (resultList == null) return new USSResponse(commandName, FAIL);
				DataElement resultChild = null;
				for (int i = 0; i < resultList.size(); i++) {
					resultChild = (DataElement)resultList.get(i);
					ConfigurationHostFile hostFile = deserialize(resultChild);
					// archives are not listed as folders
					if (hostFile.getName().endsWith(".jar") || hostFile.getName().endsWith(".zip") || hostFile.getName().endsWith(".tar")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						continue;
					ussResponse.setHostFile(hostFile);
					// Called after the entry is added; the list holds the same object, so the
					// change shows there too.
					hostFile.setIsFile(false);
				}
			} else {
				ussResponse = new USSResponse(commandName, FAIL);
				ussResponse.setMessage(status.getSource());
			}
			subject.removeNestedData();
			subject.getDataStore().refresh(subject, true);
		} else if (commandName.equals("C_DOWNLOAD_FILE")) { //$NON-NLS-1$
			// Any status that starts with "sent" counts as success; otherwise the message is the
			// type of the first nested child, and it stays null when there are no children.
			if (status.getSource().startsWith("sent")) { //$NON-NLS-1$
				ussResponse = new USSResponse(commandName, SUCCESS);
			} else {
				ussResponse = new USSResponse(commandName, FAIL);
				List resultList = subject.getNestedData();
				DataElement resultChild = null;
				if (resultList != null && resultList.size() != 0) {
					resultChild = (DataElement)resultList.get(0);
					ussResponse.setMessage(resultChild.getType());
				}
			}
		} else if (commandName.equals("C_GET_AUTHORIZED_FOLDERS")) { //$NON-NLS-1$
			
			String result = status.getSource(); // e.g. done${21}PUBLIC${22}Public Group (public group for test)${21}PRIVATE${22}Private G...
			Trace.trace(USSResponse.class, "com.ibm.ftt.configurations.core", 1, System.getProperty("line.separator") + ConfigurationUtils.blanks(40) + "C_GET_AUTHORIZED_FOLDERS: " + result); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// The version is null when no miner information is found; it is passed to isMinerSince
			// unchanged.
			String serverVersion = getMinerVersion(command.getDataStore());
			
			// miners older than 8.5 send a serialized reply
			if (!isMinerSince(serverVersion, "8.5")) { //$NON-NLS-1$
				// Older replies are wrapped; deserializeMessage returns the fifth "|" token or
				// null, and null falls into the failure case below.
				result = deserializeMessage(result);
			}
			if (result == null || !result.startsWith("done")) { //$NON-NLS-1$
				ussResponse = new USSResponse(commandName, FAIL);
			} else if (result.length() < 7) {
				Trace.trace("USSResponse", "com.ibm.ftt.configurations.core", 0, "The result in getting the authorized folders: " + result); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				ussResponse = new USSResponse(commandName, FAIL);
			} else {
				ussResponse = new USSResponse(commandName, SUCCESS);
				// Entries are separated by the character with code 0 for 8.5+ miners and by "<>"
				// for older ones; s and e mark the start and end of the current entry.
				int delimiterLength = 1;
				int s = 0, e = 0;
				
				if (!isMinerSince(serverVersion, "8.5")) //$NON-NLS-1$
					delimiterLength = "<>".length(); //$NON-NLS-1$
				
				// Example for an 8.5+ miner: for "done", the delimiter, "A", character 1 and
				// "Alpha", target starts at index 5. getGroupId then gives "A" and
				// getGroupDescription gives "Alpha".
				String target = result.substring("done".length() + delimiterLength); // e.g. PUBLIC${22}Public Group (public group for test)${21}PRIVATE${22}Private G...//$NON-NLS-1$
				
				while (s < target.length()) {
					if (isMinerSince(serverVersion, "8.5")) //$NON-NLS-1$
						e = target.indexOf(0, s);
					else
						e = target.indexOf("<>", s); //$NON-NLS-1$
					// With no further delimiter, this is the last entry; it is added if valid, and
					// the loop stops either way, so a rejected final entry ends parsing.
					if (e == -1) {
						String groupId = getGroupId(target.substring(s, target.length()), serverVersion);
						if(!validateGroupId(groupId, ussResponse)){
							break;
						}
						ConfigurationHostFile hostFile = new ConfigurationHostFile("dummy", groupId); //$NON-NLS-1$
						hostFile.setDescription(getGroupDescription(target.substring(s, target.length()), serverVersion));
						ussResponse.setHostFile(hostFile);
						break;
					}
					String groupId = getGroupId(target.substring(s, e), serverVersion);
					if(!validateGroupId(groupId, ussResponse)){
						// A rejected group is skipped by moving s past the delimiter, so the next
						// entry is still read.
						s = e + delimiterLength;
						continue;
					}
					ConfigurationHostFile hostFile = new ConfigurationHostFile("dummy", groupId); //$NON-NLS-1$
					hostFile.setDescription(getGroupDescription(target.substring(s, e), serverVersion));
					ussResponse.setHostFile(hostFile);
					// Example: for a target of length 3 with the delimiter at index 1, e is 1 and
					// s becomes 2; the next pass finds no delimiter and handles index 2 as the
					// last entry.
					s = e + delimiterLength;
				}
			}
		} else if (commandName.equals("C_CHECK_RESOURCE_ACCESS")) { //$NON-NLS-1$
			
			String result = status.getSource(); // e.g. done${21}422545${22}Accessible${21}422546${22}Accessible${21}...
			String serverVersion = getMinerVersion(command.getDataStore());
			Trace.trace(USSResponse.class, "com.ibm.ftt.configurations.core", 1, System.getProperty("line.separator") + ConfigurationUtils.blanks(40) + "C_CHECK_RESOURCE_ACCESS: server version("+serverVersion+") " + result); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			if (!isMinerSince(serverVersion, "8.5")) { //$NON-NLS-1$
				result = deserializeMessage(result);
			}
			if (result == null || !result.startsWith("done")) { //$NON-NLS-1$
				ussResponse = new USSResponse(commandName, FAIL);
			} else {
				ussResponse = new USSResponse(commandName, SUCCESS);
				int delimiterLength = 1;
				int s = 0, e = 0;
				
				if (!isMinerSince(serverVersion, "8.5")) //$NON-NLS-1$
					delimiterLength = "<>".length(); //$NON-NLS-1$
				
				String target = result.substring("done".length() + delimiterLength); // e.g. 422545${22}Accessible${21}422546${22}Accessible${21}...//$NON-NLS-1$
				
				// Unlike the folder loop, every entry here is added without name validation.
				while (s < target.length()) {
					if(isMinerSince(serverVersion, "8.5")){ //$NON-NLS-1$
						e = target.indexOf(0, s);
					}
					else{
						e = target.indexOf("<>", s); //$NON-NLS-1$
					}
					// the last entry has no trailing delimiter
					if (e == -1)
						e = target.length();
					// The text before the separator becomes the entry name and the text after it
					// is the access result. canRead is set only when that text lacks "ERROR";
					// otherwise it keeps the ConfigurationHostFile default.
					ConfigurationHostFile hostFile = new ConfigurationHostFile("dummy", getGroupId(target.substring(s, e), serverVersion)); //$NON-NLS-1$
					if (!getGroupDescription(target.substring(s, e), serverVersion).contains("ERROR")) //$NON-NLS-1$
						hostFile.setCanRead(true);
					ussResponse.setHostFile(hostFile);
					s = e + delimiterLength;
				}
			}
		} else if (commandName.equals("C_CHANGE_PASSWORD")) { //$NON-NLS-1$
			// Always unwrapped, whatever the miner version; success requires the message text to
			// be exactly "OK", and the message is stored in both cases.
			String message = deserializeMessage(status.getSource());
	    	if ("OK".equals(message)) { //$NON-NLS-1$
	    		ussResponse = new USSResponse(commandName, SUCCESS);
	    	} else {
	    		ussResponse = new USSResponse(commandName, FAIL);
	    	}
			ussResponse.setMessage(message);
		} else if (commandName.equals("C_GET_PASSWORD_EXPIRATION")) { //$NON-NLS-1$
			String message = deserializeMessage(status.getSource());
			// Always reported as success, even when deserializeMessage returned null.
			ussResponse = new USSResponse(commandName, SUCCESS);
			ussResponse.setMessage(message);
		} else if (commandName.equals("C_GET_SYSTEM_NAME")) { //$NON-NLS-1$
			// The raw status source is stored without unwrapping.
			String result = status.getSource();
			ussResponse = new USSResponse(commandName, SUCCESS);
			ussResponse.setMessage(result);
		}
		return ussResponse;
	}
	
	/**
	 * Builds the entry from the element's value and name, then reads "|"-separated fields from its
	 * source in a fixed order: name, modified time, size, hidden, writable and readable. The next
	 * five fields are skipped, and an optional type follows. StringTokenizer merges consecutive
	 * "|" characters, so an empty field shifts every later one. On any parse error the error is
	 * logged, and the entry is returned with the fields set before the failure.
	 */
	public static ConfigurationHostFile deserialize(DataElement subject) {
		ConfigurationHostFile hostFile = new ConfigurationHostFile(subject.getValue(), subject.getName());
		String result = subject.getSource();
		StringTokenizer st = new StringTokenizer(result, "|"); //$NON-NLS-1$
		try {
			st.nextToken(); /** name */
			hostFile.setModifiedDate(Long.valueOf(st.nextToken()).longValue());
			hostFile.setSize(Integer.parseInt(st.nextToken()));
			hostFile.setIsHidden(st.nextToken().equals("true")); //$NON-NLS-1$
			hostFile.setCanWrite(st.nextToken().equals("true")); //$NON-NLS-1$
			hostFile.setCanRead(st.nextToken().equals("true")); //$NON-NLS-1$
			st.nextToken(); // path
			st.nextToken(); // owner
			st.nextToken(); // owner's group id ?
			st.nextToken(); // mask
			st.nextToken(); // joebits
			if (st.hasMoreTokens()) { // optional file/folder type
				// Only the exact token "file" marks a file; any other value marks a folder.
				hostFile.setIsFile(st.nextToken().equals("file")); //$NON-NLS-1$
			}
		} catch (Exception e) {
			LogUtil.log(IStatus.ERROR, "Exception when getting tokens from the command result, " + result, "com.ibm.ftt.configurations.core", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return hostFile;
	}
	
	/**
	 * Returns the message text, the fifth "|"-separated token of a serialized reply.
	 * @param message serialized reply
	 * @return the message text, or null if the reply has fewer tokens
	 */
	public static String deserializeMessage(String message) {
		// Example: "result|src|tgt|sym|OK" returns "OK", while "a|b|c|d" returns null.
		String messageText = null;
		StringTokenizer st = new StringTokenizer(message, "|"); //$NON-NLS-1$
		if (st.hasMoreTokens()) {
			st.nextToken(); /** type=result */
			if (st.hasMoreTokens()) {
				st.nextToken(); /** source */
				if (st.hasMoreTokens()) {
					st.nextToken(); /** target */
					if (st.hasMoreTokens()) {
						st.nextToken(); /** symbol */
						if (st.hasMoreTokens()) {
							messageText = st.nextToken();
						}
						else
							return null;
					}
					else
						return null;
				}
				else
					return null;
			}
			else
				return null;
		}
		else
			return null;

		return messageText;
	}
	
	public boolean isSuccess() {
		return _isSuccess;
	}
	
	public boolean isWarned() {
		return _isWarned;
	}
	
	public ConfigurationHostFile[] getHostFile() {
		// Copies the list into a new array, or returns null rather than an empty array when there
		// are no entries.
		if (_hostFile.size() != 0) {
			ConfigurationHostFile[] hostFiles = new ConfigurationHostFile[_hostFile.size()];
			for (int i = 0; i < _hostFile.size(); i++) {
				hostFiles[i] = _hostFile.get(i);
			}
			return hostFiles;
		}
		return null;
	}
	
	public List<ConfigurationHostFile> getHostFileList() {
		// Returns the live list, so callers see and cause changes to this response's entries.
		return _hostFile;
	}
	
	public String getMessage() {
		// Prefixes the command name; getMessageText returns the message alone.
		return _command + " " + _message; //$NON-NLS-1$
	}
	public String getMessageText() {
		return _message;
	}

	public void setHostFile(ConfigurationHostFile hostFile) {
		// Appends; repeated calls build up entries rather than replace them.
		_hostFile.add(hostFile);
	}
	
	public void setMessage(String message) {
		_message = message; 
	}

	/** 
	 * Get group ID string: the text before the first group separator
	 * (character 1 for newer miners, "()" for older ones).
	 */
	private static String getGroupId(String target, String serverVersion) {
		int lastIdx = 0;
		String out = null;
		try{
			if (isMinerSince(serverVersion, "8.5")) //$NON-NLS-1$
				lastIdx = target.indexOf(1, 0);
			else
				lastIdx = target.indexOf("()", 0); //$NON-NLS-1$
			// With no separator the whole string is the ID; if an exception is caught, the method
			// logs it and returns null.
			if (lastIdx < 0)
				return target;
				
			out = target.substring(0, lastIdx);
		}catch(Throwable e){
			LogUtil.log(IStatus.ERROR, "Creating USS response", "com.ibm.ftt.configurations.core", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return out;
	}
	
	/**
	 * Get group description string: the text after the first group separator,
	 * or null if there is no separator.
	 */
	private static String getGroupDescription(String target, String serverVersion) {
		int startIdx = 0;
		int delimiterLength = 0;
		String out = null;
		try{
			if (isMinerSince(serverVersion, "8.5")){ //$NON-NLS-1$
				startIdx = target.indexOf(1, 0);
				delimiterLength = 1;
			}
			else {
				startIdx = target.indexOf("()", 0); //$NON-NLS-1$
				delimiterLength = "()".length(); //$NON-NLS-1$
			}
			if (startIdx < 0)
				return null;

			// Example for an older miner: "ID()Desc" gives startIdx 2 and delimiterLength 2, so
			// the result is "Desc".
			out = target.substring(startIdx + delimiterLength, target.length());
		}catch(Throwable e){
			LogUtil.log(IStatus.ERROR, "Creating USS response", "com.ibm.ftt.configurations.core", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return out;
	}

	private static String getMinerVersion(DataStore dataStore) {
		String minerVersion = null;
		// Returns null when the data store has no information for this miner.
		DataElement minerInfo = dataStore.findMinerInformation("com.ibm.etools.zos.server.ZosSystemMiner"); //$NON-NLS-1$
		if (minerInfo != null) {
			//Miner version is in the parent of the MinerInformation element
			DataElement minerElement = minerInfo.getParent();
			// The version string is the source of the miner information's parent element.
			minerVersion = minerElement.getSource();
		}

		return minerVersion;
	}

	public static boolean isMinerSince(String current, String since) {
		MVSVersion minerVersion = new MVSVersion(current);
		// Both version strings go to MVSVersion, and the result is its isSince comparison.
		return minerVersion.isSince(since);
	}
	
	private static boolean validateGroupId(String groupId, USSResponse ussResponse){
		String invalid=null;
		// Outside Windows, every group name is accepted.
		if(!isWin32){
			return true;
		}
		// The characters are checked in this fixed order, and the first match is reported; for
		// example, "a*b/c" reports "/" because "/" is tested before "*".
		if(groupId.contains("/")){
			invalid="/"; //$NON-NLS-1$
		}else if(groupId.contains(":")){
			invalid=":"; //$NON-NLS-1$
		}else if(groupId.contains("*")){
			invalid="*"; //$NON-NLS-1$
		}else if(groupId.contains("\\")){
			invalid="\\"; //$NON-NLS-1$
		}else if(groupId.contains("\"")){
			invalid="\""; //$NON-NLS-1$
		}else if(groupId.contains("?")){
			invalid="?"; //$NON-NLS-1$
		}else if(groupId.contains("<")){
			invalid="<"; //$NON-NLS-1$
		}else if(groupId.contains(">")){
			invalid=">"; //$NON-NLS-1$
		}else if(groupId.contains("|")){
			invalid="|"; //$NON-NLS-1$
		}
		if(invalid!=null){
			String message=NLS.bind(ConfigurationsCoreResources.Message_InvalidGroupName, groupId, invalid);
			Trace.trace("validateGroupId", "com.ibm.ftt.configurations.core", 1, System.getProperty("line.separator") + ConfigurationUtils.blanks(40) + message); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			ussResponse.setMessage(message);
			// The message is overwritten and the response is marked as warned, but its success
			// flag is left as it was.
			ussResponse._isWarned=true;
			return false;
		}
		return true;
	}
}
