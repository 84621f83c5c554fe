/*
 * Static helpers for the web layer that turn back-end data into sorted HTMLOption lists for
 * selection lists, and that delegate title, specification, status and file operations to other
 * services. Services are fetched from ServiceRegistry.getDefault() on every call, so nothing is
 * cached here. All AssetsManager work goes through getThreadLocalInstance(): the unmapped-file
 * listing, the directory tests, the two move methods and the begin, commit and rollback wrappers.
 * Callers wanting moves inside one transaction call beginAssetsManagerTx, then the moves, then
 * commit or rollback, all on the same thread.
 */
package com.sysavio.watchpoint.pmm.web.util;

import com.sysavio.watchpoint.pmm.core.AssetsManager;
import com.sysavio.watchpoint.pmm.core.ITitleStatusService;
import com.sysavio.watchpoint.pmm.core.PMMException;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitlePersistenceService;
import com.sysavio.watchpoint.pmm.title.ITitleService;
import com.sysavio.watchpoint.pmm.title.TitleStatusService;
import com.sysavio.watchpoint.pmm.title.TitleUtil;
import com.sysavio.watchpoint.pmm.title.conf.IMetadataConverter;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.watchpoint.pmm.title.provider.ITitleProvider;
import com.sysavio.watchpoint.pmm.title.provider.ITitleProviderInstance;
import com.sysavio.watchpoint.pmm.title.provider.ITitleProviderRegistry;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.sanmanager.SANManagementException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TitleFacade {

	/**
	 * Each option uses the specification name as both its label and its value, so the submitted
	 * value can be passed straight to getSpecificationByName.
	 */
	public static List<HTMLOption> getSpecifications() {
		List<HTMLOption> specs = new ArrayList<HTMLOption>();
		ISpecificationManager sm = ServiceRegistry.getDefault().lookup(
				ISpecificationManager.class);
		for (Specification s : sm.getAllSpecifications()) {
			specs.add(new HTMLOption(s.getName(), s.getName()));
		}
		sort(specs);
		return specs;
		
	}

	/**
	 * Collects the instances of every provider registered for the given type, skipping the
	 * registry's default provider, with the instance name as label and its key as value. For
	 * instances named "B" and "A" the result is "", "A", "B".
	 */
	public static List<HTMLOption> getTitleProviderInstances(String type) {
		List<HTMLOption> providers = new ArrayList<HTMLOption>();
		ITitleProviderRegistry tpr = getService(ITitleProviderRegistry.class);
		Collection<ITitleProvider> titleProviders = tpr.getProviders(type);
		if (titleProviders != null) {
			for (ITitleProvider tp : titleProviders) {
				// Reference comparison, so only the exact object returned by getDefaultProvider is
				// skipped.
				if(tp != tpr.getDefaultProvider()) {
					Collection<ITitleProviderInstance> instances = tp.getProviderInstances();
					if (instances != null) {
						for (ITitleProviderInstance tpi : instances) {
							providers.add(new HTMLOption(tpi.getName(), tpi.getKey()));
						}
					}
				}
			}
		}
		sort(providers);
		// The blank option is inserted after sorting so that it stays first in the list whatever
		// its label would sort as.
		providers.add(0, new HTMLOption(""));
		return providers;
	}

	/**
	 * Returns null when there is no registry or no default provider.
	 */
	public static String getDefaultTitleProvider() {
		String defaultTitleProviderName = null;
		ITitleProviderRegistry tpr = getService(ITitleProviderRegistry.class);
		if (tpr != null) {
			ITitleProvider defaultTitleProvider = tpr.getDefaultProvider();
			if (defaultTitleProvider != null) {
				defaultTitleProviderName = defaultTitleProvider.getName();
			}
		}
		return defaultTitleProviderName;
	}

	@Deprecated
	public static Title createTitlesForSpecification(String specName) {
		
		return null;
	}

	@Deprecated
	public static void save(Title rootTitle) {
	}

	public static Title findTitle(long id) {
		return getService(ITitlePersistenceService.class).get(id);
	}
	
	public static Specification getSpecificationByName(String name) {
		return getService(ISpecificationManager.class).getSpecificationByName(name);
	}	
	
	/**
	 * A new TitleStatusService is built on each call, and the three trailing arguments are passed
	 * as null.
	 */
	public static void sendAssetReceivedStatus(Title rootTitle, String titleName) {
		ITitleStatusService statusService = new TitleStatusService();
		statusService.sendAssetReceivedStatus(rootTitle, titleName, null, null, null);
	}
	
	public static void sendMetadataReceivedStatus(Title rootTitle) {
		ITitleStatusService statusService = new TitleStatusService();
		statusService.sendMetadataReceivedStatus(rootTitle, null, null, null);
	}
	
	/**
	 * Each path from the AssetsManager is turned into its absolute form before sorting, so
	 * relative entries are shown resolved against the working directory.
	 */
	public static List<HTMLOption> getUnmappedFiles() throws SANManagementException, IOException {
		List<HTMLOption> unmappedFilesHTMLOptions = new ArrayList<HTMLOption>();
		for(String unmappedFile : AssetsManager.getThreadLocalInstance().getUnmappedFiles()) {
			unmappedFilesHTMLOptions.add(new HTMLOption(new File(unmappedFile).getAbsolutePath())); 
		}
		sort(unmappedFilesHTMLOptions);
		return unmappedFilesHTMLOptions;
	}

	@Deprecated
	public static List<Title> mapAssets(Title rootTitle) {
		return null;
	}	
	
	/**
	 * Null or empty paths, as judged by TitleHelper.containsValue, return false before any
	 * AssetsManager access.
	 */
	public static boolean isInUnmappedFilesDirectory(String filePath) throws SANManagementException {
		if (!TitleHelper.containsValue(filePath)) {
			return false;
		}
		File unmappedFilesDir = new File(AssetsManager.getThreadLocalInstance().getUnmappedFilesDirectory());
		// This is a plain string prefix test against the directory's absolute path, so filePath
		// must already be absolute to match.
		return filePath.startsWith(unmappedFilesDir.getAbsolutePath());
	}
	
	public static boolean isInMappedFilesDirectory(String filePath) throws SANManagementException {
		if (!TitleHelper.containsValue(filePath)) {
			return false;
		}
		File mappedFilesDir = new File(AssetsManager.getThreadLocalInstance().getMappedFilesDirectory());
		return filePath.startsWith(mappedFilesDir.getAbsolutePath());
	}	
	
	public static String moveToMappedFilesDirectory(String filePath) throws IOException, SANManagementException {
		File file = new File(filePath);
		// The path is made absolute before the move, and the location returned by the
		// AssetsManager is also returned in absolute form.
		File movedFile = new File(AssetsManager.getThreadLocalInstance().moveToMappedFilesDirectory(file.getAbsolutePath()));
		return movedFile.getAbsolutePath();
	}
	
	public static String moveToUnmappedFilesDirectory(String filePath) throws IOException, SANManagementException {
		File file = new File(filePath);
		// The second argument is passed as an empty string.
		File movedFile = new File(AssetsManager.getThreadLocalInstance().moveToUnmappedFilesDirectory(file.getAbsolutePath(), ""));
		return movedFile.getAbsolutePath();
	}
	
	public static void beginAssetsManagerTx() {
		AssetsManager.getThreadLocalInstance().beginTransaction();
	}
	
	public static void commitAssetsManagerTx() {
		AssetsManager.getThreadLocalInstance().commitTransaction();
	}
	
	public static void rollbackAssetsManagerTx() {
		AssetsManager.getThreadLocalInstance().rollbackTransaction();
	}
	
	public static void replaceMetadata(Title parsedMetadata, Title rootTitle) throws PMMException {
		TitleUtil.replaceMetadata(parsedMetadata, rootTitle);
	}

	/**
	 * The type is a specification name; that specification's metadata converter reads the file
	 * into a Title tree, and any converter failure surfaces as the declared Exception.
	 */
	public static Title parseMetadata(String type, String metadataFilePath) throws Exception {
		Specification spec = getSpecificationByName(type); 
		IMetadataConverter metadataConverter = spec.getMetadataConverter();
		return metadataConverter.unmarshal(new File(metadataFilePath));
	}
	
	/**
	 * Approval and disapproval are delegated by id to ITitleService, which returns the updated
	 * title.
	 */
	public static Title approve(long titleID) throws PMMException {
		return getService(ITitleService.class).approve(titleID);
	}
	
	public static Title disapprove(long titleID) throws PMMException {
		return getService(ITitleService.class).disapprove(titleID);
	}	


	/**
	 * Sorts the list by label, nulls last
	 */
	private static void sort(List<HTMLOption> options) {
		// Labels are compared with String.compareTo, which is case-sensitive, so "Zeta" sorts
		// before "alpha".
		Collections.sort(options, new Comparator<HTMLOption>() {
			public int compare(HTMLOption o1, HTMLOption o2) {
				if (o1 == null) return 1;
				if (o2 == null) return -1;
				return o1.getLabel().compareTo(o2.getLabel());
			}});
	}

	/**
	 * Lookup by interface class; the registry's result is returned unchanged.
	 */
	private static <T> T getService(Class<T> clazz) {
		return ServiceRegistry.getDefault().lookup(clazz);
	}

}
