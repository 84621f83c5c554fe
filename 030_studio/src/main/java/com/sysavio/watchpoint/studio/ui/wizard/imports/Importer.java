/*
 * Contract for import back ends: compute the differences for a set of models, then apply a
 * difference model, each step reporting to a progress monitor.
 */
package com.sysavio.watchpoint.studio.ui.wizard.imports;

import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;
import com.sysavio.watchpoint.studio.ui.sync.IDiffModel;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;

public interface Importer {
  IDiffModel getDiffModel(Collection<? extends IWatchPointDTO> models, IProgressMonitor monitor);
  void importItems(IDiffModel diffModel, IProgressMonitor monitor);
}
