/*
 * RecyclerView adapter for the payment-mode list, with rows that alternate between two layouts.
 * getItemViewType gives even positions the left layout and odd positions the right one,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills in the name and icon
 * and marks the selected row. A click reports the row's position to OnItemClickListener; the owner
 * then records the choice through setSelectedPosition and refreshes the list.
 */
package com.beltevik.sdk.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.ilongyuan.sdk.common.R;
import com.beltevik.sdk.modle.PayModeInfo;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class PayModeListAdapter extends RecyclerView.Adapter<PayModeListAdapter.ViewHolder> {

	/**
	 * The ordinals, 0 and 1, serve as the view-type ids shared by getItemViewType and
	 * onCreateViewHolder.
	 */
	enum PayPosition {
		LEFT, RIGHT
	};
	/**
	 * Starts at 0, so the first row is the selected one until the owner changes it.
	 */
	private int selectedPosition = 0;
	private ArrayList<PayModeInfo> payModes;
	private Context context;
	/**
	 * Each holder's pre-draw listener overwrites this with that row's measured height, so it holds
	 * the height of whichever row drew last.
	 */
	private int itemHeight;
	private OnItemClickListener listener;

	public PayModeListAdapter(ArrayList<PayModeInfo> payModes, Context context, boolean isLandScape
			, OnItemClickListener onItemClickListener) {
		this.payModes = payModes;
		this.context = context;
		this.listener = onItemClickListener;
	}

	/**
	 * Only stores the index and does not notify the adapter, so the caller must refresh the rows
	 * for the change to show.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		Log.e("Tag", "index: " + position);

		holder.nameView.setText(payModes.get(position).getPayModeName());
		holder.iconView.setBackgroundResource(payModes.get(position).getPayModeIcon());
		holder.selectedView.setBackgroundResource(R.mipmap.ilong_v2_pay_status_uncheck);

		// Only the chosen row is marked selected; every other row, recycled ones too, is unmarked.
		// Every item's status icon is reset to unchecked first, so a recycled view shows no stale
		// check.
		holder.itemView.setSelected(position == selectedPosition);
	}

	@Override
	public int getItemCount() {
		return payModes.size();
	}

	@Override
	public int getItemViewType(int position) {
		PayPosition postion = PayPosition.LEFT;
		// For example position 3 gives 3 % 2 = 1, which is RIGHT, so the view type is 1.
		if (position % 2 == 0) {
			postion = PayPosition.LEFT;
		} else {
			postion = PayPosition.RIGHT;
		}
		return postion.ordinal();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View view;
		if (viewType == PayPosition.LEFT.ordinal()) {
			// Inflating with a null parent means the RecyclerView is not used to resolve the
			// layout root's parameters.
			view = LayoutInflater.from(context).inflate(R.layout.ilong_pay_type_item_left, null);
		} else {
			view = LayoutInflater.from(context).inflate(R.layout.ilong_pay_type_item_right, null);
		}

		return new ViewHolder(view);
	}

	class ViewHolder extends RecyclerView.ViewHolder {
		private ImageView iconView, selectedView;
		private TextView nameView;

		public ViewHolder(final View itemView) {
			super(itemView);
			iconView = (ImageView) itemView.findViewById(R.id.pay_type_item_icon_iv);
			nameView = (TextView) itemView.findViewById(R.id.pay_type_item_name_tv);
			selectedView = (ImageView) itemView.findViewById(R.id.pay_type_item_selected_iv);

			itemView.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The position is read when the click happens, so it matches the row's current
					// binding.
					listener.onItemClick(getPosition());
				}
			});

			itemView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					itemHeight = itemView.getMeasuredHeight();
					// Returning true lets the draw go ahead; the listener only records the height.
					return true;
				}
			});
		}
	}

	public static interface OnItemClickListener {
		public void onItemClick(int position);
	}
}
