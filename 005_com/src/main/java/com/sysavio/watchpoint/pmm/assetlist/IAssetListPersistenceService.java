package com.sysavio.watchpoint.pmm.assetlist;

import com.sysavio.watchpoint.pmm.entities.AssetList;
import com.sysavio.workflow.core.service.Service;

import java.io.Serializable;

/**
 * Stores asset lists; a deleted list stays stored but inactive and empty.
 */
public interface IAssetListPersistenceService<E extends AssetList> extends Service {

    E get(Serializable id);

    E save(E entity);

    void delete(E entity);
}
