/*
 * Registers products with a remote host as a background Eclipse job and reports each result
 * through the entry's callback. The constructor takes the DataStore from a DStore connector
 * service and reads the host API version from the miner information. For each entry, run reuses a
 * valid in-memory validation status that expires later than the renew window. Otherwise it clears
 * the stored status and fills the product info with connection details and a CRC.
 * callRemoteRegistration then sends a license request command through the DataStore and waits for
 * the reply. The reply is turned into a VUValidationStatus, validated and stored.
 */
package com.ibm.ftt.configurations.registration;

import com.ibm.ftt.configurations.core.ConfigurationsCoreResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.dstore.core.model.DE;
import org.eclipse.dstore.core.model.DataElement;
import org.eclipse.dstore.core.model.DataStore;
import org.eclipse.dstore.extra.IDataElement;
import org.eclipse.rse.connectorservice.dstore.DStoreConnectorService;
import org.eclipse.rse.core.RSECorePlugin;
import org.eclipse.rse.core.subsystems.IConnectorService;
import org.eclipse.rse.services.dstore.util.DStoreStatusMonitor;

public class RegisterProductJob extends Job 
{

    /**
     * Ten days in milliseconds (1000*60*60*24*10 = 864,000,000, which still fits in an int); a
     * stored status is reused only if it expires later than now plus this window.
     */
    private static final long RENEW_WINDOW = (1000 * 60 * 60 * 24 * 10);
	
    private List<ProductRegistrationEntry> _registrationEntries;
    /**
     * Set only when the connector service is a DStoreConnectorService; every remote query and
     * command this job makes goes through it.
     */
    private DataStore _dataStore;

    private IConnectorService _connectorService;
    /**
     * Name of the VU.License.HOST.Version object found at construction; stays null otherwise, and
     * contributeConnectInfo then sends 1.0 as the host version.
     */
    private String _hostAPIVersion = null;

    public RegisterProductJob(List<ProductRegistrationEntry> registrationEntries, IConnectorService connectorService)
    {
        super(ConfigurationsCoreResources.Registering_Product_Job);
        _registrationEntries = registrationEntries;
        _connectorService = connectorService;
        if (connectorService instanceof DStoreConnectorService){
        	// fetch the host API version if we have it
        	_dataStore = ((DStoreConnectorService)connectorService).getDataStore();
            DataElement sessionContainer = _dataStore.findMinerInformation("com.ibm.etools.zos.server.ZosSystemMiner");
            if (sessionContainer != null){
        		List objs = _dataStore.findObjectsOfType(
        				sessionContainer, 
        				"VU.License.HOST.Version"); 
        		// Exactly one matching object is required; zero or several matches leave the host
        		// version unknown.
        		if (objs != null && objs.size() == 1){
        			DataElement hostVersion = (DataElement)objs.get(0); 
        			_hostAPIVersion = hostVersion.getName();
        		}        	
            }
        }
    }

    /**
     * Fills the request with the client ID, client IP, qualified local host name, connector user
     * ID, a zero return code and both API versions. run calls it before contributeCRC so the CRC
     * record is built after these values are set.
     */
    private void contributeConnectInfo(IProductRegistrationInfo info)
    {
    	// add client-id
        String seed = RSECorePlugin.getLocalMachineName();
        String clientID = ProductRegistrationStore.findOrGenerateClientID(seed);
        // A null or empty client ID sets nothing, so any zexplUUID already on the info is kept.
        if (clientID != null && clientID.length() > 0)
        {
            info.setProperty("zexplUUID",clientID);
        }

        // add client IP address
        DataElement clientIPDE = _dataStore.queryClientIP();
        String ip = clientIPDE.getSource();
        info.setClientIP(ip);
        
        // add client qualified host name
        String hostName = RSECorePlugin.getLocalMachineName();
        String qHostName = RSECorePlugin.getQualifiedHostName(hostName);
        info.setClientHostname(qHostName);
        
        // add user ID
        String userId = _connectorService.getUserId();
        info.setUserId(userId);
        
        // set zexplorer return code to 0 
        info.setProperty("returnCode", "0");  
        
        if (_hostAPIVersion != null){
        	info.setProperty("zexplAPIVersionHost", _hostAPIVersion);
        } else {
        	info.setProperty("zexplAPIVersionHost", "1.0");
        }
        
        // default version for client package, replacing any value already set
        info.setProperty("zexplAPIVersionClient", "2.0");
    }
    
    private void contributeCRC(IProductRegistrationInfo info)
    {
    	// When RecordUtil gives no record the zexplCRC property is left untouched.
    	String crcRecord = RecordUtil.constructCRCRecordFrom(info);
    	if (crcRecord != null){
    		String crc32 = ProductRegistrationStore.calcCRC(crcRecord);
    		info.setProperty("zexplCRC", crc32);
    	}
    }

    /**
     * Called from callRemoteRegistration only after subjectId is set on the info, so
     * calculateSignature reads info that already holds the subject ID.
     */
    private void contributeSignature(IProductRegistrationInfo info)
    {
        long signature = ProductRegistrationStore.calculateSignature(info);
    	info.setProperty("zexplSignature", "" + signature);
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) 
    {
    	boolean success = false;
    	ProductRegistrationEntry entry = null;
        DataElement status = null;
        DStoreStatusMonitor smonitor = new DStoreStatusMonitor(_dataStore); 
    	// The loop stops as soon as the monitor is canceled; entries not yet reached get no
    	// callback at all.
    	for (int i=0; i<_registrationEntries.size() && !monitor.isCanceled(); i++)
    	{
    		entry = (ProductRegistrationEntry)_registrationEntries.get(i);
    		IProductRegistrationInfo productInfo = entry.getProductInfo();
    		String prodId = productInfo.getProductId();
    		IProductRegistrationCallback callback = entry.getCallback();
    		// first, check for validation status in memory
    		IVUValidationStatus lastStatus = ProductRegistrationStore.getVUValidationStatus(prodId);
    		boolean lastValid = false;
    		// lastStatus stays in this local after the store entry is cleared below, so it can
    		// still win over a weaker reply from the host.
    		if (lastStatus != null && lastStatus.isValid()){
    			lastValid = true;
    		}
    		// if the validation status does not expire within our renew window
    		// reuse it
    		if (lastValid && lastStatus.getExpiry() > (System.currentTimeMillis() + RENEW_WINDOW)){
                callback.onBegin(_connectorService, productInfo);
                callback.onComplete(_connectorService, lastStatus);
                continue;
            }

    		// clear the stored status and prepare a new request
    		ProductRegistrationStore.clearVUValidationStatus(prodId);
    		productInfo.setProperty("zexplAPIVersionClient", "2.0");
    		contributeConnectInfo(productInfo);
    		contributeCRC(productInfo);
    		
    		// notify callback and start the call to host
            callback.onBegin(_connectorService, productInfo);
            // Null comes back when the data store knows no ProductStore descriptor or no
            // C_PRODUCT_LICENSE_REQUEST command; that entry then gets onBegin but no completion
            // callback.
            status = callRemoteRegistration(productInfo, monitor, smonitor); 
            if (status != null){
            	// success is true only when the status monitor reports the command done; a reply
            	// that is not done, with the job not canceled, reports nothing more for this
            	// entry.
            	success = smonitor.determineStatusDone(status);
            	if (success){
            		IProductRegistrationInfo info = entry.getProductInfo();
                	IVUValidationStatus vuStatus = createValidationStatus(status);
                	boolean isValid = ProductRegistrationStore.validateVUStatus(vuStatus);
                	// record whether the returned status passed validation
                	((VUValidationStatus)vuStatus).setValid(isValid);
                	if (lastValid){
        				// if the status is not valid or
                		// it expires earlier than the one we have
        				// then just use the old valid status instead
        				if (!isValid || vuStatus.getExpiry() < lastStatus.getExpiry()){
        					vuStatus = lastStatus;
        				}
        			}
        			ProductRegistrationStore.setVUValidationStatus(info.getProductId(), vuStatus);
                	// success, call onComplete
                	callback.onComplete(_connectorService, vuStatus);
            	} else if (monitor.isCanceled()) {
                	// notify cancellation
                	callback.onCancel(_connectorService);
                	// Returning here skips every remaining entry.
                	return Status.CANCEL_STATUS;
                }
            }
    	}
        return Status.OK_STATUS;
    }

    /**
     * Builds the status from the name and value of each element nested in the reply. A repeated
     * name keeps the last value. commandId and subjectId are then taken from the parent command
     * and override any reply element with those names.
     */
    private IVUValidationStatus createValidationStatus(DataElement status) {
		Map<String, String> nameValueMap = new HashMap<String, String>();		
		List<IDataElement> statusElements = status.getNestedData();		
		for(IDataElement element: statusElements) {
			DataElement de = (DataElement)element;
			String name = de.getName();
			String value = de.getValue();
			nameValueMap.put(name, value);
		}
		
		DataElement cmd = status.getParent();	
		String cmdId = cmd.getId();
		nameValueMap.put("commandId", cmdId);
		
		// The subject ID is the ID of the first element nested under the command.
		String subjectId = cmd.get(0).getId();
		nameValueMap.put("subjectId", subjectId);
		return new VUValidationStatus(nameValueMap);
	}


	/**
	 * Sends one license request for the product as a DataStore command and blocks until the status
	 * element is updated. The subject object is created first so its ID can go into the info
	 * before the signature is computed. Each argument is a text object whose name is the field
	 * name and whose value attribute holds the field value.
	 */
	private DataElement callRemoteRegistration(IProductRegistrationInfo productInfo, IProgressMonitor monitor, DStoreStatusMonitor smonitor)
    {
        DataElement productStoreDes = _dataStore.findDescriptor("objectdescriptor", "ProductStore");
        if (productStoreDes != null)
        {
            DataElement registerDes = _dataStore.localDescriptorQuery(productStoreDes, "C_PRODUCT_LICENSE_REQUEST");
            if (registerDes != null)
            {
            	String simpleType = "text";
                DataElement minerData = _dataStore.findMinerInformation("com.ibm.etools.zos.server.ZosSystemMiner");
                DataElement subject = _dataStore.createObject(minerData, productStoreDes, productInfo.getProductId());
                // Must precede contributeSignature and the property loop below, so the subject ID
                // is part of both the signature input and the sent properties.
                productInfo.setProperty("subjectId", subject.getId());
                contributeSignature(productInfo);

                ArrayList args = new ArrayList();
                DataElement de;
                
                // passing in version of the API to the exec
                de = _dataStore.createObject(minerData,simpleType,"apiVersion");
                de.setAttribute(DE.A_VALUE, productInfo.getAPIVersion());
                args.add(de);

                // PRODUCT RECORD
                de = _dataStore.createObject(minerData,simpleType,"productId");
                de.setAttribute(DE.A_VALUE, productInfo.getProductId());
                args.add(de);
                de = _dataStore.createObject(minerData,simpleType,"ProductName");
                de.setAttribute(DE.A_VALUE, productInfo.getProductName());
                args.add(de);

                de = _dataStore.createObject(minerData,simpleType,"ProductVersion");
                de.setAttribute(DE.A_VALUE, "" + productInfo.getProductVersion());
                args.add(de);

                de = _dataStore.createObject(minerData,simpleType,"ProductRelease");
                de.setAttribute(DE.A_VALUE, "" + productInfo.getProductRelease());
                args.add(de);
                
                de = _dataStore.createObject(minerData,simpleType,"ProductModification");
                de.setAttribute(DE.A_VALUE, "" + productInfo.getProductModification());
                args.add(de);
                
                de = _dataStore.createObject(minerData,simpleType,"ProductQualifier");
                de.setAttribute(DE.A_VALUE, productInfo.getProductQualifier());
                args.add(de);

                de = _dataStore.createObject(minerData,simpleType,"vuCheckRoutineName");
                de.setAttribute(DE.A_VALUE,productInfo.getVUCheckRoutineName());
                args.add(de);
                
                // ZEXPL RECORD
                de = _dataStore.createObject(minerData,simpleType,"zexplIP");
                de.setAttribute(DE.A_VALUE, productInfo.getClientIP());
                args.add(de);

                de = _dataStore.createObject(minerData,simpleType,"zexplHostname");
                de.setAttribute(DE.A_VALUE, productInfo.getClientHostname());
                args.add(de);

                de = _dataStore.createObject(minerData,simpleType,"zexplUserid");
                de.setAttribute(DE.A_VALUE, productInfo.getUserId());
                args.add(de);
                
                // SELECTIONS
                de = _dataStore.createObject(minerData,simpleType,"SMFSelection");
                de.setAttribute(DE.A_VALUE, productInfo.getSMFSelection());
                args.add(de);
                de = _dataStore.createObject(minerData,simpleType,"UUIDSelection");
                de.setAttribute(DE.A_VALUE, productInfo.getUUIDSelection());
                args.add(de);
                de = _dataStore.createObject(minerData,simpleType,"CRCSelection");
                de.setAttribute(DE.A_VALUE, productInfo.getCRCSelection());
                args.add(de);
                
                // add any additional properties to the command
                Set<String> additionalPropertyKeys = productInfo.getPropertyKeys();
                // Every key from getPropertyKeys is sent as one more argument after the fixed
                // fields.
                if(!additionalPropertyKeys.isEmpty()){
                	Iterator<String> propKeyIter = additionalPropertyKeys.iterator();
                	while(propKeyIter.hasNext()){
                		String key = propKeyIter.next();
                		de = _dataStore.createObject(minerData, simpleType, key);
                		de.setAttribute(DE.A_VALUE, productInfo.getPropertyValue(key));
                		args.add(de);
                	}
                }

                // send the registration command and wait for the host to respond
                DataElement status = _dataStore.command(registerDes, args, subject);
               
                try {
                	// On interrupt only the stack trace is printed, and the status element is
                	// returned in whatever state it has reached.
                	smonitor.waitForUpdate(status);
                } catch (InterruptedException e) {
                	e.printStackTrace();
                }
                return status;
            }
        }
        return null;
    }
}
