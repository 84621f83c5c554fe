package com.sysavio.watchpoint.pmm.schedule.notify;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.schedule.ScheduleRuntimeException;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * An abstract generator implementation, solves common task for notification
 * generation.
 */
public abstract class AbstractNotificationGenerator implements
		INotificationGenerator {

	private String metadataFieldName;
	private String metadataFieldType;

	public static final String PROGRESS_UI_SETTINGS_GROUP = "com.ericsson.cms.pmm.progress";

	public static final String PROP_NOTIFICATION_GENERATION_INTERAL = "notification_generation_interval";

	public static final String PROP_TITLE_PROCESSING_STATUS_DELAY = "title_processing_status_delay";

	public static final String PROP_FUTURE = "future";
	public static final String PROP_PAST = "past";

	public static final String PROP_PLANNER_STATUS_OFFSET = "planner_schedule_offset";
	public static final String PROP_PITCHER_STATUS_OFFSET = "pitch_schedule_offset";

	public static final String PROP_FIELD_NAME = "metadata_variable_xpath";
	public static final String PROP_FIELD_TYPE = "metadata_variable_type";

	private static final Logger logger = Logger
			.getLogger(AbstractNotificationGenerator.class);

	private IConfigurationService configurationService = (IConfigurationService) InjectionUtil
			.injectInstance(
					"cms/ConfigurationService/local",
					IConfigurationService.class);

	/**
	 * Field initializers run before this body, so configurationService is already set. Subclass
	 * fields are not yet assigned, so nothing called from here may rely on them. A missing field
	 * name or type makes construction fail.
	 */
	AbstractNotificationGenerator() {
		setTitleMetadataInfo();
	}

	/**
	 * {@inheritDoc}
	 */
	@Transactional
	public Notification getNotification(Schedule schedule) {

		// A schedule without titles never produces a notification.
		if (schedule.getTitles().isEmpty()) {
			return null;
		}

		NotificationSetting cfg = getNoficiationOffset();

		int delta = cfg.offset ;

		// The deadline is the schedule date shifted by the configured offset in days, keeping its
		// time of day. For example, offset -2 on a schedule for day 10 gives day 8.
		Date deadline = diff(schedule.getDate(), delta );

		logger.debug("Deadline " + deadline);
		// Compared with today at 0:00, so a deadline later than midnight, even on today's date, is
		// not yet due and yields null.
		if (deadline.after(getToday())) {
			logger.debug(schedule + (", is after cutoff date "));
			return null;
		}

		boolean warn = false;

		Collection<Title> titles = new HashSet<Title>();

		Notification notif = null;

		for (Title title : schedule.getTitles()) {
			if (isTitleDelayed(title)) {
				logger.debug("Adding notification for " + schedule + ", title "
						+ title);

				// Created lazily, so a notification exists only when at least one title is
				// delayed. In that case warn is true and notif is non-null.
				if (notif == null) {
					notif = new Notification(schedule);
				}
				notif.addTitleId(title.getId());

				titles.add(title);
				warn = true;
			}
		}

		if (warn) {
			addMessage(notif, titles);
		}

		return notif;
	}

	/**
	 * Constructs the short message consisting of metadata fields for given
	 * titles.
	 * 
	 * @param titles
	 *            list of titles
	 * @return string representing the message
	 */
	@Transactional
	protected String constructMessage(Collection<Title> titles) {

		String message = "";

		// Without these settings the result is null. Otherwise values are joined with ", " in the
		// collection's iteration order. A title whose field is missing or empty contributes its id
		// instead, e.g. "Ep1, 42, Ep3".
		if ((metadataFieldName == null) || (metadataFieldType == null)) {
			return null;
		}

		for (Title t : titles) {

			Field f = getMetadataField(t, metadataFieldType, metadataFieldName);

			String value = f != null ? f.getValue() : null;

			if (value == null || value.length() == 0) {
				value = t.getId().toString();
			}

			if (message.length() > 0) {
				message += ", ";
			}

			message += value;
		}

		return message;
	}

	/**
	 * Searches for field in the title's assets.
	 * 
	 * @param t
	 *            the {@link Title}
	 * @param assetType
	 *            the asset type
	 * @param fieldName
	 *            xpath against asset's metadata
	 * @return matching field
	 */
	private Field getMetadataField(Title t, String assetType, String fieldName) {

		// Assets are searched in list order and the first one holding the field wins.
		List<Asset> assets = t.getAssets(assetType);

		for (Asset asset : assets) {
			Field f = asset.getField(fieldName);
			if (f != null) {
				return f;
			}
		}

		return null;
	}

	/**
	 * Adds the message to the notification.
	 * 
	 * @param n
	 *            the {@link Notification}
	 * @param titles
	 *            collection of {@link Title} titles
	 */
	protected abstract void addMessage(Notification n,
			Collection<Title> titles);

	/**
	 * Returns the notification type
	 * 
	 * @return string representing schedule type
	 */
	protected abstract String getType();

	/**
	 * Returns todays date. Time part is set to 0:00:00.
	 * 
	 * @return {@link Date} of the day 0:00:00.
	 */
	protected Date getToday() {
		Date now = new Date();
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(now);

		// Midnight in the default time zone.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		return calendar.getTime();
	}

	/**
	 * Adds the given number of days to the given date.
	 * 
	 * @param date
	 *            given date
	 * @param days
	 *            positive or negative amount of days
	 * @return the shifted {@link Date}
	 */
	protected Date diff(Date date, int days) {

		Calendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		// Calendar.add rolls over month and year boundaries: day 30 of a 31-day month plus 3 gives
		// day 2 of the next month. Negative values go back.
		calendar.add(Calendar.DAY_OF_MONTH, days);

		return calendar.getTime();
	}

	/**
	 * Returns the number of days which must pass before notification of
	 * delivered date is delayed.
	 * 
	 * @return delta in days
	 */
	protected abstract NotificationSetting getNoficiationOffset();

	/**
	 * Reads the title metadata variable.
	 */
	protected void setTitleMetadataInfo() {

		Map<String, String> progSettings = getConfiguration();

		metadataFieldName = progSettings.get(PROP_FIELD_NAME);

		logger.debug("metadataFieldName " + metadataFieldName);

		metadataFieldType = progSettings.get(PROP_FIELD_TYPE);

		logger.debug("metadataFieldType " + metadataFieldType);

		if ((metadataFieldName == null) || (metadataFieldType == null)) {
			throw new ScheduleRuntimeException(
					"Variable name and type must be specified.");
		}

	}

	/**
	 * Retrieve UI configuration info
	 * 
	 */
	protected Map<String, String> getConfiguration() {
		// The metadata settings and both offsets are read from this property group on every call.
		return configurationService
				.getProperties(PROGRESS_UI_SETTINGS_GROUP);
	}

	/**
	 * Resolve title status.
	 * 
	 * @param title
	 *            application level {@link Title}
	 * @return boolean true if title is NOT ready
	 */
	protected abstract boolean isTitleDelayed(Title title);
}
