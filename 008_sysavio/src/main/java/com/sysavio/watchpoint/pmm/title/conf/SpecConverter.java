/*
 * Converts an old specification file into a new "definition.xml" and a custom-field data type
 * mapping file. process() works out the output paths, then loadSpecs reads the bundled template
 * and the old spec into one shared SpecInfo. Handlers for the old spec, custom fields, options and
 * autofill providers then run in that order, each working on that SpecInfo. The new spec is
 * written only after all of them finish, and the mapping is built from that same written spec.
 * Property conversion and attribute processing come last.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import com.sysavio.content.contentclass.util.XPathTranslator;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.AutofillProviderType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.Specification;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SpecConverter {
	
	
	private SpecInfo specInfo;
	/**
	 * Created up front and only consumed by processAttributes at the end of process.
	 */
	private NewSpecInfo newSpecInfo = new NewSpecInfo();
	
	private String oldSpecPath;
	private String oldSpecPropertiesPath;
	private String outputFolder;
	
	
	/**
	 * Both paths are set in process; with no output folder they are bare file names, so they
	 * resolve against the working directory.
	 */
	private String newSpecOutPath;
	private String cfDataTypeMappingOutPath;
	private static final String FILE_NAME_NEW_SPEC = "definition.xml";
	private static final String FILE_NAME_DATATYPE_MAPPING = "cfDataTypeMapping.dat";
	
	

	public SpecInfo getSpecInfo() {
		return specInfo;
	}

	public NewSpecInfo getNewSpecInfo() {
		return newSpecInfo;
	}

	public void setOutputFolder(String outputFolder) {
		this.outputFolder = outputFolder;
	}

	public void setOldSpecPath(String oldSpecPath) {
		this.oldSpecPath = oldSpecPath;
	}

	public void setOldSpecPropertiesPath(String oldSpecPropertiesPath) {
		this.oldSpecPropertiesPath = oldSpecPropertiesPath;
	}

	private void init() throws Exception {
		System.out.print("Loading XPath translator mapping...");
		XPathTranslator.instance().init();
		System.out.println(" done");
	}
	
	
	/**
	 * oldSpecPath must be set beforehand. init runs first so the XPathTranslator singleton is
	 * ready before any later step uses it.
	 */
	public void process() throws Exception {
		init(); 
		
		if (outputFolder == null) {
			newSpecOutPath = FILE_NAME_NEW_SPEC;
			cfDataTypeMappingOutPath = FILE_NAME_DATATYPE_MAPPING;
		}
		else {
			// Missing folders, including parents, are created so that both output files can be
			// opened there.
			File outDir = new File(outputFolder);
			if (!outDir.exists()) {
				outDir.mkdirs();
			}
			
			File outFile = new File(outDir, FILE_NAME_NEW_SPEC);
			newSpecOutPath = outFile.getAbsolutePath();
			
			outFile = new File(outDir, FILE_NAME_DATATYPE_MAPPING);
			cfDataTypeMappingOutPath = outFile.getAbsolutePath();
		}
		
		
		specInfo = loadSpecs(oldSpecPath);
		
		processOldSpec();
		
		mergeCustomFields();
		
		mergeOptions();
		
		mergeAutoFillProviders();
		
		// Runs after every merge so the written file includes their changes.
		writeSpec(specInfo.newSpec, newSpecOutPath);
		
		createCustomFieldDataTypeMapping(specInfo.newSpec);
		
		// Receives the raw outputFolder, which may be null, rather than the computed file paths.
		new PropertyConverter().process(specInfo, oldSpecPropertiesPath, outputFolder);
		
		processAttributes(specInfo, newSpecInfo); 
	}

	private void mergeAutoFillProviders() {
		System.out.print("Merging autofill providers...");
		
		// The branch depends on SpecInfo.convertingFrom2x, which is true only for an old spec
		// named ECMF.
		if (specInfo.convertingFrom2x()) {
			mergeAutoFillProvidersFrom2x();
		}
		else {
			mergeAutoFillProvidersFrom1x();
		}

		System.out.println(" done.");
	}

	
	/**
	 * Merges by name in a TreeMap: template entries first, then old ones overwrite any with the
	 * same name, and the list is rebuilt sorted by name. Example: template {A=x, C=y} plus old
	 * {A=z, B=w} gives A=z, B=w, C=y.
	 */
	private void mergeAutoFillProvidersFrom2x() {
		if (specInfo.oldSpec.getAutofillProviders() == null) {
			return;
		}
		
		List<AutofillProviderType> oldList = specInfo.oldSpec.getAutofillProviders().getProvider();
		if (oldList == null || oldList.isEmpty()) {
			return;
		}
		
		Map<String, String> providerMap = new TreeMap<String, String>();
		// Requires the template to have an autofill providers element.
		List<AutofillProviderType> newList = specInfo.newSpec.getAutofillProviders().getProvider();
		for (AutofillProviderType x : newList) {
			providerMap.put(x.getName(), x.getJavaClass());
		}
		
		for (AutofillProviderType x : oldList) {
			providerMap.put(x.getName(), x.getJavaClass());
		}
		
		newList.clear();
		for (Map.Entry<String, String> entry : providerMap.entrySet()) {
			AutofillProviderType type = new AutofillProviderType();
			type.setName(entry.getKey());
			type.setJavaClass(entry.getValue());
			newList.add(type);
		}
	}

	/**
	 * 1x providers are bare names gathered in SpecInfo. Each becomes an entry whose java class
	 * equals its name and replaces any template entry with that name. The result is sorted by
	 * name.
	 */
	private void mergeAutoFillProvidersFrom1x() {
		Set<String> providers = specInfo.getAutoFillProviders();
		if (providers == null || providers.isEmpty()) {
			return;
		}

		Map<String, String> providerMap = new TreeMap<String, String>();
		List<AutofillProviderType> newList = specInfo.newSpec.getAutofillProviders().getProvider();
		for (AutofillProviderType x : newList) {
			providerMap.put(x.getName(), x.getJavaClass());
		}
		
		for (String x : providers) {
			providerMap.put(x, x);
		}
		
		newList.clear();
		for (Map.Entry<String, String> entry : providerMap.entrySet()) {
			AutofillProviderType type = new AutofillProviderType();
			type.setName(entry.getKey());
			type.setJavaClass(entry.getValue());
			newList.add(type);
		}
	}

	
	/**
	 * The handler runs before the parser re-reads the file at oldSpecPath, and both work on the
	 * same specInfo.
	 */
	void processOldSpec() throws Exception {
		System.out.print("Processing old spec...");

		
		new OldSpecificationHandler(specInfo).process();
		
		new OldSpecParser(oldSpecPath, specInfo).parse();
		
		System.out.println(" done.");
	}
	
	void mergeCustomFields() {
		System.out.println("Merging custom fields...");

		new CustomFieldHandler(specInfo).mergeCustomFields();
		
		System.out.println("Finished merging custom fields.");
	}
	
	void mergeOptions() {
		System.out.println("Merging field options...");
		
		new OptionHandler(specInfo).process();		
		
		System.out.println("Finished merging field options.");
	}	
	
	void processAttributes(SpecInfo specInfo, NewSpecInfo newSpecInfo) {
		System.out.print("Processing attributes...");
		
		new AttributeHandler(specInfo, newSpecInfo).process();
		
		System.out.println(" done.");
	}	
	
	
	void createCustomFieldDataTypeMapping(Specification spec) throws Exception {
		System.out.print("Creating custom field data type mapping...");
		
		CustomFieldDataTypeMappingHandler handler = new CustomFieldDataTypeMappingHandler(spec);
		handler.process();
		
		System.out.println(" done.");
		
		System.out.print("Writing custom field data type mapping to " + cfDataTypeMappingOutPath + " ...");
		
		Map<String, String> map = handler.getDataTypeMap();
		
		// Each entry becomes a "key, value" line, in the order the handler's map iterates.
		BufferedWriter writer = new BufferedWriter(new FileWriter(cfDataTypeMappingOutPath));
		
		for (Map.Entry<String, String> entry : map.entrySet()) {
			writer.write(entry.getKey() + ", " + entry.getValue());
			writer.newLine();
		}
		
		writer.close();
		
		System.out.println(" done.");
	}	
	
	/**
	 * The template shares the output name definition.xml and must be on the classpath. If it is
	 * absent, getResourceAsStream yields null and the reader constructor throws.
	 */
	SpecInfo loadSpecs(String oldSpecPath) throws Exception {
		SpecInfo specInfo = new SpecInfo();

		SpecificationJaxbService specificationJaxbService = new SpecificationJaxbService();
		
		System.out.print("Loading new spec template from a jar...");
		
		BufferedReader reader = new BufferedReader(new InputStreamReader(SpecConverter.class.getClassLoader().getResourceAsStream(FILE_NAME_NEW_SPEC)));
		try {
			specInfo.newSpec = specificationJaxbService.unmarshal(reader);
		} finally {
			reader.close();
		}
		
		
		System.out.println(" done.");
		
		System.out.print("Loading old spec from " + oldSpecPath + " ...");
		specInfo.oldSpec = specificationJaxbService.unmarshal(oldSpecPath);
		System.out.println(" done.");
		
		return specInfo;
	}
	
	void writeSpec(Specification spec, String target) throws Exception {
		// Logs newSpecOutPath but writes to target; process passes the same value for both.
		System.out.print("Writing new spec to " + newSpecOutPath + " ...");
		SpecificationJaxbService specificationJaxbService = new SpecificationJaxbService();
		specificationJaxbService.marshal(spec, target);
		System.out.println(" done.");
	}
	

}
