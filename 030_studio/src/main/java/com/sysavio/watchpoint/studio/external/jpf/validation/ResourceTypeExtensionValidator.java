/*
 * Validates a plugin-framework extension that declares a resource type, returning human-readable
 * problems where an empty list means valid. The framework integrity check runs first, and the
 * communication rules run only when it produced no messages. Those rules are an adaptor that names
 * exactly one of "default" or "custom", and message UIDs that are unique. Messages accumulate in
 * one list passed through each private step.
 */
package com.sysavio.watchpoint.studio.external.jpf.validation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.java.plugin.registry.Extension;
import org.java.plugin.registry.IntegrityCheckReport;

public final class ResourceTypeExtensionValidator {

  private ResourceTypeExtensionValidator() {}

  /**
   * Builds a fresh list per call, so callers own the result; the report must be the integrity
   * report that covers this extension.
   */
  public static List<String> validate(Extension extension, IntegrityCheckReport report) {

    List<String> validationMessages = new ArrayList<String>();

    validateExtension(extension, report, validationMessages);
    
    // Communication checks are skipped once the framework flags the extension, so a framework
    // failure yields only the framework messages.
    if (validationMessages.size() == 0) {
      validateCommunication(extension, validationMessages);
    }

    return validationMessages;
  }

  
  private static void validateExtension(Extension extension, IntegrityCheckReport report, List<String> validationMessages) {

    if (!extension.isValid()) {
      String message = "The Plugin Extension has failed framework validation.";
      validationMessages.add(message);

      // The report covers the whole registry, so items are filtered down to ERROR severity and to
      // this extension.
      for (IntegrityCheckReport.ReportItem reportItem : report.getItems()) {
        if (reportItem.getSeverity() != IntegrityCheckReport.Severity.ERROR) {
          continue;
        }

        // A report item with no source yields null here, which never equals either id and so is
        // dropped.
        String source = reportItem.getSource() != null ? reportItem.getSource().getId() : null;
        String expectedSource = extension.getDeclaringPluginDescriptor().getId();
        String alternativeSource = extension.getId();
        // An item counts if its source is either the extension itself or the plugin that declares
        // it; errors from unrelated plugins are ignored.
        boolean matchesExpected = alternativeSource.equals(source) || expectedSource.equals(source);

        if (matchesExpected) {
          message = reportItem.getMessage();
          validationMessages.add(message);
        }
      }
      return;
    }
  }

  private static void validateCommunication(Extension extension, List<String> validationMessages) {

    Extension.Parameter communicationParam = extension.getParameter("communication");

    // With no "communication" parameter, nothing further is checked and no message is added.
    if (communicationParam != null) {

      Extension.Parameter adaptorParam = communicationParam.getSubParameter("adaptor");
      validateAdaptor(adaptorParam, validationMessages);

      if (communicationParam.getSubParameter("messages") != null) {
        Extension.Parameter messagesParam = communicationParam.getSubParameter("messages");
        validateMessageUIDs(messagesParam, validationMessages);
      }
    }
  }

  private static void validateAdaptor(Extension.Parameter adaptorParam, List<String> validationMessages) {

    Extension.Parameter customParam = adaptorParam.getSubParameter("custom");
    Extension.Parameter defaultParam = adaptorParam.getSubParameter("default");

    boolean hasCustom = customParam != null;
    boolean hasDefault = defaultParam != null;

    // Equal flags mean both are present or both absent; exactly one present passes silently.
    if (hasCustom == hasDefault) {
      if (hasCustom) {
        String message = "The Adaptor configuration cannot contain both 'default' and 'custom' parameters.";
        validationMessages.add(message);
      } else {
        String message = "The Adaptor configuration must contain one of 'default' or 'custom' parameters.";
        validationMessages.add(message);
      }
    }
  }

  private static void validateMessageUIDs(Extension.Parameter messagesParam, List<String> validationMessages) {

    Collection<Extension.Parameter> messages = messagesParam.getSubParameters("message");
    List<String> uids = new ArrayList<String>();
    List<String> duplicatedUIDs = new ArrayList<String>();

    for (Extension.Parameter message : messages) {

      Extension.Parameter uidParam = message.getSubParameter("uid");
      String uid = uidParam.valueAsString();

      // Each UID is reported once however often it repeats: for UIDs a, b, a, a the duplicate list
      // is just [a], giving one message.
      if (uids.contains(uid) && !duplicatedUIDs.contains(uid)) {
        duplicatedUIDs.add(uid);
      }

      uids.add(uid);
    }

    for (String duplicatedUID : duplicatedUIDs) {
      String message = "The Message UID: " + duplicatedUID + " is not uniquely assigned to a message.";
      validationMessages.add(message);
    }
  }

}
