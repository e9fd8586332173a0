/*
 * Stand-in for the billing service that sells coins, which cannot be had here. It takes no money
 * and answers "not paid"; only a test's own call to setPaid(true) makes it answer "paid".
 */
package billing;

public final class BillingService {
	public interface Callback {
		void onResult(boolean paid);
	}

	private static boolean sPaid = false;

	/** For tests only. */
	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	/** Asks to be paid price and tells callback whether it was. */
	public static void pay(String price, Callback callback) {
		callback.onResult(sPaid);
	}
}
