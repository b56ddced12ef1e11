package com.zentetor.entity;

import com.zentetor.utils.ResourceUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Properties;

import javax.persistence.EntityManagerFactory;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.persistence.jpa.osgi.PersistenceProvider;
import org.osgi.framework.BundleContext;

public final class EntityPlugin extends Plugin {
	
	private EntityManagerFactory emf;
	public static final String PLUGIN_ID = "com.zentetor.derby";
	
	// The shared instance
	private static EntityPlugin plugin;
	
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
        if (emf != null) {
            emf.close();
            emf = null;
        }
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static EntityPlugin getDefault() {
		return plugin;
	}
	
	public synchronized EntityManagerFactory getEntityManagerFactory() {		
		if (emf == null) {
			String data = ResourceUtils.getUserHome()
			+ File.separator + "zentetor" + File.separator + "joyenglish0.0.3.1" + File.separator + "data";
			// This is set before the factory opens the embedded database, so the database log goes
			// to the data directory.
			Properties p = System.getProperties();
			p.put("derby.stream.error.file",
					data + File.separator + "derby.log");
			HashMap<String, Object> properties = new HashMap<String, Object>();
			// Lets EclipseLink load the entity classes through this bundle's class loader.
			properties.put("eclipselink.classloader", this.getClass().getClassLoader());
			
			String driver = "org.apache.derby.jdbc.EmbeddedDriver";
			properties.put("eclipselink.jdbc.driver", driver);	
			String url = "jdbc:derby:" + data + File.separator + "jldata";
			properties.put("eclipselink.jdbc.url", url);			
			emf = new PersistenceProvider().createEntityManagerFactory(
					"com.zentetor.entity", properties);		
		}
		return emf;
	}


}
