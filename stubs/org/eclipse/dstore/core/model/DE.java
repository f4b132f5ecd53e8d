/*
 * Stand-in for org.eclipse.dstore.core.model.DE: attribute indexes of a DataElement.
 */
package org.eclipse.dstore.core.model;

public class DE {
	public static final int A_TYPE = 0;
	public static final int A_ID = 1;
	public static final int A_NAME = 2;
	public static final int A_VALUE = 3;
	public static final int A_SOURCE = 4;
}
