/*
 * Eclipse preference page with two text fields naming the message dispatcher class and the message
 * handler class, stored in the plugin's preference store under keys from PreferenceConstants. The
 * workbench constructs the page and then calls createFieldEditors to build the fields; the
 * field-editor base class then loads each field from that store and saves it back.
 */
package com.sysavio.watchpoint.studio.ui.preferences;

import com.sysavio.watchpoint.studio.ui.UI;
import com.sysavio.watchpoint.studio.ui.WatchPointStudioPlugin;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class MappingToolPreferencePage extends FieldEditorPreferencePage implements
        IWorkbenchPreferencePage
{

  private StringFieldEditor            dispatcherClass;
  private StringFieldEditor            handlerClass;

  public MappingToolPreferencePage()
  {
    // GRID lays the field editors out in columns, with each label beside its text box.
    super(GRID);
    this.setPreferenceStore(WatchPointStudioPlugin.getDefault().getPreferenceStore());
    this.setDescription(UI.PreferencePage_Title);
  }

  @Override
  public void createFieldEditors()
  {

    this.dispatcherClass = new StringFieldEditor(PreferenceConstants.MESSAGE_DISPATCHER_CLASS, UI.PreferencePage_MessageDispatcherClass, this.getFieldEditorParent());
    this.handlerClass = new StringFieldEditor(PreferenceConstants.MESSAGE_HANDLER_CLASS, UI.PreferencePage_MessageHandlerClass, this.getFieldEditorParent());

    this.addField(this.dispatcherClass);
    this.addField(this.handlerClass);

  }

  @Override
  public void init(IWorkbench workbench)
  {}

  @Override
  protected void checkState()
  {
    // Keeps the result of the base class's check of every field, and only when all fields pass
    // does it clear any leftover error message.
    super.checkState();
    if (!isValid())
    {
      return;
    }
    setErrorMessage(null);
    setValid(true);
  }

}
