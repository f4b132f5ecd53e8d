/*
 * Stand-in for org.eclipse.dstore.core.model.DataStore: the element tree (root, descriptors, miners)
 * with the members the client calls. command(..) runs the stand-in z/OS server (HostServer)
 * in-process against a host folder on this machine and returns a status element that is already
 * "done". replaceFile uploads bytes to a host path.
 */
package org.eclipse.dstore.core.model;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class DataStore {

	private final AtomicLong _nextId = new AtomicLong(1);
	private final String _name;
	private final DataElement _root;
	private final DataElement _descriptorRoot;
	private final DataElement _minerRoot;
	private final DataElement _status;
	private final HostServer _server;

	public DataStore(File hostFolder) {
		_name = hostFolder.getPath();
		_root = createObject(null, "root", _name); //$NON-NLS-1$
		_descriptorRoot = createObject(_root, "descriptors", "descriptors"); //$NON-NLS-1$ //$NON-NLS-2$
		_minerRoot = createObject(_root, "data", "miners"); //$NON-NLS-1$ //$NON-NLS-2$
		_status = createObject(_root, "status", "okay"); //$NON-NLS-1$ //$NON-NLS-2$
		_server = new HostServer(this, hostFolder);
	}

	public String getName() {
		return _name;
	}

	/** The server runs in this process, so it is reachable as long as this object exists. */
	public boolean isConnected() {
		return true;
	}

	public DataElement getStatus() {
		return _status;
	}

	public DataElement getRoot() {
		return _root;
	}

	public DataElement getDescriptorRoot() {
		return _descriptorRoot;
	}

	public DataElement getMinerRoot() {
		return _minerRoot;
	}

	public DataElement createObject(DataElement parent, String type, String name) {
		return createObject(parent, type, name, ""); //$NON-NLS-1$
	}

	public DataElement createObject(DataElement parent, String type, String name, String source) {
		return createObject(parent, type, name, source, "", false); //$NON-NLS-1$
	}

	/**
	 * The value starts as the name. An empty sugId gets a new numeric id.
	 */
	public DataElement createObject(DataElement parent, String type, String name, String source, String sugId, boolean isReference) {
		String id = (sugId == null || sugId.length() == 0) ? String.valueOf(_nextId.getAndIncrement()) : sugId;
		return new DataElement(this, parent, new String[] { type, id, name, name, source, "", String.valueOf(isReference), "2" }); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public DataElement createObject(DataElement parent, DataElement type, String name) {
		DataElement element = createObject(parent, type.getName(), name);
		element.setDescriptor(type);
		return element;
	}

	/** An element in no tree, carrying the given attributes as they are. */
	public DataElement createTransientObject(String[] attributes) {
		return new DataElement(this, null, attributes);
	}

	public DataElement createObjectDescriptor(DataElement parent, String name) {
		return createObject(parent == null ? _descriptorRoot : parent, "objectdescriptor", name); //$NON-NLS-1$
	}

	public DataElement createCommandDescriptor(DataElement parent, String name, String source, String value) {
		DataElement command = createObject(parent, "commanddescriptor", name, source); //$NON-NLS-1$
		command.setAttribute(DE.A_VALUE, value);
		return command;
	}

	/**
	 * Adds under parent an element of type relation referencing target, and under target one of type
	 * inverseRelation referencing parent.
	 */
	public DataElement createReference(DataElement parent, DataElement target, String relation, String inverseRelation) {
		if (parent == null || target == null)
			return null;
		DataElement reference = createObject(parent, relation, target.getName(), target.getSource(), "", true); //$NON-NLS-1$
		reference.setReferenced(target);
		DataElement inverse = createObject(target, inverseRelation, parent.getName(), parent.getSource(), "", true); //$NON-NLS-1$
		inverse.setReferenced(parent);
		return reference;
	}

	public DataElement findObjectDescriptor(String name) {
		return findDescriptor("objectdescriptor", name); //$NON-NLS-1$
	}

	/** First element under the descriptor root, depth first, with this type and name. */
	public DataElement findDescriptor(String type, String name) {
		return find(_descriptorRoot, type, name);
	}

	private DataElement find(DataElement parent, String type, String name) {
		for (DataElement child : parent.children()) {
			if (child.dereference() != child)
				continue;
			if (type.equals(child.getType()) && name.equals(child.getName()))
				return child;
			DataElement found = find(child, type, name);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The command descriptor under the given descriptor whose value is the command. */
	public DataElement localDescriptorQuery(DataElement descriptor, String command) {
		if (descriptor == null)
			return null;
		for (DataElement child : descriptor.children())
			if ("commanddescriptor".equals(child.getType()) && command.equals(child.getValue())) //$NON-NLS-1$
				return child;
		return null;
	}

	/**
	 * The information element of the named miner; its parent carries the miner version as source.
	 */
	public DataElement findMinerInformation(String minerName) {
		for (DataElement miner : _minerRoot.children())
			if (minerName.equals(miner.getName()) && miner.getNestedSize() > 0)
				return miner.get(0);
		return null;
	}

	public List<DataElement> findObjectsOfType(DataElement root, String type) {
		List<DataElement> found = new ArrayList<DataElement>();
		for (DataElement child : root.children()) {
			if (type.equals(child.getType()))
				found.add(child);
			if (child.dereference() == child)
				found.addAll(findObjectsOfType(child, type));
		}
		return found;
	}

	/** The client runs on this machine: its address is the source. */
	public DataElement queryClientIP() {
		String ip;
		try {
			ip = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			ip = InetAddress.getLoopbackAddress().getHostAddress();
		}
		return createObject(null, "clientIP", ip, ip); //$NON-NLS-1$
	}

	/** Client and server share these elements, so there are no changes to send. */
	public void refresh(DataElement element) {
	}

	public void refresh(DataElement element, boolean immediate) {
	}

	public void printTree(String indent, DataElement root) {
		if (root == null)
			return;
		System.out.println(indent + root.getType() + " " + root.getName() + " " + root.getValue() + " " + root.getSource()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (root.dereference() == root)
			for (DataElement child : root.children())
				printTree(indent + "  ", child); //$NON-NLS-1$
	}

	public DataElement command(DataElement commandDescriptor, DataElement subject) {
		return command(commandDescriptor, (List<?>)null, subject);
	}

	public DataElement command(DataElement commandDescriptor, DataElement subject, boolean noRef) {
		return command(commandDescriptor, (List<?>)null, subject);
	}

	public DataElement command(DataElement commandDescriptor, DataElement argument, DataElement subject, boolean noRef) {
		List<DataElement> args = new ArrayList<DataElement>();
		args.add(argument);
		return command(commandDescriptor, args, subject);
	}

	public DataElement command(DataElement commandDescriptor, List<?> arguments, DataElement subject, boolean noRef) {
		return command(commandDescriptor, arguments, subject);
	}

	/**
	 * Builds the command element (subject, arguments, then the status), runs it on the host and
	 * returns the status, named "done".
	 */
	public DataElement command(DataElement commandDescriptor, List<?> arguments, DataElement subject) {
		DataElement command = createObject(null, "command", commandDescriptor.getName(), commandDescriptor.getSource()); //$NON-NLS-1$
		command.setAttribute(DE.A_VALUE, commandDescriptor.getValue());
		command.setDescriptor(commandDescriptor);
		command.addNested(subject);
		List<DataElement> args = new ArrayList<DataElement>();
		if (arguments != null) {
			for (Object argument : arguments) {
				command.addNested((DataElement)argument);
				args.add((DataElement)argument);
			}
		}
		DataElement status = createObject(command, "status", "start"); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			_server.run(commandDescriptor.getValue(), subject, args, status);
		} finally {
			status.setAttribute(DE.A_NAME, "done"); //$NON-NLS-1$
		}
		return status;
	}

	/** Upload: writes the bytes as given (the client converts text) to the host path. */
	public void replaceFile(String remotePath, byte[] bytes, int size, boolean binary) {
		_server.write(remotePath, bytes, size);
	}
}
