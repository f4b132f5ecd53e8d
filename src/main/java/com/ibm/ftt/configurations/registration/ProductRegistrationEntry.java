package com.ibm.ftt.configurations.registration;

/**
 * Encapsulates information associated with a product registration request.
 */
public class ProductRegistrationEntry {
	
	private IProductRegistrationInfo _info;
	private IProductRegistrationCallback _callback;
	
	/**
	 * References are kept as given. A null info fails only later, when getProductId is called.
	 */
	public ProductRegistrationEntry(IProductRegistrationInfo info,
			                        IProductRegistrationCallback callback) {
		_info = info;
		_callback = callback;
	}
 
	/**
	 * Get the id associated with the product performing registration
	 */
	public String getProductId() {
		return _info.getProductId();
	}
	
	/**
	 * Get the callback associated with the product performing registration
	 */
	public IProductRegistrationCallback getCallback() {
		return _callback;
	}
	
	/**
	 * Get the information associated with the product requesting registration
	 */
	public IProductRegistrationInfo getProductInfo() {
		return _info;
	}

	/*
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
    public boolean equals(Object o) {
    	// An entry equals an IProductRegistrationInfo with the same product id. Any other object,
    	// including another entry, falls back to identity.
    	if (o instanceof IProductRegistrationInfo) {
    		IProductRegistrationInfo info = (IProductRegistrationInfo) o;
    		return getProductId().equals(info.getProductId());
    	} 
    	
    	return super.equals(o);
    }
}
