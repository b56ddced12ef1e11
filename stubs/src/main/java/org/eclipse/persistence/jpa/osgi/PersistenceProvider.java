/*
 * Stand-in for EclipseLink's old OSGi persistence provider, which no EclipseLink release on Maven Central
 * ships. EntityPlugin passes the unit's class loader in its properties, so the served provider does the
 * same work: this class only keeps EntityPlugin's call as written.
 */
package org.eclipse.persistence.jpa.osgi;

public class PersistenceProvider extends org.eclipse.persistence.jpa.PersistenceProvider {
}
