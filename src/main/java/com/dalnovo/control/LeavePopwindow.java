/*
 * Popup built from the ilong_pop_leave layout whose title text is set by the caller; both button
 * clicks go to one handler that tells the registered LeaveOnclick which choice was made.
 */
package com.dalnovo.control;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalnovo.tool.ResUtil;

/**
 * Bottom sheet that asks whether to end the chat (the agent asked to close it): the question and
 * two buttons, end (OnPositive) and keep chatting (OnNagetive).
 */
public class LeavePopwindow extends PopupWindow implements View.OnClickListener {
    private final Activity activity;
    private final TextView title;
    /**
     * May stay null, in which case clicks are ignored.
     */
    private LeaveOnclick leaveOnclick;

    public interface LeaveOnclick {
        void OnPositive();

        void OnNagetive();
    }

    public LeavePopwindow(Activity activity) {
        // Inflated with a null parent, so the layout root's own layout params are not applied.
        super(LayoutInflater.from(activity).inflate(ResUtil.getLayoutId(activity, "ilong_pop_leave"), null));
        this.activity = activity;
        View view = getContentView();
        title = (TextView) view.findViewById(ResUtil.getId(activity, "ilong_leave_title"));
        view.findViewById(ResUtil.getId(activity, "ilong_leave_positive")).setOnClickListener(this);
        view.findViewById(ResUtil.getId(activity, "ilong_leave_negative")).setOnClickListener(this);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setLeaveOnclickListener(LeaveOnclick leaveOnclick) {
        this.leaveOnclick = leaveOnclick;
    }

    @Override
    public void onClick(View v) {
        if (leaveOnclick == null) {
            return;
        }
        // Ids are resolved by name at each click; any view other than the positive button, which
        // here means the negative one, counts as keep chatting.
        if (v.getId() == ResUtil.getId(activity, "ilong_leave_positive")) {
            leaveOnclick.OnPositive();
        } else {
            leaveOnclick.OnNagetive();
        }
    }
}
