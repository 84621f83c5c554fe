/*
 * Gives the web layer static helpers that look up services from the default ServiceRegistry on
 * each call and delegate to them for specifications, title providers, title persistence and
 * approval, status messages and metadata parsing. File checks, moves and transactions go through
 * AssetsManager.getThreadLocalInstance(). The getSpecifications, getTitleProviderInstances and
 * getUnmappedFiles methods return HTMLOption lists sorted by label, and the path checks compare
 * canonical paths.
 */
package com.sysavio.watchpoint.pmm.web.util;

import com.sysavio.watchpoint.pmm.core.AssetsManager;
import com.sysavio.watchpoint.pmm.core.IPMMService;
import com.sysavio.watchpoint.pmm.core.PMMException;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitlePersistenceService;
import com.sysavio.watchpoint.pmm.title.ITitleService;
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

/**
 * Exposes title, specification and asset operations to the web layer.
 */
public class TitleFacade {

	/**
	 * One option per specification, with the name passed as both arguments, sorted by label.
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
	 * Lists the instances of every provider of the given type except the default provider, sorted
	 * by label, with a blank option first; a null provider collection yields only the blank
	 * option.
	 */
	public static List<HTMLOption> getTitleProviderInstances(String type) {
		List<HTMLOption> providers = new ArrayList<HTMLOption>();
		ITitleProviderRegistry tpr = getService(ITitleProviderRegistry.class);
		Collection<ITitleProvider> titleProviders = tpr.getProviders(type);

		if (titleProviders != null) {
			for (ITitleProvider tp : titleProviders) {

				// Identity comparison with the registry's default provider keeps that provider out
				// of the list.
				if (tp == tpr.getDefaultProvider()) {
					continue;
				}

				Collection<ITitleProviderInstance> instances = tp.getProviderInstances();
				if (instances != null) {
					for (ITitleProviderInstance tpi : instances) {
						providers.add(new HTMLOption(tpi.getName(), tpi.getKey()));
					}
				}
			}
		}
		sort(providers);
		// Inserted after sorting so the blank option stays at index 0.
		providers.add(0, new HTMLOption(""));
		return providers;
	}
	
	/**
	 * Returns null when the registry lookup or the default provider is null.
	 */
	public static String getDefaultTitleProvider(){
		String defaultTitleProviderName = null;
		ITitleProviderRegistry tpr = getService(ITitleProviderRegistry.class);
		if(tpr != null){
			ITitleProvider defaultTitleProvider = tpr.getDefaultProvider();
			if(defaultTitleProvider != null){
				defaultTitleProviderName = defaultTitleProvider.getName();
			}
		}
		return defaultTitleProviderName;
	}

	/**
	 * Note: use PMMService instead.
	 */
	@Deprecated
	public static Title createTitlesForSpecification(String specName) {
		// Always returns null.
		return null;
	}

	/**
	 * Does nothing.
	 */
	@Deprecated
	public static void save(Title rootTitle) {
	}

	public static Title findTitle(long id) {
		return getService(ITitlePersistenceService.class).get(id);
	}

	public static Specification getSpecificationByName(String name) {
		return getService(ISpecificationManager.class).getSpecificationByName(name);
	}

	public static void sendAssetReceivedStatus(Title rootTitle, String titleName) {
		// The three trailing arguments are passed as null.
		getService(IPMMService.class).sendAssetReceivedStatus(rootTitle, titleName, null, null, null);
	}

	public static void sendMetadataReceivedStatus(Title rootTitle) {
		getService(IPMMService.class).sendMetadataReceivedStatus(rootTitle, null, null, null);
	}

	/**
	 * One option per unmapped file, built from its absolute path and sorted by label.
	 */
	public static List<HTMLOption> getUnmappedFiles() throws SANManagementException, IOException {
		List<HTMLOption> unmappedFilesHTMLOptions = new ArrayList<HTMLOption>();
		for (File unmappedFile : AssetsManager.getThreadLocalInstance().getUnmappedFiles()) {
			unmappedFilesHTMLOptions.add(new HTMLOption(unmappedFile.getAbsolutePath()));
		}
		sort(unmappedFilesHTMLOptions);
		return unmappedFilesHTMLOptions;
	}

	/**
	 * Use IPMMService interface instead.
	 */
	@Deprecated
	public static List<Title> mapAssets(Title rootTitle) {
		// Always returns null.
		return null;
	}

	/**
	 * Sort the list of options by label, null options last.
	 */
	private static void sort(List<HTMLOption> options) {
		// Null options sort after all others; non-null options compare labels with
		// String.compareTo, which is case-sensitive.
		Collections.sort(options, new Comparator<HTMLOption>() {
			@Override
			public int compare(HTMLOption o1, HTMLOption o2) {
				if (o1 == null)
					return 1;
				else if (o2 == null)
					return -1;
				else
					return o1.getLabel().compareTo(o2.getLabel());
			}
		});
	}

	/**
	 * Each call fetches the default registry and looks the service up again; nothing is cached
	 * here.
	 */
	private static <T> T getService(Class<T> clazz) {
		return ServiceRegistry.getDefault().lookup(clazz);
	}

	public static boolean isInUnmappedFilesDirectory(String filePath) throws SANManagementException {
		// Returns false at once when TitleHelper.containsValue rejects the path, before the assets
		// manager is consulted.
		if (!TitleHelper.containsValue(filePath))
			return false;
		File unmappedFilesDir = AssetsManager.getThreadLocalInstance().getUnmappedFilesDirectory();
		return isWithinDirectory(filePath, unmappedFilesDir);
	}

	public static boolean isInMappedFilesDirectory(String filePath) throws SANManagementException {
		if (!TitleHelper.containsValue(filePath))
			return false;
		File mappedFilesDir = AssetsManager.getThreadLocalInstance().getMappedFilesDirectory();
		return isWithinDirectory(filePath, mappedFilesDir);
	}

	/**
	 * Compares canonical paths, so . and .. segments are removed before the prefix check, and the
	 * directory itself also counts as inside.
	 */
	private static boolean isWithinDirectory(String filePath, File directory) {
		try {
			String base = directory.getCanonicalPath();
			String path = new File(filePath).getCanonicalPath();
			// The trailing separator stops sibling names from matching: with base /data/mapped,
			// /data/mapped/a.mxf matches while /data/mapped2/a.mxf does not.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.equals(base) || path.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	public static String moveToMappedFilesDirectory(String filePath) throws IOException, SANManagementException {
		File file = new File(filePath);
		// Returns the absolute path of the File that the assets manager returns for the moved
		// file.
		File movedFile = AssetsManager.getThreadLocalInstance().moveToMappedFilesDirectory(file);
		return movedFile.getAbsolutePath();
	}

	public static String moveToUnmappedFilesDirectory(String filePath) throws IOException, SANManagementException {
		File file = new File(filePath);
		File movedFile = AssetsManager.getThreadLocalInstance().moveToUnmappedFilesDirectory(file);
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
	 * Return the title heirarchy parsed from a metadata file with the specified
	 * specification type.
	 */
	public static Title parseMetadata(String type, String metadataFilePath) throws Exception {

		Specification spec = getSpecificationByName(type);

		// unmarshall
		IMetadataConverter metadataConverter;

		metadataConverter = spec.getMetadataConverter();

		Title t = metadataConverter.unmarshal(new File(metadataFilePath));
		return t;
	}

	/**
	 * Approve the title with the given id.
	 * 
	 * @param titleID
	 *            id property of the title To be approved
	 */
	public static Title approve(long titleID) throws PMMException {
		return getService(ITitleService.class).approve(titleID);
	}

	/**
	 * Disapprove the title with the given id.
	 * 
	 * @param titleID
	 *            id property of the title To be disapproved
	 */
	public static Title disapprove(long titleID) throws PMMException {
		return getService(ITitleService.class).disapprove(titleID);
	}
}
