package com.ibm.ftt.configurations.extensionpoints;

import org.eclipse.core.resources.mapping.ResourceTraversal;
import org.eclipse.core.runtime.CoreException;

/**
 * Visits the resource traversals of a configuration file.
 */
public interface IResourceTraversalVisitor {

	public void visit(ResourceTraversal traversal) throws CoreException;
}
