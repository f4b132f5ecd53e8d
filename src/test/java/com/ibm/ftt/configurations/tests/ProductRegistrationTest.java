/*
 * Registers sample products through ProductRegistrationStore and follows the RegisterProductJob
 * runs to their callbacks. The first test checks the host's refusal (return code 8, licence
 * "false"), the status kept per product id, and the request fields: client id from secure storage,
 * CRC32 of the selected fields, and signature. The second connects two hosts and checks that both
 * are sent the one client id stored after it was removed. The third builds replies by hand and
 * checks the client-side validation codes 402, 401 and 0.
 */
package com.ibm.ftt.configurations.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.rse.core.subsystems.IConnectorService;
import org.junit.Test;

import com.ibm.ftt.configurations.registration.AbstractProductRegistrationCallback;
import com.ibm.ftt.configurations.registration.AbstractProductRegistrationInfo;
import com.ibm.ftt.configurations.registration.IProductRegistrationInfo;
import com.ibm.ftt.configurations.registration.IVUValidationStatus;
import com.ibm.ftt.configurations.registration.ProductRegistrationStore;
import com.ibm.ftt.configurations.registration.RegisterProductJob;
import com.ibm.ftt.configurations.registration.VUValidationStatus;
import com.ibm.ftt.configurations.tests.harness.TestHost;

/**
 * A product registers with each connected z/OS host; the stand-in host refuses every licence,
 * and the refusal reaches the caller as a status that is not valid.
 */
public class ProductRegistrationTest {

	/** A product as a caller plug-in would describe it. */
	static class SampleProduct extends AbstractProductRegistrationInfo {
		/**
		 * The CRC selection names the four properties whose values are joined, in this order, into
		 * the checksum checked in the first test.
		 */
		SampleProduct(String id) {
			setProductId(id);
			setProductName("Sample product");
			setAPIVersion("1.0");
			setProductVersion(1);
			setProductRelease(2);
			setProductModification(0);
			setProductQualifier("GA");
			setVUCheckRoutineName("SAMPCHK");
			setCRCSelection(new String[] { "productId", "ProductVersion", "zexplUUID", "zexplUserid" });
		}
	}

	/** Records the callbacks coming from one connection. */
	static class Recorder extends AbstractProductRegistrationCallback {
		/**
		 * Registration runs for each connected host, so the begin and complete callbacks count
		 * only those for this recorder's connector.
		 */
		final IConnectorService connector;
		final List<String> calls = new ArrayList<String>();
		IVUValidationStatus status;

		Recorder(IConnectorService connector) {
			this.connector = connector;
		}

		public void onBegin(IConnectorService connectorService, IProductRegistrationInfo info) {
			if (connectorService == connector)
				calls.add("begin");
		}

		public void onComplete(IConnectorService connectorService, IVUValidationStatus validationStatus) {
			if (connectorService == connector) {
				calls.add("complete");
				status = validationStatus;
			}
		}

		/**
		 * Unlike the other callbacks, a cancel is recorded whatever the connector.
		 */
		protected void handleCancel(IConnectorService connectorService) {
			calls.add("cancel");
		}
	}

	/**
	 * find(null) returns every job known to the job manager; each RegisterProductJob is joined for
	 * up to 30 seconds so that the callbacks have run before the assertions.
	 */
	private static void joinRegistrations() throws InterruptedException {
		for (Job job : Job.getJobManager().find(null))
			if (job instanceof RegisterProductJob)
				job.join(30000, null);
	}

	@Test
	public void theHostRefusesTheLicenceAndTheCallerIsToldSo() throws Exception {
		TestHost host = new TestHost("PRODREG").connect();
		SampleProduct product = new SampleProduct("PRODREG.A");
		Recorder recorder = new Recorder(host.connector());
		ProductRegistrationStore.registerProduct(product, recorder);
		joinRegistrations();

		assertEquals(List.of("begin", "complete"), recorder.calls);
		IVUValidationStatus status = recorder.status;
		assertFalse(status.isValid());
		assertEquals(8, status.getReturnCode());
		assertEquals("false", status.getVULicense());
		assertEquals("PRODREG.A", status.getHostProductId());
		// The store keeps the status by product id and hands back the same instance.
		assertSame(status, ProductRegistrationStore.getVUValidationStatus("PRODREG.A"));
		assertFalse(status.isValid());

		// the request carried the client id kept in secure storage, the CRC of the selected
		// fields and a signature
		String clientId = product.getPropertyValue("zexplUUID");
		assertEquals(clientId, SecurePreferencesFactory.getDefault().node("com.ibm.ftt.configurations.security").get("zexplUUID", null));
		CRC32 crc = new CRC32();
		// The selected values are joined with commas in selection order, for example
		// "PRODREG.A,1,<client id>,<user id>", encoded in UTF-8, and the decimal form of getValue
		// must equal zexplCRC.
		crc.update(("PRODREG.A,1," + clientId + "," + host.connector().getUserId()).getBytes(StandardCharsets.UTF_8));
		assertEquals(String.valueOf(crc.getValue()), product.getPropertyValue("zexplCRC"));
		assertNotNull(product.getPropertyValue("zexplSignature"));
		assertNotEquals("0", product.getPropertyValue("zexplSignature"));

		// a second product is sent with the same client id; refusals are not kept in secure storage
		SampleProduct second = new SampleProduct("PRODREG.B");
		Recorder secondRecorder = new Recorder(host.connector());
		ProductRegistrationStore.registerProduct(second, secondRecorder);
		joinRegistrations();
		assertEquals(List.of("begin", "complete"), secondRecorder.calls);
		assertFalse(secondRecorder.status.isValid());
		assertEquals(clientId, second.getPropertyValue("zexplUUID"));
		// Only the statuses saved in secure storage are read here; the refused products must not
		// appear among them.
		String saved = SecurePreferencesFactory.getDefault().node("com.ibm.ftt.configurations.security").get("vu_validation_statuses", "");
		assertFalse(saved.contains("PRODREG"));
		host.delete();
	}

	@Test
	public void twoHostsRegisteringAtOnceAreSentTheOneStoredClientId() throws Exception {
		// Removing the stored id forces a new one to be created, and both hosts must still be sent
		// that same single id.
		SecurePreferencesFactory.getDefault().node("com.ibm.ftt.configurations.security").remove("zexplUUID");
		TestHost first = new TestHost("PRODREG1").connect();
		TestHost second = new TestHost("PRODREG2").connect();
		// A concurrent map because the two hosts' jobs may call onBegin at the same time.
		Map<IConnectorService, String> sent = new ConcurrentHashMap<IConnectorService, String>();
		ProductRegistrationStore.registerProduct(new SampleProduct("PRODREG.C"), new AbstractProductRegistrationCallback() {
			public void onBegin(IConnectorService connectorService, IProductRegistrationInfo info) {
				sent.put(connectorService, info.getPropertyValue("zexplUUID"));
			}

			protected void handleCancel(IConnectorService connectorService) {
			}
		});
		joinRegistrations();
		String stored = SecurePreferencesFactory.getDefault().node("com.ibm.ftt.configurations.security").get("zexplUUID", null);
		assertEquals(Map.of(first.connector(), stored, second.connector(), stored), sent);
		first.delete();
		second.delete();
	}

	/**
	 * Builds a status from alternating name and value arguments; an odd count throws
	 * ArrayIndexOutOfBoundsException. Validity comes from the store's validateVUStatus.
	 */
	private static IVUValidationStatus reply(String... namesAndValues) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < namesAndValues.length; i += 2)
			map.put(namesAndValues[i], namesAndValues[i + 1]);
		VUValidationStatus status = new VUValidationStatus(map);
		status.setValid(ProductRegistrationStore.validateVUStatus(status));
		return status;
	}

	@Test
	public void repliesFailingTheClientChecksAreRefused() {
		// A reply carrying signature fields with an invalid signature is refused with 402.
		IVUValidationStatus badSignature = reply("vuLicense", "true", "returnCode", "0", "range", "30", "zexplSignature", "12345",
				"zexplCRC", "1", "subjectId", "2", "zexplAPIVersionClient", "2.0", "zexplAPIVersionHost", "1.0");
		assertFalse(badSignature.isValid());
		assertEquals(402, badSignature.getReturnCode());

		// A reply carrying a crc that does not match is refused with 401.
		IVUValidationStatus badHash = reply("vuLicense", "true", "returnCode", "0", "range", "30", "registrationRC", "0",
				"apiVersion", "1.0", "commandId", "7", "crc", "99");
		assertFalse(badHash.isValid());
		assertEquals(401, badHash.getReturnCode());

		// Without vuLicense the reply is not valid, yet its return code stays 0.
		IVUValidationStatus noLicence = reply("returnCode", "0", "range", "30");
		assertFalse(noLicence.isValid());
		assertEquals(0, noLicence.getReturnCode());
	}
}
