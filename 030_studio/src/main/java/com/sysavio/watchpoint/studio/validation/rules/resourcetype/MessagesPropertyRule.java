/*
 * Checks the messages of a resource type: no message may point to a different resource type, and
 * no two messages may share a UID or a name. One pass over the set flags foreign messages at once
 * and collects duplicate keys into sets. Only after the loop is one message added per duplicate
 * key, with that key as its parameter.
 */
package com.sysavio.watchpoint.studio.validation.rules.resourcetype;

import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationRule;
import com.sysavio.watchpoint.studio.validation.impl.ValidationMessageAdder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MessagesPropertyRule extends ValidationRule<ResourceType> {

	public List<ValidationMessage> validateRule(ResourceType target) {
		List<ValidationMessage> messages = new ArrayList<ValidationMessage>();
		validateMessages(target, messages);

		return messages;
	}

	private void validateMessages(ResourceType resourceType, List<ValidationMessage> messages) {
		Set<Message> rtMessages = resourceType.getMessages();

		// A null message set yields no validation messages; an empty set also yields none because
		// the loop never runs.
		if (rtMessages == null) {
			return;
		}

		Set<String> uids = new HashSet<String>();
		Set<String> duplicateUids = new HashSet<String>();
		Set<String> names = new HashSet<String>();
		Set<String> duplicateNames = new HashSet<String>();
		Set<String> reportedNames = new HashSet<String>();

		for (Message message : rtMessages) {
			ResourceType containedResourceType = message.getResourceType();

			// A message with no resource type is accepted. Only a non-null resource type that is
			// not equal to this one is flagged, and that finding is reported against the message
			// rather than the resource type.
			if (! resourceType.equals(containedResourceType) && containedResourceType != null) {
				ValidationMessageAdder.getInstance().addValidationMessage(
						messages,
						message,
						ValidationMessageCode.RESOURCE_TYPE_MESSAGE_RESOURCE_TYPE_INVALID
				);
			}

			// Messages without UIDs or names are skipped by the duplicate checks
			boolean skipUid = false;
			boolean skipName = false;

			String uid = message.getUid();
			String name = message.getName();

			// skip UIDs that are to be generated or are blank
			if (message.isUIDGenerationRequired() || uid == null || uid.trim().length() == 0) {
				skipUid = true;
			}

			if (name == null || name.trim().length() == 0) {
				skipName = true;
			}

			else {
				// Names are compared trimmed and case-insensitively, while UIDs below are compared
				// exactly. So "Alarm" and " alarm " clash, but UIDs "A1" and "a1" do not.
				name = name.trim().toLowerCase();
			}

			if (! skipUid) {
				// Collecting duplicates into a set means three messages with UID "X" still give a
				// single report for "X".
				if (uids.contains(uid)) {
					duplicateUids.add(uid);
				}

				else {
					uids.add(uid);
				}
			}

			if (! skipName) {
				if (names.contains(name)) {
					// The raw name is reported, once per normalised key, so differently spelled
					// variants give a single message.
					if (reportedNames.add(name)) {
						// Which spelling gets reported depends on the set's iteration order: it is
						// the raw name of the first message met whose normalised key was already
						// seen.
						duplicateNames.add(message.getName());
					}
				}

				else {
					names.add(name);
				}
			}
		}

		validateDuplicateUIDs(resourceType, duplicateUids, messages);
		validateDuplicateNames(resourceType, duplicateNames, messages);
	}

	private void validateDuplicateUIDs(ResourceType resourceType, Set<String> duplicateUids, List<ValidationMessage> messages) {
		for (String uid : duplicateUids) {
			ValidationMessageCode code = ValidationMessageCode.RESOURCE_TYPE_UID_DUPLICATES_ERROR;
			List<String> parameters = new ArrayList<String>();
			parameters.add(uid);
			ValidationMessageAdder.getInstance().addValidationMessage(messages, resourceType, code, parameters);
		}
	}

	private void validateDuplicateNames(ResourceType resourceType, Set<String> duplicateNames, List<ValidationMessage> messages) {
		for (String name : duplicateNames) {
			ValidationMessageCode code = ValidationMessageCode.RESOURCE_TYPE_MESSAGE_NAME_DUPLICATES_ERROR;
			List<String> parameters = new ArrayList<String>();
			parameters.add(name);
			ValidationMessageAdder.getInstance().addValidationMessage(messages, resourceType, code, parameters);
		}
	}
}
