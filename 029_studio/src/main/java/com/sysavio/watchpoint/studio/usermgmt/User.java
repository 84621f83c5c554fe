package com.sysavio.watchpoint.studio.usermgmt;

/**
 * A studio user: the user name, the machine's IP address, and the time and random number that make one session's
 * user id unique.
 */
public class User {

	private final String userName;
	private final String ipAddress;
	private final long timeStamp;
	private final int randomNumber;

	public User(String userName, String ipAddress, long timeStamp, int randomNumber) {
		this.userName = userName;
		this.ipAddress = ipAddress;
		this.timeStamp = timeStamp;
		this.randomNumber = randomNumber;
	}

	public String getUserName() {
		return userName;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public int getRandomNumber() {
		return randomNumber;
	}
}

