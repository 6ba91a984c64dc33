package stub;

/** Test code alone sets the billing stand-in (and so the server's authentication) to paid. */
public class TestPayment {
	public static void setPaid(boolean paid) {
		Billing.paid = paid;
	}
}
