package com.zentetor.entity;

import com.zentetor.utils.ResourceUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Properties;

import javax.persistence.EntityManagerFactory;

import org.apache.derby.jdbc.EmbeddedDriver;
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
			System.getProperties().put("derby.stream.error.file",
					data + File.separator + "derby.log");
			HashMap<String, Object> properties = new HashMap<String, Object>();
			// Lets EclipseLink load the entity classes through this bundle's class loader.
			properties.put("eclipselink.classloader", this.getClass().getClassLoader());
			
			String driver = "org.apache.derby.jdbc.EmbeddedDriver";
			properties.put("eclipselink.jdbc.driver", driver);	
			String url = "jdbc:derby:" + data + File.separator + "jldata";
			// On the first start the database does not exist yet; later starts keep what users
			// changed. The data directory is made first, so that the database log can open there.
			if (!new File(data, "jldata").exists()) {
				new File(data).mkdirs();
				createDatabase(url);
			}
			properties.put("eclipselink.jdbc.url", url);			
			emf = new PersistenceProvider().createEntityManagerFactory(
					"com.zentetor.entity", properties);		
		}
		return emf;
	}

	/**
	 * Creates the database with a case-insensitive collation, so that a word as it appears in a
	 * sentence ("The") finds its entry ("the"), and runs the bundle's sql/schema.sql and
	 * sql/seed.sql, whose statements end with ';' at the end of a line.
	 */
	private void createDatabase(String url) {
		try {
			Connection connection = new EmbeddedDriver().connect(url
					+ ";create=true;territory=en_US;collation=TERRITORY_BASED:PRIMARY", new Properties());
			Statement statement = connection.createStatement();
			for (String script : new String[] { "/sql/schema.sql", "/sql/seed.sql" }) {
				String sql = new String(getClass().getResourceAsStream(script).readAllBytes(),
						StandardCharsets.UTF_8);
				for (String s : sql.split("(?m);\\s*$")) {
					if (s.trim().length() > 0) {
						statement.execute(s);
					}
				}
			}
			connection.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}


}
