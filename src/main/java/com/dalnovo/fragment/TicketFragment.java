/*
 * Shows the top level of the ticket question categories. It fetches the category tree from the
 * server with the SDK token, parses the JSON reply and places a level-one TicketLevelFragment in
 * the fl_ticket_level container. One of three areas is visible at a time: the list container, a
 * no-content view when the reply has no items, or an error layout when the network request fails.
 * The view fields are looked up in dealTile before setView starts the request, because the
 * callbacks switch their visibility. The static instance lets the child level fragments change the
 * title bar text.
 */
package com.dalnovo.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dalnovo.CSSDK;
import com.dalnovo.inf.NetListener;
import com.dalnovo.inf.QACallback;
import com.dalnovo.model.ReqTicketDataModle;
import com.dalnovo.model.TicketModle;
import com.dalnovo.tool.OKHttp3Helper;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.utils.LoadingDialogHelper;
import com.dalnovo.utils.Logd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TicketFragment extends BaseFragment {

	public final static String TAG = "TicketFragment";
	/**
	 * Set in dealTile to the fragment whose view was created last; TicketLevelFragment uses it to
	 * call setTitle.
	 */
	public static TicketFragment instance;
	private Context context;
	private TextView tvTitle;
	private Button refreshbtn;
	private FrameLayout flTicketLevel;
	/**
	 * Made visible only when the request fails; any reply that reaches setView's callback hides it
	 * again.
	 */
	private View rLayout;
	/**
	 * Made visible when the reply has no items or carries a code other than 200.
	 */
	private View svNoContent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
		context = mActivity;
		View view = inflater.inflate(ResUtil.getLayoutId(context, "ilong_frag_ticket"), container, false);
		// Views must be bound before setView runs, since its callbacks change their visibility.
		dealTile(view);
		setView(view);
		return view;
	}

	private void setView(View view) {
		getTicketTree(new QACallback() {

			@Override
			public void onSuccess(Object obj) {
				// a screen left before the answer has no fragment manager to show the list with
				if (!isAdded()) {
					return;
				}
				ReqTicketDataModle bean = null;
				String result = String.valueOf(obj);
				ArrayList<TicketModle> datas = null;
				String tag = TicketLevelFragment.class.getName() + "1";
				bean = JSON.parseObject(result, ReqTicketDataModle.class);
				// Only code 200 builds the list; any other code leaves datas null, which falls
				// through to the no-content view below.
				if (bean.getCode() == 200) {
					datas = (ArrayList<TicketModle>) bean.getData();
					FragmentManager fm = getFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					Bundle args = new Bundle();
					Fragment allFrag = null;
					allFrag = fm.findFragmentByTag(tag);
					allFrag = new TicketLevelFragment();
					// replace removes whatever fragments sit in fl_ticket_level, so a refresh
					// starts again from a fresh level-one list.
					ft.replace(ResUtil.getId(context, "fl_ticket_level"), allFrag, tag);
					// QUIZ_1 marks the new fragment as the top level, where items without children
					// cannot be opened.
					args.putInt(TicketLevelFragment.ID, TicketLevelFragment.QUIZ_1);
					args.putSerializable(TicketLevelFragment.QUIZ, datas);
					allFrag.setArguments(args);
					// The reply arrives asynchronously, possibly after the activity has saved its
					// state, when commit would throw; commitAllowingStateLoss accepts that this
					// change may be lost.
					ft.show(allFrag).commitAllowingStateLoss();
				}

				if (datas == null || datas.size() == 0) {
					svNoContent.setVisibility(View.VISIBLE);
					rLayout.setVisibility(View.GONE);
					flTicketLevel.setVisibility(View.GONE);

				} else {
					rLayout.setVisibility(View.GONE);
					svNoContent.setVisibility(View.GONE);
					flTicketLevel.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFail(Object obj) {
				// A failure reported to this callback is only logged, and the views keep their
				// current state.
				Logd.i(obj + "");
			}

		});
	}

	private void getTicketTree(final QACallback callback) {
		String url = CSSDK.getInstance().getApiUrl() + "/Ticket/questClassList";
		Map map = new HashMap();
		// The token is the only request parameter, passed to the GET helper as a map.
		map.put("token", CSSDK.getInstance().getToken());

		// The dialog is closed in both network callbacks.
		LoadingDialogHelper.startProgressDialog(mActivity);

		Logd.e(TAG, url);

		OKHttp3Helper.getInstance().get(mActivity, url, map, new NetListener() {

			@Override
			public void onSuccess(Object info, String result) {
				// The reply drives the views through setView's callback before the dialog is
				// dismissed.
				callback.onSuccess(result);
				LoadingDialogHelper.stopProgressDialog();
				Logd.i(result);
			}

			@Override
			public void onFailure(Object info, Exception error) {
				LoadingDialogHelper.stopProgressDialog();
				Toast.makeText(mActivity, ResUtil.getStringId(TicketFragment.this.context, "network_anomaly"),
						Toast.LENGTH_SHORT).show();
				// Shows the error layout and hides the list and no-content views.
				svNoContent.setVisibility(View.GONE);
				rLayout.setVisibility(View.VISIBLE);
				flTicketLevel.setVisibility(View.GONE);
			}

		});
	}

	private void dealTile(View view) {
		instance = this;
		tvTitle = (TextView) view.findViewById(ResUtil.getId(context, "actionBar_tv_title"));
		ImageView ivBack = (ImageView) view.findViewById(ResUtil.getId(context, "actionBar_iv_back"));
		ImageView ivMessage = (ImageView) view.findViewById(ResUtil.getId(context, "actionBar_iv_message"));
		RelativeLayout rlLight = (RelativeLayout) view.findViewById(ResUtil.getId(context, "actionBar_rl_msg"));
		refreshbtn = (Button) view.findViewById(ResUtil.getId(context, "btn"));
		flTicketLevel = (FrameLayout) view.findViewById(ResUtil.getId(context, "fl_ticket_level"));
		rLayout = view.findViewById(ResUtil.getId(context, "rl_bg"));
		svNoContent = view.findViewById(ResUtil.getId(context, "sv_noconten_bg"));
		// The message area of the action bar is hidden on this screen.
		rlLight.setVisibility(View.GONE);
		tvTitle.setText(ResUtil.getStringId(context, "online_question"));

		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With a null name and no flags, popBackStack undoes only the newest back-stack
				// entry, which is the last level change made by TicketLevelFragment. The title is
				// then reset because opening a level-one item replaced it.
				getFragmentManager().popBackStack(null, 0);
				tvTitle.setText(ResUtil.getStringId(context, "online_question"));
			}
		});

		refreshbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the request again; setView does not use the button passed in.
				setView(v);
			}
		});
	}

	/**
	 * Called by TicketLevelFragment through instance to show the chosen category's text.
	 */
	public void setTitle(String title) {
		tvTitle.setText(title);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
