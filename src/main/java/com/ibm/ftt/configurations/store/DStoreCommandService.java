/*
 * Builds DataStore commands for remote server miners, sends them, and waits for each one to finish
 * before turning the final status element into a USSResponse. Most public methods follow one path.
 * They find or create a descriptor or subject element and wrap their inputs in argument elements
 * made by argument. Then they look up a command descriptor, issue the command, and block on a
 * fresh DStoreStatusMonitor until the status updates. Configuration-store commands go through
 * sendCommand, which registers a missing command locally, while file queries and listings use
 * file-system miner subjects. Text downloads are re-encoded locally after transfer, and
 * getJWTResource parses a token and epoch expiry from the status.
 */
package com.ibm.ftt.configurations.store;

import com.ibm.ftt.common.logging.LogUtil;
import com.ibm.ftt.common.tracing.Trace;
import com.ibm.ftt.configurations.core.ConfigurationUtils;
import com.ibm.ftt.configurations.core.IConfigurationConstants;
import com.ibm.ftt.rse.mvs.util.IMVSConstants;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.dstore.core.model.DE;
import org.eclipse.dstore.core.model.DataElement;
import org.eclipse.dstore.core.model.DataStore;
import org.eclipse.rse.internal.ui.SystemResources;
import org.eclipse.rse.services.clientserver.SystemEncodingUtil;
import org.eclipse.rse.services.clientserver.messages.SimpleSystemMessage;
import org.eclipse.rse.services.clientserver.messages.SystemMessage;
import org.eclipse.rse.services.clientserver.messages.SystemMessageException;
import org.eclipse.rse.services.dstore.util.DStoreStatusMonitor;

/**
 * Holds only static methods. Implementing the two constant interfaces lets the code use names such
 * as TEXT_MODE, BINARY_MODE and QueryType without qualifying them.
 */
public class DStoreCommandService implements IConfigurationConstants,IMVSConstants {

	public final static String COPY_RIGHT = "  Licensed Materials - Property of Example Vendor, 5724-T07, Copyright Example Vendor 2007 All rights reserved. "+
	" US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor."; //$NON-NLS-1$
	/**
	 * Name of the object descriptor that configuration-store commands hang from.
	 * getSystemMinerElement and the system download path also use it as the type of the subjects
	 * they create.
	 */
	private static String configStoreObjectDescriptorName = "ConfigurationStore"; //$NON-NLS-1$
	/**
	 * Template for the transient filter element that getAttributes builds. getAttributes clones it
	 * and replaces only index 1 with the filter, so this shared array keeps its entries across
	 * calls.
	 */
	private static String[] _filterAttributes = {
		"attributes", //$NON-NLS-1$
		"filter", //$NON-NLS-1$
		"filter.id", //$NON-NLS-1$
		"doc", //$NON-NLS-1$
		"", //$NON-NLS-1$
		"", //$NON-NLS-1$
		"false", //$NON-NLS-1$
		"2"}; //$NON-NLS-1$
	
	/**
	 * Sends one C_CHECK_RESOURCE_ACCESS command carrying one argument per folder, each with type
	 * as both its type and source and the folder as its name. An empty folderList still sends the
	 * command with an empty argument list. Returns whatever sendCommand gives, which is null if
	 * the wait fails.
	 */
	public static USSResponse checkResourceAccess(DataStore dataStore, String[] folderList, String type){

		// The descriptor is created when absent, so parent is not null here.
		DataElement parent = findObjectDescriptor(dataStore);
		ArrayList<DataElement> args = new ArrayList<DataElement>();

		for(String folder : folderList) {
			DataElement argument = argument(dataStore, type,folder,type);                              
			// Every argument element gets its value set to 14.1, as in sendGetAuthorizedFoldersCommand.
			argument.setAttribute(DE.A_VALUE, "14.1"); //$NON-NLS-1$
			args.add(argument);		
		}
		return sendCommand(parent, "C_CHECK_RESOURCE_ACCESS", args); //$NON-NLS-1$
	}
	
	/**
	 * Asks for push-to-client status. Unlike its siblings it calls createObjectDescriptor directly
	 * under the data root, not under the descriptor root, and returns null only if that call
	 * yields null.
	 */
	public static USSResponse queryPushtoclientStatus(DataStore dataStore){
		
		DataElement parent = dataStore.createObjectDescriptor(dataStore.getRoot(), configStoreObjectDescriptorName);
		if (parent == null) return null;
		
		ArrayList<DataElement> args = new ArrayList<DataElement>();
		DataElement argument = argument(dataStore, "pushtoclient", "status", "status"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		args.add(argument);
		return sendCommand(parent, "C_PUSHTOCLIENT_STATUS", args); //$NON-NLS-1$
	}
	
	/**
	 * Queries the remote object at the given path.
	 * 
	 * @param dataStore
	 * @param source
	 * @return the response, or null if the query command is not available
	 */
	public static USSResponse sendQueryFileCommand(DataStore dataStore, String source){
		USSResponse rsp = null;			
		// isFile is false, so the subject is a filter object; its descriptor decides which command
		// descriptors can be found for it.
		DataElement subject = DStoreCommandService.getMinerElement(dataStore, source,false);
		// A null result is not a failure yet; the loop below retries the lookup before giving up.
		DataElement queryCmd = DStoreCommandService.getCommandDescriptor(dataStore, subject, "C_QUERY_GET_REMOTE_OBJECT"); //$NON-NLS-1$
		final int SLEEP = 500; //milli seconds
		final int TOTAL_SLEEP_TIME = 5 * 1000; //milli seconds
		int count = 0;
		// Retries up to TOTAL_SLEEP_TIME/SLEEP = 5000/500 = 10 times, about 5 seconds in all. An
		// interrupt ends the wait and is kept for the caller.
		while (queryCmd == null && count < (TOTAL_SLEEP_TIME/SLEEP)) {
			try {
				Thread.sleep(SLEEP);
				count++;
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
			// Try to get the command again
			queryCmd = DStoreCommandService.getCommandDescriptor(dataStore, subject, "C_QUERY_GET_REMOTE_OBJECT"); //$NON-NLS-1$
      }
		
		// Once the retries are used up, the connection state and status name are logged, and the
		// descriptor and miner trees are printed for diagnosis. Null is then returned, as the
		// javadoc says.
		if(queryCmd == null) {
			String dataStoreConnection = "disconnected";
			if (dataStore.isConnected())
				dataStoreConnection = "connected";			
			String message = "C_QUERY_GET_REMOTE_OBJECT command for " + source+ " is not available. DataStore is " + dataStoreConnection + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				", dataStore.getStatus().getName():" + dataStore.getStatus().getName(); //$NON-NLS-1$
			LogUtil.log(IStatus.ERROR, message, "com.ibm.ftt.configurations.core"); //$NON-NLS-1$
			DataElement root = dataStore.getDescriptorRoot();
			dataStore.printTree("AllDescs:", root); //$NON-NLS-1$
			root = dataStore.getMinerRoot();
			dataStore.printTree("AllMiners:", root); //$NON-NLS-1$
			
			root = dataStore.getMinerRoot();
			dataStore.printTree("Descs:", subject.getDescriptor()); //$NON-NLS-1$

			return null;
		}

		// No arguments are sent; the subject alone carries the remote path.
		ArrayList arg = null;				
		
		DataElement status = dataStore.command(queryCmd, arg, subject, false);				

		// A new monitor is made for each call; waitForUpdate, given no progress monitor, blocks on
		// this one status element.
		DStoreStatusMonitor smonitor = getStatusMonitor(dataStore); 

		try {
			smonitor.waitForUpdate(status, null);
			rsp = USSResponse.createUSSResponse(status, subject, queryCmd);	
		} catch (Throwable e) {
			LogUtil.log(IStatus.ERROR, "C_QUERY_GET_REMOTE_OBJECT" + " processing was interrupted.", "com.ibm.ftt.configurations.core", e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}			
		return rsp;
	}	
	
	/**
	 * Lists the files in the given folder.
	 * 
	 * @param dataStore
	 * @return
	 */
	public static USSResponse sendListFilesCommand(DataStore dataStore, String folderPath, String filter){
		// Thin wrapper that fixes the query type to FILE, which selects C_QUERY_VIEW_FILES.
		return sendListCommand(dataStore,folderPath,filter,IConfigurationConstants.QueryType.FILE);
	
	}
	
	/**
	 * Lists the folders in the given folder.
	 * 
	 * @param dataStore
	 * @return
	 */
	public static USSResponse sendListFoldersCommand(DataStore dataStore, String folderPath, String filter){
		
		// Thin wrapper that fixes the query type to FOLDER, which selects C_QUERY_VIEW_FOLDERS.
		return sendListCommand(dataStore,folderPath,filter,IConfigurationConstants.QueryType.FOLDER);		
	}

	
	/**
	 * Shared by the file and folder listings. The filter travels as the single attributes
	 * argument, and queryType picks the command: FILE gives the files command, and any other value
	 * gives the folders command.
	 */
	protected static USSResponse sendListCommand(DataStore dataStore, String folderPath, String filter, QueryType queryType){
		USSResponse rsp = null;			
		DataElement subject = DStoreCommandService.getMinerElement(dataStore, folderPath,false);
		// showHidden is passed as true, so hidden entries are always requested. For example, a
		// filter of *.xml yields the source string version_1|*.xml|true.
		DataElement attributes = DStoreCommandService.getAttributes(dataStore, filter, true);
		
		ArrayList args = new ArrayList(1);
		args.add(attributes);
		String command = (queryType == IConfigurationConstants.QueryType.FILE) ? "C_QUERY_VIEW_FILES":"C_QUERY_VIEW_FOLDERS"; //$NON-NLS-1$ //$NON-NLS-2$
		DataElement listCmd = DStoreCommandService.getCommandDescriptor(dataStore, subject, command);
		
		DataElement status = dataStore.command(listCmd, args, subject, false);				

		DStoreStatusMonitor smonitor = getStatusMonitor(dataStore); 

		try {
			smonitor.waitForUpdate(status, null);
			rsp = USSResponse.createUSSResponse(status, subject, listCmd);	
		} catch (Throwable e) {
			LogUtil.log(IStatus.ERROR, command + " processing was interrupted.", "com.ibm.ftt.configurations.core", e); //$NON-NLS-1$ //$NON-NLS-2$
		}			
		return rsp;
	}	

	
	/**
	 * Sends a message to targetList through the system miner without waiting on any status. It
	 * returns null on every path, so callers cannot learn the outcome from the return value.
	 */
	public static USSResponse sendMessageCommand(DataStore dataStore, String targetList, String message) {

		String commandString = "C_SEND_MESSAGE"; //$NON-NLS-1$

		DataElement subject = DStoreCommandService.getSystemMinerElement(dataStore, "---"); //$NON-NLS-1$

		ArrayList<DataElement> args = new ArrayList<DataElement>();
		// The argument has an empty type, targetList as its name and the message text as its
		// source.
		DataElement argument = argument(dataStore, "", //$NON-NLS-1$
				targetList, message);
		args.add(argument);

		DataElement sendCmd = DStoreCommandService.getCommandDescriptor(dataStore, subject, commandString);
		if (sendCmd == null)		    
		{
			// An unknown command is reported on standard output only, not through LogUtil.
			System.out.println("sendMessageCommand: No Command: "); //$NON-NLS-1$
			return null;
			
		}

		// Only the single argument element is passed here, and the returned status is not kept or
		// monitored.
		dataStore.command(sendCmd, argument, subject, false);
		return null;
	}	
	

	public static USSResponse sendDownloadFileCommand(DataStore dataStore, String localPath, String remotePath,String remoteEncoding){
		// The user-thread variant resolves the subject as a file object under the file-system
		// miner.
		return downloadFileCommand(dataStore,localPath, remotePath, remoteEncoding,true);
	}		

	public static USSResponse sendSystemDownloadFileCommand(DataStore dataStore, String localPath, String remotePath,String remoteEncoding){
		// The system variant builds a configuration-store subject under the system miner instead.
		return downloadFileCommand(dataStore,localPath, remotePath, remoteEncoding,false);
	}
	
	private static USSResponse downloadFileCommand(DataStore dataStore, String localPath, String remotePath,String remoteEncoding, boolean userThread){
		// Traces the transfer on a new line indented by 40 blanks from ConfigurationUtils.
		Trace.trace(null, "com.ibm.ftt.configurations.core", 1, System.getProperty("line.separator") + ConfigurationUtils.blanks(40)+ "Download  "+localPath+"  from  "+remotePath); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		DataElement subject = null;
		DataElement minerElement = null;
		USSResponse rsp = null;
		// TEXT_MODE marks a text download, which is converted after the transfer below. BINARY_MODE
		// is used for BINARY and UTF-8 (any case), so the file is kept byte for byte. remoteEncoding
		// must not be null, or equalsIgnoreCase throws.
		int rcvMode = TEXT_MODE;
		if (remoteEncoding.equalsIgnoreCase("BINARY")) { //$NON-NLS-1$
			rcvMode = BINARY_MODE;
		} else if (remoteEncoding.equalsIgnoreCase("UTF-8")) { //$NON-NLS-1$
			rcvMode = BINARY_MODE;
		}
		// userThread decides which miner owns the elements made below and how the subject is
		// built; both branches leave subject non-null for getType below.
		if (userThread) {
			subject = DStoreCommandService.getMinerElement(dataStore, remotePath, true);
			minerElement = dataStore.
				findMinerInformation("com.ibm.etools.systems.universal.miners.UniversalFileSystemMiner"); //$NON-NLS-1$
		} else {
			minerElement = dataStore.
				findMinerInformation("com.ibm.etools.zos.server.ZosSystemMiner"); //$NON-NLS-1$
			subject = dataStore.createObject(minerElement, configStoreObjectDescriptorName, remotePath, remotePath, "", false); //$NON-NLS-1$

		}
		
		
		// targetE names the remote path with BINARY_MODE as its source. sourceE names the local
		// path with the remote encoding as its source. Both take the subject's type.
		DataElement targetE = dataStore.createObject(minerElement, subject.getType(), remotePath, String.valueOf(BINARY_MODE));
		DataElement sourceE = dataStore.createObject(minerElement, subject.getType(), localPath, remoteEncoding);
		
		// The transfer buffer size travels as the name of a buffer_size element, here 5120.
		DataElement sizeE = dataStore.createObject(minerElement, "buffer_size", "5120", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		
		DataElement transferCmd = DStoreCommandService.getCommandDescriptor(dataStore, subject, "C_DOWNLOAD_FILE"); //$NON-NLS-1$
		ArrayList args = new ArrayList();
		args.add(targetE);
		args.add(sourceE);
		args.add(sizeE);
		
		// The receive mode travels as the source of this parent element, and the command is issued
		// against it. The target element above always carries BINARY_MODE instead.
		DataElement parent = dataStore.createObject(minerElement, subject.getType(), remotePath, String.valueOf(rcvMode));
		
		// The command is issued against parent rather than subject, so the receive mode reaches
		// the miner with it.
		DataElement status = dataStore.command(transferCmd, args, parent);

		DStoreStatusMonitor smonitor = getStatusMonitor(dataStore);
		
		try {
			smonitor.waitForUpdate(status, null);
			// The response is built around targetE, the remote-path element, not around the
			// subject.
			rsp = USSResponse.createUSSResponse(status, targetE, transferCmd);			
		} catch (Throwable e) {
			LogUtil.log(IStatus.ERROR, "C_DOWNLOAD_FILE processing was interrupted.", "com.ibm.ftt.configurations.core", e); //$NON-NLS-1$ //$NON-NLS-2$
			// The local file is left as it is: no response, no conversion.
			return rsp;
		}
		
		
		// Text downloads are converted from the remote encoding to the local default encoding
		if (rcvMode == TEXT_MODE) {
		
			FileInputStream fileInputStream = null; 
			FileOutputStream fileOutputStream = null;
	
			try {
	
				// The file at localPath is the one the transfer wrote; it is read whole and then
				// rewritten in place.
				File localFile = new File(localPath);
	        	String localDefaultCharset = SystemEncodingUtil.getInstance().getLocalDefaultEncoding();
				
				// The length is cast to int and the whole file goes into one array. An empty file
				// skips the conversion and stays as it is.
				int length = (int)localFile.length();
				if (length > 0)
				{
					fileInputStream = new FileInputStream(localFile);
		        	// The buffer size equals the file length, so the read below can be served from
		        	// a single fill.
		        	BufferedInputStream dis = new BufferedInputStream(fileInputStream, length);
		     
		        	byte[] readBuffer = new byte[length];
		        	
		        	dis.read(readBuffer, 0, length);
		        	dis.close();
		
					// The bytes are decoded with the remote encoding name and encoded with the
					// local default. An unknown encoding name throws here and is rethrown as a
					// RuntimeException below.
					byte[] writeBuffer = (new String(readBuffer, 0, length, remoteEncoding)).getBytes(localDefaultCharset);
					// The input stream was closed above, so opening the output stream here
					// truncates the same file and rewrites it with the converted bytes. Reading
					// must finish before this line, or the content would be lost.
					fileOutputStream = new FileOutputStream(localFile);
					fileOutputStream.write(writeBuffer, 0, writeBuffer.length);
				}
	
			} catch (Exception e) {
				// Any I/O or encoding failure reaches the caller as an unchecked exception, after
				// the finally block has closed whatever streams were opened.
				throw new RuntimeException(e);
			} finally {
				// The input stream was already closed through its buffered wrapper, and closing it
				// again has no effect. Close errors are swallowed so they cannot replace an
				// exception thrown from the try block.
				if (fileInputStream != null) try { fileInputStream.close(); } catch(IOException e) {}
				if (fileOutputStream != null) try { fileOutputStream.close(); } catch(IOException e) {}
	        }
		}
		return rsp;
	}
			

	/**
	 * Same path as checkResourceAccess, but with a single argument: the profile name as type, the
	 * folder as name and the folder encoding as source.
	 */
	public static USSResponse sendGetAuthorizedFoldersCommand(DataStore dataStore, String profileName, String folderName, String folderEncoding){

		DataElement parent = findObjectDescriptor(dataStore);
		ArrayList<DataElement> args = new ArrayList<DataElement>();

		DataElement argument = argument(dataStore, profileName,folderName,folderEncoding);                              
		argument.setAttribute(DE.A_VALUE, "14.1"); //$NON-NLS-1$
		args.add(argument);
		return sendCommand(parent, "C_GET_AUTHORIZED_FOLDERS", args); //$NON-NLS-1$
	}


	/**
	 * Returns null when the configuration-store descriptor does not exist yet, whereas the methods
	 * using findObjectDescriptor create it. The argument carries the permission as its type, the
	 * folder as its name and the file names as its source.
	 */
	public static USSResponse setFilePermission(DataStore dataStore, String folder, String fileNames, String filePermission){

		DataElement parent = dataStore.findObjectDescriptor(configStoreObjectDescriptorName);
		if (parent == null) return null;
		
		ArrayList<DataElement> args = new ArrayList<DataElement>();
		DataElement argument = argument(dataStore, filePermission, folder, fileNames);
		args.add(argument);
		return sendCommand(parent, "C_SET_FILE_PERMISSION", args); //$NON-NLS-1$
	}

	public static USSResponse changePassword(DataStore dataStore, String userId, String oldPassword, String newPassword){

		DataElement parent = dataStore.findObjectDescriptor(configStoreObjectDescriptorName);
		if (parent == null) return null;
		
		
		ArrayList<DataElement> args = new ArrayList<DataElement>();
		// The order follows argument's parameters: the old password becomes the type, the new
		// password the name and the user id the source.
		DataElement argument = argument(dataStore, oldPassword,newPassword, userId);
		args.add(argument);
		return sendCommand(parent, "C_CHANGE_PASSWORD", args); //$NON-NLS-1$
	}
	
	/**
	 * Returns null without sending anything when the descriptor is absent.
	 */
	public static USSResponse getPasswordExpiration(DataStore dataStore){

		DataElement parent = dataStore.findObjectDescriptor(configStoreObjectDescriptorName);
		if (parent == null) return null;
		
		// The null args make sendCommand use the overload that sends no arguments.
		return sendCommand(parent, "C_GET_PASSWORD_EXPIRATION", null); //$NON-NLS-1$
	}
	
	
	/**
	 * Queries through the system miner. messageType serves as the subject's name and source and as
	 * the argument's source, and startMessageId is the argument's name. Returns null when the
	 * command is unknown or the wait fails.
	 */
	public static USSResponse getMessageList(DataStore dataStore, String messageType, String startMessageId) {

		String commandString = "C_GET_MESSAGE_LIST"; //$NON-NLS-1$

		USSResponse rsp = null;

		DataElement subject = DStoreCommandService.getSystemMinerElement(dataStore, messageType);

		ArrayList<DataElement> args = new ArrayList<DataElement>();
		DataElement argument = argument(dataStore, "",startMessageId, messageType); //$NON-NLS-1$
		args.add(argument);

		DataElement listCmd = DStoreCommandService.getCommandDescriptor(dataStore, subject, commandString);

		if (listCmd == null)		    
		{
			return null;
		}

		boolean isAsync = false;

		// As in sendMessageCommand, only the one argument element is passed, not the list.
		DataElement status = dataStore.command(listCmd, argument, subject, isAsync);

		// The subject's value is set only after the command has been issued.
		subject.setAttribute(DE.A_VALUE, "This is a subject"); //$NON-NLS-1$

		DStoreStatusMonitor smonitor = getStatusMonitor(dataStore); 

		try {
			smonitor.waitForUpdate(status, null);
			rsp = USSResponse.createUSSResponse(status, subject, listCmd);	
		} catch (Throwable e) {
			LogUtil.log(IStatus.ERROR, commandString + " processing was interrupted.", "com.ibm.ftt.configurations.core", e); //$NON-NLS-1$ //$NON-NLS-2$
		}			
		
		
		return rsp;
	}


	/**
	 * Creates the descriptor when it is missing, so unlike setFilePermission this method always
	 * sends its command.
	 */
	public static USSResponse getSystemName(DataStore dataStore){
		DataElement parent = dataStore.findObjectDescriptor(configStoreObjectDescriptorName);
		
		if (parent == null) { 
			DataElement root = dataStore.getDescriptorRoot();
			parent = dataStore.createObjectDescriptor(root, configStoreObjectDescriptorName);
		}
			
		return sendCommand(parent, "C_GET_SYSTEM_NAME", null); //$NON-NLS-1$
	}

	public static USSResponse synchronizeTimestamp(DataStore dataStore, File timestampFile, String folder, String fileName){

		DataElement parent = dataStore.findObjectDescriptor(configStoreObjectDescriptorName);
		if (parent == null)
			return null;
			
		ArrayList<DataElement> args = new ArrayList<DataElement>();
		// The local file's last-modified time in milliseconds is sent as the argument's type, with
		// the file name as name and the folder as source. A file changed 1000 ms after the epoch
		// sends 1000, and a missing file sends 0.
		DataElement argument = argument(dataStore, "" + timestampFile.lastModified(), fileName, folder); //$NON-NLS-1$
		args.add(argument);
		return sendCommand(parent, "C_SYNCH_TIMESTAMP", args); //$NON-NLS-1$
	}

	/**
	 * Creates an argument element with no parent; every caller supplies its values in the fixed
	 * order type, name, source.
	 */
	public static DataElement argument(DataStore dataStore, String type, String name, String source)
	{               	
		return dataStore.createObject(null, type, name, source);
	}


	/**
	 * Looks the command up under the descriptor. If it is not declared, the method registers it
	 * locally for the system miner and links it under the Cancellable descriptor. Each call
	 * creates a new subject of the descriptor's type named configStore. The response is built from
	 * status, descriptor and command whatever the final status name is.
	 */
	public static USSResponse sendCommand(DataElement descriptor, String cmdStr, ArrayList<DataElement> args)			
	{
		USSResponse rsp = null;
		DataStore dataStore = descriptor.getDataStore();
		DataElement cmdD = dataStore.localDescriptorQuery(descriptor, cmdStr);
		if (cmdD == null) {
			DataElement cancellable = dataStore.findObjectDescriptor("Cancellable");
			cmdD = dataStore.createCommandDescriptor(descriptor, cmdStr, "com.ibm.etools.zos.server.ZosSystemMiner", cmdStr);
			dataStore.createReference(cancellable,cmdD,"abstracts","abstracted by");
		}
		DataElement subject = dataStore.createObject(null, descriptor.getName(), "configStore");
		
		DataElement status = null;
		if (args != null) {
			status = dataStore.command(cmdD, args, subject);
		} else {
			status = dataStore.command(cmdD, subject, false);
		}
		
			//executed synchronously
			DStoreStatusMonitor smonitor = getStatusMonitor(dataStore); 
			
		
			try {
				smonitor.waitForUpdate(status, null);
				if(status.getAttribute(DE.A_NAME).equals("done")){ //$NON-NLS-1$
					rsp = USSResponse.createUSSResponse(status, descriptor, cmdD);
				}else{
					rsp = USSResponse.createUSSResponse(status, descriptor, cmdD);	
				}
					
			} catch (Throwable e) {
				e.printStackTrace();
				if (e instanceof InterruptedException) Thread.currentThread().interrupt();
			}
		

		return rsp;						
	}

	/**
	 * Each call returns a new monitor, so no monitor state is shared between commands.
	 */
	public static DStoreStatusMonitor getStatusMonitor(DataStore dataStore)
	{
		return new DStoreStatusMonitor(dataStore);
	}

	/**
	 * Creates the ConfigurationStore descriptor under the descriptor root when it is absent,
	 * instead of returning null as setFilePermission, changePassword and getPasswordExpiration do.
	 */
	protected static DataElement findObjectDescriptor(DataStore dataStore) {
		DataElement element = dataStore.findObjectDescriptor(configStoreObjectDescriptorName);
		
		if (element == null) {
			DataElement root = dataStore.getDescriptorRoot();
			element = dataStore.createObjectDescriptor(root, configStoreObjectDescriptorName);
		}	
		return element;
	}
	
	/**
	 * Commands are resolved through the subject's descriptor, so the same name can resolve
	 * differently for file, filter and configuration-store subjects. Returns null when that
	 * descriptor does not list the command.
	 */
	protected static DataElement getCommandDescriptor(DataStore dataStore, DataElement subject, String commandString)
	{
		DataElement descriptor = subject.getDescriptor();

		return dataStore.localDescriptorQuery(descriptor, commandString);
	}

	protected static DataElement getMinerElement(DataStore dataStore, String source, boolean isFile)
	{

		DataElement minerInfo = dataStore.
		findMinerInformation("org.eclipse.rse.dstore.universal.miners.UniversalFileSystemMiner"); //$NON-NLS-1$

		// isFile selects a file object or a filter object under the file-system miner; both use
		// source as name and source.
		if (isFile) {
			return dataStore.createObject(minerInfo,"universal.FileObject", source, source, "", false);  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$					
		}
		return dataStore.createObject(minerInfo,"universal.FilterObject", source, source, "", false);  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$					
	}

	protected static DataElement getSystemMinerElement(DataStore dataStore, String source)
	{
		// Subjects here take the configuration-store type under the system miner, which gives them
		// access to the commands declared for that type.
		DataElement minerInfo = dataStore.findMinerInformation("com.ibm.etools.zos.server.ZosSystemMiner"); //$NON-NLS-1$
		return dataStore.createObject(minerInfo, configStoreObjectDescriptorName, source, source, "", false); //$NON-NLS-1$
	}
	
	/**
		 * Method getArgument(int arg) Gets the specified argument from the given
		 * command.
		 * 
		 * @param command
		 * @param arg
		 *            the index of the argument to retrieve
		 * @return the argument element if it exists; otherwise, null.
		 */
		public static DataElement getCommandArgument(DataElement command, int arg) {
			DataElement argument = null;
			// A command with no nested elements gives null without indexing. Otherwise the element
			// at arg is taken, and arg must lie within the nested range.
			if (command.getNestedSize() > 0) {
				argument = command.get(arg);
				if (argument != null) {
					// A reference element is followed to its target, so callers get the referenced
					// argument.
					argument = argument.dereference();
				}
			}
			return argument;
		}
	
	protected static DataElement getAttributes(DataStore dataStore, String filter, boolean showHidden)
	{	
		// Cloned so the shared template is left as it is when the filter is written into index 1.
		String[] clonedAttributes = _filterAttributes.clone();
		clonedAttributes[1] = filter;
		DataElement attributesObject = dataStore.createTransientObject(clonedAttributes);	
		String version = "version_1"; //$NON-NLS-1$
		StringBuffer attributes = new StringBuffer();
		// A null filter becomes * in the source string, while the attribute array keeps null at
		// index 1. For example, a null filter with showHidden true gives version_1|*|true.
		String _filter = (filter==null) ?"*":filter; //$NON-NLS-1$
		attributes.append(version).append("|").append(_filter).append("|").append(showHidden); //$NON-NLS-1$ //$NON-NLS-2$
		
		attributesObject.setAttribute(DE.A_SOURCE,attributes.toString());		
		return attributesObject;
	}

	
	public static JWTResource getJWTResource(DataStore dataStore) throws SystemMessageException	{
		// Builds a throwaway configuration-store subject; its descriptor is where C_GET_JWT is
		// looked up.
		DataElement parent = dataStore.createObject(null, configStoreObjectDescriptorName, "configStore");
		DataElement getJWTCommand = dataStore.localDescriptorQuery( parent.getDescriptor(), "C_GET_JWT");
		// Unlike sendCommand, a missing C_GET_JWT is not registered locally. It is logged as a
		// warning and thrown as a SystemMessageException with error severity.
		if( getJWTCommand == null )	{
			String errorMsg = "This server does not support C_GET_JWT";
			LogUtil.log(IStatus.WARNING, errorMsg, "com.ibm.ftt.configurations.core");
			SystemMessage msg = new SimpleSystemMessage("com.ibm.ftt.configurations.core",IStatus.ERROR, errorMsg);
			throw new SystemMessageException(msg);
		}
		
		DataElement status = dataStore.command(getJWTCommand, parent) ;		

		DStoreStatusMonitor smonitor = getStatusMonitor(dataStore); 
		try {
			smonitor.waitForUpdate(status, null);
		} catch (InterruptedException e) {
			String errorMsg = "Unexpected Error: Failed to complete the C_GET_JWT command";
			LogUtil.log(IStatus.ERROR, errorMsg, "com.ibm.ftt.configurations.core",e);
			SystemMessage msg = new SimpleSystemMessage("com.ibm.ftt.configurations.core",IStatus.ERROR, errorMsg);
			throw new SystemMessageException(msg);
		}
		// The status value holds the expiry in seconds since the epoch, and the status buffer
		// holds the token text.
		String expiration = status.getValue();
		StringBuffer buf = status.getBuffer();
		String JWT = null;
		if( buf != null ) 	{
			JWT = buf.toString().trim();
			// trim has already removed leading and trailing whitespace, so only a newline inside
			// the token is found here, and the text is cut at it. For example, abc, a newline and
			// abc again keeps only abc.
			int lineBreakIndex = JWT.indexOf(0x0A);
			if( lineBreakIndex > 0 ) {
				String errorMsg = "Unexpected Issue: JWT buffer duplicated.  Problem automatically mitigated";
				LogUtil.log(IStatus.WARNING, errorMsg, "com.ibm.ftt.configurations.core");
				JWT = JWT.substring(0, lineBreakIndex);
			}
		}
		// A non-empty token is returned even when the expiry is unusable.
		if( JWT != null && !JWT.isEmpty()) 	{
			Date date = null;
			try	{
				// A missing or non-numeric value is caught and logged, and date stays null. A
				// value of 60 gives an instant one minute after the epoch.
				Long exp = Long.parseLong(expiration);
				Instant instant = Instant.ofEpochSecond(exp);
				date = Date.from( instant );
			} catch (Exception e)	{
				LogUtil.log(IStatus.ERROR, "Unexpected Error: Failed to parse expiration date.  The expiration will not be included in the JWTResource", "com.ibm.ftt.configurations.core",e );
			}
			
			return new JWTResource( JWT, date) ;
		}
		// With no token, the status source is split on pipe characters and its last field becomes
		// the error text; a source of a|b|c yields c.
		String rcInfo = status.getSource();
		if( rcInfo != null && !rcInfo.isEmpty()) {
			String[] rcSegs = rcInfo.split("\\|");
			String msgTxt = rcSegs[rcSegs.length-1];
			LogUtil.log(IStatus.ERROR, "Unexpected Host Error: " + msgTxt, "com.ibm.ftt.configurations.core" );
			SystemMessage msg = new SimpleSystemMessage("com.ibm.ftt.configurations.core",IStatus.ERROR, msgTxt);
			throw new SystemMessageException(msg);
		}
		
		// When neither a token nor a source is present, a generic RSE resource message is thrown
		// instead.
		String msgTxt = SystemResources.SystemExportConnectionAction_UnexpectedException;
		SystemMessage msg = new SimpleSystemMessage("com.ibm.ftt.configurations.core",IStatus.ERROR, msgTxt);
		throw new SystemMessageException(msg);
	}
	

}
