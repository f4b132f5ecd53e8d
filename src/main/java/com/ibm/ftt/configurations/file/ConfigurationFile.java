package com.ibm.ftt.configurations.file;

import com.ibm.ftt.common.logging.LogUtil;
import com.ibm.ftt.common.tracing.Trace;
import com.ibm.ftt.configurations.cache.ConfigurationCacheManager;
import com.ibm.ftt.configurations.core.ConfigurationUtils;
import com.ibm.ftt.configurations.core.ConfigurationsCoreResources;
import com.ibm.ftt.configurations.core.FileNameFilter;
import com.ibm.ftt.configurations.core.IConfigurationConstants;
import com.ibm.ftt.configurations.export.wizards.ExportWizard;
import com.ibm.ftt.configurations.extensionpoints.ConfigurationClassRegistry;
import com.ibm.ftt.configurations.extensionpoints.IConfigurationRegistryConstants;
import com.ibm.ftt.configurations.extensionpoints.IConfigurationStore;
import com.ibm.ftt.configurations.extensionpoints.IRegistryConfigurationFile;
import com.ibm.ftt.configurations.extensionpoints.IResourceTraversalVisitor;
import com.ibm.ftt.configurations.store.keymapping.KeyMappingConfigurationFile;
import com.ibm.ftt.configurations.store.keymapping.KeyMappingElement;
import com.ibm.ftt.pushtoclient.properties.PushtoclientProperties;
import com.ibm.ftt.pushtoclient.properties.PushtoclientPropertiesProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.mapping.ResourceTraversal;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;
import org.eclipse.rse.core.subsystems.ISubSystem;
import org.eclipse.rse.services.clientserver.messages.SimpleSystemMessage;
import org.eclipse.rse.services.clientserver.messages.SystemMessageException;
import org.eclipse.rse.services.files.IHostFile;

 /**
 * The <code>ConfigurationFile</code> class represents a configuration file
 * belonging to a system. It provides access to the actual
 * files and information about those files, such as local path,
 * files timestamp and other related actions and data.
 * <p>
 * This class also implements the interfaces {@link IRegistryConfigurationFile},
 * {@link IExecutableExtension}, {@link IConfigurationRegistryConstants}, and
 * {@link IConfigurationConstants}.
 */
public class ConfigurationFile implements IExecutableExtension, IRegistryConfigurationFile, IConfigurationRegistryConstants, IConfigurationConstants {
	public static final String COPY_RIGHT = "  Licensed Materials - Property of Example Corp., 5724-T07, Copyright Example Corp. 2007, 2014 All rights reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp."; //$NON-NLS-1$
	
	/**
	 * 
	 * <p>These values designate the targets involved when exporting a configuration file.  Used by {@link #getExportTargetType()}.</p>
	 * 
	 * @see #getExportTargetType()
	 */
	public enum ExportTarget {
		/** The default path */
		DEFAULT_PATH,
		/** The active path */
		ACTIVE_PATH, 
		/** The path bounded to an active group */
		BOUNDED_PATH,
		/** Both the default and bounded paths */
		ALL_PATH
	}
	
	/**
	 * Export, upload and synchronization use this registry, so it must have been set by some
	 * constructor or getInstance call before they run.
	 */
	private static ConfigurationClassRegistry configRegistry = null;
	
	private String _fileId;
	private String _groupId;
	protected String _localPath;
	private ISubSystem _subSystem;
	private String _hostName;
	private String _systemName;
	private ConfigurationFileExtensionProperties extensionProperties;
	private ResourceTraversal[] _configFiles = null;
	private ResourceTraversal[] _updatedFiles = null;
	private HashMap<String,String> properties;
	// hash map to track the files that are selected for export
	private HashMap<String,Boolean> selectedForExport = new HashMap<String,Boolean>();
	
	/**
	 * Empty constructor for the instantiation of configuration file objects
	 * 
	 */
	public ConfigurationFile() {
		// utilized for the IExecutableExtension instantiation
	}
		
	/**
	 * Constructor for the instantiation of configuration file objects
	 * @param fileId The file ID
	 * @param subSystem The subsystem
	 * @param localPath The local path
	 */
	public ConfigurationFile(String fileId, ISubSystem subSystem, String localPath) {
		_fileId = fileId;
		_subSystem = subSystem;
		// A null subsystem leaves host and system names null, which makes non-global paths resolve
		// to "".
		_hostName = (_subSystem == null) ? null : _subSystem.getHost().getHostName();
		_systemName = (_subSystem == null) ? null : _subSystem.getHostAliasName();
		_localPath = localPath;
		// The registry is a static field, so any constructor or getInstance call sets it for every
		// instance. The no-argument constructor leaves it as it was.
		configRegistry = ConfigurationClassRegistry.getConfigurationClassRegistry();
	}

	/**
	 * Constructor for the instantiation of configuration file objects
	 * @param fileId The file ID
	 * @param systemName The system name
	 * @param localPath The local path
	 */
	public ConfigurationFile(String fileId, String systemName, String localPath) {
		_fileId = fileId;
		_systemName = systemName;
		_hostName = ConfigurationUtils.getHostName(systemName);
		_localPath = localPath;
		configRegistry = ConfigurationClassRegistry.getConfigurationClassRegistry();
	}
	
	/**
	 * Gets an instance of a class of the configuration file
	 * @param fileId File ID
	 * @param groupId Configuration group ID
	 * @param systemName System name
	 * @return {@link ConfigurationFile}
	 */
	@Override
	public ConfigurationFile getInstance(String fileId, String groupId, String systemName) {
		ConfigurationFile configFileNew = null;
		try {
			// Creates an object of the runtime class, so a subclass needs a public no-argument
			// constructor. Any failure, including a failing post-process hook, is logged and null
			// is returned.
			configFileNew = this.getClass().newInstance();

			configFileNew.setFileId(fileId);
			// setSystemName also derives the host name, which the path methods need.
			configFileNew.setGroupId(groupId);
			configFileNew.setSystemName(systemName);
			// The prototype's extension properties object is passed by reference, so all instances
			// made from one extension share it.
			configFileNew.setExtensionProperties(extensionProperties);
			// The hook runs after the IDs and names are set, so overrides can read them.
			createInstancePostProcess(configFileNew);
			configRegistry = ConfigurationClassRegistry.getConfigurationClassRegistry();
		} catch (Throwable e) {
			LogUtil.log(IStatus.ERROR, "Exception when creating a new instance for " + fileId, "com.ibm.ftt.configurations.core", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return configFileNew;
	}
	
	/**
	 * Gets an instance of a class of the configuration file
	 * @param fileId File ID
	 * @param groupId Configuration group ID
	 * @param subSystem {@link ISubSystem}
	 * @return {@link ConfigurationFile}
	 */
	@Override
	public ConfigurationFile getInstance(String fileId, String groupId, ISubSystem subSystem) {
		// a non-global configuration requires a subsystem
		if( subSystem == null && !isGlobalConfigurationFile() ) 
		{
			// The test reads extensionProperties through isGlobalConfigurationFile, so the
			// prototype must already be initialized from its extension.
			LogUtil.log(IStatus.ERROR, NLS.bind("{0} is not a global configuration. subSystem must not be a null", fileId), "com.ibm.ftt.configurations.core"); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
		ConfigurationFile configFileNew = null;
		try {
			configFileNew = this.getClass().newInstance();
			configFileNew.setFileId(fileId);
			configFileNew.setGroupId(groupId);
			configFileNew.setSubSystem(subSystem);
			configFileNew.setExtensionProperties(extensionProperties);
			createInstancePostProcess(configFileNew);
			configRegistry = ConfigurationClassRegistry.getConfigurationClassRegistry();
		} catch (Throwable e) {
			LogUtil.log(IStatus.ERROR, "Exception when creating a new instance for " + fileId, "com.ibm.ftt.configurations.core", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return configFileNew;
	}
	
	/**
	 * Specialized classes can override to make further initializations for the instance
	 * 
	 */
	public void createInstancePostProcess(ConfigurationFile configFileNew) {} 


	/**
	 * Sets the initial data for the property of this IExecutableExtension instance
	 * 
	 * @param configElement
	 *            The configuration element
	 * @param classPropertyName
	 *            The name of the property.
	 * @param initializationData
	 *            The initialization data
	 * @exception CoreException
	 */
	public void setInitializationData(IConfigurationElement configElement, String classPropertyName, Object initializationData) throws CoreException {
		// Each call replaces the properties object instead of merging into it.
		extensionProperties = new ConfigurationFileExtensionProperties();
		extensionProperties.setClassId(configElement.getAttribute("class")); //$NON-NLS-1$
		extensionProperties.setDescription(configElement.getAttribute("name")); //$NON-NLS-1$
		extensionProperties.setFileId(configElement.getAttribute("configurationFileId")); //$NON-NLS-1$
		extensionProperties.setContainerPath(configElement.getAttribute("containerPath")); //$NON-NLS-1$
		extensionProperties.setLocalPath(configElement.getAttribute("localPath")); //$NON-NLS-1$
		extensionProperties.setFileMask(configElement.getAttribute("fileMask")); //$NON-NLS-1$
		extensionProperties.setStoreId(configElement.getAttribute("StoreId")); //$NON-NLS-1$
		extensionProperties.setEncoding(configElement.getAttribute("encoding")); //$NON-NLS-1$
		extensionProperties.setGroupId(configElement.getAttribute("groupId")); //$NON-NLS-1$
		extensionProperties.setScope(configElement.getAttribute("scope")); //$NON-NLS-1$
		// A missing attribute means true. A present value enables the option only when it is
		// exactly "true", case-sensitive.
		extensionProperties.setExportEnabled(configElement.getAttribute("exportEnabled") == null ? true : configElement.getAttribute("exportEnabled").equals("true")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		extensionProperties.setUpdateNotified(configElement.getAttribute("updateNotified") == null ? true : configElement.getAttribute("updateNotified").equals("true")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Unlike the two flags above, file export visibility defaults to false when the attribute
		// is absent.
		extensionProperties.setFileExportVisibility(configElement.getAttribute("fileExportVisibility") == null ? false : configElement.getAttribute("fileExportVisibility").equals("true")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Accepts a resource visitor to traverse the resources of a configuration file
	 * @param visitor Resource visitor
	 * 
	 */
	public void accept(IResourceVisitor visitor) 
	throws ConfigurationFileException { 
		
		// The first CoreException stops the traversal, and later traversals are not visited.
		ResourceTraversal[] tmp = getContents(); 
		if(tmp == null || tmp.length == 0) 
			return; 
		
		for (int i=0; i<tmp.length; i++) { 
			try { 
				tmp[i].accept(visitor); 
			} catch (CoreException e) { 
				throw new ConfigurationFileException(" ", e); //$NON-NLS-1$ 
			} 
		} 
	} 

	/**
	 * Accepts a resource visitor to traverse the resources of a configuration file
	 * @param visitor Resource visitor
	 * 
	 */
	public void accept(IResourceVisitor visitor, boolean isReverse) 
	throws ConfigurationFileException { 
		// default calls accept(IResourceVisitor visitor)
		accept(visitor);
	}
	
	/**
	 * Accepts a configuration visitor to traverse the resources of a configuration file
	 * @param visitor Configuration resource visitor
	 * 
	 */
	public void accept(IResourceTraversalVisitor visitor) 
	throws CoreException { 
		
		ResourceTraversal[] tmp = getContents(); 
		if(tmp == null || tmp.length == 0) 
			return; 
		
		// Exceptions from the visitor propagate at once, unwrapped.
		for (int i=0; i<tmp.length; i++)
			visitor.visit(tmp[i]);
		} 

	/**
	 * Accepts a resource visitor to traverse updated resources of a configuration file
	 * @param visitor Resource visitor
	 * 
	 */
	public void acceptUpdated(IResourceVisitor visitor) 
	throws ConfigurationFileException { 
		
		ResourceTraversal[] tmp = getUpdatedContents(); 
		if(tmp == null || tmp.length == 0) 
			return; 
		
		for (int i=0; i<tmp.length; i++) { 
			try { 
				tmp[i].accept(visitor); 
			} catch (CoreException e) { 
				throw new ConfigurationFileException(" ", e); //$NON-NLS-1$ 
			} 
		} 
	} 
	
	/**
	 * Deletes the files in the local path of the configuration file. 
	 * 
	 */
	@Override
	public void delete() { 
		try {
			// Only direct children are removed, and a non-empty subfolder stays because
			// File.delete does not remove it. Any failure is ignored silently.
			File localDirectory = new File(getLocalPath());
			File[] localFiles = localDirectory.listFiles();
			
			for (int i = 0; i < localFiles.length; i++) {
				localFiles[i].delete();
			}
		} catch (Throwable e) {
		}
	}
	
	/**
	 * Determines whether the configuration file exists. Returns TRUE 
	 * if any file is in the local directory.
	 * 
	 */
	public boolean exists() { 
			// Only regular files count, so a folder holding only subfolders, or a folder that
			// cannot be listed, is reported as absent.
			File localPath = new File(getLocalPath());
			File[] localfiles = localPath.listFiles();
			if(localfiles == null)
				return false;
			for(int i = 0; i < localfiles.length; i ++)
				if (localfiles[i].isFile())
					return true;
			return false;
	}

	/**
	 * Determines whether the specified configuration file exists.
	 * @param fileName Configuration file name
	 * @return boolean
	 * 
	 */
	public boolean exists(String fileName) { 
		// A subfolder with this name also counts as existing.
		File localfile = new File(getLocalPath(), fileName);
		if( localfile.exists() )
			return true;
		return false;
	}

	/**
	 * Determines whether the specified configuration file exists in the
	 * default or bound paths.
	 * @param fileName Configuration file name
	 * @return boolean
	 * 
	 */
	public boolean existsAny(String fileName) {
		// The default path is checked first; when grouping is inactive the bounded path is the
		// same folder.
		File localfile = new File(getDefaultPath(), fileName);
		if( localfile.exists() )
			return true;
		File localBoundedfile = new File(getBoundedPath(), fileName);
		if( localBoundedfile.exists() )
			return true;
		return false;
	}

	/**
	 * Gets the resource traversal for this ConfigurationFile object. 
	 * <p>
	 * If contents were already set they are returned. Otherwise the folder is
	 * chosen between the local update folder and the imported (grouped) folder,
	 * depending on which copies exist and which one is newer.
	 * @return {@link ResourceTraversal}
	 */
	@Override
	public ResourceTraversal[] getContents() {
		// if we already initialized the active configuration for this case, just use it.
		if (_configFiles != null && _configFiles.length != 0) {
			// Contents given to setContents take precedence over anything computed from disk.
			return _configFiles;
		}
		// if we do not have a subsystem and it is not a global config file, we do not have an active configuration
		else if (_subSystem != null || (extensionProperties != null && isGlobalConfigurationFile())) {
			// The order of the test matters: isGlobalConfigurationFile reads extensionProperties
			// without a null check, so the null test must come first.
			IFolder sysfolder = null;
	
			String localUpdate = null;
			// The update folder is resolved against getPathInProject(false), the ungrouped path.
			// Global files share a single "client" folder. Host files get one "client" subfolder
			// per system name, after unsafe characters are replaced. This must match what
			// getLocalUpdatePath builds.
			if ((extensionProperties == null) || (extensionProperties.getScope() == null) || !(extensionProperties.getScope().equalsIgnoreCase("global"))) { //$NON-NLS-1$
				localUpdate = File.separator + "client" + File.separator + ConfigurationUtils.replaceUnsafeChars(_systemName); //$NON-NLS-1$
			} else {
				localUpdate = File.separator + "client"; //$NON-NLS-1$
			}
	
			// Folder choice: with no imported files the update copy is used; with imported files
			// but no update files the grouped base copy is used; with both, the update copy wins
			// only if isNewUpdateExist finds an update file that is absent from the base folder or
			// strictly newer than it.
			if (! isImportedFileExist()) {
				// nothing imported: use the update copy
				sysfolder = ConfigurationCacheManager.getProject().getFolder( getPathInProject(false) + localUpdate );
			} else if (! isLocalUpdateExist()) {
				// base copy but no updated copy
				sysfolder = ConfigurationCacheManager.getProject().getFolder( getPathInProject(true) );
			} else {
				//both copies exist. user has selected or reverted to previous saved version
				if (isNewUpdateExist() ) {
					// the update copy is newer, use it
					sysfolder = ConfigurationCacheManager.getProject().getFolder( getPathInProject(false) + localUpdate );
				} else {
					// the update copy is not newer, use the base copy
					sysfolder = ConfigurationCacheManager.getProject().getFolder( getPathInProject(true) );
				}
			}
			// The base getDefaultContents returns an empty array, so this class yields zero
			// traversals unless a subclass overrides it. The computed result is not stored in
			// _configFiles, so every call recomputes it.
			IFile[][] localResources = getDefaultContents(sysfolder);
			ResourceTraversal[] localTraversals = new ResourceTraversal[localResources.length];
			for( int i = 0; i < localResources.length; i++ ) {
				localTraversals[i] = new ResourceTraversal(localResources[i], IResource.DEPTH_ONE, IResource.NONE);
			}
			return localTraversals;		
		}
		// Reached only when _configFiles is null or empty and there is neither a subsystem nor a
		// global scope; the caller gets that same null or empty value.
		return _configFiles;
	}

	/**
	 * Gets the default contents for the specified container. 
	 * @param parent Parent container
	 * @return IFile[][] 
	 * 
	 */
	protected IFile[][] getDefaultContents(IContainer parent) {
		return new IFile[0][0];
	}
			
	/**
	 * Gets the extension point properties associated with the configuration file.
	 * @return {@link ConfigurationFileExtensionProperties}
	 * 
	 */
	public ConfigurationFileExtensionProperties getExtensionProperties() {
		return extensionProperties;
	}

	/**
	 * Gets the file identifier of the configuration file.
	 * @return File identifier
	 */
	@Override
	public String getFileId() {
		return _fileId;
	}
	
	/**
	 * Get local file mask filtering the existing local files used as 
	 * the potential contents for this configuration file.
	 * <p>
	 * The file mask can be a standard file name pattern.
	 * @return Local file mask; may be <code>null</code>
	 * 
	 */
	public String getLocalFileMask() {
		if (extensionProperties == null) return null;
		return extensionProperties.getFileMask();
	}
	
	/**
	 * Gets a list of file names that constitute the local directory 
	 * contents that match the file mask of the extension point.
	 * 
	 * @return String[] Actual file names matching the given file mask
	 * 
	 */	
	public String[] getLocalFileNames() {
		// A null mask or one containing "*" lists every regular file; the mask is not applied as a
		// pattern. Any other mask is treated as one literal file name.
		if (getLocalFileMask() == null || getLocalFileMask().contains("*")) { 
			File localFolder = new File(getLocalPath());
			File[] localFiles = localFolder.listFiles();
			ArrayList<String> lists = new ArrayList<String>();
			if(localFiles != null){
				for (File localFile : localFiles) {
					if (localFile.isFile())
						lists.add(localFile.getName());
				}
			} else {
				Trace.trace(this, "com.ibm.ftt.configurations.core", 1, //$NON-NLS-1$
						System.getProperty("line.separator")+ConfigurationUtils.blanks(40)+"No configuration files were found within the configuration folder "+localFolder.getName()); //$NON-NLS-1$
			}
			return lists.toArray(new String[lists.size()]);
		} else {
			// Exact-name case: the result has one entry if that file or folder exists and is empty
			// otherwise.
			File localFile = new File(getLocalPath(), getLocalFileMask());
			if( localFile.exists() )
				return new String[] {getLocalFileMask()};
			else
				return new String[] {};
		}
	}
		
	/**
	 * Gets the host name of the ConfigurationFile object. The value
	 * is as configured on the system.
	 * 
	 * @return String The host name of the configuration
	 */
	public String getHostName() {
		return _hostName;
	}

	/**
	 * Gets the bounded path of this configuration file. This method is used to
	 * <ul>
	 * <li>export configuration files up to the host</li>
	 * <li>check if an active configuration is already implicitly selected</li>
	 * </ul>
	 * 
	 * @return String The bounded path
	 */
	public String getBoundedPath() {
		// An empty group ID means grouping is not active, and then the bounded and default paths
		// are the same.
		String groupId = ConfigurationUtils.getConfigurationGroupId(this.getSubSystem());
		if ( groupId.equals("") ) { //$NON-NLS-1$
			// grouping is not active; return the default path
			return getDefaultPath();
		}
		
		// Example: project location /ws/p, host h1, bound group g, file ID f, no localPath gives
		// /ws/p/h1/grouping/g/f. The group comes from the subsystem's current binding, not from
		// _groupId.
		String parentFolder = ConfigurationCacheManager.getProject().getLocation().toOSString()
		+ File.separator;

		if ((extensionProperties != null) && (extensionProperties.getScope() != null) && (extensionProperties.getScope().equalsIgnoreCase("global"))) { //$NON-NLS-1$
			if (extensionProperties.getLocalPath() != null) {
				// global configuration file with localPath
				return parentFolder + "global" + File.separator + "grouping" + File.separator + groupId + File.separator + _fileId + File.separator + extensionProperties.getLocalPath(); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				// global configuration file without localPath
				return parentFolder + "global" + File.separator + "grouping" + File.separator + groupId + File.separator + _fileId; //$NON-NLS-1$ //$NON-NLS-2$
			}
		} else if( _hostName == null ) {
			// not a global config.  no host. cannot bound it
			return "";
		} else {
			// host based configuration file
			if (extensionProperties != null && extensionProperties.getLocalPath() != null) {
				// localPath exists for host based config file
				return parentFolder + _hostName + File.separator + "grouping" + File.separator + groupId + File.separator + _fileId + File.separator + extensionProperties.getLocalPath(); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				// default value for host based config file
				return parentFolder + _hostName + File.separator + "grouping" + File.separator + groupId + File.separator + _fileId; //$NON-NLS-1$ //$NON-NLS-2$
			}
		} 
	}
	
	/**
	 * Gets the default folder of the ConfigurationFile object within the project.
	 * The folder will have the path as below:
	 * <p>Global configuration file
	 * <ul>
	 * <li> default: project_dir/global/Identifier</li>
	 * <li> default + localPath: project_dir/global/Identifier/localPath</li>
	 * </ul>
	 * <p>Host based configuration file:
	 * <ul>
	 * <li> default: project_dir/hostname/Identifier</li>
	 * <li> default + localPath: project_dir/hostname/Identifier/localPath</li>
	 * </ul>
	 * @return String The default path
	 * 
	 */
	public String getDefaultPath() {
		return ConfigurationCacheManager.getProject().getLocation().toOSString() + File.separator + getPathInProject(false);
	}
	
	/**
	 * Gets the local path of the ConfigurationFile object within the project.
	 * The folder will have the path as below:
	 * <p>Global configuration file
	 * <ul>
	 * <li> default: project_dir/global/grouping/groupId/Identifier</li>
	 * <li> default + localPath: project_dir/global/grouping/groupId/Identifier/localPath</li>
	 * </ul>
	 * <p>Host based configuration file:
	 * <ul>
	 * <li> default: project_dir/hostname/grouping/groupId/Identifier</li>
	 * <li> default + localPath: project_dir/hostname/grouping/groupId/Identifier/localPath</li>
	 * </ul>
	 * @return String The local path
	 * 
	 */
	@Override
	public String getLocalPath() {
		// Returns null when there is no project, the project name is empty, or there is no
		// location. Callers that build a File from the result depend on this.
		if (ConfigurationCacheManager.getProject() == null || ConfigurationCacheManager.getProject().getName().length() == 0 ||
				ConfigurationCacheManager.getProject().getLocation() == null) {
			return null;
		}
		// Example: host h1, _groupId "g", file ID f give <project>/h1/grouping/g/f, and with no
		// group ID <project>/h1/f. Only the parent folders are created here; the folder itself is
		// not.
		String localPath = ConfigurationCacheManager.getProject().getLocation().toOSString() + File.separator + getPathInProject(true);
		
		File localFilePath= new File(localPath);
		if(!localFilePath.getParentFile().exists())
		{
			localFilePath.getParentFile().mkdirs();
		}
		return localPath;
	}

	/**
	 * Gets configuration file resources within the local update path for this
	 * configuration.
	 * 
	 * @return ResourceTraversal[]
	 * 
	 */
	private ResourceTraversal[] getLocalUpdateContents() {
		
		ArrayList<IResource> list = new ArrayList<IResource>();

		//get the folder for the files
		Workspace workspace = (Workspace)ConfigurationCacheManager.getProject().getWorkspace();

		File localDirectory = new File(getLocalUpdatePath());
		File[] localFiles = localDirectory.listFiles();

		for (File localFile : localFiles) {
			IPath configIpath = new Path(localFile.getAbsolutePath());
			ConfigurationFileResource fileRsc = new ConfigurationFileResource(configIpath,workspace);
			list.add(fileRsc);
		}

		IResource[] configResources = list.toArray(new IResource[list.size()]); 
		return new ResourceTraversal[]{new ResourceTraversal(configResources, IResource.DEPTH_ONE, IResource.NONE)};
	}

	/**
	 * Gets a list of file names that constitute the local directory 
	 * of the new version configuration.
	 * @return String[] Actual file names
	 * 
	 */
	public String[] getLocalUpdateFileNames() {
		File localUpdateFolder = new File(getLocalUpdatePath());
		File[] localUpdateFiles = localUpdateFolder.listFiles();
		ArrayList<String> lists = new ArrayList<String>();
		for (File localFile : localUpdateFiles) {
			if (localFile.isFile())
				lists.add(localFile.getName());
		}
		return lists.toArray(new String[lists.size()]);
	}
	
	/**
	 * Gets the local update path for this configuration file in the project. 
	 * @return String The path for the local update files; may be <code>null</code>
	 * 
	 */
	public String getLocalUpdatePath() {
		String localUpdatePath = null;
	
		// Returns null when the project or its location is missing; the folder is created only
		// when a path can be built.
		if ((ConfigurationCacheManager.getProject() != null) && (ConfigurationCacheManager.getProject().getLocation() != null)) {
			String localPath = ConfigurationCacheManager.getProject().getLocation().toOSString()
			+ File.separator + getPathInProject(false);
			
			if ((extensionProperties != null) && (extensionProperties.getScope() != null) && (extensionProperties.getScope().equalsIgnoreCase("global"))) { //$NON-NLS-1$
				localUpdatePath = localPath + File.separator + "client"; //$NON-NLS-1$
			} else {
				// The folder name comes from the system name (alias) after unsafe characters are
				// replaced, not from the host name.
				localUpdatePath = localPath + File.separator + "client" + File.separator + ConfigurationUtils.replaceUnsafeChars(_systemName); //$NON-NLS-1$
			}
			File localContainer = new File(localUpdatePath);
			if (!localContainer.getParentFile().exists()) {
				localContainer.getParentFile().mkdirs();
			}
			// If the system-name folder is missing, an existing "client" subfolder named after the
			// raw host name is renamed into its place, so files already there remain visible.
			// Otherwise an empty folder is created.
			if (!localContainer.exists()) {
				// rename the old update directory named after the host
				String previous = localPath + File.separator + "client" + File.separator + _hostName; // $NON-NLS-1$  
				File previousFolder = new File(previous);
				if (previousFolder.exists())
					previousFolder.renameTo(localContainer);
				else
					localContainer.mkdir();
			}
		}

		return localUpdatePath;
	}

	/**
	 * Gets the full local update path to the configuration file for the
	 * client.
	 * @return String
	 */
	public String getLocalUpdateFullPath() {
		// A key mapping element for this file ID takes precedence. Next comes the extension's file
		// mask, and "tempfile" is used only when neither exists.
		KeyMappingConfigurationFile keyMappingConfigFile = (KeyMappingConfigurationFile) configRegistry.
		getConfigurationFile("com.ibm.ftt.configurations.keymapping", this.getGroupId(), _systemName); //$NON-NLS-1$
		if (keyMappingConfigFile != null && keyMappingConfigFile.exists()) {
			KeyMappingElement element = keyMappingConfigFile.getKeyMappingElement(_fileId);
			if (element != null) {
				return getLocalUpdatePath() + File.separator + element.getFileMask();
			}
		}
		if (getLocalFileMask() != null)
			return getLocalUpdatePath() + File.separator + getLocalFileMask();
		else
			return getLocalUpdatePath() + File.separator + "tempfile"; //$NON-NLS-1$
	}
	
	/**
	 * Gets the local resource for the specified file name without forcing
	 * the generation of a new configuration file resource.
	 * @param fileName File name
	 * @return {@link IResource}
	 * 
	 */
	public IResource getLocalResource(String fileName) {
		return getLocalResource(fileName, false);
	}
	
	/**
	 * Gets the local resource for the specified file name.  Force causes
	 * the generation of a new configuration file resource if the file does
	 * not exist.
	 * @param fileName File name
	 * @param force Force generation
	 * @return {@link ConfigurationFileResource}
	 * 
	 */
	public IResource getLocalResource(String fileName, boolean force) {
		// With no cached contents, a resource is produced only when force is set. Only the first
		// traversal is searched by name.
		if( _configFiles == null || _configFiles.length == 0) {
			if( force ) {
				return generateConfigurationFileResource(fileName);
			}
			return null;
		}

		for( int count = 0; count < _configFiles[0].getResources().length; count++) {  
			if (_configFiles[0].getResources()[count].getName().equals(fileName)) {
				// A name match is returned from the cache only when the update folder holds no
				// files. Otherwise a new resource is built, pointing at the update folder or the
				// local path as isNewUpdateExist decides.
				if( isLocalUpdateExist() ) {
					return generateConfigurationFileResource(fileName);
				} else {
					return _configFiles[0].getResources()[count];
				}
			}
		}
		if( force ) {
			return generateConfigurationFileResource(fileName);
		}
		return null;
	}

	/**
	 * function to return different path in workspace project 
	 * @return path in workspace preference folder for this configuration file
	 * 
	 */
	private String getPathInProject(boolean withGroupId) {
		String localPath = null;
		// Layout: withGroupId inserts "grouping/<groupId>" only when _groupId is non-empty.
		// Example: global scope, file ID f, localPath "sub", group g give global/grouping/g/f/sub.
		if ((extensionProperties != null) && (extensionProperties.getScope() != null) && (extensionProperties.getScope().equalsIgnoreCase("global"))) { //$NON-NLS-1$
			if (extensionProperties.getLocalPath() != null) {
				if (withGroupId)
					localPath = "global" + getGroupIdWithFileSeparator() + File.separator + _fileId + File.separator + extensionProperties.getLocalPath();  // $NON-NLS-1$
				else
					localPath = "global" + File.separator + _fileId + File.separator + extensionProperties.getLocalPath();  // $NON-NLS-1$
			} else {// pathInProject without localPath
				if (withGroupId)
					localPath = "global" + getGroupIdWithFileSeparator() + File.separator + _fileId;  // $NON-NLS-1$
				else
					localPath = "global" + File.separator + _fileId;  // $NON-NLS-1$
			}
		} else if( _hostName == null ) {
			// A non-global file with no host gives "" rather than null, so the default path
			// collapses to the project folder itself.
			return "";
		} else {
			if (extensionProperties != null && extensionProperties.getLocalPath() != null) {
				if (withGroupId)
					localPath = _hostName + getGroupIdWithFileSeparator() + File.separator + _fileId + File.separator + extensionProperties.getLocalPath();
				else
					localPath = _hostName + File.separator + _fileId + File.separator + extensionProperties.getLocalPath();
			} else {
				if (withGroupId)
					localPath = _hostName + getGroupIdWithFileSeparator() + File.separator + _fileId;
				else
					localPath = _hostName + File.separator + _fileId;
			}
		}

		return localPath;
	}
	
	/**
	 * Gets the local timestamp for the specified file name
	 * @param fileName File name
	 * @return long
	 * 
	 */
	public long getLocalTimeStamp(String fileName) {
		// Returns 0 both when there are no contents and when no resource has this name.
		if (_configFiles == null) {return 0;}
		for (ResourceTraversal traversal : _configFiles) {
			for (int count = 0; count < traversal.getResources().length; count++) {
				if (traversal.getResources()[count].getName().equals(fileName))
					return traversal.getResources()[count].getLocalTimeStamp();
			}
		}
		return 0;
	}

	/**
	 * Gets the currently active configuration group ID. If none exists, returns empty string.
	 * @return String The group ID
	 */
	@Override
	public String getGroupId() {
		
		// Never null; "" stands for no group, so the null test in getGroupIdWithFileSeparator
		// never applies.
		if( _groupId == null )
			return "";
		else
			return _groupId;
	}
	
	/**
	 * Get the configuration group ID for a specific file.  If the file exists in the bounded
	 * path, the currently bound group is returned; if it exists in the default path,
	 * an empty string is returned; otherwise null.
	 * @param fileName File name
	 * @return String
	 */
	protected String getGroupId(String fileName) {
		// The bound path is checked first. The result is the bound group ID, "" for the default
		// path, or null when the file is in neither.
		File localBoundedfile = new File(getBoundedPath(), fileName);
		if( localBoundedfile.exists() )
			return ConfigurationUtils.getConfigurationGroupId(this.getSubSystem());
		File localfile = new File(getDefaultPath(), fileName);
		if( localfile.exists() )
			return "";
		return null;
	}

	/**
	 * Function that sets the path to local folder based on groupid for {@link #getLocalPath}.
	 * @return String The group ID
	 */
	private String getGroupIdWithFileSeparator() {
		if( getGroupId() == null || getGroupId().length() == 0 )
			return "";
		else
			return File.separator + "grouping" + File.separator + getGroupId();
	}

	/**
	 * Gets a property of a configuration file.
	 * @param key Property key
	 * @return String Value
	 * 
	 */
	@Override
	public String getProperty(String key) {
		if (properties == null)
			return null;
		return properties.get(key);
	}
	
	/**
	 * Gets the RSE subsystem associated with the configuration file
	 * @return @link {@link ISubSystem}
	 * 
	 */
	@Override
	public ISubSystem getSubSystem() {
		return _subSystem;
	}
	
	/**
	 * Determines whether we are using global configuration file or not 
	 * @return True if this configuration file is a global file; false otherwise
	 * 
	 */
	public boolean isGlobalConfigurationFile() {
		// Requires extensionProperties to be set; the scope is compared case-insensitively.
		if(extensionProperties.getScope() != null)
			return extensionProperties.getScope().equalsIgnoreCase("global");  
		return false;
	}

	/**
	 * Sets the base contents of the configuration file
	 * @param configFiles Array of files
	 * 
	 */
	public void setContents(ResourceTraversal[] configFiles) {
		_configFiles = configFiles;
	}
	
	/**
	 * Sets the updated contents of the configuration file
	 * @param updatedFiles Array of files
	 * 
	 */
	public void setUpdatedContents(ResourceTraversal[] updatedFiles) {
		_updatedFiles = updatedFiles;
	}
	

	/**
	 * Sets the associated extension properties of the ConfigurationFile object.
	 * @param extensionProperties The extension properties
	 * 
	 */
	public void setExtensionProperties(ConfigurationFileExtensionProperties extensionProperties) {
		this.extensionProperties = extensionProperties;
	}

	/**
	 * Sets the identifier for this ConfigurationFile object.
	 * @param fileId ConfigurationFile identifier to set
	 * 
	 */
	public void setFileId(String fileId) {
		_fileId = fileId;
	}
	
	/**
	 * Sets the local path for this ConfigurationFile object.
	 * @param localPath Local path for this ConfigurationFile object.
	 * 
	 */
	public void setLocalPath(String localPath) {
		_localPath = localPath;
	}
	
	/**
	 * Sets the local timestamp. It is the time stamp of the file when it is downloaded. 
	 * @param fileName File name
	 * @param timeStamp Timestamp to set
	 * 
	 */
	public void setLocalTimeStamp(String fileName, long timeStamp) {
		if (_configFiles == null) {return;}
		
		for (ResourceTraversal traversal : _configFiles) {
			for (int count = 0; count < traversal.getResources().length; count++) {
				if (traversal.getResources()[count].getName().equals(fileName)) {
					IResource ir = traversal.getResources()[count];	
					try {
						ir.setLocalTimeStamp(timeStamp);
					} catch (CoreException e) {
						LogUtil.log(IStatus.ERROR, "Exception when setting LocalTimeStamp", "com.ibm.ftt.configurations.core", e); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
		}
	}
	
	/**
	 * Sets the group ID. This group ID refers to the configuration group that was active
	 * when the configuration group was imported; do not use as the "selected" group ID.
	 * @param groupId Group ID
	 * 
	 */
	public void setGroupId(String groupId) {
		_groupId = groupId;		
	}
	
	/**
	 * Gets the system name.
	 * @return String The system name
	 * 
	 */
	public String getSystemName() {
		return _systemName;
	}
	
	/**
	 * Gets the updated contents
	 * @return ResourceTraversal[]
	 * 
	 */
	public ResourceTraversal[] getUpdatedContents() {
		if (_updatedFiles == null) {
			return new ResourceTraversal[0];
		}
		return _updatedFiles;
	}
		
	/**
	 * Sets a property within this configuration file object. 
	 * @param key Property key
	 * @param value Value for the key
	 * 
	 */
	@Override
	public void setProperty(String key, String value) {
		// The map is created lazily, so getProperty returns null until the first set.
		if (properties == null)
			properties = new HashMap<String,String>(2);
		properties.put(key, value);
	}
	
	/**
	 * Sets the system name for this object.
	 * @param systemName System name
	 * 
	 */
	public void setSystemName(String systemName) {
		_systemName = systemName;
		// The subsystem is left as it was; only the names change.
		_hostName = ConfigurationUtils.getHostName(systemName);
	}

	/**
	 * Sets the subsystem for this configuration file object.
	 * @param subSystem {@link ISubSystem}
	 * 
	 */
	public void setSubSystem(ISubSystem subSystem) {
		_subSystem = subSystem;
		// Both names are replaced from the subsystem, overriding any earlier setSystemName.
		_hostName = (_subSystem == null) ? null : _subSystem.getHost().getHostName();
		_systemName = (_subSystem == null) ? null : _subSystem.getHostAliasName();
	}

	
	
	/*==============================================================================================*/
	
	/**
	 * Functions in the following are mostly used in export and update
	 */	
	
	public IResource simpleGetContents() {
		if (_configFiles == null || _configFiles.length == 0) {
			return null;
		} else {
			return _configFiles[0].getResources()[0]; 
		}
	}

	/**
	 * Executes any processing that must be performed before exporting this file.
	 * Returns the names of the local files to export, or null if the local
	 * directory cannot be listed.
	 * @return String[]
	 */
	public String[] exportPreProcess() {
		File localDirectory = new File(getLocalPath());
		File[] localfiles = localDirectory.listFiles();
		if(localfiles == null)
			return null;
		ArrayList<String> lists = new ArrayList<String>();
		for (int i = 0; i < localfiles.length; i ++){
			// With file export visibility off, every regular file is exported; with it on, only
			// files explicitly selected with true are.
			if( localfiles[i].isFile() == true && ( getExtensionProperties().isFileExportVisibility() == false || isSelectedForExport(localfiles[i].getName()) == true ))
			{
				lists.add(localfiles[i].getName());
			}
		}	
		return lists.toArray(new String[lists.size()]);
	}

	public void export() throws SystemMessageException {
  		export(getGroupId());
	}
	
	/**
	 * Exports the local files, and any updated files, to the host
	 * @param remoteGroupId Group ID to export the local files into
	 */
	public void export(String remoteGroupId) throws SystemMessageException {	      

	  	// This requires a subsystem; the key mapping element found here is used only to name the
	  	// container path in the error log.
	  	KeyMappingConfigurationFile keyMappingConfigFile = (KeyMappingConfigurationFile) configRegistry.
		findConfigurationFile("com.ibm.ftt.configurations.keymapping", remoteGroupId,  _subSystem.getHostAliasName()); //$NON-NLS-1$
      	KeyMappingElement element = keyMappingConfigFile.getKeyMappingElement(_fileId);

		// The finally block clears the export selection whether or not the upload succeeds, so a
		// selection applies to one export only. Other failures are shown the same way and rethrown
		// as a SystemMessageException.
		try {
			String[] fileNames = this.exportPreProcess();
			// Base files go to remoteGroupId. Only regular files pass exportPreProcess, and when
			// file export visibility is on, only files selected with true pass.
			uploadFiles(this.getLocalPath(), fileNames, remoteGroupId);

			//if there are updated files, then check group and upload them as well
			if (this.isLocalUpdateExist()) {
				// Updated files are routed by their own location, with the subsystem's currently
				// bound group as the fallback, rather than by remoteGroupId.
				uploadUpdatedFiles (this.getLocalUpdatePath(), this.getLocalUpdateFileNames(), ConfigurationUtils.getConfigurationGroupId(this.getSubSystem()));
			}
		} catch (SystemMessageException e) {
			LogUtil.log(IStatus.ERROR, "Exception when exporting the configuration file (" + _fileId + ") toward the directory, " + element.getContainerPath(), "com.ibm.ftt.configurations.core", e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			ExportWizard.displayMessage(ConfigurationsCoreResources.ExportConfigurationFile, e.getMessage(), MessageType.Error);
			throw e;
		} catch (Throwable e) {
			LogUtil.log(IStatus.ERROR, "Exception when exporting the configuration file (" + _fileId + ")", "com.ibm.ftt.configurations.core", e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			ExportWizard.displayMessage(ConfigurationsCoreResources.ExportConfigurationFile, e.toString(), MessageType.Error);
			throw new SystemMessageException(new SimpleSystemMessage("com.ibm.ftt.configurations.core", IStatus.ERROR, e.toString())); //$NON-NLS-1$
		} finally {
			// if preemptively set for export, clear out the list
			this.clearSelectedFilesForExport();
		}

	}
	
	/**
	 * Uploads this file into one of the group paths
	 * @param localPath
	 * @param fileNames
	 * @param remoteGroupId
	 * @throws SystemMessageException
	 */
	protected void uploadFiles(String localPath, String[] fileNames, String remoteGroupId) throws SystemMessageException {
	    PushtoclientProperties pushtoclientProperties = PushtoclientPropertiesProvider.getPushtoclientProperties(_subSystem); 	    
		IConfigurationStore configStore = configRegistry.
		getStore(ConfigurationUtils.getStoreId(_fileId, _systemName), _subSystem);
		
	  	KeyMappingConfigurationFile keyMappingConfigFile = (KeyMappingConfigurationFile) configRegistry.
	  		findConfigurationFile("com.ibm.ftt.configurations.keymapping", remoteGroupId,  _subSystem.getHostAliasName()); //$NON-NLS-1$
	  	KeyMappingElement element = keyMappingConfigFile.getKeyMappingElement(_fileId);
	  	
	  	// With a wildcard mask, the listed names are uploaded together, and a null or empty list
	  	// uploads nothing. Otherwise exactly one file, named by the key mapping element's mask, is
	  	// uploaded and fileNames is ignored.
	  	if ((this.getLocalFileMask() != null) && this.getLocalFileMask().contains("*")) { //$NON-NLS-1$
			if (fileNames != null && fileNames.length != 0) {
				configStore.uploadMultiple(localPath, element.getContainerAbsolutePath(), fileNames,
						element.getEncoding());

				// Names are joined with ";" for one permission call; {"a.xml","b.xml"} becomes
				// "a.xml;b.xml". The loop starts at 1 because fileNames[0] is already in the
				// string.
				String files = fileNames[0];

				for (int i = 1; i < fileNames.length; i++) {
					files += ";" + fileNames[i]; //$NON-NLS-1$
				}

				configStore.setFilePermission(element.getContainerAbsolutePath(), files,
						pushtoclientProperties.getFilePermission());
				synchronizeFiles(fileNames, remoteGroupId);
			}
		} else {
			configStore.uploadFile(localPath, element.getFileMask(),
					element.getContainerAbsolutePath(), element.getEncoding());
			configStore.setFilePermission(element.getContainerAbsolutePath(), element.getFileMask(),
					pushtoclientProperties.getFilePermission());
			synchronizeFiles(new String[] { element.getFileMask() }, remoteGroupId);
		}
}


	/**
	 * Upload all updated files from the project into their correct home location
	 * @param localPath
	 * @param fileNames
	 * @param remoteGroupId
	 * @throws SystemMessageException
	 */
	protected void uploadUpdatedFiles(String localPath, String[] fileNames, String remoteGroupId) throws SystemMessageException {
		// must upload the file based on the group it was located in.
		// cannot rely on remoteGroupId parameter.
		
		// set up parameters		
	    PushtoclientProperties pushtoclientProperties = PushtoclientPropertiesProvider.getPushtoclientProperties(_subSystem); 	    
		IConfigurationStore configStore = configRegistry.
		getStore(ConfigurationUtils.getStoreId(_fileId, _systemName), _subSystem);
		
		String boundedGroup = ConfigurationUtils.getConfigurationGroupId(_subSystem);
		ArrayList<String> exportToDefault = new ArrayList<String>();
		ArrayList<String> exportToAuGroup = new ArrayList<String>();
		// Each file goes to the group it currently lives in. A file found in the bound path goes
		// to the bound group, and one found in the default path goes to the default. A file found
		// in neither is new and follows remoteGroupId, where "" means the default.
		for (String fileName : fileNames) {
			// only process files that should be exported:
			if ((! getExtensionProperties().isFileExportVisibility()) || (isSelectedForExport(fileName)) ) {
				String groupId = getGroupId(fileName);
				if (groupId != null)	{
					if (groupId.equals("")) //$NON-NLS-1$
						exportToDefault.add(fileName);
					else 
						exportToAuGroup.add(fileName);
				} else {
					// could not find file, thus a new file.
					// put it in the specified group
					if (remoteGroupId.equals("")) //$NON-NLS-1$
						exportToDefault.add(fileName);
					else
						exportToAuGroup.add(fileName);
				}
			}
		}
		
		String[] defaults = exportToDefault.toArray(new String[exportToDefault.size()]);
		String[] auGroups = exportToAuGroup.toArray(new String[exportToAuGroup.size()]);
		
		// The key mapping is looked up again for the target group, "" here and the bound group
		// below, because container path and encoding can differ per group.
		if (defaults.length != 0) {
			// need to get the key mapping element again
		  	KeyMappingConfigurationFile keyMappingConfigFile = (KeyMappingConfigurationFile) configRegistry.
	  		findConfigurationFile("com.ibm.ftt.configurations.keymapping", "",  _subSystem.getHostAliasName()); //$NON-NLS-1$ //$NON-NLS-2$
	  	  KeyMappingElement element = keyMappingConfigFile.getKeyMappingElement(_fileId);
		
			configStore.uploadMultiple(localPath, element.getContainerAbsolutePath(), defaults, element.getEncoding());
				
			String files = defaults[0];
			for (int i = 1; i < defaults.length; i++) {
				files += ";" + defaults[i];
			}
			
			configStore.setFilePermission(element.getContainerAbsolutePath(), files, pushtoclientProperties.getFilePermission());
			// Passing true makes the timestamps apply to the files in the local update folder
			// instead of the grouped local path.
			synchronizeFiles(defaults, "", true);
		}
		
		if (auGroups.length != 0) {
			// need to get the key mapping element again
		  	KeyMappingConfigurationFile keyMappingConfigFile = (KeyMappingConfigurationFile) configRegistry.
	  		findConfigurationFile("com.ibm.ftt.configurations.keymapping", boundedGroup,  _subSystem.getHostAliasName()); //$NON-NLS-1$
	  	  KeyMappingElement element = keyMappingConfigFile.getKeyMappingElement(_fileId);
		
			configStore.uploadMultiple(localPath, element.getContainerAbsolutePath(), auGroups, element.getEncoding());

			String files = auGroups[0];
			for (int i = 1; i < auGroups.length; i++) {
				files += ";" + auGroups[i]; //$NON-NLS-1$
			}
			
			configStore.setFilePermission(element.getContainerAbsolutePath(), files, pushtoclientProperties.getFilePermission());
			synchronizeFiles(auGroups, boundedGroup, true);
		}
	}
	
	/**
	 * Synchronizes file names such that the last modified timestamp for the 
	 * local folder are all the same as the remote files and the timestamp of this object is set to that
	 * end. 
	 * @param fileNames List of file names
	 * 
	 */
	protected void synchronizeFiles(String[] fileNames, String remoteGroupId) {
		synchronizeFiles(fileNames, remoteGroupId, false);
	}

	/**
	 * Synchronizes file names such that the last modified timestamp for the 
	 * local folder are all the same as the remote files and the timestamp of this object is set to that
	 * end. Can synchronize either the default or updated files.
	 * @param fileNames List of file names
	 * @param synchronizeUpdatedFiles Whether or not to only bother with the
	 * modified files
	 */
	protected void synchronizeFiles(String[] fileNames, String remoteGroupId, boolean synchronizeUpdatedFiles) {
	  
		IConfigurationStore configStore = configRegistry.
		getStore(ConfigurationUtils.getStoreId(_fileId, _systemName), _subSystem);
		
	  	KeyMappingConfigurationFile keyMappingConfigFile = (KeyMappingConfigurationFile) configRegistry.
	  		findConfigurationFile("com.ibm.ftt.configurations.keymapping", remoteGroupId,  _subSystem.getHostAliasName()); //$NON-NLS-1$
	  	KeyMappingElement element = keyMappingConfigFile.getKeyMappingElement(_fileId);
	  	IHostFile[] hostFileList;
		try {
			// The remote listing is fetched once and every name is matched against it,
			// case-insensitively, in matchedHostFile.
			hostFileList = configStore.getFileList(this.getFileId(), element.getRemoteFullPath());
			for(String fileName : fileNames) {
				IHostFile hostFile = matchedHostFile(hostFileList, fileName);
				if( hostFile != null) {
					try {	
						// The property key is the import group ID followed by the remote file
						// name. Group "g" and file "a.xml" give "ga.xml", and no group gives just
						// "a.xml". The value is the remote modified time as a decimal string.
						ConfigurationUtils.setProperty(this.getSubSystem(), this.getFileId(),
								this.getGroupId() + hostFile.getName(), ""+hostFile.getModifiedDate()); // remote timestamp //$NON-NLS-1$
						String localPath;
						if (synchronizeUpdatedFiles) {
							localPath = getLocalUpdatePath();
						} else {
							localPath = getLocalPath();
						}
						File localFile = new File(localPath, fileName);
						// The local file takes the remote modified time, so later lastModified
						// comparisons in isNewUpdateExist start from the time of the remote copy.
						localFile.setLastModified(hostFile.getModifiedDate());
					} catch (Throwable e1) {
						// A failure on one file is only traced; the remaining files are still
						// synchronized.
						Trace.trace(this, "com.ibm.ftt.configurations.core", 0, //$NON-NLS-1$
								System.getProperty("line.separator")+ConfigurationUtils.blanks(40)+"Exception while resynchronizing the timestamp for Preferences files", e1); //$NON-NLS-1$
					}
				}
			}
		} catch (Throwable e) {
			LogUtil.log(IStatus.ERROR, "Exception in resynchronozing timestamp for Preferences files", "com.ibm.ftt.configurations.core", e); //$NON-NLS-1$ //$NON-NLS-2$
		} 
	}

	/**
	 * Gets the first matching file in list
	 * @param hostFileList List of host files to check
	 * @param fileName File name to search for
	 * @return {@link IHostFile}
	 */
	protected IHostFile matchedHostFile(IHostFile[] hostFileList,
			String fileName) {
		if(hostFileList == null || hostFileList.length == 0)
			return null; 
		for (IHostFile hostFile : hostFileList) {
			// Matching ignores case, and the first match in list order wins.
			if(hostFile.getName().equalsIgnoreCase(fileName)){
				return hostFile;
			}			
		}
		return null;
	}

	/**
	 * Migrates a local, non-configuration file into the local update
	 * path of this configuration file.
	 * @param migrationPath File to migrate
	 * 
	 */
	public void migrateLocalFile(String migrationPath) {
		// The target name comes from getLocalUpdateFullPath, the modified time is kept, and copy
		// failures are ignored.
		copyFile(new File(migrationPath), new File(getLocalUpdateFullPath()));
	}

	
	/**
	 * Generate a placeholder for later updates
	 * @param fileName The name of the placeholder file
	 * @return {@link ConfigurationFileResource}
	 */
	private IResource generateConfigurationFileResource(String fileName) {
		// The folder is chosen by isNewUpdateExist for the whole configuration, not by whether
		// this particular file exists in the update folder.
		if(! isNewUpdateExist()) {
			// no newer update exists, use the file in the local path
			IPath configIpath = new Path(getLocalPath() + File.separator + fileName);
			Workspace workspace = (Workspace)ConfigurationCacheManager.getProject().getWorkspace();
			
			return new ConfigurationFileResource(configIpath,workspace);
		} else {
			//update copy exists, return that file
			IPath configIpath = new Path(getLocalUpdatePath() + File.separator + fileName);
			Workspace workspace = (Workspace)ConfigurationCacheManager.getProject().getWorkspace();
			
			return new ConfigurationFileResource(configIpath,workspace);

		}
	}

	// the export target type; the bounded path by default
	protected ExportTarget getExportTargetType() {
		// Subclasses override this to choose another export target.
		return ExportTarget.BOUNDED_PATH;
	}

	/**
	 * Determines whether the local imported PROJECT contains 
	 * any copy of the default configuration files.
	 * @return boolean True if the local Project contains any imported files
	 */
	protected boolean isImportedFileExist() {
		String[] fileNames = getLocalFileNames();
		// Uses the same mask rules as getLocalFileNames, so with an exact mask only that one file
		// counts.
		return ! (fileNames.length == 0);
	}

	/**
	 * Determines if the local project has any copies of "client" files. This is true in the event
	 * that the user selected a file to view, or updated a file via RSE.
	 * 
	 * @return boolean True if the local Project contains updated files
	 */
	public boolean isLocalUpdateExist() {
		String[] fileNames = getLocalUpdateFileNames();
		return ! (fileNames.length == 0);
	}
	
	/**
	 * Check if any files in the local update path are "newer" than their respective default version or non-existent in the default path
	 * 
	 * @return boolean True if the updated files are newer than the default
	 *
	 */
	public boolean isNewUpdateExist() {
		String localPath = getLocalPath();
		String localUpdatePath = getLocalUpdatePath();
		
		// Returns true at the first update file that is missing from the local path or strictly
		// newer than it. Equal times count as not newer, and an empty update folder gives false.
		for( String fileName : getLocalUpdateFileNames() ) {
			File file = new File(localPath, fileName);
			if (! file.exists()) {
				// default copy does not exist, localUpdate is new
				return true;
			}
			
			File localUpdateFile = new File(localUpdatePath, fileName);
			if (file.lastModified() < localUpdateFile.lastModified()) {
				// local update is newer than default copy
				return true;
			}
		}
		return false;
	}

	/**
	 * Copy the files of a folder into another directory.
	 * 
	 * @param in
	 *            The folder whose files are copied
	 * @param out
	 *            The folder the files are copied into
	 */
	private void copyFolder(File in, File out) {
		File[] files = in.listFiles();
		for (File file : files) {
			File outfile = new File(out.getAbsolutePath(), file.getName());
			copyFile(file, outfile);
		}
	}

	/**
	 * Copies an input file to an output file and keeps the last modified
	 * timestamp of the input file.
	 * @param in Source file
	 * @param out Output file
	 * 
	 */
	private void copyFile(File in, File out)
	{
		try {
			try (FileChannel inChannel = new FileInputStream(in).getChannel();
					FileChannel outChannel = new FileOutputStream(out).getChannel()) {
				inChannel.transferTo(0, inChannel.size(), outChannel);
			}
			// The time is set after both channels are closed, so the writes cannot change it
			// afterward. The copy then keeps the source's time for newer-than comparisons.
			out.setLastModified(in.lastModified());
		} catch (Throwable e) {
			// do nothing.  files not found are ignored
		}
	}
	
	/**
	 * This function checks if a file is existing in the default location
	 * 
	 * @param fileName Name of the file to search for
	 * 
	 * @return boolean <code>true</code> if the file exists
	 * 
	 */
	protected boolean fileExistInDefault(String fileName){
		String defaultPath = getDefaultPath();
		File defaultFolder = new File(defaultPath);
		String[] result = defaultFolder.list(new FileNameFilter(fileName));
		if(result.length == 0)
			return false;
		else
			return true;
	}
	
	/**
	 * Set all of the files in the selector to selectedBool
	 * @param selectedBool
	 * @return void
	 * 
	 */
	public void setAllSelectedForExport(Boolean selectedBool) {
		// Only files already known are changed; put on an existing key is not a structural change,
		// so iterating keySet is not disturbed.
		for (String fileName : selectedForExport.keySet()) {
			selectedForExport.put(fileName, selectedBool);		
		}
	}

	/**
	 * This function sets the given file as selected for export
	 * 
	 * @param fileName
	 *            The name of file
	 * @param selectedBool
	 *            sets the selected value for File
	 * @return void
	 * 
	 */
	public void setSelectedForExport(String fileName, Boolean selectedBool) {
		selectedForExport.put(fileName, selectedBool);		
	}

	/**
	 * This function checks if the file is selected for export returning false if not known
	 * 
	 * @param fileName
	 *            The name of file
	 * 
	 * @return Boolean - <code>true</code> if file is selected
	 * 
	 */
	public Boolean isSelectedForExport(String fileName) {
		Boolean isSelected = selectedForExport.get(fileName);
		if (isSelected != null) {
			return isSelected.booleanValue();
		}
		else {
			return false;
		}			
	}
	
	/**
	 * This function checks if the file is known
	 * 
	 * @param fileName
	 *            The name of file
	 * 
	 * @return boolean - <code>true</code> if file is known
	 * 
	 */
	public boolean isKnownExportFile(String fileName) {
		// A file counts as known once any value, including false, has been recorded for it.
		Boolean isSelected = selectedForExport.get(fileName);
		if (isSelected != null) {
			return true;
		}
		else {
			return false;
		}			
	}

	/**
	 * Returns true if all files have been selected for export
	 * 
	 * @return boolean
	 * 
	 */
	public boolean hasAllSelectedFilesForExport() {
		// An empty selection map counts as all selected.
		Collection<Boolean> selectedFiles = selectedForExport.values();
		for (Boolean selectedFile : selectedFiles) {
			if (selectedFile.booleanValue() == false) return false;
		}
		return true;
	}
	
	/**
	 * Returns true if at least one file has been selected for export
	 * 
	 * @return boolean
	 */
	public boolean hasAnySelectedFilesForExport() {
		// An empty selection map counts as none selected.
		Collection<Boolean> selectedFiles = selectedForExport.values();
		for (Boolean selectedFile : selectedFiles) {
			if (selectedFile.booleanValue() == true) return true;
		}
		return false;
	}
	
	/**
	 * Clears the selected files for export 
	 * 
	 * @return void
	 * 
	 */
	public void clearSelectedFilesForExport() {
		selectedForExport.clear();
	}
	
	/**
	 * Get a label for the resource
	 * @param resource IResource
	 * @return String
	 */
	public String getResourceLabel(Object resource) {
		// Subclasses override this to supply a label; the base returns "".
		return ""; //$NON-NLS-1$
	}
	
	/**
	 * Get a description for the resource
	 * @param resource IResource
	 * @return String
	 */
	public String getResourceDescription(Object resource) {
		return ""; //$NON-NLS-1$
	}
}
