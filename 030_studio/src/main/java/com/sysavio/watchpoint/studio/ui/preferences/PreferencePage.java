/*
 * Main studio preference page with an export directory that must not be blank, two export
 * checkboxes and a deployment-key text field, all bound to the plugin preference store under
 * PreferenceConstants keys. As with MappingToolPreferencePage, the workbench calls
 * createFieldEditors after construction, and the field-editor base class handles loading,
 * validation and saving.
 */
package com.sysavio.watchpoint.studio.ui.preferences;

import com.sysavio.watchpoint.studio.ui.UI;
import com.sysavio.watchpoint.studio.ui.WatchPointStudioPlugin;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class PreferencePage extends FieldEditorPreferencePage implements
        IWorkbenchPreferencePage
{

  private DirectoryFieldEditor dir;
  private BooleanFieldEditor   exportImage;
  private BooleanFieldEditor   autoExportResourceGroups;

  public PreferencePage()
  {
    super(GRID);
    // This is the same plugin-wide store that MappingToolPreferencePage writes to, so keys on both
    // pages must stay distinct.
    this.setPreferenceStore(WatchPointStudioPlugin.getDefault().getPreferenceStore());
    this.setDescription(UI.PreferencePage_Title);
  }

  @Override
  public void createFieldEditors()
  {

    this.dir = new DirectoryFieldEditor(PreferenceConstants.EXPORT_DIR, UI.PreferencePage_Location, this.getFieldEditorParent());
    // With an empty path the directory editor reports an error and the page stays invalid until a
    // directory is entered.
    this.dir.setEmptyStringAllowed(false);
    this.exportImage = new BooleanFieldEditor(PreferenceConstants.EXPORT_IMAGE, UI.PreferencePage_ExportImage, this.getFieldEditorParent());
    this.autoExportResourceGroups = new BooleanFieldEditor(PreferenceConstants.AUTO_EXPORT_RESOURCE_GROUPS, UI.PreferencePage_AutoExportResourceGroup, this.getFieldEditorParent());

    this.addField(this.dir);
    this.addField(this.exportImage);
    this.addField(this.autoExportResourceGroups);
    // the key that MessageUIDGenerator appends to the UIDs of new messages
    this.addField(new StringFieldEditor(PreferenceConstants.DEPLOYMENT_KEY, UI.PreferencePage_DeploymentKey, this.getFieldEditorParent()));

  }

  @Override
  public void init(IWorkbench workbench)
  {}

  @Override
  protected void checkState()
  {
    // The base class checks every editor, including the non-empty directory rule, and this page
    // only clears the error message once all of them pass.
    super.checkState();
    if (!isValid())
    {
      return;
    }
    setErrorMessage(null);
    setValid(true);
  }

}
