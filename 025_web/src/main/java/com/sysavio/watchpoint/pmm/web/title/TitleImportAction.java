/*
 * Imports titles from an external source into the system, or synchronizes existing titles with
 * their source, either for one title or for a batch of selected keys. Each public Struts dispatch
 * method reads an ExternalTitleForm and looks up ITitleService through the default
 * ServiceRegistry. A failure for one title does not stop the rest: handleFailure logs it and turns
 * it into ActionMessages keyed by that title's key. The form then collects the titles that
 * succeeded and those that failed, plus an operation name, for the "default" forward. Import keys
 * are serialized maps of external key fields, while sync keys are numeric title ids.
 */
package com.sysavio.watchpoint.pmm.web.title;

import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleService;
import com.sysavio.watchpoint.pmm.title.TitleServiceException;
import com.sysavio.watchpoint.pmm.title.provider.ITitleProvider;
import com.sysavio.watchpoint.pmm.title.provider.ITitleProviderRegistry;
import com.sysavio.watchpoint.pmm.util.validation.ValidationException;
import com.sysavio.watchpoint.pmm.util.validation.ValidationMessage;
import com.sysavio.watchpoint.pmm.web.util.TitleFacade;
import com.sysavio.watchpoint.pmm.web.util.TitleHelper;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.actions.MappingDispatchAction;

public class TitleImportAction extends MappingDispatchAction {
   private static final Logger     logger = Logger.getLogger(TitleImportAction.class);

   /**
    * These message keys are used only when the exception is neither a ValidationException nor a
    * TitleServiceException.
    */
   private static final String     IMPORT_FAILED_KEY = "error.title.import.failure";
   private static final String     SYNC_FAILED_KEY = "error.title.sync.failure";

   /**
    * Imports every selected external key in turn. A missing or empty selection throws instead of
    * forwarding, so the result page is never reached with nothing to report.
    */
   public ActionForward importTitles (ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
      final ExternalTitleForm extForm = (ExternalTitleForm) form;
      final String selectedTitles[] = extForm.getSelectedTitles();

      if (selectedTitles == null || selectedTitles.length == 0) {
         throw new RuntimeException("No titles selected for import.");
      }

      final List<Title> importedTitles = new ArrayList<>();
      // LinkedHashMap keeps failures in selection order, mapping each raw key to its readable
      // label; for example, a key that decodes to {a=1, b=2} is stored with the label "a: 1, b:
      // 2".
      final Map<String, String> failedTitles = new LinkedHashMap<>();
      final ActionMessages messages = new ActionMessages();

      for (String selectedTitle : selectedTitles) {
         try {
            importedTitles.add(importTitle(extForm, selectedTitle));
         }
         catch (Exception e) {
            handleFailure(e, selectedTitle, messages, request, true);
            failedTitles.put(selectedTitle, describeTitleExternalKey(selectedTitle));
         }
      }

      extForm.setSuccessfulTitles(importedTitles);
      extForm.setFailedTitles(failedTitles);
      // Resolves the source's display name from the form's asset DB id so the result page can name
      // where the titles came from.
      setExternalSourceName(extForm);
      extForm.setOperationName("imported");

      // Messages are saved only when at least one title failed.
      if (!messages.isEmpty()) {
         saveMessages(request, messages);
      }

      return mapping.findForward("default");
   }

   /**
    * Single-title variant using the form's external key. On failure the exception is not rethrown:
    * the form gets a one-entry failed map instead of a title, and the request still goes to the
    * "default" forward.
    */
   public ActionForward importTitle (ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
      final ExternalTitleForm extForm = (ExternalTitleForm) form;
      String titleKey = extForm.getExternalKey();

      try {
         Title newTitle = importTitle(extForm, titleKey);
         extForm.setTitle(newTitle);
      }
      catch (Exception e) {
         ActionMessages messages = new ActionMessages();
         handleFailure(e, titleKey, messages, request, true);
         Map<String, String> failedTitles = new HashMap<>();
         failedTitles.put(titleKey, describeTitleExternalKey(titleKey));
         extForm.setFailedTitles(failedTitles);
         saveMessages(request, messages);
      }

      extForm.setOperationName("imported");
      setExternalSourceName(extForm);
      return mapping.findForward("default");
   }

   /**
    * Here the selected values are title ids, not external keys. A non-numeric id makes
    * Long.parseLong throw, and that is reported as a generic sync failure for that entry only.
    */
   public ActionForward synchronizeTitles (ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
      final ExternalTitleForm extForm = (ExternalTitleForm) form;
      final String selectedTitles[] = extForm.getSelectedTitles();

      if (selectedTitles == null || selectedTitles.length == 0) {
         throw new RuntimeException("No titles selected for sync.");
      }

      ServiceRegistry registry = ServiceRegistry.getDefault();
      ITitleService titleService = registry.lookup(ITitleService.class);

      final ActionMessages messages = new ActionMessages();
      final List<Title> successfulTitles = new ArrayList<>();
      final Map<String, Title> failedTitles = new LinkedHashMap<>();

      for (String selectedTitle : selectedTitles) {
         // Declared outside the try so the failed map records what was reached. If parsing or
         // lookup fails, the map gets null under the key; if syncTitle fails, it gets the title as
         // found.
         Title title = null;

         try {
            title = TitleFacade.findTitle(Long.parseLong(selectedTitle));
            title = titleService.syncTitle(title);
            successfulTitles.add(title);
         }
         catch (Exception e) {
            handleFailure(e, selectedTitle, messages, request, false);
            failedTitles.put(selectedTitle, title);
         }
      }

      if (!messages.isEmpty()) {
         saveMessages(request, messages);
      }

      extForm.setSuccessfulTitles(successfulTitles);
      extForm.setFailedTitles(failedTitles);
      extForm.setOperationName("synchronized");
      return mapping.findForward("default");
   }

   /**
    * Syncs the title whose id is on the form. A title with no external location first takes the
    * form's asset DB and metadata, so that syncTitle has a source to work against.
    */
   public ActionForward synchronizeTitle (ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
      final ExternalTitleForm extForm = (ExternalTitleForm) form;
      Title title = null;

      try {
         title = TitleFacade.findTitle(extForm.getId());
         String externalLocationId = title.getExternalLocation();

         // Null, empty and whitespace-only locations all count as missing.
         if (externalLocationId == null || externalLocationId.trim().length() == 0) {
            /*
             * The title has no external location yet: take it from the form and copy the form's
             * metadata onto the title before syncing.
             */
            title.setExternalLocation(extForm.getAssetDB());
            TitleHelper.copyMetadata(extForm.getTitlesData(), title);
         }

         ServiceRegistry registry = ServiceRegistry.getDefault();
         ITitleService titleService = registry.lookup(ITitleService.class);

         title = titleService.syncTitle(title);
         extForm.setTitle(title);
      }
      catch (Exception e) {
         final ActionMessages messages = new ActionMessages();
         // Failures are keyed by the id as a string, so the messages and the failed-map entry
         // share one key.
         String key = Long.toString(extForm.getId());
         handleFailure(e, key, messages, request, false);

         final Map<String, Title> failedTitles = new HashMap<>();
         failedTitles.put(key, title);
         extForm.setFailedTitles(failedTitles);
         saveMessages(request, messages);
      }

      extForm.setOperationName("synchronized");
      setExternalSourceName(extForm);
      return mapping.findForward("default");
   }

   /**
    * Decodes the external key into field name/value pairs and fetches the matching title from the
    * source given by the form's asset DB, using the form's type as the spec name. It then returns
    * whatever the service's importTitle gives back. Exceptions propagate so that the callers can
    * route them to handleFailure.
    */
   private Title importTitle (ExternalTitleForm extForm, String titleExternalKey) {
      String specName = extForm.getType();
      String externalSourceId = extForm.getAssetDB();
      TitleExternalKeySerializer serializer = TitleExternalKeySerializer.newInstance();
      Map<String, String> keys = serializer.deserialize(titleExternalKey);

      // Look up the title by external key and import it.
      ServiceRegistry registry = ServiceRegistry.getDefault();
      ITitleService titleService = registry.lookup(ITitleService.class);
      Title title = titleService.getExternalTitle(specName, externalSourceId, keys);
      return titleService.importTitle(title);
   }

   /**
    * Every failure is logged with its stack trace before being mapped to messages under titleKey.
    * Each validation message becomes one action message, and a TitleServiceException contributes
    * its failure message. Anything else gets the generic import or sync key, with isImport
    * choosing only the wording and that fallback key.
    */
   private void handleFailure (Exception exception, String titleKey, ActionMessages actionMessages, HttpServletRequest request, boolean isImport) {
      String actionName = isImport ? "import" : "sync";
      String msg = "Failure during title " + actionName + ", failed Title key[" + titleKey + "].";
      logger.error(msg, exception);

      if (exception instanceof ValidationException) {
         ValidationException ve = (ValidationException) exception;
         List<ValidationMessage> messages = ve.getValidationMessages();
         addActionMessages(actionMessages, request, titleKey, messages);
      }
      else if (exception instanceof TitleServiceException) {
         TitleServiceException tse = (TitleServiceException) exception;
         addActionMessages(actionMessages, request, titleKey, tse.getFailureMessage());
      }
      else {
         String messageKey = isImport ? IMPORT_FAILED_KEY : SYNC_FAILED_KEY;
         // The boolean overload with true treats messageKey as a resource-bundle key rather than
         // literal text.
         actionMessages.add(titleKey, new ActionMessage(messageKey, true));
      }
   }

   /**
    * Builds "name: value" pairs joined by ", " in the decoded map's iteration order, and an empty
    * map yields "". If the key cannot be decoded, a warning is logged and the raw key is returned,
    * so building a label never throws.
    */
   private String describeTitleExternalKey (String externalKey) {
      try {
         TitleExternalKeySerializer serializer = TitleExternalKeySerializer.newInstance();
         Map<String, String> externalKeys = serializer.deserialize(externalKey);
         StringBuilder buf = new StringBuilder();
         // Suppresses the separator before the first pair, so {a=1} gives "a: 1" with no leading
         // comma.
         boolean isFirst = true;

         for (String key : externalKeys.keySet()) {
            String value = externalKeys.get(key);

            if (isFirst) {
               isFirst = false;
            }
            else {
               buf.append(", ");
            }

            buf.append(key);
            buf.append(": ");
            buf.append(value);
         }

         return buf.toString();
      }
      catch (Exception e) {
         logger.warn("Failed to parse the Title external key: " + externalKey + " when creating displayable key.", e);
         return externalKey;
      }
   }

   /**
    * A missing or blank asset DB id leaves the display name as "". Otherwise the name comes from
    * the provider instance registered for that id, and a null name is also turned into "".
    */
   private void setExternalSourceName (ExternalTitleForm titleSearchForm) {
      String externalSourceId = titleSearchForm.getAssetDB();
      String name = "";

      if (externalSourceId != null && externalSourceId.trim().length() > 0) {
         ServiceRegistry serviceRegistry = ServiceRegistry.getDefault();

         ITitleProviderRegistry registry = serviceRegistry.lookup(ITitleProviderRegistry.class);
         ITitleProvider externalProvider = registry.getProviderForTitle(externalSourceId);
         name = externalProvider.getProviderInstance(externalSourceId).getName();

         if (name == null) {
            name = "";
         }
      }

      titleSearchForm.setAssetDBName(name);
   }

   /**
    * Every validation message is added under the same property key, so all of one title's errors
    * are grouped together.
    */
   private void addActionMessages (ActionMessages actionMessages, HttpServletRequest request, String messageKey, List<ValidationMessage> validationMessages) {
      for (ValidationMessage message : validationMessages) {
         addActionMessages(actionMessages, request, messageKey, message);
      }
   }

   /**
    * The validation code is used as the message resource key, and its properties, in list order,
    * fill the placeholders {0}, {1} and so on.
    */
   private void addActionMessages (ActionMessages actionMessages, HttpServletRequest request, String messageKey, ValidationMessage validationMessage) {
      String key = validationMessage.getCode();
      Object values[] = validationMessage.getProperties().toArray();
      ActionMessage actionMessage = new ActionMessage(key, values);
      actionMessages.add(messageKey, actionMessage);
   }
}
