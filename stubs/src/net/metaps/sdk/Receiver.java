// Plain stand-in for the offer-wall library: receives rewards for completed offers.
package net.metaps.sdk;

public interface Receiver
{
	boolean retrieve(int currencyAmount, Offer offer);

	boolean finalizeOnError(Offer offer);
}
