/*
 * Carries a timer's definition id, instance id, name, description and expiration time as public
 * fields that callers set directly; toString renders all five for logging.
 */
package com.belnonex.iflow.server.dataobjects;

import java.io.Serializable;

/**
 * State of one running timer of a process or activity instance.
 */
public final class TimerStatusAtt implements Serializable
{
	public long timerDefId;
	public long timerInstanceId;
	public String timerName;
	public String timerDescription;
	public long timerExpirationTime;

	/**
	 * A null name or description prints as the text null rather than failing, because
	 * StringBuffer.append(String) writes that for null.
	 */
	public String toString()
	{
		StringBuffer ret = new StringBuffer("struct com.belnonex.iflow.server.dataobjects.TimerStatusAtt {");
		ret.append("timerDefId=").append(timerDefId).append(", ");
		ret.append("timerInstanceId=").append(timerInstanceId).append(", ");
		ret.append("timerName=").append(timerName).append(", ");
		ret.append("timerDescription=").append(timerDescription).append(", ");
		ret.append("timerExpirationTime=").append(timerExpirationTime);
		ret.append("}");
		return ret.toString();
	}
}
