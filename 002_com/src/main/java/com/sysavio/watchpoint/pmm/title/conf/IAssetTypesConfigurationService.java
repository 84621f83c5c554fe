/*
 * Declares a service that reports the configured asset types for images, videos, thumbnails and
 * file viewing. Each comes as a raw value, and the first three also come as a list.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import com.sysavio.workflow.core.service.Service;

import java.util.List;

public interface IAssetTypesConfigurationService extends Service {

	String getImageAssetTypesValue();

	List<String> getImageAssetTypes();

	String getVideoAssetTypesValue();

	List<String> getVideoAssetTypes();

	String getThumbnailAssetTypesValue();

	List<String> getThumbnailAssetTypes();

	String getViewFileAssetTypesAndFileTypesValue();

}
