/*
 * Pairs an optional signing instant with an enum naming where the time comes from; the getter
 * returns the stored mutable Date itself.
 */
package com.tordafen.odisia.broker.api.context.profile;

import java.util.Date;

public class SigningTime {

	private Date time;

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	protected TimeSource timeSource;

	public enum TimeSource {
		SYSTEM, CLIENT, NONE
	};

	public TimeSource getTimeSource() {
		return timeSource;
	}

	public void setTimeSource(TimeSource timeSource) {
		this.timeSource = timeSource;
	}

}
