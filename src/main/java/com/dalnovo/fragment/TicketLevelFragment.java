/*
 * Shows one level of the ticket question tree as a list; the level number and the item list arrive
 * in the fragment arguments. On level one, tapping an item with children opens a level-two
 * instance of this same class in fl_ticket_level with those children. On level two, tapping an
 * item opens TicketDetialFragment in fl_view with that item. Each step hides the current fragment
 * and records a back-stack entry, so popping the stack shows it again.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dalnovo.adapter.TicketListadapter;
import com.dalnovo.model.TicketModle;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.utils.Logd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 客诉一二层级别
 *
 */
public class TicketLevelFragment extends BaseFragment {

	private static final String TAG = "TicketLevelFragment";
	private ListView lv;
	private TicketListadapter adapter;
	private Context context;
	private List<TicketModle> datas = new ArrayList<TicketModle>();
	/**
	 * Stays 0 when the arguments cannot be read, and then taps match neither level.
	 */
	private int thisLevel = 0;
	public static final String ID = "id";
	public static final String QUIZ = "quiz";
	public static final int QUIZ_1 = 1;
	public static final int QUIZ_2 = 2;
	/**
	 * Set to this fragment in both initDatas and initView.
	 */
	public static TicketLevelFragment instance;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = mActivity;
		View view = inflater.inflate(ResUtil.getLayoutId(context, "ilong_frag_main_help_level"), container, false);

		// Restored from saved state, the arguments still hold the level and its items, so the list is set up too.
		if (savedInstanceState != null) {
			Logd.e(TAG, "TicketDetialFragment.savedInstanceState != null");
		}
		// Arguments must be read before initView, which hands datas to the adapter.
		initDatas();
		initView(view);
		return view;
	}

	private void initDatas() {
		instance = this;
		// With no arguments, the exception is caught and datas keeps its initial empty list.
		try {
			thisLevel = getArguments().getInt(ID);
			datas = (List<TicketModle>) getArguments().getSerializable(QUIZ);
			Logd.i("共有这么多数据------------>"+datas.size());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView(View view) {
		instance = this;
		lv = (ListView) view.findViewById(ResUtil.getId(context, "lv"));

		adapter = new TicketListadapter(mActivity, datas);
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// At level one, an item with no child list shows a notice instead of opening; at
				// level two, every item opens the detail.
				if (thisLevel == QUIZ_1) {
					if (datas.get(position).getChild() == null) {
						Toast.makeText(mActivity, ResUtil.getStringId(context, "ticket_notUpload"),
								Toast.LENGTH_SHORT).show();
						return;
					}
				}
				changeFrag(datas.get(position));
			}
		});
	}

	private void changeFrag(TicketModle modle) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Bundle args = new Bundle();
		Fragment allFrag = null;
		
		try {
			if (thisLevel == QUIZ_1) {
				// The level-two fragment is looked up by tag and added only once; a later tap
				// reuses it with new arguments.
				allFrag = fm.findFragmentByTag(TicketLevelFragment.class.getName() + "2");
				if (allFrag == null) {
					allFrag = new TicketLevelFragment();
					ft.add(ResUtil.getId(context, "fl_ticket_level"), allFrag, TicketLevelFragment.class.getName() + "2");
				} 
				args.putInt(ID, QUIZ_2);
				args.putSerializable(QUIZ, (Serializable) modle.getChild());
				// The title bar shows the chosen category while its children are listed.
				TicketFragment.instance.setTitle(modle.getQuest_id_text());
				allFrag.setArguments(args);
			} else if (thisLevel == QUIZ_2) {
				allFrag = fm.findFragmentByTag(TicketDetialFragment.class.getName());
				if (allFrag == null) {
					allFrag = new TicketDetialFragment();
					ft.add(ResUtil.getId(context, "fl_view"), allFrag, TicketDetialFragment.class.getName());
				}
				ft.hide(this);
				args.putSerializable("data", modle);
				allFrag.setArguments(args);
			}
			// Both levels use the same back-stack name, and TicketFragment's back button pops this
			// entry to undo the hide and show. An exception from any step is printed, and nothing
			// is committed.
			ft.hide(this).show(allFrag).addToBackStack(TicketDetialFragment.class.getName()).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
