package unnamed;

/** The signed-in user as stored in the local database; empty fields when nobody is signed in. */
public class UserSession {

    public String userId, firstName, lastName, email;

    public UserSession(String userId, String firstName, String lastName, String email) {
        this.userId = userId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
    }

    public String getUserId() { return userId; }
    public String getFirstName() { return firstName; }
    public String getLastName() { return lastName; }
    public String getEmail() { return email; }
}
