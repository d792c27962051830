/*
 * Drives a ListView of the user's tickets. Each row shows the second-level category text, the
 * creation time, and the status text, and the status text is coloured by status code. Rows are
 * recycled through a tagged ViewHolder, and setDatas replaces the list and refreshes it. Every
 * field read here must be non-null, and create_time must be numeric.
 */
package com.dalnovo.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnovo.model.ReqMyTicketModle;
import com.dalnovo.tool.ResUtil;

import java.text.SimpleDateFormat;
import java.util.List;

public class TicketAdapter extends BaseAdapter {

	private Context activity;
	private LayoutInflater inflate;
	private List<ReqMyTicketModle.DataBean.ListBean> datas;

	
	public List<ReqMyTicketModle.DataBean.ListBean> getDatas() {
		return datas;
	}


	public void setDatas(List<ReqMyTicketModle.DataBean.ListBean> datas) {
		this.datas = datas;

		notifyDataSetChanged();
	}


	public TicketAdapter(Activity activity, List<ReqMyTicketModle.DataBean.ListBean> datas) {

		this.activity = activity;
		inflate = LayoutInflater.from(activity);
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position, not a ticket id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflate.inflate(
					ResUtil.getLayoutId(activity, "item_lv_ticket"), null);
			holder = new ViewHolder();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_ticket = (TextView) convertView.findViewById(ResUtil.getId(activity, "tv_ticket"));
		holder.tv_time = (TextView) convertView.findViewById(ResUtil.getId(activity, "tv_time"));
		holder.tv_dealResult = (TextView) convertView.findViewById(ResUtil.getId(activity, "tv_dealResult"));
		holder.view = convertView.findViewById(ResUtil.getId(activity, "view"));
		holder.tv_ticket.setText(datas.get(position).getQuest_class_lv2_text());
		// A new formatter is built for each row, and it formats in the device's default time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// create_time holds seconds and the formatter needs milliseconds: "60" becomes 60000. Text
		// that is not numeric throws NumberFormatException.
		holder.tv_time.setText(format.format(Long.parseLong(datas.get(position).getCreate_time())*1000L));
		holder.tv_dealResult.setText(datas.get(position).getStatus_text());
		// Both branches are needed because recycled rows keep their old visibility; only the last
		// position hides the view.
		if(position == datas.size()-1){
			holder.view.setVisibility(View.GONE);
		}else{
			holder.view.setVisibility(View.VISIBLE);
		}

		// 工单状态：0 未处理，1 正在处理中，2 已完结
		if(datas.get(position).getStatus().equals("0")){
			holder.tv_dealResult.setTextColor(activity.getResources().getColor(ResUtil.getColorId(activity, "colorNotDeal")));
		}else if(datas.get(position).getStatus().equals("1")){
			holder.tv_dealResult.setTextColor(activity.getResources().getColor(ResUtil.getColorId(activity, "colorIsDealing")));
		}else if(datas.get(position).getStatus().equals("2")){
			holder.tv_dealResult.setTextColor(activity.getResources().getColor(ResUtil.getColorId(activity, "colorFinish")));
		}

		return convertView;
	}

	class ViewHolder {
		TextView tv_ticket;
		TextView tv_time;
		TextView tv_dealResult;
		View view;
		/**
		 * Lists only the three text views, not view.
		 */
		@Override
		public String toString() {
			return "ViewHolder [tv_ticket=" + tv_ticket + ", tv_time=" + tv_time
					+ ", tv_dealResult=" + tv_dealResult + "]";
		}

	}

}
