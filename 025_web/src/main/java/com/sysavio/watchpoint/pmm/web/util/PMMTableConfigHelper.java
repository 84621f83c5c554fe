/*
 * Builds the table configuration file path under the directory named by the
 * com.sysavio.cms.product.dir system property, so /opt/p gives /opt/p/conf/pmm/table-config.xml.
 */
package com.sysavio.watchpoint.pmm.web.util;

import java.io.File;

public class PMMTableConfigHelper {
	private static String TABLE_CONFIG_FILE = "table-config.xml";
	private static final String PRODUCT_DIR = "com.sysavio.cms.product.dir";
	private static final String PMM_CONFIG_DIR = "pmm";
	
	public static File getTableConfigFile(){
		String dir = System.getProperty(PRODUCT_DIR) + File.separator + "conf";
		String filename = dir + File.separator + PMM_CONFIG_DIR + File.separator + TABLE_CONFIG_FILE;
		return new File(filename);
	}
}
