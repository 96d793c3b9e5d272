/*
 * Carries one stored plan: owner, message, choice strings and timestamps. The test passes id 0 and
 * null times, then reads the message and choices back.
 */
package obsatec;

import java.sql.Timestamp;

public class Plan {
	private int planId;
	private int userId;
	private int choiceCount;
	private String message;
	private String[] choices;
	private Timestamp createdTime;
	private Timestamp updateTime;

	public Plan(int planId, int userId, int choiceCount, String message, String[] choices, Timestamp createdTime,
			Timestamp updateTime) {
		this.planId = planId;
		this.userId = userId;
		this.choiceCount = choiceCount;
		this.message = message;
		this.choices = choices;
		this.createdTime = createdTime;
		this.updateTime = updateTime;
	}

	public int getUserId() {
		return userId;
	}

	public String getmessage() {
		return message;
	}

	/**
	 * Hands out the constructor's array itself, so edits made by a caller change this plan.
	 */
	public String[] getChoices() {
		return choices;
	}
}
