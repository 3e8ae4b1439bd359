package net.robotmedia.billing;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the store's billing service (not here): records each purchase asked for and grants
 * nothing, so every item stays unpaid.
 */
public class BillingController
{
	public static final List<String> sRequests=new ArrayList<String>();
	public static void requestPurchase(Context context, String itemId, boolean confirm,
			String developerPayload)
	{
		// Only records the id; the real controller starts a store purchase.
		sRequests.add(itemId);
	}
}
