/*
 * PageTestTask plus one script String, so it also inherits the settable URL.
 */
package com.hongganju.communication.data.peerTask;

public class TransactionTestTask extends PageTestTask {
	private static final long serialVersionUID = 1L;
	private String transactionScript;

	public String getTransactionScript() {
		return transactionScript;
	}
}
