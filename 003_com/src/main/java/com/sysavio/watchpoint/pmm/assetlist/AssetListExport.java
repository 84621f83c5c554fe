/*
 * Exports an asset list as an XML document in a given spec. Inactive lists are rejected. Otherwise
 * each title's metadata is fetched in that spec and stored on the title as XML text, and the list
 * is marshalled only afterwards so the output includes it. The first failing title aborts the
 * export with an error code chosen by exception type.
 */
package com.sysavio.watchpoint.pmm.assetlist;

import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.exception.TranslationException;
import com.sysavio.watchpoint.pmm.entities.AssetList;
import com.sysavio.watchpoint.pmm.entities.IAssetList;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.bind.Marshaller;
import com.sysavio.watchpoint.pmm.title.ITitleService;
import com.sysavio.watchpoint.pmm.title.TitleWithPartialSpecKeysException;
import com.sysavio.watchpoint.pmm.util.XMLDocumentUtility;
import com.sysavio.workflow.core.service.ServiceRegistry;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public class AssetListExport<E extends IAssetList> implements
		IAssetListExport<E> {

	private Logger logger = Logger.getLogger(this.getClass());

	@Override
	public Document export(E entity, String spec) {
		// Class.cast throws ClassCastException if the entity is not an AssetList, before the
		// active check runs.
		AssetList list = AssetList.class.cast(entity);
		if(!list.getIsActive()){
			String message = "Cannot export assetlist["+list.getId()+"] because it is inactive.";
			throw new AssetListRuntimeException(message, AssetListErrorCode
					.INACTIVE_ASSET_LIST);
		}
		logger.debug("Exporting assetlist: " + entity.getId() + " in " + spec + " spec.");
		// A failure stops the loop, but titles handled before it keep their new metadata.
		for (Title title : entity.getTitles()) {
			try {
				setMetadata(title, spec);
			} catch (SearchException e) {
				throw new AssetListRuntimeException(e, AssetListErrorCode
						.TITLE_NOT_FOUND);
			} catch (TranslationException e) {
				throw new AssetListRuntimeException(e, AssetListErrorCode
						.TITLE_TRANSLATION_ERROR);
			} catch (TitleWithPartialSpecKeysException e) {
				throw new AssetListRuntimeException(e, AssetListErrorCode
						.TITLE_WITH_PARTIAL_SPEC_KEYS);
			} catch (Exception e) {
				throw new AssetListRuntimeException(e, AssetListErrorCode
						.ASSETLIST_SERIALIZATION_ERROR);
			}
		}

		Marshaller<E> marshaller = new Marshaller<E>();
		return (Document) marshaller.marshal(entity);
	}


    private void setMetadata(Title title, String spec) throws Exception {
    	Document doc = getTitleService().getMetadata(title.getId(), spec);
        String metadataContent = XMLDocumentUtility.convertToString(doc);
        title.setMetadataContent(metadataContent);
    }

    /**
     * The registry is queried on every call, so once per title.
     */
    private ITitleService getTitleService() {
		return ServiceRegistry.getDefault().lookup(ITitleService.class);
	}

}
