/*
 * Validates resource groups in two stages, each returning a FailureDescriptor or null.
 * validateExtension looks at the raw extension and the framework's integrity report.
 * validateDescriptor checks the group built from it, with the caller saying whether the name is
 * already loaded. Messages are collected into one list so that a single failure can report several
 * problems.
 */
package com.sysavio.watchpoint.studio.external.jpf.validation;

import com.sysavio.watchpoint.studio.external.jpf.model.FailureDescriptor;
import com.sysavio.watchpoint.studio.external.jpf.model.ResourceGroupDescriptor;
import java.util.ArrayList;
import java.util.List;
import org.java.plugin.registry.Extension;
import org.java.plugin.registry.IntegrityCheckReport;

/**
 * Checks resource groups read from their plug-ins: the extension as the framework parsed it, and the group it
 * describes.
 */
public final class ResourceGroupPluginValidator {

  /**
   * Static helpers only; the class cannot be instantiated.
   */
  private ResourceGroupPluginValidator() {}

  /** the failure of an extension that the framework rejected or that lacks a name or system id, else null */
  public static FailureDescriptor validateExtension(Extension extension, IntegrityCheckReport report) {
    List<String> messages = new ArrayList<String>();
    // A framework-rejected extension is reported only through the integrity report; its name and
    // system id parameters are not checked in that case.
    if (!extension.isValid()) {
      messages.add("The Plugin Extension has failed framework validation.");
      for (IntegrityCheckReport.ReportItem reportItem : report.getItems()) {
        // Items without a source get a null id, and equals never matches null, so they are
        // skipped.
        String source = reportItem.getSource() != null ? reportItem.getSource().getId() : null;
        // Only ERROR items whose source is this extension or its declaring plug-in are copied;
        // warnings and errors from other plug-ins are left out.
        if (reportItem.getSeverity() == IntegrityCheckReport.Severity.ERROR
            && (extension.getId().equals(source) || extension.getDeclaringPluginDescriptor().getId().equals(source))) {
          messages.add(reportItem.getMessage());
        }
      }
    } else {
      if (extension.getParameter("name") == null) {
        messages.add("The resource group has no name.");
      }
      if (extension.getParameter("systemId") == null) {
        messages.add("The resource group has no resource type system id.");
      }
    }
    // null means the extension passed.
    if (messages.isEmpty()) {
      return null;
    }
    FailureDescriptor failure = new FailureDescriptor();
    failure.setPluginId(extension.getDeclaringPluginDescriptor().getId());
    failure.setExtensionId(extension.getId());
    failure.setSummaryMessage("The Plugin Extension has failed basic validation.");
    failure.setErrorMessages(messages);
    return failure;
  }

  /** the failure of a group whose name is blank or already taken, or whose system id is blank, else null */
  public static FailureDescriptor validateDescriptor(ResourceGroupDescriptor descriptor, boolean exists) {
    List<String> messages = new ArrayList<String>();
    if (descriptor.getName() == null || descriptor.getName().trim().length() == 0) {
      messages.add("The resource group name is blank.");
    } else if (exists) {
      messages.add("A resource group named " + descriptor.getName() + " is already loaded.");
    }
    // Checked independently of the name, so up to two messages can come back.
    if (descriptor.getSystemId() == null || descriptor.getSystemId().trim().length() == 0) {
      messages.add("The resource group's resource type system id is blank.");
    }
    if (messages.isEmpty()) {
      return null;
    }
    FailureDescriptor failure = new FailureDescriptor();
    failure.setPluginId(descriptor.getPluginId());
    failure.setExtensionId(descriptor.getExtensionId());
    failure.setId(descriptor.getSystemId());
    failure.setName(descriptor.getName());
    failure.setSummaryMessage("Plugin Extension was successfully loaded, but failed validation.");
    failure.setErrorMessages(messages);
    return failure;
  }
}

