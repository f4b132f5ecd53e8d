package com.ibm.ftt.configurations.tests.harness;

import java.io.File;
import java.io.IOException;

import org.eclipse.rse.core.RSECorePlugin;
import org.eclipse.rse.core.model.IHost;
import org.eclipse.rse.core.subsystems.IConnectorService;
import org.eclipse.rse.core.subsystems.ISubSystem;

import com.ibm.ftt.configurations.core.ConfigurationUtils;
import com.ibm.ftt.resources.core.physical.IOSImage;

/**
 * A z/OS connection of the stand-in RSE registry to a fresh host folder; its daemon directory is
 * etc/rdz. Host files are written in the encoding the tests name.
 */
public final class TestHost {

	public final File folder;
	public final IHost host;

	public TestHost(String aliasName) throws IOException {
		folder = TestFiles.newFolder(aliasName);
		new File(folder, "etc/rdz").mkdirs();
		host = RSECorePlugin.getTheSystemRegistry().createHost("com.ibm.etools.zos.system", aliasName,
				aliasName.toLowerCase() + ".example.com", folder);
	}

	/** Writes a host file; a relative path is under the daemon directory. */
	public File write(String path, String text, String encoding) throws IOException {
		return TestFiles.write(folder, path.startsWith("/") ? path.substring(1) : "etc/rdz/" + path, text, encoding);
	}

	public File writePushtoclientProperties(String text) throws IOException {
		return write("pushtoclient.properties", text, "IBM-1047");
	}

	public TestHost connect() throws Exception {
		connector().connect(null);
		return this;
	}

	public void disconnect() throws Exception {
		connector().disconnect(null);
	}

	public void delete() throws Exception {
		disconnect();
		RSECorePlugin.getTheSystemRegistry().deleteHost(host);
	}

	public IConnectorService connector() {
		return host.getConnectorServices()[0];
	}

	public ISubSystem subSystem() {
		return ConfigurationUtils.getSubsystem(host);
	}

	public IOSImage system() {
		return ConfigurationUtils.getSystem(host.getAliasName());
	}

	public String alias() {
		return host.getAliasName();
	}
}
