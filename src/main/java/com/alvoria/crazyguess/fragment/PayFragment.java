/*
 * Coin shop overlay. It adds one Button per entry of two parallel resource arrays. A tap asks
 * BillingService to pay that price, and only when the callback reports success does it add the
 * coins, save and pop the overlay. A failed payment shows a toast and leaves the overlay open.
 */
package com.alvoria.crazyguess.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alvoria.crazyguess.R;
import com.alvoria.crazyguess.common.CGGlobalVars;

import billing.BillingService;

/** The pay screen: one buy button per price of pay_pay_array, for the coins of pay_got_array. */
public class PayFragment extends CGBaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = (LinearLayout) inflater.inflate(R.layout.dialog_buy, container, false);
		final String[] prices = getResources().getStringArray(R.array.pay_pay_array);
		// prices and coins are matched by index, so coins must be at least as long as prices.
		final int[] coins = getResources().getIntArray(R.array.pay_got_array);
		for (int i = 0; i < prices.length; i++) {
			final int index = i;
			Button buy = new Button(getActivity());
			// Label example: a price p with 100 coins reads "p = 100".
			buy.setText(prices[i] + " = " + coins[i]);
			buy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CGGlobalVars.getInstance().playSound(3, 0);
					BillingService.pay(prices[index], new BillingService.Callback() {
						@Override
						public void onResult(boolean paid) {
							if (!paid) {
								Toast.makeText(getActivity(), R.string.buy_fail, Toast.LENGTH_SHORT).show();
								return;
							}
							CGGlobalVars.getInstance().userConfig().operateCoin(coins[index]);
							// Saved right away, so the bought coins survive a restart.
							CGGlobalVars.getInstance().userConfig().save();
							base().popTopFragment();
						}
					});
				}
			});
			// Each buy button goes above the cancel button, the last child.
			root.addView(buy, root.getChildCount() - 1);
		}
		closeOn(root.findViewById(R.id.btn_cancel));
		return block(root);
	}
}
