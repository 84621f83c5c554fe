/*
 * Converts a User to and from a user-ID string made of its name, IP address, timestamp and random
 * number joined by "#" in that order. generateUserId builds that string, and generateUser splits
 * it back apart. Null or empty input, any part count other than four, or non-numeric last two
 * parts raise UserManagementException.
 */
package com.sysavio.watchpoint.studio.usermgmt;

public class DefaultUserIdGenerator implements IUserIdGenerator {
    private static final String Token = "#";
    
    @Override
    public User generateUser(String userId) throws UserManagementException {
        if(userId == null || "".equals(userId)){
            
        } else {
            String values[] = userId.split(Token);
            if(values.length == 4) {
                String id = values[0];
                String ipAddr = values[1];
                // A non-numeric timestamp or random part is reported as UserManagementException.
                try {
                    long timeStamp = Long.parseLong(values[2]);
                    int randomNum = Integer.parseInt(values[3]);
                    return new User(id, ipAddr, timeStamp, randomNum);
                } catch (NumberFormatException e) {
                    throw new UserManagementException("Failed to generate User from UserId", e);
                }
            }
        }
        // Reached for null or empty input and for any part count other than four.
        throw new UserManagementException("Failed to generate User from UserId");
    }

    @Override
    public String generateUserId(User user) throws UserManagementException {
        StringBuffer userId = new StringBuffer();
        // Both text fields are checked before use, and the numeric fields are appended in their
        // string form.
        if(user.getUserName() == null) {
            throw new UserManagementException("Username can not be null");
        }
        userId.append(user.getUserName()).append(Token);     
        if(user.getIpAddress() == null) {
            throw new UserManagementException("IP Address can not be null");
        }
        userId.append(user.getIpAddress()).append(Token);
        userId.append(user.getTimeStamp()).append(Token);
        userId.append(user.getRandomNumber());
        return userId.toString();
    }
}
