/*
 * Serializable pair of repository and tag, which Gson fills from an image's scan result.
 */
package sydania.api;

import java.io.Serializable;

public class RepoTag implements Serializable {
	private static final long serialVersionUID = 1L;

	private String repo;

	private String tag;

	public String getRepo() {
		return repo;
	}

	public String getTag() {
		return tag;
	}
}
