/*
 * Read-only holder for one scan result that Gson fills from JSON by reflection, so the private
 * fields need no setters. Keys missing from the JSON leave their fields at null, false or 0.
 * Callers read the pass flag, host, times, error text and the two vulnerability lists through the
 * getters.
 */
package sydania.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class CLIScanResult implements Serializable {
	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unused")
	private String id;

	@SuppressWarnings("unused")
	private String osDistro;

	@SuppressWarnings("unused")
	private String osDistroRelease;

	@SuppressWarnings("unused")
	private String distro;

	private RepoTag repoTag;

	private ArrayList<Vulnerability> vulnerabilities;

	@SuppressWarnings("unused")
	private int vulnerabilitiesCount;
	@SuppressWarnings("unused")
	private int complianceIssuesCount;

    @SuppressWarnings("unused")
    private Date creationTime;
 
	/**
	 * The JSON key complianceIssues fills this field, which getComplianceVulnerabilities returns.
	 */
	@SerializedName("complianceIssues")
	private ArrayList<Vulnerability> compliance;

	@SuppressWarnings("unused")
	private boolean pass;

	@SuppressWarnings("unused")
	private Date scanTime;

	@SuppressWarnings("unused")
	private String hostname;

	@SuppressWarnings("unused")
	private String err;

	public Date getScanTime() {
		return scanTime;
	}

	public String getHostname() {
		return hostname;
	}

	public String getErr() {
		return err;
	}

	public boolean getPass() {
		return pass;
	}

    public RepoTag getRepoTag() {
        return repoTag;
    }

	public String getId() {
		return id;
	}

	/**
	 * Returns the stored list itself, so a caller's changes to it show in this object.
	 */
	public ArrayList<Vulnerability> getVulnerabilities() {
		return vulnerabilities;
	}

	public ArrayList<Vulnerability> getComplianceVulnerabilities() {
		return compliance;
	}

    public Date getCreationTime() {
        return creationTime;
    }

}
