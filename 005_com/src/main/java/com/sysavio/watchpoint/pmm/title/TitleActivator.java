/*
 * Boots and tears down the title metadata services of one cluster member and keeps its caches in
 * step with the other members. start builds the Spring context, the messaging producers, the
 * plugin manager and the Hibernate context, then registers the services. It then loads the
 * metadata format specifications, trimmed to the licensed count, and builds the package and series
 * UI specifications and the rights manager. Finally it joins the cluster topic and records plugin
 * aliases in a shared Hazelcast map. settingsChanged refreshes autofill providers locally and
 * publishes a message, while onMessage applies messages from other members; stop removes the
 * services and closes Hibernate last.
 */
package com.sysavio.watchpoint.pmm.title;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.cms.neptune.cluster.service.ITopicMessageListener;
import com.ericsson.cms.neptune.rabbitmq.service.RabbitMQService;
import com.ericsson.cms.search.ElasticSearchService;
import com.ericsson.cms.search.ElasticSearchTitleSyncCleanupService;
import com.ericsson.cms.search.IElasticSearchService;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.hazelcast.core.HazelcastInstance;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.content.contentclass.hibernate.ContentClassOptionsProvider;
import com.sysavio.content.contentclass.hibernate.ContentClassServiceHibernate;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.content.contentclass.service.ICustomFieldManager;
import com.sysavio.content.lookupkey.LookupKeyManager;
import com.sysavio.content.lookupkey.service.ILookupKeyManager;
import com.sysavio.content.metadata.CustomFieldManager;
import com.sysavio.content.metadata.IMetadataService;
import com.sysavio.content.metadata.MetadataServiceImpl;
import com.sysavio.metadatamanager.ITTVDataModelHandler;
import com.sysavio.metadatamanager.JPFActivator;
import com.sysavio.metadatamanager.conf.SpecificationBuilder;
import com.sysavio.metadatamanager.customfield.persistence.CustomFieldPersistenceService;
import com.sysavio.metadatamanager.customfield.persistence.ICustomFieldPersistenceService;
import com.sysavio.metadatamanager.factoryImpl.SpecHandlerFactory;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.util.CompatibilityInfo;
import com.sysavio.metadatamanager.util.DataTypeMappingReader;
import com.sysavio.metadatamanager.util.FieldAliasMappingReader;
import com.sysavio.metadatamanager.util.FileFieldMappingReader;
import com.sysavio.metadatamanager.util.XPathMappingReader;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.configuration.service.INeptuneSettingChangeListener;
import com.sysavio.neptune.licensing.ILicenseManager;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.dao.hibernate.ApplicationContextHelper;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.metadataconfig.IMetadataConfigurationReader;
import com.sysavio.watchpoint.pmm.metadataconfig.IMetadataConfigurator;
import com.sysavio.watchpoint.pmm.metadataconfig.MetadataConfigurationReaderImpl;
import com.sysavio.watchpoint.pmm.metadataconfig.MetadataConfiguratorImpl;
import com.sysavio.watchpoint.pmm.title.activity.TitleActivityService;
import com.sysavio.watchpoint.pmm.title.compare.TitleCompareService;
import com.sysavio.watchpoint.pmm.title.conf.AssetTypesConfigurationService;
import com.sysavio.watchpoint.pmm.title.conf.AutofillProvider;
import com.sysavio.watchpoint.pmm.title.conf.AutofillProviderFactory;
import com.sysavio.watchpoint.pmm.title.conf.CustomFieldGroup;
import com.sysavio.watchpoint.pmm.title.conf.IAssetTypesConfigurationService;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.watchpoint.pmm.title.conf.SpecificationManager;
import com.sysavio.watchpoint.pmm.title.conf.UISpecification;
import com.sysavio.watchpoint.pmm.title.conf.UISpecificationBuilder;
import com.sysavio.watchpoint.pmm.title.conf.specs.RightsManagerFactory;
import com.sysavio.watchpoint.pmm.title.copy.TitleCopyService;
import com.sysavio.watchpoint.pmm.title.ingest.ITitleIngestService;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestService;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngester;
import com.sysavio.watchpoint.pmm.title.message.AggregateDistributionStatusConfiguration;
import com.sysavio.watchpoint.pmm.title.message.AggregateDistributionStatusConsumer;
import com.sysavio.watchpoint.pmm.title.message.AggregateDistributionStatusProducer;
import com.sysavio.watchpoint.pmm.title.message.IAggregateDistributionStatusProducer;
import com.sysavio.watchpoint.pmm.title.message.IThumbnailGeneratorProducer;
import com.sysavio.watchpoint.pmm.title.message.ThumbnailGeneratorConfiguration;
import com.sysavio.watchpoint.pmm.title.message.ThumbnailGeneratorProducer;
import com.sysavio.watchpoint.pmm.title.provider.ITitleProviderRegistry;
import com.sysavio.watchpoint.pmm.title.provider.internal.TitleProviderRegistry;
import com.sysavio.watchpoint.pmm.title.resource.TitleResourceManager;
import com.sysavio.watchpoint.pmm.title.search.TitleListSearchService;
import com.sysavio.watchpoint.pmm.title.search.TitleSearchService;
import com.sysavio.watchpoint.pmm.title.search.TitleSearchWorkFactory;
import com.sysavio.watchpoint.pmm.title.template.ITitleTemplateProvider;
import com.sysavio.watchpoint.pmm.title.template.TitleTemplateProvider;
import com.sysavio.watchpoint.pmm.title.usagemonitor.ILicenseMonitor;
import com.sysavio.watchpoint.pmm.title.usagemonitor.LicenseMonitorService;
import com.sysavio.watchpoint.pmm.util.DistributedTopic;
import com.sysavio.watchpoint.pmm.util.ServiceUtil;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.java.plugin.PluginManager;
import org.java.plugin.registry.ExtensionPoint;
import org.java.plugin.registry.PluginRegistry;
import org.springframework.context.ApplicationContext;

/**
 * Acts both as a settings listener, reacting to local configuration changes, and as a subscriber
 * of the distributed title topic, reacting to changes made on other members.
 */
public class TitleActivator implements INeptuneSettingChangeListener, ITopicMessageListener<DistributedTitleMessage> {
    /**
     * Plugin whose "rightsManager" extension point is read when the rights manager is loaded.
     */
    private static final String PLUGIN_ID = "com.sysavio.metadata";
    /**
     * Alias of the built-in specification; it is never counted against the licensed plugin limit
     * and is registered as the internal specification instead of an ordinary one.
     */
    private static final String INTERNAL_SPECIFICATION = "TTV";
    /**
     * Resolved against the product directory to find the plugin repository; with a product dir of
     * /opt/x it gives /opt/x/plugins/content on Unix.
     */
    public static final String CONTENT_PLUGIN_FOLDER_RELATIVE_PATH = "plugins" + File.separator  + "content";
    public static final String JPF_PLUGIN_REPOSITORY_PROPERTY = "org.java.plugin.boot.pluginsRepositories";
    
    public static final String PRODUCT_DIR = "com.sysavio.cms.product.dir";
    /**
     * Name under which the topic is registered as a service, looked up again by settingsChanged
     * and removed by name in stop.
     */
    public static final String DISTRIBUTED_TITLE_TOPIC_NAME = "TITLE_TOPIC";
    public static final String plugin_scheduler_name = "plugin-scheduler";

    /**
     * Passed as a group to ApplicationContextHelper to build the single Spring context used for
     * messaging, the data model handler bean and custom field persistence.
     */
    private static final String[] CONTEXT_CONFIG_FILES = {"MetadataBeansContext.xml", "com/sysavio/watchpoint/pmm/dao/hibernate/TitleMetadataManagerDB_JTA_Context.xml", "META-INF/metadatamanager/MDM_DataSource.xml"};
    
    private static final String DST_METADATA_PLUGIN_MAP = "dstMetadataPluginMap";
    /**
     * Shared Hazelcast map from specification alias to specification name; stays null until start
     * reaches the cluster step.
     */
    private Map<String, String> dstMetadataPluginMap;
    
    private static final Logger logger = Logger.getLogger(TitleActivator.class);
    /**
     * Cluster service, set in start before the topic subscription so that onMessage can test
     * whether a sender is the local member.
     */
    private IClusterService hzcs;

   
 /**
  * This method will be called at the time the MDM is first started.
  * It will initialize the hibernate context and the JPF context.
  */
 public void start() {
  // The Spring context must exist first, because the RabbitMQ services, the data model handler and
  // the custom field persistence service are all created from it.
  ApplicationContext context = initializeSpringContext();
  RabbitMQService rabbitMQService = new RabbitMQService(context, new Class[] {AggregateDistributionStatusConfiguration.class});
  ServiceUtil.addService(new AggregateDistributionStatusProducer(rabbitMQService));
    
  com.sysavio.workflow.core.service.ServiceRegistry serviceRegistry = com.sysavio.workflow.core.service.ServiceRegistry.getDefault();
      // The consumer is not created here but looked up from the default registry and started; if
      // the lookup returns null, the call to start throws and the rest of the start-up never runs.
      AggregateDistributionStatusConsumer agdConsumer = serviceRegistry.lookup(AggregateDistributionStatusConsumer.class);
      agdConsumer.start();
      RabbitMQService thumbnailRabbitMQService = new RabbitMQService(context, new Class[] {ThumbnailGeneratorConfiguration.class});
      ServiceUtil.addService(new ThumbnailGeneratorProducer(thumbnailRabbitMQService));
      
     // Taken from the context before the services are registered, because the persistence, copy
     // and compare services are built around this one handler instance.
     ITTVDataModelHandler assetDataModelHandler = getAssetDataModelHandler(context);
     PluginManager pluginManager = intializeMetadataPlugins();
     // Hibernate is initialised after the plugins and before the persistence and search services
     // that come after it; stop closes it only after those services are removed.
     HibernateContext.getContext().initializeContext();
   ServiceUtil.addService(new ElasticSearchService());
     ServiceUtil.addService(new ContentClassServiceHibernate());
     ServiceUtil.addService(new LicenseMonitorService());
     ServiceUtil.addService(new MetadataConfigurationReaderImpl());
     ServiceUtil.addService(new MetadataConfiguratorImpl());
     ServiceUtil.addService(new ContentClassOptionsProvider());
     ServiceUtil.addService(new DefaultTitlePersistenceService(assetDataModelHandler));
     ServiceUtil.addService(new TitleSearchPersistenceService());
     ServiceUtil.addService(new TitleSearchService());
     ServiceUtil.addService(new TitleListSearchService());
     ServiceUtil.addService(TitleSearchWorkFactory.createAssetInfoProvider());
     ServiceUtil.addService(new LookupKeyManager());
     
     // initialize UI specification map...
     ServiceUtil.addService(new SpecificationManager());
        
        ServiceUtil.addService(new TitleManager());
        ServiceUtil.addService(new TitleFileManager());
        ServiceUtil.addService(TitleService.getInstance());

        ServiceUtil.addService(new TitleResourceManager());
        ServiceUtil.addService(new TitleAssetPropertyManager());
        ServiceUtil.addService(new TitleAssetResourceManager());
        ServiceUtil.addService(new TitleTemplateProvider());
        ServiceUtil.addService(new TitleProviderRegistry());
        ServiceUtil.addService(new TitleCopyService(assetDataModelHandler));
        ServiceUtil.addService(new TitleCompareService(assetDataModelHandler));
        ServiceUtil.addService(new TitleActivityService());        
        ServiceUtil.addService(new TitleIngestService());
        ServiceUtil.addService(new TitleIngester());
        ServiceUtil.addService(AssetTypesConfigurationService.newInstance());
        
        ServiceUtil.addService(new MetadataServiceImpl());
        ServiceUtil.addService(new CustomFieldManager());
        ServiceUtil.addService(new ElasticSearchTitleSyncCleanupService());
        ServiceUtil.addService(new TitleProcessingStatusService());
     
     // Scheduler registered under the plugin scheduler name with the value 1 as its second
     // argument.
     ServiceUtil.addService(new DistributedScheduler<>(plugin_scheduler_name,1 ));
     ServiceUtil.addService(new LicenseAuditUsage());
     // Loads the metadata formats and registers them with the specification manager; this must
     // come after the manager and the custom field services are added.
     this.addMetadataFormatSpecifications(pluginManager, context);
     
     initializeUISpecification(pluginManager);
     loadRightsManager(pluginManager);
     
     // The cluster service is fetched before subscribing, so hzcs is already set if a topic
     // message arrives during start-up.
     hzcs = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);
     initializeDistributedTopic();
     
     //When starting save plugins to DistributedCache
     HazelcastInstance haz = hzcs.getInstance();
   	 // The map reference must be assigned before addPluginsToDisCache, which writes into it.
   	 dstMetadataPluginMap  = haz.getMap(DST_METADATA_PLUGIN_MAP);
   	 addPluginsToDisCache(pluginManager);
     logger.debug("Title services started");
 }

    
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void initializeDistributedTopic() {
        // Raw construction with a cast to the message type; the topic is registered as a service
        // so that settingsChanged can find it by name and publish on it.
        DistributedTopic<DistributedTitleMessage> distributedTitleTopic = new DistributedTopic(DISTRIBUTED_TITLE_TOPIC_NAME);
        ServiceUtil.addService(distributedTitleTopic);
        // Subscribes this activator, so every member runs onMessage for each published title
        // message, including its own, which onMessage then skips.
        distributedTitleTopic.subscribe(this);
    }
    
    
    /**
     * Called to initialize the Specification list of AutofillProviders.
     * Note: this method resets the entire list of AutofillProviders for each package/series.
     */
    private void updateAutofillProviders()
    {
        // Reads every property under the autofill configuration path and turns the map into
        // provider objects; the same list instance is then shared by both specifications.
        IConfigurationService configService = (IConfigurationService)InjectionUtil.injectInstance("cms/ConfigurationService/local", IConfigurationService.class);
        String path = "com.ericsson.cms.contentmgmt.autofill";
        Map<String, String> props = configService.getProperties(path);
        List<AutofillProvider> list = AutofillProviderFactory.createAutofillProviderList(props);
        
        // set the list
        ISpecificationManager sm = ServiceRegistry.getDefault().lookup(ISpecificationManager.class);
        // Replaces, rather than merges, the providers of the package and series specifications, so
        // a removed setting drops its provider on the next refresh.
        sm.getUISpecification(UISpecification.Type.PACKAGE).setAutofillProviders(list);
        sm.getUISpecification(UISpecification.Type.SERIES).setAutofillProviders(list);
    }
    
    /**
     * Builds the package and series UI specifications from the plugins, then adds custom fields
     * and autofill providers to them. It assumes the specification manager and the custom field
     * manager are already registered.
     */
    private void initializeUISpecification(PluginManager pluginManager)
    {
        // Its safe to assume that SpecificationManager has been initialized...
        ISpecificationManager sm = ServiceRegistry.getDefault().lookup(ISpecificationManager.class);

        UISpecificationBuilder builder = new UISpecificationBuilder(pluginManager);
        UISpecification packageSpec = builder.buildPackageSpecification();
        // The series specification is derived from the package specification, so the package one
        // must be built first.
        UISpecification seriesSpec = builder.buildSeriesSpecification(packageSpec);
        sm.setUISpecification(UISpecification.Type.PACKAGE, packageSpec);
        sm.setUISpecification(UISpecification.Type.SERIES, seriesSpec);
        
        // populate the custom fields in the UI specifications...
        ICustomFieldManager cfm = ServiceRegistry.getDefault().lookup(ICustomFieldManager.class);
        // Custom field groups are keyed by name and applied to both registered UI specifications
        // in a single call.
        Map<String, List<CustomFieldGroup>> groups = cfm.getAllCustomFieldsForUISpec();
        sm.updateUISpecifications(groups);
        
        updateAutofillProviders();
    }
    
    private void loadRightsManager(PluginManager pluginManager)
    {
        PluginRegistry registry = pluginManager.getRegistry();

        // Looks up the extension point by plugin id and point name; the factory builds the rights
        // manager from whatever extensions the registry holds for it.
        ExtensionPoint point = registry.getExtensionPoint(PLUGIN_ID, "rightsManager");
        RightsManagerFactory.createRightsManager(pluginManager, point);
    }

 /**
  * This will be called when the MDM is stopped.
  * It will stop the hibernate context.
  */
  public void stop() {
      
      // The topic was registered under its name, so it is removed by that string rather than by a
      // type.
      ServiceUtil.removeService(DISTRIBUTED_TITLE_TOPIC_NAME);
      ServiceUtil.removeService(IElasticSearchService.class);
      ServiceUtil.removeService(ILicenseMonitor.class);
      ServiceUtil.removeService(ICustomFieldManager.class);
      ServiceUtil.removeService(IMetadataService.class);
      ServiceUtil.removeService(ITitleIngestService.class);
      ServiceUtil.removeService(ITitleActivityService.class);
      ServiceUtil.removeService(ITitleCompareService.class);
      ServiceUtil.removeService(ITitleCopyService.class);
      ServiceUtil.removeService(ITitleProviderRegistry.class);
      ServiceUtil.removeService(ITitleTemplateProvider.class);
      ServiceUtil.removeService(ITitleAssetResourceManager.class);
      ServiceUtil.removeService(ITitleAssetPropertyManager.class);
      ServiceUtil.removeService(ITitleResourceManager.class);
      ServiceUtil.removeService(ITitleService.class);
      ServiceUtil.removeService(ITitleFileManager.class);
      ServiceUtil.removeService(ITitleManager.class);
      ServiceUtil.removeService(ISpecificationManager.class);
      ServiceUtil.removeService(ILookupKeyManager.class);
      ServiceUtil.removeService(ITitleSearchService.class);
      ServiceUtil.removeService(TitleListSearchService.class);
      ServiceUtil.removeService(ITitlePersistenceService.class);
      ServiceUtil.removeService(IContentClassService.class);
      ServiceUtil.removeService(IAssetTypesConfigurationService.class);
      ServiceUtil.removeService(IMetadataConfigurator.class);
      ServiceUtil.removeService(IMetadataConfigurationReader.class);
      ServiceUtil.removeService(TitleProcessingStatusService.class);
      ServiceUtil.removeService(ElasticSearchTitleSyncCleanupService.class);
      ServiceUtil.removeService(DistributedScheduler.class);
      ServiceUtil.removeService(ILicenseUsageAudit.class);
      

      ServiceUtil.removeService(IAggregateDistributionStatusProducer.class);
      ServiceUtil.removeService(AggregateDistributionStatusConsumer.class);
          ServiceUtil.removeService(IThumbnailGeneratorProducer.class);


   // everything else has been stopped... now drop the Hibernate stuff
      HibernateContext.getContext().closeContext();
      logger.debug("Title services stopped");
 }
 
 
 /**
  * Loads all the Metadata plugins from the respective plugin folder
  * and adds them to the title manager.
  * 
  * @param pluginManager the Java Plug-ins Framework's plugin manager.
  * 
  */
    private void addMetadataFormatSpecifications(PluginManager pluginManager, ApplicationContext context) {

        // The data type reader is created from the plugin manager and then refreshed with the
        // custom field groups read through the Spring context, so custom field types resolve
        // during specification building.
        DataTypeMappingReader dt = DataTypeMappingReader.getInstance(pluginManager);

        ICustomFieldPersistenceService cfs = CustomFieldPersistenceService.getInstance(context);
        List<com.sysavio.metadatamanager.customfield.model.CustomFieldGroup> groups = cfs.getAllGroups();
        dt.refreshCustomFieldDataTypeMap(groups);

        // These calls only create the shared reader instances from the plugin manager; their
        // return values are not kept here.
        FileFieldMappingReader.getInstance(pluginManager);
        FieldAliasMappingReader.getInstance(pluginManager);
        CompatibilityInfo.getInstance(pluginManager);
        XPathMappingReader.getInstance();

        /*************************************************************************
         * This will create the Specification Handler for each Specification
         *************************************************************************
         */
        SpecificationBuilder specHandlerBuilder = new SpecificationBuilder(pluginManager, context);
        // Fills the handler map in SpecHandlerFactory that the licence check below trims and that
        // later specification building reads.
        specHandlerBuilder.buildSpecifications();

        // A limit of zero or less means no limit; getMetadataPluginMaxCount also returns zero when
        // the licence gives no usable value.
        int maxCount = getMetadataPluginMaxCount();
        if (maxCount > 0) { // minus internal spec
            Map<String, ISpecHandler> map = SpecHandlerFactory.getHandlers();
            int count = 0;
            // it is not safe to iterate on the map and call map.remove at the same time, which may 
            // result in a ConcurrentModificationException
            Set<String> keysToRemove = new TreeSet<String>();
            // Counts only non-internal handlers in map iteration order and marks each one past the
            // limit. With a limit of 2 and handlers TTV, A, B, C met in that order, count reaches
            // 3 at C, so only C is removed; which plugins survive depends on that order.
            for (ISpecHandler handler : map.values()) {
                if (!INTERNAL_SPECIFICATION.equals(handler.getSpecName())) {
                    count++;
                }
                // The internal check is repeated so that the internal specification is never
                // marked, even when it comes after the limit has been reached.
                if (count > maxCount && !INTERNAL_SPECIFICATION.equals(handler.getSpecName())) {
                    keysToRemove.add(handler.getSpecName());
                }
            }
            if (!keysToRemove.isEmpty()) {
                logger.info("Your license only allows to load " + maxCount + " plugins.");
                for (String key : keysToRemove) {
                    logger.info("Removing " + key);
                    map.remove(key);
                }
            }
        }
        
        /*******************************************************************************************
         * Now register all the Metadata Specs with the specification manager.
         *******************************************************************************************
         */
        ISpecificationManager sm = ServiceRegistry.getDefault().lookup(ISpecificationManager.class);
        // Built from the trimmed handler map, so specifications removed by the licence check are
        // not registered.
        com.sysavio.watchpoint.pmm.title.conf.SpecificationBuilder specBuilder = com.sysavio.watchpoint.pmm.title.conf.SpecificationBuilder.createInstance(pluginManager, SpecHandlerFactory.getHandlers());
        for (com.sysavio.watchpoint.pmm.title.conf.Specification specification : specBuilder.buildSpecifications() ) {
            // Exactly the TTV alias becomes the internal specification; every other alias is added
            // as an ordinary specification.
            if (INTERNAL_SPECIFICATION.equals(specification.getAlias())) {
                sm.setInternalSpecification(specification);
            }
            else {
                sm.addSpecification(specification);
            }
        }

    }
    /**
     * Reads MetadataFormats.MaxCount from the licence manager. A missing or empty value, a value
     * that is not a number, or any failure of the lookup gives 0, which the caller treats as no
     * limit.
     */
    private int getMetadataPluginMaxCount() {
        try {
            
            ILicenseManager mgr = (ILicenseManager)InjectionUtil.injectInstance("cms/LicenseManager/local", ILicenseManager.class);
            String str = mgr.getProperty("MetadataFormats.MaxCount");
            if (str == null || str.isEmpty()) {
                return 0;
            }
            return Integer.parseInt(str);
        }
        catch(Exception ex) {
            logger.error("Unable to get Metadata Plugin max count from the license manager.", ex);
            return 0;
        }
    }
    
    @SuppressWarnings("unchecked")
	private void addPluginsToDisCache( PluginManager pluginManager) {
    	// Builds a fresh set of specifications from the current handlers only to read each alias
    	// and name; nothing here is registered with the specification manager.
    	com.sysavio.watchpoint.pmm.title.conf.SpecificationBuilder specBuilder = com.sysavio.watchpoint.pmm.title.conf.SpecificationBuilder.createInstance(pluginManager, SpecHandlerFactory.getHandlers());
        for (com.sysavio.watchpoint.pmm.title.conf.Specification specification : specBuilder.buildSpecifications() ) {
        	String specAlias = specification.getAlias();
        	// putIfAbsent keeps the first name written for an alias, so a member starting later
        	// does not overwrite an entry another member already stored.
        	dstMetadataPluginMap.putIfAbsent(specAlias, specification.getName());
        }
    }
 
 /**
  * Initializes all the hibernate related context along with spring context
  */
    private ApplicationContext initializeSpringContext() {
        logger.debug("Initializing the Metadata Manager spring context...");

        // The helper is handed the three configuration files, and its context is returned to
        // start.
        ApplicationContextHelper helper = ApplicationContextHelper.getInstance(CONTEXT_CONFIG_FILES);

        logger.debug("Successfully initialized the Metadata Manager spring context.");

        return helper.getContext();
    }

 /**
  * Function returns the PluginManager object created from the
  * plugins jar located in the directory from property <code>JPF_PLUGIN_REPOSITORY_PROPERTY</code>
  * 
  * @return PluginManager object.
  */
 private PluginManager intializeMetadataPlugins() {
  // The plugin framework is configured only through this one property naming the repository
  // folder.
  Properties properties = new Properties();
  
        //Recovering the plugin folder for Neptune.
        String installFolder = System.getProperty(PRODUCT_DIR);

        File pluginFolder = new File(installFolder, CONTENT_PLUGIN_FOLDER_RELATIVE_PATH);
        properties.put(JPF_PLUGIN_REPOSITORY_PROPERTY, pluginFolder.getAbsolutePath());

        JPFActivator jpfActivator = new JPFActivator();
  // Starts the plugin framework with the repository folder, then hands back the plugin manager it
  // created, which start passes to every later plugin-dependent step.
  jpfActivator.start(properties);
        
  return jpfActivator.getPluginManager();
 }
 
 private ITTVDataModelHandler getAssetDataModelHandler(ApplicationContext context) {
  // Looks up the handler by bean name and casts it; a bean of another type would fail here with a
  // ClassCastException.
  return (ITTVDataModelHandler) context.getBean("TTVSpecHandler");
 }



    /**
     * Refreshes this member directly and then broadcasts, because onMessage drops messages whose
     * sender is the local member.
     */
    @Override
    public void settingsChanged(Map<String,String> props)
    {
        // update autofill providers when neptune settings change...
        updateAutofillProviders();
        // and broadcast the changes
        DistributedTopic<DistributedTitleMessage> topic = (DistributedTopic<DistributedTitleMessage>)ServiceRegistry.getDefault().lookup(DISTRIBUTED_TITLE_TOPIC_NAME);
        // message type 2: autofill providers changed
        DistributedTitleMessage msg = new DistributedTitleMessage(DistributedTitleMessage.UPDATE_AUTOFILL_PROVIDERS);
        topic.publish(msg);
    }
    
    @SuppressWarnings("incomplete-switch")
	@Override
    public void onMessage(DistributedTitleMessage msg)
    {
      // Every received message is logged before the local-member check, including the ones that
      // are then skipped.
      logger.info("ITopicMessageListener: Got message " +msg.getMessageType() +" from "+msg.getSender());
      // A member's own messages come back through its subscription; they are skipped because the
      // sender already applied the change before publishing.
      if (hzcs.isLocalMember(msg.getSender())) {
    	  logger.info("ITopicMessageListener: Skipping local message " +msg.getMessageType() +" from "+msg.getSender());
      	  return;
      }
      // 1: custom fields, 2: autofill providers, 3: content class, 4: container cache
      switch(msg.getMessageType()) {
        case DistributedTitleMessage.UPDATE_CUSTOM_FIELDS:
            updateCustomFields();
            break;
        case DistributedTitleMessage.UPDATE_AUTOFILL_PROVIDERS:
            updateAutofillProviders();
            break;
        case DistributedTitleMessage.UPDATE_CONTENT_CLASS_CACHE: {
            ContentClassMessage ccm = (ContentClassMessage)msg;
            updateContentClass(ccm.getContentClassId(), ccm.isDelete());
            break;
        }
        case DistributedTitleMessage.UPDATE_CONTAINER_CACHE: {
            ContainerCacheMessage cm = (ContainerCacheMessage)msg;
            updateContainerCache(cm.getOperation(), cm.getContextId(), cm.getContainer());
            break;
        }
      }
    }
    
    /**
     * Called in a broadcast to refresh cached custom fields from any MDM instance.
     */
    private void updateCustomFields()
    {
        // Any exception is only logged, so a failed refresh does not escape the topic listener and
        // leaves the previous data types and UI specifications in place.
        try {
            ICustomFieldManager cfm = ServiceRegistry.getDefault().lookup(ICustomFieldManager.class);
            List<com.sysavio.metadatamanager.customfield.model.CustomFieldGroup> groups = cfm.getAllGroups();

            // The data type map is refreshed first, from the same group list that is then turned
            // into the custom field map for the UI specifications.
            DataTypeMappingReader dt = DataTypeMappingReader.getInstance(null, null);
            dt.refreshCustomFieldDataTypeMap(groups);

            ISpecificationManager sm = ServiceRegistry.getDefault().lookup(ISpecificationManager.class);
            sm.updateUISpecifications(CustomFieldManager.createCustomFieldMap(groups));
        }
        catch(Exception ex) {
            logger.error(ex);
        }
    }
    
    /**
     * Passes the id and the delete flag to the content class service, which updates its own cached
     * entry for that id.
     */
    private void updateContentClass(long contentClassId, boolean isDelete) {
        IContentClassService ccService = ServiceRegistry.getDefault().lookup(IContentClassService.class);
        if (isDelete) 
        {
            ccService.updateContentClassCache(contentClassId, isDelete);
        }
        ccService.updateContentClassCache(contentClassId, isDelete);
    }
    
    private void updateContainerCache(int type, long contextId, IContainer container) {
        ServiceRegistry registry = ServiceRegistry.getDefault();
        // The container cache is found by its registered name and cast to a cache of containers
        // keyed by context id.
        ICacheService<IContainer> svc = (ICacheService<IContainer>)registry.lookup("Container Cache");
        // operation 0: add, 1: remove
        if (type == 0) {
            svc.add(contextId, container);
        }
        else if (type == 1) {
            svc.remove(contextId);
        }
    }
}
