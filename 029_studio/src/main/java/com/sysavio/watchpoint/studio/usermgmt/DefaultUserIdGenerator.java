package com.sysavio.watchpoint.studio.usermgmt;

/**
 * Generates a user id in the form : "userName#ipAddress#timestamp#randNum"
 */
public class DefaultUserIdGenerator implements IUserIdGenerator {

    private static final String Token = "#";

    /**
     * Parses a String and returns an appropriated user object populated with the
     * appropriate values for the userName ,ipAddress, timestamp and randomNumber fields.
     * @param userId a String in the form: "userName#ipAddress#timestamp#randNum"
     * @return a User object fully populated from the received id 
     * @throws UserManagementException if the generation of the User fails
     */
    @Override
    public User generateUser(String userId) throws UserManagementException {

    	if (userId == null || "".equals(userId)) {
            throw new UserManagementException("Failed to generate User from UserId");
    	}

        // Split on '#' with no limit, so trailing empty fields are dropped and a user name or
        // address holding '#' yields more than four parts; both cases are rejected.
        final String[] values = userId.split(Token);
        if (values.length != 4) {
            throw new UserManagementException("Failed to generate User from UserId");
        }

        final String id = values[0];
        final String ipAddr = values[1];
        // Non-numeric timestamp or random number is reported as UserManagementException.
        final long timeStamp;
        final int randomNum;
        try {
            timeStamp = Long.parseLong(values[2]);
            randomNum = Integer.parseInt(values[3]);
        } catch (NumberFormatException e) {
            throw new UserManagementException("Failed to generate User from UserId");
        }
        return new User(id, ipAddr, timeStamp, randomNum);
    }

    /**
     * Will generate a user id in the form: "userName#ipAddress#timestamp#randNum"
     * from the received user.
     * @param user the User object to take the field values from
     * @return a user id in the form: "userName#ipAddress#timestamp#randNum"
     * @throws UserManagementException if an error occurs during the generation of the id.
     */
    @Override
    public String generateUserId(User user) throws UserManagementException {
        final StringBuffer userId = new StringBuffer();

        if (user.getUserName() == null) {
            throw new UserManagementException("Username can not be null");
        }

        // Fields are checked as they are appended, so a null IP address fails after the user name
        // is already in the buffer; the buffer is then discarded.
        userId.append(user.getUserName());
        userId.append(Token);

        if (user.getIpAddress() == null) {
            throw new UserManagementException("IP Address can not be null");
        }

        userId.append(user.getIpAddress());
        userId.append(Token);
        userId.append(user.getTimeStamp());
        userId.append(Token);
        userId.append(user.getRandomNumber());

        return userId.toString();
    }

}
