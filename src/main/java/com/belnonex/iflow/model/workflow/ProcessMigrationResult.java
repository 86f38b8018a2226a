package com.belnonex.iflow.model.workflow;

/**
 * The outcome of migrating process instances to another plan version, per process id.
 */
public interface ProcessMigrationResult {
	public long[] getAllProcessId();

	public Exception getException(long piId);

	public String getProcessName(long piId);

	public int getProcessState(long piId);

	public long getTemplateId(long piId);

	public boolean isSuccess(long piId);
}
