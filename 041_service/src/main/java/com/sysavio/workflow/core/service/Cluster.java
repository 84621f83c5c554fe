package com.sysavio.workflow.core.service;

import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.Member;
import com.hazelcast.core.Partition;

import java.net.InetSocketAddress;
import java.util.Iterator;

/**************************************************************
 * Distributed Cluster helper methods. 
 * <p>
 * Centralizes direct use of the underlying clustering service (e.g. Hazelcast).
 * 
 **************************************************************/
public final class Cluster {

	/**********************************************************
	 * Get the Hazelcast member of this JVM, the one the program started
	 * (Hazelcast 3 has no static default member). Where one JVM holds
	 * several members, the oldest serves.
	 * 
	 * @return
	 **********************************************************/
	public static HazelcastInstance instance() {
		HazelcastInstance found = null;
		for (HazelcastInstance h : Hazelcast.getAllHazelcastInstances()) {
			if (found == null || h.getCluster().getMembers().iterator().next().localMember()) {
				found = h;
			}
		}
		if (found == null) {
			throw new IllegalStateException("No Hazelcast member is running in this JVM");
		}
		return found;
	}
	
    /**********************************************************
     * Determine if local cluster node owns the key.
	 * 
     * @param key
     * @return
     **********************************************************/
    public static boolean owner(Object key) {
    	// True only when this JVM's member is the partition owner for the key; during
    	// repartitioning the owner can change, so the answer may be stale by the time it is used.
    	return localMember().equals(Cluster.getPartition(key).getOwner());
    }

	/**********************************************************
	 * Get the <code>Partition</code> entity for the key.
	 * 
	 * @param key
	 * @return
	 **********************************************************/
	public static Partition getPartition(Object key) {
		return instance().getPartitionService().getPartition(key);
	}

	/**********************************************************
	 * Get the Partition ID of the key.
	 * 
	 * @param key
	 * @return
	 **********************************************************/
	public static int getPartitionId(Object key) {
		Partition p = getPartition(key);
		return p.getPartitionId();
	}

	/**********************************************************
	 * Get the cluster node name which owns the key.
	 * 
	 * @param key
	 * @return
	 **********************************************************/
	public static String getMemberName(Object key) {
		Partition p = getPartition(key);
		Member m = p.getOwner();
		// The name is the owner member's toString form, so it is only as stable as that
		// representation.
		return m.toString();
	}

	/**********************************************************
	 * Get the local cluster <code>Member</code> of the local JVM.
	 * 
	 * @return
	 **********************************************************/
	public static Member localMember() {
		return instance().getCluster().getLocalMember();
	}

	/**********************************************************
	 * Get the <code>InetSocketAddress</code> of the local cluster member in the JVM.
	 * 
	 * @return
	 **********************************************************/
	public static InetSocketAddress localAddress() {
		return localMember().getInetSocketAddress();
	}

	/**********************************************************
	 * Get the cluster <code>Member</code> by its <code>InetSocketAddress</code>.
	 * 
	 * @param address
	 * @return
	 **********************************************************/
	public static Member memberForAddress(InetSocketAddress address) {
	    Member member = null;
	    // Linear scan over current members; the first member whose socket address equals the
	    // argument wins.
	    Iterator<Member> i = instance().getCluster().getMembers().iterator();
	    while (i.hasNext()) {
	        member = i.next();
	        if (member.getInetSocketAddress().equals(address)) {
                return member;
	        }
	    }
	    // Null means no current member has that address, for example after it left the cluster.
	    return null;
	}

	/**********************************************************
	 * Determines if the cluster <code>Member</code> for the specified
	 * <code>InetSocketAddress</code> exists.
	 * 
	 * @param address
	 * @return
	 **********************************************************/
	public static boolean memberForAddressExists(InetSocketAddress address) {
	    // Returns true exactly when memberForAddress finds a member.
	    if (Cluster.memberForAddress(address) != null) {
	        return true;
	    }
	    return false;
	}

	/**********************************************************
	 * Determines if the specified <code>InetSocketAddress</code> matches the
	 * address of the local member in the JVM.
	 * 
	 * @return
	 **********************************************************/
	public static boolean isLocalMemberAddress(InetSocketAddress address) {
		return localMember().getInetSocketAddress().equals(address);
	}

	/**********************************************************
	 * Find the master member of the cluster, that is the first member of the cluster member set.
	 * 
	 * @return
	 **********************************************************/
	public static Member masterMember() {
		// Relies on the member set iterating in join order, so the oldest member counts as master;
		// an empty set would make next() throw.
		return instance().getCluster().getMembers().iterator().next();
	}

	/**********************************************************
	 * Determine if local JVM is the master member of the cluster.
	 * 
	 * @return
	 **********************************************************/
	public static boolean isMaster() {
		// Every member computes the same master from the shared member order, so exactly one JVM
		// should see true.
		return masterMember().equals(localMember());
	}

	/**********************************************************
	 * Determine if the specified member exists in the cluster.
	 * 
	 * @param member
	 * @return
	 **********************************************************/
	public static boolean isMember(Member member) {
		return instance().getCluster().getMembers().contains(member);
	}

	/**********************************************************
	 * Generate a cluster-wide unique <code>long</code> value from the named
	 * ID generator.
	 * 
	 * @param type
	 * @return
	 *********************************************************/
	public static long generateId(String type) {
		// IDs are unique per generator name across the cluster, not between different names.
		return instance().getIdGenerator(type).newId();
	}
}
