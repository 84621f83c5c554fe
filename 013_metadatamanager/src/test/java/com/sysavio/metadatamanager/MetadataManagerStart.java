/*
 * Brings up the metadata manager once per JVM for the tests and hands them the shared Spring
 * context. start() finds the product directory from the classpath and boots the plug-in framework
 * on its plugins/content repository. It then builds the Spring context, fills the mapping readers
 * from the plug-in manager and builds the specifications, and the two static fields keep that
 * state for every later call. databaseIsUp() and schemaConnection() both go through start(), so
 * either one can be the first call.
 */
package com.sysavio.metadatamanager;

import com.sysavio.metadatamanager.conf.SpecificationBuilder;
import com.sysavio.metadatamanager.util.CompatibilityInfo;
import com.sysavio.metadatamanager.util.DataTypeMappingReader;
import com.sysavio.metadatamanager.util.FieldAliasMappingReader;
import com.sysavio.metadatamanager.util.FileFieldMappingReader;
import com.sysavio.metadatamanager.util.XPathMappingReader;

import java.io.File;
import java.io.StringReader;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.java.plugin.PluginManager;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.init.ScriptUtils;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Starts the metadata manager once per test run the way TitleActivator does: the plug-ins of
 * ${com.sysavio.cms.product.dir}/plugins/content, the Spring context, the mapping readers and the
 * spec handlers (the custom field data types, read from the database, are left out).
 */
public final class MetadataManagerStart {

	/**
	 * Null until the first start() has booted the plug-in framework; getPluginManager() returns it
	 * as it is.
	 */
	private static PluginManager pluginManager;

	/**
	 * Doubles as the started flag: once it is set, start() returns it and does nothing else.
	 */
	private static ApplicationContext context;

	private MetadataManagerStart() {
	}

	/**
	 * Synchronized so that two callers at once cannot both see a null context and boot twice.
	 */
	public static synchronized ApplicationContext start() throws Exception {
		if (context == null) {
			// Two steps up from the plugins/content resource: if that resource sits at
			// target/test-classes/plugins/content, the product directory is target/test-classes.
			File productDir = new File(MetadataManagerStart.class.getClassLoader().getResource("plugins/content").toURI())
					.getParentFile().getParentFile();
			// Set before the repository path below, because that path reads the property back.
			System.setProperty("com.sysavio.cms.product.dir", productDir.getPath());
			Properties properties = new Properties();
			properties.put("org.java.plugin.boot.pluginsRepositories",
					new File(System.getProperty("com.sysavio.cms.product.dir"), "plugins" + File.separator + "content")
							.getAbsolutePath());
			JPFActivator jpfActivator = new JPFActivator();
			jpfActivator.start(properties);
			pluginManager = jpfActivator.getPluginManager();

			// Built after the plug-in framework is running and before the readers and
			// specifications, which need it or the plug-in manager.
			context = new ClassPathXmlApplicationContext("MetadataBeansContext.xml",
					"META-INF/metadatamanager/MDM_DataSource.xml");
			// The returned instances are dropped. What matters is that each reader is first
			// obtained with the plug-in manager, because the tests later call getInstance() with
			// no argument and expect the plug-ins' mappings.
			DataTypeMappingReader.getInstance(pluginManager);
			FileFieldMappingReader.getInstance(pluginManager);
			FieldAliasMappingReader.getInstance(pluginManager);
			CompatibilityInfo.getInstance(pluginManager);
			XPathMappingReader.getInstance();
			// Comes last because it needs both the plug-in manager and the context.
			new SpecificationBuilder(pluginManager, context).buildSpecifications();
		}
		return context;
	}

	public static PluginManager getPluginManager() {
		return pluginManager;
	}

	/**
	 * Whether the metadata manager's database answers.
	 */
	public static boolean databaseIsUp() {
		try {
			// The start is inside the try, so a failed start also gives false. The connection is
			// only opened and closed to prove that the database answers.
			start().getBean(javax.sql.DataSource.class).getConnection().close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * A connection to the metadata manager's database, with the tables of its schema script.
	 */
	public static java.sql.Connection schemaConnection() throws Exception {
		java.sql.Connection connection = start().getBean(javax.sql.DataSource.class).getConnection();
		// Runs the whole schema script on every call, and the tests call this before each case, so
		// the script runs many times on one database. The caller owns the returned connection and
		// must close it.
		ScriptUtils.executeSqlScript(connection, new ClassPathResource("META-INF/metadatamanager/mdm-postgresql.sql"));
		return connection;
	}

	public static Document parse(String xml) throws Exception {
		// Uses the default factory settings, so the parser is not namespace aware.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	/**
	 * A package with a title, a movie holding a file, and a custom field.
	 */
	public static final String PACKAGE = "<ECMFSpec documentId=\"0\" revision=\"1\">"
			+ "<Package assetId=\"-1\">"
			+ "<Title assetId=\"-1\"><Fields><TitleBrief>Night Train</TitleBrief><Year>1999</Year>"
			+ "<Description lang=\"en\"><Text>A train at night</Text></Description></Fields></Title>"
			+ "<Movie assetId=\"-1\">"
			+ "<File assetId=\"-1\"><Fields><Locator><Uri>file:///media/train.mpg</Uri>"
			+ "<Description><Text>ORIGINAL</Text></Description></Locator>"
			+ "<Size><length>1024</length></Size><Duration><Duration>01:30:00</Duration></Duration></Fields></File>"
			+ "<Fields><Video><AspectRatio>16:9</AspectRatio></Video></Fields></Movie>"
			+ "<Fields><Provider>Studio A</Provider><ProviderId>studio-a</ProviderId>"
			+ "<CustomFields><CustomField name=\"Channel\"><Value>One</Value></CustomField></CustomFields></Fields>"
			+ "</Package></ECMFSpec>";
}
