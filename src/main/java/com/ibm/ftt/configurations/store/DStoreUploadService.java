package com.ibm.ftt.configurations.store;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.dstore.core.model.DataStore;
import org.eclipse.rse.services.clientserver.messages.SimpleSystemMessage;
import org.eclipse.rse.services.clientserver.messages.SystemMessageException;
import org.eclipse.rse.subsystems.files.core.servicesubsystem.FileServiceSubSystem;

/**
 * Uploads a local file to the host through the DataStore of a file subsystem.
 */
public class DStoreUploadService {

	public DStoreUploadService(FileServiceSubSystem fileSubSystem) {
	}

	/**
	 * Writes the local file as remotePath/remoteFileName on the host. A binary upload sends the
	 * bytes as they are; a text upload reads them in srcEncoding and sends them in hostEncoding.
	 * A local file that cannot be read or converted raises CommandOperationException; a file the
	 * host cannot write raises SystemMessageException.
	 */
	public void upload(DataStore dataStore, File localFile, String remotePath, String remoteFileName,
			boolean isBinary, String srcEncoding, String hostEncoding, IProgressMonitor monitor) throws CommandOperationException, SystemMessageException {
		String remoteFullPath = remotePath.endsWith("/") ? remotePath + remoteFileName : remotePath + "/" + remoteFileName; //$NON-NLS-1$ //$NON-NLS-2$
		byte[] bytes;
		try {
			bytes = Files.readAllBytes(localFile.toPath());
			if (!isBinary)
				bytes = new String(bytes, srcEncoding).getBytes(hostEncoding);
		} catch (Exception e) {
			throw new CommandOperationException("Cannot upload " + localFile + " to " + remoteFullPath, e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		try {
			dataStore.replaceFile(remoteFullPath, bytes, bytes.length, isBinary);
		} catch (RuntimeException e) {
			throw new SystemMessageException(new SimpleSystemMessage("com.ibm.ftt.configurations.core", IStatus.ERROR, //$NON-NLS-1$
					"Cannot write " + remoteFullPath + " on the host: " + (e.getCause() != null ? e.getCause() : e))); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
