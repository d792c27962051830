/*
 * Shows feedback options as toggleable text rows and records the ids of the chosen ones in
 * seletedEva, which getSeletedFeed returns. Selection lives in this id list rather than in the
 * views, so onBindViewHolder restores each recycled row's selected state from it.
 */
package com.dalnovo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnovo.model.ReqFeedbackModel;
import com.dalnovo.tool.ResUtil;

import java.util.ArrayList;
import java.util.List;

public class EvaluateAdapter extends RecyclerView.Adapter<EvaluateAdapter.EvaluateViewHolder> {

	/**
	 * Ids of chosen options; a select click adds the id and a deselect click removes one
	 * occurrence of it.
	 */
	private List<String> seletedEva = new ArrayList<String>();
	public class EvaluateViewHolder extends RecyclerView.ViewHolder {
		private TextView content_tv;

		public EvaluateViewHolder(View itemView) {
			super(itemView);
			content_tv = (TextView) itemView
					.findViewById(ResUtil.getId(context, "ilong_evaluate_item_content"));
		}
	}

	private Context context;

	private List<ReqFeedbackModel.DataBean.Feedback> datas;

	public EvaluateAdapter(Context context,
			List<ReqFeedbackModel.DataBean.Feedback> datas) {
		this.context = context;
		this.datas = datas;
	}

	public List<ReqFeedbackModel.DataBean.Feedback> getDatas() {
		return datas;
	}

	public void setDatas(List<ReqFeedbackModel.DataBean.Feedback> datas) {
		this.datas = datas;
	}

	@Override
	public int getItemCount() {
		return datas.size();
	}

	@Override
	public void onBindViewHolder(final EvaluateViewHolder viewHolder, int position) {
		viewHolder.content_tv.setText(datas.get(position).getName());
		// Recycled views keep the previous row's selected flag, so it is reset from the id list on
		// every bind.
		viewHolder.content_tv.setSelected(seletedEva.contains(datas.get(position).getId()));
		viewHolder.content_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The view's state flips first and is then copied into the id list. The position
				// is read at click time, so a row that has moved still maps to its current item.
				// If the lookup throws, the trace is printed and the list keeps its old contents.
				v.setSelected(!v.isSelected());
				try{
					if(v.isSelected())
					seletedEva.add(datas.get(viewHolder.getAdapterPosition()).getId());
					else
						seletedEva.remove(datas.get(viewHolder.getAdapterPosition()).getId());
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}
		});

	}
	public List<String> getSeletedFeed(){
		return seletedEva;
	}

	@Override
	public EvaluateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		int itemLayoutId = ResUtil.getLayoutId(context, "ilong_evaluate_item");
		View view = LayoutInflater.from(context)
				.inflate(itemLayoutId, null);
		return new EvaluateViewHolder(view);
	}

}
