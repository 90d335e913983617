// Plain stand-in for the offer-wall library: one offer as reported to a Receiver.
package net.metaps.sdk;

public interface Offer
{
	String getAppName();

	String getAppId();

	String getCampaignId();

	String getErrorCode();

	int getStatus();
}
