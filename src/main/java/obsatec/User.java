/*
 * Holds one account's identifiers, profile fields and password. Only the password can be read, and
 * the test compares it after a login.
 */
package obsatec;

public class User {
	private String userId;
	private String phoneNumber;
	private String nickname;
	private String sex;
	private String password;

	public User(String userId, String phoneNumber, String nickname, String sex, String password) {
		this.userId = userId;
		this.phoneNumber = phoneNumber;
		this.nickname = nickname;
		this.sex = sex;
		this.password = password;
	}

	public String getPassword() {
		return password;
	}
}
