package com.ibm.ftt.configurations.events.impl;

import com.ibm.ftt.common.logging.LogUtil;
import com.ibm.ftt.configurations.core.ConfigurationManager;
import com.ibm.ftt.configurations.core.IConfigurationConstants;
import com.ibm.ftt.configurations.events.IConfigurationChangeEvent;
import com.ibm.ftt.configurations.events.IConfigurationChangeListener;

import java.util.Set;

import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;

/**
 * Routes configuration change events to listeners registered per file ID and host name. The
 * registry is static, so every instance shares it; callers use INSTANCE.
 */
public class ConfigurationChangeListenerManager implements IConfigurationConstants  {
    
    public final static String COPY_RIGHT = "  Licensed Materials - Property of IBM, 5724-T07," //$NON-NLS-1$
	+ " Copyright IBM Corp. 2010 All rights reserved." //$NON-NLS-1$
	+ "  US Government Users Restricted Rights - Use, duplication or disclosure" //$NON-NLS-1$
	+ " restricted by GSA ADP Schedule Contract with IBM Corp.";  //$NON-NLS-1$

    public static final ConfigurationChangeListenerManager INSTANCE = new ConfigurationChangeListenerManager();
    
    
    
    private static ConfigurationChangeListenerList configListeners = new ConfigurationChangeListenerList();
    
    /**
     * Add a listener to listen on a configuration file change event
     * @param listener IConfigurationChangeListener to be added to the interested list
     * @param fileId ID of the file that is interested by this listener
     * @param hostName 
     */
    public void addListener(IConfigurationChangeListener listener, String fileId, String hostName){
        configListeners.add(listener, fileId, hostName);
    }
    
    public void removeListener(IConfigurationChangeListener listener, String fileId, String hostName){
        configListeners.remove(listener, fileId, hostName);
    }
    
    public void removeListener(IConfigurationChangeListener listener){
        configListeners.removeAllForListener(listener);
    }
    
    /**
     * Notifies every listener registered for the file and host. Exceptions from the listeners are
     * logged, not thrown.
     * @param fileId
     * @param hostName
     * @param systemName
     */
    public void notifyConfigurationChange(String fileId, String hostName, String systemName){
        IConfigurationChangeEvent event = new ConfigurationChangeEvent(fileId, hostName, systemName);
        // Only listeners registered for this exact file and host pair are called. They run one
        // after another on the calling thread.
        Set<IConfigurationChangeListener> listeners = configListeners.getListeners(fileId, hostName);
        try{
        	for(IConfigurationChangeListener listener: listeners){
        		// A failure in one listener is logged and the loop moves on to the next. An
        		// OperationCanceledException is swallowed without logging and without releasing
        		// the lock.
        		try{
        			listener.configurationChanged(event);
        			// The lock is released after every listener that returns normally, so it is
        			// released once per such listener.
        			ConfigurationManager.releaseConfigurationLock();
        		}catch(OperationCanceledException e){
        			//Do nothing
        		}catch(Throwable e){
        			ConfigurationManager.releaseConfigurationLock();
        			LogUtil.log(Status.ERROR, "Exception in updating configuration file, " + event.getFileId(), "com.ibm.ftt.configurations.core", e); //$NON-NLS-1$ //$NON-NLS-2$
        		}
        	}
        }catch(Throwable e){
            // Catches failures from the iteration itself, outside any single listener call.
            LogUtil.log(Status.ERROR, "Exception in updating configuration file, " + event.getFileId(), "com.ibm.ftt.configurations.core", e); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }
    
    /**
     * This class is to notify the listener of the configuration change on a single file. The
     * configuration lock is released after the listener has run.
     */
    public class ConfigurationNotifyThread implements Runnable{
    	
    	IConfigurationChangeListener listener = null;
    	IConfigurationChangeEvent event = null;
    	
    	/**
    	 * @param listener
    	 * @param event
    	 */
    	public ConfigurationNotifyThread(IConfigurationChangeListener listener, IConfigurationChangeEvent event){
    		this.listener = listener;
    		this.event = event;
    	}

		/**
		 * Same per-listener handling as in notifyConfigurationChange, for running a single
		 * listener as a Runnable.
		 */
		public void run() {
            try{
            	listener.configurationChanged(event);
            	ConfigurationManager.releaseConfigurationLock();
    		}catch(OperationCanceledException e){
    			//Do nothing
    		}catch(Throwable e){
    			ConfigurationManager.releaseConfigurationLock();
    			LogUtil.log(Status.ERROR, "Exception in updating configuration file, " + event.getFileId(), "com.ibm.ftt.configurations.core", e); //$NON-NLS-1$ //$NON-NLS-2$
    		}
		}
    }
}
