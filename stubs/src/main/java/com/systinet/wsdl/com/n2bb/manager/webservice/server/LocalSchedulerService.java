/*
 * Stand-in for the outside scheduler service that the generated SOAP client talks to (its WSDL and
 * server are missing): a small in-memory replacement, one per service URL. It answers only from
 * what it was given (catchers, groups, packages) and from the pitches scheduled through it.
 */
package com.systinet.wsdl.com.n2bb.manager.webservice.server;

import com.systinet.wsdl.com.n2bb.manager.webservice.common.AssetInfo;
import com.systinet.wsdl.com.n2bb.manager.webservice.common.Catcher;
import com.systinet.wsdl.com.n2bb.manager.webservice.common.CatcherGroup;
import com.systinet.wsdl.com.n2bb.manager.webservice.common.PitchItem;
import com.systinet.wsdl.com.n2bb.manager.webservice.common.ScheduledItem;
import com.systinet.wsdl.com.n2bb.manager.webservice.common._package;

import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.rpc.Stub;

public class LocalSchedulerService implements SchedulerService, Stub {
	/** Status code of a pitch or item that is waiting (0, IN_QUEUE). */
	public static final long IN_QUEUE = 0L;

	private static final Map<String, LocalSchedulerService> SERVICES = new ConcurrentHashMap<String, LocalSchedulerService>();

	private final Map<Long, Catcher> catchers = new LinkedHashMap<Long, Catcher>();
	private final Map<String, List<Long>> groups = new LinkedHashMap<String, List<Long>>();
	private final Map<Long, _package> packages = new LinkedHashMap<Long, _package>();
	private final Map<Long, PitchItem> pitches = new LinkedHashMap<Long, PitchItem>();
	private final Map<String, Object> properties = new HashMap<String, Object>();
	private final AtomicLong pitchIds = new AtomicLong(1000);

	/** The service kept for the URL, created empty on first use. */
	public static LocalSchedulerService at(URL url) {
		return SERVICES.computeIfAbsent(url.toExternalForm(), u -> new LocalSchedulerService());
	}

	public synchronized LocalSchedulerService addCatcher(long id, String displayName) {
		catchers.put(id, new Catcher(id, displayName));
		return this;
	}

	public synchronized LocalSchedulerService addCatcherGroup(String name, long... catcherIds) {
		List<Long> ids = new ArrayList<Long>();
		for (long id : catcherIds) {
			ids.add(id);
		}
		groups.put(name, ids);
		return this;
	}

	public synchronized LocalSchedulerService addPackage(long id, String assetId, String providerId, int major, int minor) {
		packages.put(id, new _package(id, new AssetInfo(assetId, providerId, major, minor)));
		return this;
	}

	/** Records the delivery status of a pitch to one catcher, as the catcher reports it. */
	public synchronized void setItemStatus(long pitchId, long catcherId, long status) {
		PitchItem pitch = pitches.get(pitchId);
		for (ScheduledItem item : pitch.getItems()) {
			if (item.getCatcher().longValue() == catcherId) {
				item.setStatus(status);
			}
		}
	}

	/** Records the overall status of a pitch. */
	public synchronized void setPitchStatus(long pitchId, long status) {
		pitches.get(pitchId).setStatus(status);
	}

	public synchronized PitchItem getPitch(long pitchId) {
		return pitches.get(pitchId);
	}

	public synchronized CatcherGroup[] getCatcherGroups() {
		List<CatcherGroup> result = new ArrayList<CatcherGroup>();
		for (Map.Entry<String, List<Long>> group : groups.entrySet()) {
			List<Catcher> members = new ArrayList<Catcher>();
			for (Long id : group.getValue()) {
				members.add(catchers.get(id));
			}
			result.add(new CatcherGroup(group.getKey(), members.toArray(new Catcher[0])));
		}
		return result.toArray(new CatcherGroup[0]);
	}

	public synchronized Catcher[] getCatchers() {
		return catchers.values().toArray(new Catcher[0]);
	}

	public synchronized _package[] getPackages() {
		return packages.values().toArray(new _package[0]);
	}

	public synchronized PitchItem[] getAllScheduledPitchDetails(long[] ids) throws SchedulerService_getAllScheduledPitchDetails_comN2BbManagerWebserviceCommonServiceException_Fault {
		PitchItem[] result = new PitchItem[ids.length];
		for (int i = 0; i < ids.length; i++) {
			result[i] = pitches.get(ids[i]);
			if (result[i] == null) {
				throw new SchedulerService_getAllScheduledPitchDetails_comN2BbManagerWebserviceCommonServiceException_Fault("Unknown pitch: " + ids[i]);
			}
		}
		return result;
	}

	public synchronized Long[] schedule(Long[] packageIds, Long[] catcherIds, Calendar date, boolean videoSecure, long pitcherId)
			throws SchedulerService_schedule_comN2BbManagerWebserviceCommonServiceException_Fault {
		if (catcherIds == null || catcherIds.length == 0) {
			throw new SchedulerService_schedule_comN2BbManagerWebserviceCommonServiceException_Fault("No catchers to pitch to");
		}
		for (Long catcherId : catcherIds) {
			if (!catchers.containsKey(catcherId)) {
				throw new SchedulerService_schedule_comN2BbManagerWebserviceCommonServiceException_Fault("Unknown catcher: " + catcherId);
			}
		}
		Long[] result = new Long[packageIds.length];
		for (int i = 0; i < packageIds.length; i++) {
			if (!packages.containsKey(packageIds[i])) {
				throw new SchedulerService_schedule_comN2BbManagerWebserviceCommonServiceException_Fault("Unknown package: " + packageIds[i]);
			}
			result[i] = newPitch(packageIds[i], catcherIds, date);
		}
		return result;
	}

	public synchronized Long[] reschedule(Long pitchId, Calendar date) throws SchedulerService_reschedule_comN2BbManagerWebserviceCommonServiceException_Fault {
		PitchItem old = pitches.get(pitchId);
		if (old == null) {
			throw new SchedulerService_reschedule_comN2BbManagerWebserviceCommonServiceException_Fault("Unknown pitch: " + pitchId);
		}
		Long[] catcherIds = new Long[old.getItems().length];
		for (int i = 0; i < catcherIds.length; i++) {
			catcherIds[i] = old.getItems()[i].getCatcher();
		}
		pitches.remove(pitchId);
		return new Long[] { newPitch(old.getPackageId(), catcherIds, date) };
	}

	private Long newPitch(Long packageId, Long[] catcherIds, Calendar date) {
		ScheduledItem[] items = new ScheduledItem[catcherIds.length];
		for (int i = 0; i < items.length; i++) {
			items[i] = new ScheduledItem(catcherIds[i], IN_QUEUE);
		}
		Long id = pitchIds.incrementAndGet();
		pitches.put(id, new PitchItem(id, packageId, (Calendar) date.clone(), IN_QUEUE, items));
		return id;
	}

	/**
	 * Only stores the value, so no property changes how this stub answers, not even the endpoint
	 * address; a JAX-RPC stub applies its standard properties, such as the endpoint address, to
	 * its calls and throws JAXRPCException for a property name it does not support.
	 */
	public void _setProperty(String name, Object value) {
		properties.put(name, value);
	}

	/**
	 * A name that was never set gives null here, where a JAX-RPC stub throws JAXRPCException for a
	 * property name it does not support.
	 */
	public Object _getProperty(String name) {
		return properties.get(name);
	}

	public Iterator<String> _getPropertyNames() {
		return properties.keySet().iterator();
	}
}
