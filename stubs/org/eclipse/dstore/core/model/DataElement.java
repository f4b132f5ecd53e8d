/*
 * Stand-in for org.eclipse.dstore.core.model.DataElement: a node of the DataStore tree with the
 * attributes type, id, name, value and source (see DE), a parent, nested children, an optional
 * descriptor, an optional referenced element and an optional text buffer.
 */
package org.eclipse.dstore.core.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.dstore.extra.IDataElement;

public class DataElement implements IDataElement {

	private final DataStore _dataStore;
	private final String[] _attributes;
	private final DataElement _parent;
	private DataElement _descriptor;
	private DataElement _referenced;
	private List<IDataElement> _nested;
	private StringBuffer _buffer;

	DataElement(DataStore dataStore, DataElement parent, String[] attributes) {
		_dataStore = dataStore;
		_parent = parent;
		_attributes = attributes;
		if (parent != null)
			parent.addNested(this);
	}

	public String getAttribute(int index) {
		return _attributes[index];
	}

	public void setAttribute(int index, String value) {
		_attributes[index] = value;
	}

	public String getType() {
		return _attributes[DE.A_TYPE];
	}

	public String getId() {
		return _attributes[DE.A_ID];
	}

	public String getName() {
		return _attributes[DE.A_NAME];
	}

	public String getValue() {
		return _attributes[DE.A_VALUE];
	}

	public String getSource() {
		return _attributes[DE.A_SOURCE];
	}

	public DataElement getParent() {
		return _parent;
	}

	public DataStore getDataStore() {
		return _dataStore;
	}

	/**
	 * The descriptor given at creation, else the object descriptor named like this element's type.
	 */
	public DataElement getDescriptor() {
		if (_descriptor == null)
			return _dataStore.findObjectDescriptor(getType());
		return _descriptor;
	}

	void setDescriptor(DataElement descriptor) {
		_descriptor = descriptor;
	}

	/**
	 * Null while the element has no nested list.
	 */
	public synchronized List<IDataElement> getNestedData() {
		return _nested;
	}

	public synchronized int getNestedSize() {
		return _nested == null ? 0 : _nested.size();
	}

	public synchronized DataElement get(int index) {
		return (DataElement)_nested.get(index);
	}

	public synchronized void removeNestedData() {
		_nested = null;
	}

	synchronized void addNested(DataElement child) {
		ensureNested();
		_nested.add(child);
	}

	/** Gives the element an empty nested list if it has none. */
	synchronized void ensureNested() {
		if (_nested == null)
			_nested = new ArrayList<IDataElement>();
	}

	synchronized List<DataElement> children() {
		List<DataElement> list = new ArrayList<DataElement>();
		if (_nested != null)
			for (IDataElement e : _nested)
				list.add((DataElement)e);
		return list;
	}

	public DataElement dereference() {
		return _referenced == null ? this : _referenced;
	}

	void setReferenced(DataElement referenced) {
		_referenced = referenced;
	}

	public StringBuffer getBuffer() {
		return _buffer;
	}

	void setBuffer(StringBuffer buffer) {
		_buffer = buffer;
	}
}
