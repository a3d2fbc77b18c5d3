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
