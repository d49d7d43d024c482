package com.belsalix.common.logger;

/**
 * Basic interface for things that want to take in log data and do something with it.
 */
public interface LogNode {
	/**
	 * Takes one log entry: priority, tag, message and an attached throwable.
	 */
	void println(int priority, String tag, String msg, Throwable tr);
}
