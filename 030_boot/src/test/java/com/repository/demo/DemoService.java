/*
 * Reports transaction state from inside proxied methods; the test expects the get method to run
 * read-only and the save method not to, giving true,false.
 */
package com.repository.demo;

import org.springframework.stereotype.Service;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/** Matched by the name-match transaction advisor ("com.repository..*Service"). */
@Service
public class DemoService {

	public boolean getReadOnly() {
		return TransactionSynchronizationManager.isCurrentTransactionReadOnly();
	}

	public boolean saveReadOnly() {
		return TransactionSynchronizationManager.isActualTransactionActive()
				&& TransactionSynchronizationManager.isCurrentTransactionReadOnly();
	}
}
