// Stand-in for Jenkins core's hudson.ProxyConfiguration (Jenkins is the host program, not served here):
// only what this library reads, and a constructor for its caller.
package hudson;

import java.io.Serializable;

public final class ProxyConfiguration implements Serializable {
	private static final long serialVersionUID = 1L;

	public final String name;
	public final int port;
	private final String userName;
	private final String password;

	public ProxyConfiguration(String name, int port, String userName, String password) {
		this.name = name;
		this.port = port;
		this.userName = userName;
		this.password = password;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}
}
