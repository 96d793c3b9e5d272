/*
 * Carries one user decision with its id and creation time. Only the owner and the decision can be
 * read, apart from the full text that toString builds.
 */
package obsatec;

import java.sql.Timestamp;

public class Record {
	private int recordId;
	private int userId;
	private String decision;
	private Timestamp createTime;

	public Record(int recordId, int userId, String decision, Timestamp createTime) {
		this.recordId = recordId;
		this.userId = userId;
		this.decision = decision;
		this.createTime = createTime;
	}

	public int getUserId() {
		return userId;
	}

	public String getDecision() {
		return decision;
	}

	@Override
	public String toString() {
		// The test matches the "decision=" and "createTime=" substrings of this format.
		return "Record [recordId=" + recordId + ", userId=" + userId + ", decision=" + decision + ", createTime="
				+ createTime + "]";
	}
}
