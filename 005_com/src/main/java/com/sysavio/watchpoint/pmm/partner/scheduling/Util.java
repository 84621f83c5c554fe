/*
 * Lists the parameter names a scheduled job can offer for a partner and fills in their values for
 * one partner, all under the "Partner" prefix. Both read partners through the IPartnerManagement
 * service, which is looked up in the ServiceRegistry on every call rather than held. The two date
 * helpers format a date for a workflow and move a date back to the start of its day.
 */
package com.sysavio.watchpoint.pmm.partner.scheduling;

import com.ericsson.cms.scheduler.Node;
import com.sysavio.watchpoint.pmm.entities.ContainerProperty;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The partner parameters a scheduled job can hand to its work orders: the partner's id, name,
 * provider id and lookup key and its container properties, as "Partner.&lt;name&gt;".
 */
final class Util {

    private static final String PARTNER = "Partner";
    private static final String WORKFLOW_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    private Util() {
    }

    /** The partner parameter names, with the container properties any active partner has. */
    static Node getPartnerParameters() {
        Node root = new Node(PARTNER);
        // A TreeSet drops names that several partners repeat and keeps the rest in alphabetical
        // order.
        Set<String> names = new TreeSet<>();
        for (Partner partner : getPartnerManagement().getAllActivePartners()) {
            if (partner.getProperties() != null) {
                for (ContainerProperty property : partner.getProperties()) {
                    names.add(property.getName());
                }
            }
        }
        // The four fixed names come first, in this order, and are removed from the set so a
        // property called "Id" is not listed twice; properties "Rating", "Id" and "Genre" give Id,
        // Name, ProviderId, LookupKey, Genre, Rating.
        for (String name : new String[] {"Id", "Name", "ProviderId", "LookupKey"}) {
            root.addChild(new Node(name));
            names.remove(name);
        }
        for (String name : names) {
            root.addChild(new Node(name));
        }
        return root;
    }

    static Map<String, String> getPartnerParameterValues(long partnerId) {
        return getPartnerParameterValues(getPartner(partnerId));
    }

    static Map<String, String> getPartnerParameterValues(Partner partner) {
        Map<String, String> values = new LinkedHashMap<>();
        // A null partner gives an empty map rather than an exception.
        if (partner == null) {
            return values;
        }
        if (partner.getProperties() != null) {
            for (ContainerProperty property : partner.getProperties()) {
                values.put(PARTNER + "." + property.getName(), property.getValue());
            }
        }
        // The fixed keys are put after the properties, so they win: a property called "Name" keeps
        // its place in the LinkedHashMap, but its value is replaced by the partner's name.
        values.put(PARTNER + ".Id", String.valueOf(partner.getId()));
        values.put(PARTNER + ".Name", partner.getName());
        values.put(PARTNER + ".ProviderId", partner.getProviderId());
        values.put(PARTNER + ".LookupKey", partner.getLookupKey());
        return values;
    }

    static Partner getPartner(Long partnerId) {
        return getPartnerManagement().getPartner(partnerId);
    }

    static String formatForWorkflow(Date date) {
        // Each call makes a new formatter because SimpleDateFormat is not thread-safe; the output
        // has seconds but no milliseconds or zone, in the JVM default time zone.
        return new SimpleDateFormat(WORKFLOW_DATE_FORMAT).format(date);
    }

    /** Moves the date, in place, to 00:00:00.000 of its day. */
    static void setTimeToStartOfTheDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // The Date object passed in is itself changed, and midnight is taken in the JVM default
        // time zone.
        date.setTime(calendar.getTimeInMillis());
    }

    private static IPartnerManagement getPartnerManagement() {
        return ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
    }
}
