/*
 * Drives a ListView with one row per QA entry. Each row is labelled with the entry's name, or with
 * its title when the name is null. The view with id "view" is hidden on the last row only. Rows
 * are recycled through a ViewHolder stored as the row's tag, and setDatas swaps the list and
 * refreshes.
 */
package com.dalnovo.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnovo.model.QADataModle;
import com.dalnovo.tool.ResUtil;

import java.util.List;

public class QAListadapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflate;
	private List<QADataModle> datas;

	
	public List<QADataModle> getDatas() {
		return datas;
	}


	public void setDatas(List<QADataModle> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}


	public QAListadapter(Activity context, List<QADataModle> datas) {
		inflate = LayoutInflater.from(context);
		this.context = context;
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
		// The row id is just the position, so ids are not stable across data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflate.inflate(
					ResUtil.getLayoutId(context, "item_lv_help"), null);
			holder = new ViewHolder();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		QADataModle item = (QADataModle) getItem(position);
		// The holder's views are looked up again on every call, even for a recycled row.
		holder.tv = (TextView)convertView.findViewById(ResUtil.getId(context, "tv_issuename"));
		holder.view = convertView.findViewById(ResUtil.getId(context, "view"));
		
		
		// Both branches are needed because a recycled row keeps its old visibility. With 3 items,
		// only position 2 hides the view, and positions 0 and 1 show it.
		if(position == datas.size()-1){
			holder.view.setVisibility(View.GONE);
		}else{
			holder.view.setVisibility(View.VISIBLE);
		}
		
		// A null name falls back to the title; an empty name is still shown as is.
		if(item.getName() != null){
			holder.tv.setText(item.getName());
		}else{
			holder.tv.setText(item.getTitle());
		}
		
		return convertView;
	}

	class ViewHolder {
		TextView tv;
		View view;

	}

}
