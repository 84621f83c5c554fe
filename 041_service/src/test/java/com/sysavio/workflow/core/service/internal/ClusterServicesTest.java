/*
 * Starts two embedded Hazelcast members once for the class, keeps them in static fields shared by
 * every test, and shuts them down afterwards. The service objects under test are built inside each
 * test and find their member on their own. Each test then reads or changes the same distributed
 * structures through the second member, polling with await wherever a change arrives
 * asynchronously. Every structure gets a random UUID in its name so the tests cannot see each
 * other's data.
 */
package com.sysavio.workflow.core.service.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hazelcast.config.Config;
import com.hazelcast.config.JoinConfig;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.HazelcastInstanceAware;
import com.hazelcast.core.IMap;
import com.sysavio.workflow.core.service.Cluster;
import com.sysavio.workflow.core.service.thread.DistributedCallable;

import java.io.Serializable;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The cluster services on two embedded members of one cluster (127.0.0.1, no multicast): the
 * services run on the first member, the tests look at the cluster from the second.
 */
public class ClusterServicesTest {
	private static HazelcastInstance first;
	private static HazelcastInstance second;

	@BeforeClass
	public static void startMembers() {
		// A random group name keeps these members from joining any other cluster on the same host,
		// such as a parallel build.
		String cluster = "wf-test-" + UUID.randomUUID();
		first = Hazelcast.newHazelcastInstance(config(cluster));
		second = Hazelcast.newHazelcastInstance(config(cluster));
		// Both members must have joined before any test runs; otherwise the second member would
		// see none of the services' data.
		assertEquals(2, first.getCluster().getMembers().size());
	}

	private static Config config(String cluster) {
		Config config = new Config();
		config.getGroupConfig().setName(cluster);
		config.setProperty("hazelcast.logging.type", "none");
		config.setProperty("hazelcast.phone.home.enabled", "false");
		config.setProperty("hazelcast.wait.seconds.before.join", "0");
		// The first member binds 5901; with auto-increment the second takes the next free port,
		// normally 5902.
		config.getNetworkConfig().setPort(5901).setPortAutoIncrement(true);
		config.getNetworkConfig().getInterfaces().setEnabled(true).addInterface("127.0.0.1");
		JoinConfig join = config.getNetworkConfig().getJoin();
		join.getMulticastConfig().setEnabled(false);
		// With multicast off, listing 5901 to 5905 as TCP members lets each member find the other,
		// whichever of these ports it got.
		for (int port = 5901; port <= 5905; port++) {
			join.getTcpIpConfig().setEnabled(true).addMember("127.0.0.1:" + port);
		}
		return config;
	}

	@AfterClass
	public static void stopMembers() {
		// Shuts down every Hazelcast instance in this JVM, including any that the services under
		// test created.
		Hazelcast.shutdownAll();
	}

	/**
	 * Polls the condition every 20 ms for up to 10 seconds; fail throws an AssertionError, which
	 * ends both the loop and the test.
	 */
	private static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("condition not met in time");
			}
			Thread.sleep(20);
		}
	}

	@Test
	public void servicesUseTheOldestMember() {
		// The test expects the services to use the member started first and to count it as master.
		assertSame(first, Cluster.instance());
		assertTrue(Cluster.isMaster());
	}

	@Test
	public void replicatedCacheFollowsTheOtherMembersChanges() throws Exception {
		String name = "titles-" + UUID.randomUUID();
		ReplicatedCompositeCache<String> cache = new ReplicatedCompositeCache<String>(name, 10);
		cache.start();
		try {
			// The second member reads the value with no await, so add is expected to reach the map
			// before it returns.
			cache.add("t1", "Heat");
			IMap<Object, Object> map = second.getMap(name);
			assertEquals("Heat", map.get("t1"));

			// Changes made from the second member reach the cache asynchronously, so put, remove
			// and clear are each checked with await.
			map.put("t2", "Ronin");
			await(() -> "Ronin".equals(cache.get("t2")));
			map.remove("t1");
			await(() -> cache.get("t1") == null);
			map.clear();
			await(() -> cache.count() == 0);
		} finally {
			cache.stop();
		}
	}

	@Test
	public void multiValueCacheKeepsOneOfEqualValuesPerKey() {
		String name = "sites-" + UUID.randomUUID();
		DistributedMultiValueCache<String> cache = new DistributedMultiValueCache<String>(name, 100);
		cache.start();
		try {
			assertTrue(cache.add("title", "siteA"));
			assertTrue(cache.add("title", "siteB"));
			// Adding siteA again still returns true, but valueCount stays 2, because equal values
			// are kept once per key.
			assertTrue(cache.add("title", "siteA"));
			assertEquals(2, cache.valueCount("title"));
			assertEquals(new HashSet<String>(Arrays.asList("siteA", "siteB")), new HashSet<Object>(second.getMultiMap(name).get("title")));
			assertTrue(cache.remove("title", "siteA"));
			// siteA is already gone, so this second remove returns false.
			assertFalse(cache.remove("title", "siteA"));
			assertTrue(cache.containsEntry("title", "siteB"));
			assertEquals(1, cache.get("title").size());
		} finally {
			cache.stop();
		}
	}

	/** Says which member ran it; fails with IllegalStateException until its counter reaches zero. */
	static class WhereAmI implements DistributedCallable<String>, HazelcastInstanceAware {
		private static final long serialVersionUID = 1L;
		/**
		 * Static, so every deserialized task shares one counter; this works only because both
		 * members run in this JVM.
		 */
		static final AtomicInteger failuresLeft = new AtomicInteger();
		private final Object key;
		/**
		 * Transient, so it is not sent with the task; Hazelcast sets it on the member that runs
		 * the task.
		 */
		private transient HazelcastInstance member;

		WhereAmI(Object key) {
			this.key = key;
		}

		public Object getKey() {
			return key;
		}

		public void setHazelcastInstance(HazelcastInstance member) {
			this.member = member;
		}

		public String call() {
			// The counter is decremented before the check: set to 2, the calls see 2 and 1 and
			// throw, and the third sees 0, returns and leaves -1.
			if (failuresLeft.getAndDecrement() > 0) {
				throw new IllegalStateException("not yet");
			}
			return member.getCluster().getLocalMember().getUuid();
		}
	}

	@Test
	public void recoverableSchedulerCompletesATaskStillRunningAtStop() throws Exception {
		RecoverableDistributedScheduler<String> scheduler = new RecoverableDistributedScheduler<String>("scheduler-" + UUID.randomUUID(), 1);
		scheduler.start();
		// The intersection cast makes the lambda serializable so it can be sent to a member.
		Future<String> running = scheduler.schedule((Callable<String> & Serializable) () -> {
			Thread.sleep(1000);
			return "late";
		});
		// stop comes while the task still sleeps; the test expects the future to deliver "late"
		// instead of being cancelled.
		scheduler.stop();
		assertEquals("late", running.get(5, TimeUnit.SECONDS));
	}

	@Test
	public void recoverableSchedulerRoutesByKeyAndRetriesRecoverableErrors() throws Exception {
		RecoverableDistributedScheduler<String> scheduler = new RecoverableDistributedScheduler<String>("scheduler-" + UUID.randomUUID(), 2);
		final AtomicInteger completed = new AtomicInteger();
		scheduler.addTaskCompletionListener((callable, future) -> completed.incrementAndGet());
		scheduler.start();
		try {
			InetSocketAddress secondAddress = second.getCluster().getLocalMember().getSocketAddress();
			String secondId = second.getCluster().getLocalMember().getUuid();
			WhereAmI.failuresLeft.set(0);
			// The key is the second member's address and the result is that member's UUID, so a
			// key of this kind is expected to route the task there.
			assertEquals(secondId, scheduler.schedule(new WhereAmI(secondAddress)).get(10, TimeUnit.SECONDS));

			// With IllegalStateException marked recoverable, the two failures are retried until
			// the third call succeeds; this needs a default limit of at least two retries.
			scheduler.addRecoverableError(IllegalStateException.class);
			WhereAmI.failuresLeft.set(2);
			assertEquals(secondId, scheduler.schedule(new WhereAmI(secondAddress)).get(10, TimeUnit.SECONDS));

			scheduler.setMaximumRetryAttempts(1);
			// With one retry allowed, the first call takes the counter from 5 to 4 and the retry
			// takes it from 4 to 3, and both throw. The future fails with the task's exception and
			// the counter ends at 3.
			WhereAmI.failuresLeft.set(5);
			Future<String> failing = scheduler.schedule(new WhereAmI(secondAddress));
			try {
				failing.get(10, TimeUnit.SECONDS);
				fail("should fail after one retry");
			} catch (ExecutionException e) {
				assertTrue(e.getCause() instanceof IllegalStateException);
			}
			assertEquals(3, WhereAmI.failuresLeft.get());
			// The listener counts all three tasks, the failed one too; it may fire after get
			// returns, hence the await.
			await(() -> completed.get() == 3);
		} finally {
			scheduler.stop();
		}
	}
}
