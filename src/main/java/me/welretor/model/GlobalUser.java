package me.welretor.model;

/**
 * The account on the identity (sign-in) server, shared by all events; its id and password token sign
 * the requests made before an event is chosen.
 */
public class GlobalUser extends BaseModel {

    private static final long serialVersionUID = 1L;

    /**
     * userName has no setter, unlike the email address and the password token.
     */
    private String userName;
    private String emailAddress;
    private String passwordToken;

    public String getUserName() {
        return userName;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getPasswordToken() {
        return passwordToken;
    }

    public void setPasswordToken(String passwordToken) {
        this.passwordToken = passwordToken;
    }

    @Override
    public String toString() {
        // Leaves out passwordToken, so logging a user never writes the token that signs requests.
        return "GlobalUser{" +
                "id='" + id + '\'' +
                ", userName='" + userName + '\'' +
                ", emailAddress='" + emailAddress + '\'' +
                '}';
    }
}
