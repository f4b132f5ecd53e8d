/*
 * Stand-in for org.eclipse.dstore.extra.IDataElement: the element type of DataElement.getNestedData().
 */
package org.eclipse.dstore.extra;

public interface IDataElement {
}
