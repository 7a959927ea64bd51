/*
 * Skips every exception, whatever the skip count, so the skip limit is never reached.
 */
package de.ixnovo.Kai.server.batch;

import org.springframework.batch.core.step.skip.SkipLimitExceededException;
import org.springframework.batch.core.step.skip.SkipPolicy;

public class ImportSkipPolicy implements SkipPolicy {
	@Override
	public boolean shouldSkip(Throwable t, long skipCount) throws SkipLimitExceededException {
		return true;
	}
}
