// Stands in for org.apache.mina.filter.executor.ExecutorExecutor of the server's own MINA build, which MINA 1.1.7 lacks: an executor that hands its tasks to another.
package org.apache.mina.filter.executor;

import java.util.concurrent.Executor;

/**
 * Hands the filter's events to the given executor, so a filter chain can share a thread pool that
 * is managed elsewhere.
 */
public class ExecutorExecutor implements Executor
{
	private final Executor executor;

	public ExecutorExecutor(Executor executor)
	{
		this.executor = executor;
	}

	public void execute(Runnable command)
	{
		executor.execute(command);
	}
}
