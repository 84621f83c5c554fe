package com.sysavio.watchpoint.pmm.web.util;

import java.io.File;

public class PMMPageconfigHelper {
	private static String PAGE_CONFIG_FILE = "page-config.xml";
	private static final String PRODUCT_DIR = "com.sysavio.cms.product.dir";
	private static final String PMM_CONFIG_DIR = "pmm";

	/**
	 * Path is the product dir property, then conf, pmm and page-config.xml, beside the table
	 * configuration.
	 */
	public static File getPageConfigFile(){
		String dir = System.getProperty(PRODUCT_DIR) + File.separator + "conf";
		String filename = dir + File.separator + PMM_CONFIG_DIR + File.separator + PAGE_CONFIG_FILE;
		return new File(filename);
	}
}
