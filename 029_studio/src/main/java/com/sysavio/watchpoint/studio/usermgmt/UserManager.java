package com.sysavio.watchpoint.studio.usermgmt;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Random;

/**
 * Knows the user of this studio session and turns user ids back into users.
 */
public class UserManager {

	private static UserManager instance;

	private final IUserIdGenerator generator = new DefaultUserIdGenerator();
	private String currentUserId;

	public static synchronized UserManager getInstance() {
		if (instance == null) {
			instance = new UserManager();
		}
		return instance;
	}

	/** the id of this session's user, made once from the system user name and the local address */
	public synchronized String getCurrentUserId() throws UserManagementException {
		if (currentUserId == null) {
			String address;
			try {
				address = InetAddress.getLocalHost().getHostAddress();
			} catch (UnknownHostException e) {
				throw new UserManagementException("Cannot find the local address: " + e.getMessage());
			}
			User user = new User(System.getProperty("user.name"), address, System.currentTimeMillis(),
					new Random().nextInt(Integer.MAX_VALUE));
			currentUserId = generator.generateUserId(user);
		}
		return currentUserId;
	}

	public User getUser(String userId) throws UserManagementException {
		return generator.generateUser(userId);
	}
}

