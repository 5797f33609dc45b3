/*
 * Checked exception for this package, with or without a message.
 */
package jp.co.calvotor.puyo15th.google.monthly;

final class MonthlyException extends Exception {

	public MonthlyException() {
		super();
    }
	
	public MonthlyException(String message) {
		super(message);
    }
}
