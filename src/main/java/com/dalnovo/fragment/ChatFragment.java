/*
 * Runs a customer-service chat screen. It loads configuration and history over HTTP, exchanges
 * messages through WebSocketService, and switches the bottom area between the input bar, an
 * evaluation panel and a new-session button according to userStatuType. Each outgoing text or
 * image gets a number from setMsgId, and sendLocalMessage queues a delayed handler message under
 * that number. A "through_id" push in pushHandlerMessage cancels that message and marks the row
 * sent; if no push arrives, the handler marks the row failed and stores it through saveErrorMsg in
 * ChatMessageDao. addHistoryMsg appends the stored failures to the first history page after start
 * or after refreshHistoryMsg. pushChatStatus sets the status, the peer ids and ticketId, may load
 * history, and sets isInitOver, which pull-to-refresh checks before paging.
 */
package com.dalnovo.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.dalnovo.CSSDK;
import com.dalnovo.adapter.ChatAdapter;
import com.dalnovo.adapter.EvaluateAdapter;
import com.dalnovo.control.EvaluateGridLayoutManager;
import com.dalnovo.control.LeavePopwindow;
import com.dalnovo.db.dao.ChatMessageDao;
import com.dalnovo.inf.ChatItemChildOnclickListener;
import com.dalnovo.inf.ChatReceiverListener;
import com.dalnovo.inf.FqaItemOnclick;
import com.dalnovo.inf.IDealNotSendSuccessMessag;
import com.dalnovo.inf.NetListener;
import com.dalnovo.inf.QACallback;
import com.dalnovo.inf.ReplyOnclick;
import com.dalnovo.model.ChatMessageModel;
import com.dalnovo.model.FqaModel;
import com.dalnovo.model.FqaRequestModel;
import com.dalnovo.model.MessageModel;
import com.dalnovo.model.ReqFeedbackModel;
import com.dalnovo.model.ReqMeeageHistiryModel;
import com.dalnovo.model.ResponseModel;
import com.dalnovo.model.StatuModel;
import com.dalnovo.model.SysReplyModel;
import com.dalnovo.model.em.MessageFromType;
import com.dalnovo.model.em.MessageSendType;
import com.dalnovo.net.ConnectionChangeReceiver;
import com.dalnovo.net.ConnectionListener;
import com.dalnovo.service.WebSocketService;
import com.dalnovo.tool.Json;
import com.dalnovo.tool.OKHttp3Helper;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.tool.Tool;
import com.dalnovo.utils.ChatHelper;
import com.dalnovo.utils.LoadingDialogHelper;
import com.dalnovo.utils.Logd;
import com.dalnovo.utils.MsgHelper;
import com.dalnovo.utils.SoftKeyboard;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

import uk.co.senab.photoview.activity.ImagePagerActivity;

/**
 * One instance acts as click handler, adapter item listener, FAQ reply listener, push receiver and
 * failed-message store. The adapter gets this twice and ChatHelper gets this as its receiver, so
 * every callback runs on the same object and shares its fields.
 */
@SuppressLint("NewApi")
public class ChatFragment extends BaseFragment implements View.OnClickListener, ChatItemChildOnclickListener, ReplyOnclick, ChatReceiverListener, IDealNotSendSuccessMessag {
    private static final String TAG = "ChatFragment";
    /**
     * Request code passed to startActivityForResult by openSysGallery and compared again in
     * onActivityResult.
     */
    private static int RESULT_LOAD_IMAGE = 1;
    private RecyclerView chatRecyclerView;
    private EditText message_et;
    private Button send_bt;
    private Button send_picture_bt;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView evaluate_rl;
    private Button submitEvaluate_bt;
    private View evaluateView;
    private Button creat_bt;
    private Button newSession_bt;
    private View sendView;
    private RatingBar ratingBar;
    private ChatAdapter adapter;
    /**
     * Set only when getConfig succeeds. addFqa, addCSMessage, requestFqa and showLeave read their
     * texts from it, so those paths expect the configuration to have loaded first.
     */
    private ReqFeedbackModel.DataBean.IMBean welcomeWords;
    /**
     * Static, so it outlives this instance. replySolve and pushChatStatus set it, and both
     * evaluation buttons read it at click time and pass it to submitEva as the ticket id.
     */
    public static String ticketId = "";
    private EvaluateAdapter evaluateAdapter;
    private Handler handler;
    /**
     * Static counter shared by every instance. setMsgId pre-increments it, so the first id is 1.
     * The handler reads any what of zero or more as a message timeout, so these ids must not
     * collide with the negative reconnect code.
     */
    private static int msgId;
    /**
     * Negative so it can never equal a message id from setMsgId. The handler reconnects the socket
     * when it sees this what.
     */
    private final int MESSAGE_WHAT_CONNECTE_WAIT = -2;
    private String imgHead = "http:";
    /**
     * Timeout in milliseconds for a text sent from the send button. Resends and image uploads use
     * 10000 instead.
     */
    public static final int CONNECTE_WAIT = 3000;

    /**
     * Offset sent to /Chat/getHistory. addHistoryMsg raises it by each page's size, pushed texts,
     * images and acknowledgements raise it by one, and a new session or refreshHistoryMsg sets it
     * back to 0.
     */
    public int msgNumb = 0;
    private TextView evaluateDescribe;
    private LinearLayoutManager viewManager;
    private LeavePopwindow leavePopwindow;
    private String customerId = "";
    private String myImId = "";
    private ChatMessageDao chatDao;
    /**
     * Stays false until pushChatStatus finishes. Until then, pull-to-refresh re-runs InitData
     * instead of asking for an older history page.
     */
    private boolean isInitOver = false;
    /**
     * Set true in onResume and when the fragment is shown, and false when it is hidden.
     */
    public boolean isTopActivity = false;
    /**
     * Cleared after the first history page. In the FEEDBACK state, only that first page scrolls to
     * the last row.
     */
    public boolean isFirstShow = true;
    public AlertDialog dialog = null;
    private TextView evaluateOverText;
    /**
     * Starts in FAQ, where the send button runs a keyword search. CHATTING sends to customerId and
     * WAITTING sends to "sys". Pushes, the leave popup, replySolve and submitEva move it between
     * states.
     */
    private StatuModel.StatuType userStatuType = StatuModel.StatuType.FAQ;
    /**
     * getConfig replaces this whole list. The span lookup in initEvaluate reads its current size
     * each time it lays out.
     */
    private ArrayList<ReqFeedbackModel.DataBean.Feedback> evaluates = new ArrayList<>();
    /**
     * Set true when the user leaves through either back path. onResume, InitData and the CSSDK
     * listener clear it. showLeave does nothing while it is true.
     */
    private boolean isRunBackground = false;
    private RelativeLayout rootLayout;
    private LinearLayout titleLayout;
    /**
     * Latched on the first layout pass that detects the keyboard, so the scroll in
     * controlKeyboardLayout runs once per opening rather than on every layout.
     */
    private boolean isKeyBoardShow = false;

    public ChatFragment() {
    }

    /**
     * The order matters. InitData needs the views that InitView finds, and the receiver is
     * registered before any request can start, so early pushes reach this instance.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        chatDao = new ChatMessageDao();
        View view = inflater.inflate(ResUtil.getLayoutId(mActivity, "ilong_ac_chat"), container, false);
        ChatHelper.getInstance().addChatReceiver(this);
        // ADJUST_RESIZE makes the window shrink when the keyboard opens. The layout-change and
        // global-layout listeners set up in InitData depend on that change in height.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dealTitle(view);
        InitView(view);
        InitData();
        return view;
    }

    /**
     * Every id is looked up by name through ResUtil. mainLayout is the send bar cast to
     * LinearLayout, so that layout element must be a LinearLayout.
     */
    private void InitView(View view) {
        chatRecyclerView = (RecyclerView) view.findViewById(ResUtil.getId(mActivity, "ilong_ac_message_list"));
        sendView = view.findViewById(ResUtil.getId(mActivity, "ilong_ac_send_message_rl"));
        message_et = (EditText) view.findViewById(ResUtil.getId(mActivity, "ilong_ac_send_message_et"));
        send_bt = (Button) view.findViewById(ResUtil.getId(mActivity, "ilong_ac_send_message_bt"));
        send_picture_bt = (Button) view.findViewById(ResUtil.getId(mActivity, "ilong_ac_send_picture_bt"));
        evaluate_rl = (RecyclerView) view.findViewById(ResUtil.getId(mActivity, "ilong_evaluate_list"));
        ratingBar = (RatingBar) view.findViewById(ResUtil.getId(mActivity, "ilong_evaluate_rb"));
        submitEvaluate_bt = (Button) view.findViewById(ResUtil.getId(mActivity, "ilong_evaluate_send"));
        evaluateView = view.findViewById(ResUtil.getId(mActivity, "ilong_ac_evaluate"));
        evaluateDescribe = (TextView) view.findViewById(ResUtil.getId(mActivity, "ilong_evaluate_describe"));
        creat_bt = (Button) view.findViewById(ResUtil.getId(mActivity, "ilong_evaluate_creat_bt"));
        newSession_bt = (Button) view.findViewById(ResUtil.getId(mActivity, "ilong_newsession_creat_bt"));
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(ResUtil.getId(mActivity, "ilong_ac_swipe_ly"));
        evaluateOverText = (TextView) view.findViewById(ResUtil.getId(mActivity, "ilong_evaluate_end"));
        // mainLayout shares its view with sendView. SoftKeyboard in InitData watches this same
        // bar.
        mainLayout = (LinearLayout) sendView;
        rootLayout= (RelativeLayout) view.findViewById(ResUtil.getId(mActivity, "chat_root_layout"));
        titleLayout = (LinearLayout) view.findViewById(ResUtil.getId(mActivity, "chat_view"));
    }

    /**
     * Runs from onCreateView and again from pull-to-refresh while isInitOver is false. Each run
     * builds a new handler, adapter and evaluation grid, and sets the listeners again.
     */
    private void InitData() {
        MsgHelper.getInstance().clearMsgNumb();
        MsgHelper.getInstance().notifyFragment();
        isRunBackground = false;
        // Registers the global-layout watcher that shifts the title area up while the keyboard is
        // open.
        controlKeyboardLayout(titleLayout);
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(mActivity.INPUT_METHOD_SERVICE);
        // SoftKeyboard reports show and hide events for the send bar. Its callback below clears
        // focus from the root view when the keyboard appears.
        softKeyboard = new SoftKeyboard(mainLayout, imm);
        initHandler();
        initEvaluate();
        // The callback only stops the refresh spinner. initChatContext keeps it and hands it to
        // each history page that pull-to-refresh requests.
        initChatContext(new QACallback() {
            @Override
            public void onSuccess(Object o) {
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFail(Object o) {
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // On success the socket service starts, and its status push later reaches pushChatStatus.
        // On failure the progress dialog is closed and a connectivity listener is installed, so
        // the configuration is requested again when the network returns.
        getConfig(new QACallback() {
            @Override
            public void onSuccess(Object o) {
                Logd.e(TAG, "getconfig: " + o.toString());
                Logd.i(welcomeWords.getEND_HINT());
                evaluateOverText.setText(welcomeWords.getEND_HINT());
                WebSocketService.actionStart(mActivity);
            }

            @Override
            public void onFail(Object o) {
                LoadingDialogHelper.stopProgressDialog();
                registerConnectListen();
            }
        });

        send_bt.setOnClickListener(this);
        send_picture_bt.setOnClickListener(this);
        newSession_bt.setOnClickListener(this);
        // The button starts gray. The watcher below turns it orange and enables it once the
        // trimmed text is non-empty. onClick still checks for empty text because the button is not
        // disabled here at first.
        send_bt.setBackgroundResource(ResUtil.getDrawableId(mActivity, "btn_bg_gray"));
        message_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().trim().isEmpty()) {
                    send_bt.setBackgroundResource(ResUtil.getDrawableId(mActivity, "btn_bg_gray"));
                    send_bt.setEnabled(false);
                } else {
                    send_bt.setBackgroundResource(ResUtil.getDrawableId(mActivity, "btn_bg_orange"));
                    send_bt.setEnabled(true);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Back in the input field hides the keyboard and moves focus to the root view, whose key
        // listener from getFocus handles the next back press. Returning false lets the field
        // process the key as well.
        message_et.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    hideInput();
                    getFocus();
                }
                return false;
            }
        });
        // Gaining focus scrolls to the last row, so the newest message stays visible above the
        // keyboard.
        message_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Logd.i("hasFocus=" + hasFocus);
                if (hasFocus) {
                    removeLastItem();
                }
            }
        });

        chatRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight,
                                       int oldBottom) {
                // the list got shorter, so the keyboard is opening
                if (bottom < oldBottom) {
                    removeLastItem();
                } else if (bottom > oldBottom) {
                    // Clearing focus when the list grows back means the next tap on the field
                    // gains focus again and triggers the scroll in the focus listener above.
                    message_et.clearFocus();
                }
            }
        });
        chatRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }
        });
        softKeyboard.setSoftKeyboardCallback(new SoftKeyboard.SoftKeyboardChanged() {
            @Override
            public void onSoftKeyboardHide() {
                Logd.d(TAG, "onSoftKeyboardHide");
            }

            @Override
            public void onSoftKeyboardShow() {
                Logd.d(TAG, "onSoftKeyboardShow");
                clearFocus();
            }

            @Override
            public void onSoftKeyboardShowoOver() {
                Logd.d(TAG, "onSoftKeyboardShowoOver");
            }
        });
        // A touch-down on the list hides the keyboard. Returning false lets the list scroll as
        // usual.
        chatRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (v.getId() == ResUtil.getId(mActivity, "ilong_ac_message_list")) {
                            hideInput();
                        }
                        break;
                    default:
                        break;
                }

                return false;
            }
        });

        // Static hook on CSSDK. Its onChanged clears isRunBackground, so showLeave can show the
        // leave popup again.
        CSSDK.mListener = new CSSDK.OnViewListener() {
            @Override
            public void onChanged() {
                isRunBackground = false;
            }
        };

    }
    /**
     * Each call replaces the chat listener on the shared receiver. On reconnect it repeats the
     * configuration load with the same success path as InitData. Its failure path only closes the
     * dialog, and the listener stays in place for the next change.
     */
    private void registerConnectListen() {
        // The chat screen's own listener on the shared receiver, beside the socket service's.
        ConnectionChangeReceiver.getInstance().chatListener = new ConnectionListener() {
            @Override
            public void onChangedConnect() {
                Logd.i("ChatonChangedConnect");
                getConfig(new QACallback() {
                    @Override
                    public void onSuccess(Object o) {
                        Logd.e(TAG, "getconfig: " + o.toString());
                        Logd.i(welcomeWords.getEND_HINT());
                        evaluateOverText.setText(welcomeWords.getEND_HINT());
                        WebSocketService.actionStart(mActivity);
                    }

                    @Override
                    public void onFail(Object o) {
                        LoadingDialogHelper.stopProgressDialog();
                    }
                });
            }

            @Override
            public void onChangedDisConnect() {
                Logd.i("ChatonChangedDisConnect");
            }
        };
    }

    /**
     * Makes the root view focusable and focused so it gets the back key. On key-up it marks the
     * screen as leaving, closes the leave popup if it is open, and hands control back through
     * CSSDK.changeCustomerORChat. Returning true consumes the key.
     */
    private void getFocus() {
        // 聊天界面获取焦点，由其处理返回键
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    isRunBackground = true;
                    if (leavePopwindow != null && leavePopwindow.isShowing()) {
                        leavePopwindow.dismiss();
                    }
                    CSSDK.changeCustomerORChat(mActivity, ChatFragment.this);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Called when SoftKeyboard reports the keyboard showing. It takes focus off the root view so
     * the input field keeps the keyboard.
     */
    private void clearFocus() {
        getView().setFocusableInTouchMode(true);
        getView().clearFocus();
    }

    /**
     * Also runs from the new-session and create buttons. Each run rebuilds the grid manager and
     * adapter, hides the reason grid and resets the rating to 3. The span lookup below assumes a
     * grid of 6 spans.
     */
    private void initEvaluate() {
        EvaluateGridLayoutManager recyclerViewLayoutManager = new EvaluateGridLayoutManager(mActivity, 6, 3);
        recyclerViewLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The grid has 6 spans. Items in full rows take 2 spans (three per row), and the
                // items of a short last row split the 6 evenly. For example, 8 items give remainder
                // 2: positions 0-5 take 2 spans each and positions 6-7 take 3 each. With fewer
                // than 3 items count is 0, so every item uses 6/remainder: 2 items take 3 spans
                // each and 1 item takes 6.
                int count = evaluates.size() / 3;
                int remainder = evaluates.size() % 3;
                if (count > 0 && position < evaluates.size() - remainder) {
                    // 不是最后一行数据，每项占三分之一
                    return 2;
                }
                // 最后一行数据平均分完最后几项
                return remainder == 0 ? 2 : 6 / remainder;
            }
        });
        // The adapter starts with the current evaluates list. getConfig later passes the new list
        // through setDatas.
        evaluateAdapter = new EvaluateAdapter(mActivity, evaluates);
        evaluate_rl.setLayoutManager(recyclerViewLayoutManager);
        evaluate_rl.setAdapter(evaluateAdapter);
        submitEvaluate_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // submitEva may return before sending, on a fast click or when a low rating has no
                // reason selected. In that case neither callback runs and the panel stays as it
                // is.
                submitEva(ticketId, new QACallback() {
                    @Override
                    public void onSuccess(Object o) {
                        Toast.makeText(mActivity, ResUtil.getStringId(mActivity, "evaluate_success"), Toast.LENGTH_SHORT).show();
                        Logd.i("评价成功");
                    }

                    // After a failed evaluation the socket is still reconnected and the input bar
                    // comes back.
                    @Override
                    public void onFail(Object o) {
                        Logd.i("评价失败");
                        WebSocketService.actionConnect(mActivity);
                        evaluateView.setVisibility(View.GONE);
                        newSession_bt.setVisibility(View.GONE);
                        sendView.setVisibility(View.VISIBLE);
                    }
                });
            }
        });

        // initEvaluate runs before submitEva reads the rating, so the rating is back at 3 and
        // submitEva sends score 3 with no feedback field. Either outcome reconnects and returns to
        // the input bar.
        creat_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initEvaluate();
                submitEva(ticketId, new QACallback() {
                    @Override
                    public void onSuccess(Object o) {
                        WebSocketService.actionConnect(mActivity);
                        evaluateView.setVisibility(View.GONE);
                        newSession_bt.setVisibility(View.GONE);
                        sendView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFail(Object o) {
                        WebSocketService.actionConnect(mActivity);
                        evaluateView.setVisibility(View.GONE);
                        newSession_bt.setVisibility(View.GONE);
                        sendView.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        evaluate_rl.setVisibility(View.GONE);
        ratingBar.setRating(3);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The cast truncates, so 1.5 becomes 1. Ratings 0 and 1 show the reason grid that
                // submitEva then requires. Ratings 2 and 3 hide it, and values above 3 leave the
                // text unchanged.
                int rate = (int) rating;
                if (rate == 0) {
                    evaluateDescribe.setText(ResUtil.getStringId(mActivity, "evaluate_worse"));
                    evaluate_rl.setVisibility(View.VISIBLE);
                } else if (rate == 1) {
                    evaluateDescribe.setText(ResUtil.getStringId(mActivity, "evaluate_worse"));
                    evaluate_rl.setVisibility(View.VISIBLE);
                } else if (rate == 2) {
                    evaluateDescribe.setText(ResUtil.getStringId(mActivity, "evaluate_good"));
                    evaluate_rl.setVisibility(View.GONE);
                } else if (rate == 3) {
                    evaluateDescribe.setText(ResUtil.getStringId(mActivity, "evaluate_exellent"));
                    evaluate_rl.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * Posts the token and opens the progress dialog. Neither branch here closes the dialog: the
     * caller's failure path or pushChatStatus does.
     */
    public void getConfig(final QACallback callback) {
        String url = CSSDK.getInstance().getApiUrl() + "/Config/getConfig";
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("token", CSSDK.getInstance().getToken());
        LoadingDialogHelper.startProgressDialog(mActivity);
        OKHttp3Helper.getInstance().post(mActivity, url, map, new NetListener() {
            @Override
            public void onSuccess(Object tag, String responseInfo) {
                Logd.i("/Config/getConfig: " + responseInfo);
                // Code 200 applies the config; any other code runs the caller's failure path.
                int code = JSON.parseObject(responseInfo).getIntValue("code");
                if (code == 200) {
                    ReqFeedbackModel configModel = JSON.parseObject(responseInfo, ReqFeedbackModel.class);
                    try {
                        // The cast expects getFeedback to return an ArrayList. A failed cast,
                        // missing data or a null IM block throws inside the try and is passed to
                        // callback.onFail.
                        evaluates = (ArrayList<ReqFeedbackModel.DataBean.Feedback>) configModel.getData().getFeedback();
                        welcomeWords = configModel.getData().getIM();
                        Logd.i(welcomeWords.toString());
                        evaluateAdapter.setDatas(evaluates);
                        evaluateAdapter.notifyDataSetChanged();
                        callback.onSuccess("");
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onFail(e);
                    }
                } else {
                    callback.onFail(responseInfo);
                }
            }

            @Override
            public void onFailure(Object tag, Exception e) {
                // A transport failure shows a toast, then takes the same failure path as a non-200
                // code.
                Toast.makeText(mActivity, ResUtil.getStringId(mActivity, "network_anomaly"), Toast.LENGTH_SHORT).show();
                callback.onFail(e);
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        // Timeout handler for outgoing messages. A non-negative what is a local message id queued
        // by sendLocalMessage; if no "through_id" acknowledgement removes it before the delay
        // ends, the message is marked FAIL and stored so it can be shown and resent later. A what
        // of MESSAGE_WHAT_CONNECTE_WAIT (-2) triggers a reconnect instead, so local ids must stay
        // non-negative.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;
                ChatMessageModel data = (ChatMessageModel) msg.obj;
                if (what >= 0) {
                    Logd.i("异步延迟发送消息：" + what);
                    // The row is found by the time of the same model object that was queued.
                    // getMsgPosition falls back to index 0 when no row matches.
                    int index = getMsgPosition(data.getTime());
                    adapter.upLoadStatu(index, MessageSendType.FAIL);
                    saveErrorMsg(data);
                } else if (what == MESSAGE_WHAT_CONNECTE_WAIT) {
                    WebSocketService.actionConnect(mActivity);
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * An empty result gets one placeholder Fqa plus the noFaqs flag, so the adapter still shows a
     * row. This adds to the caller's list.
     */
    private void addFqa(ArrayList<StatuModel.Fqa> fqas) {
        FqaModel model = new FqaModel();
        if (fqas.size() == 0) {
            model.setNoFaqs(true);
            fqas.add(new StatuModel.Fqa());
        }
        model.setMessageType(MessageFromType.FQA);
        model.setTitle(welcomeWords.getFAQ_WELCOME());
        model.setFqaDatas(fqas);
        // Tool.getTime is multiplied by 1000, the same scaling history times get, so these rows
        // sort alongside the other timestamps.
        model.setTime(Tool.getTime() * 1000L);
        adapter.addDatas(model);
        removeLastItem();
    }

    /**
     * Adds a text row from the service side, sent from customerId to myImId.
     */
    private void addCSMessage(String mess) {
        ChatMessageModel model = new ChatMessageModel();
        model.setMessageType(MessageFromType.SERVICE);
        model.setData(mess);
        model.setTime(Tool.getTime() * 1000L);
        model.setType("text");
        model.setFrom(customerId);
        model.setTo(myImId);
        // This id is the current row count, not a setMsgId value. It can equal a local id, but the
        // through_id loop only matches MYSELF rows.
        model.setId("" + adapter.getDatas().size());
        adapter.addDatas(model);
        removeLastItem();
    }

    /**
     * Builds a fresh layout manager and adapter. The adapter gets this as both item listeners. A
     * tap on an FAQ item asks for that answer.
     */
    private void initChatContext(final QACallback qaCallback) {
        viewManager = new LinearLayoutManager(mActivity);
        chatRecyclerView.setLayoutManager(viewManager);
        adapter = new ChatAdapter(mActivity, this, this);
        chatRecyclerView.setAdapter(adapter);
        if (adapter.getDatas().size() != 0) {
            removeLastItem();
        }

        adapter.setFqaItemOnclick(new FqaItemOnclick() {
            @Override
            public void fqaOnclick(StatuModel.Fqa model, int index) {
                getFqaAnswer(model);
            }
        });

        swipeRefreshLayout.setColorSchemeResources(ResUtil.getColorId(mActivity, "colorTextOrange"));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                // Once pushChatStatus has finished, refresh asks for the page at offset msgNumb.
                // Before that it retries the whole start-up and stops the spinner at once.
                if (isInitOver) {
                    getIMhistory(msgNumb, customerId, qaCallback);
                } else {
                    InitData();
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * GETs /QA/QA with the FAQ id. On code 200 it parses the data string as a SysReplyModel and
     * tags it with the FAQ id, which replySolve later receives. Other codes do nothing.
     */
    public void getFqaAnswer(final StatuModel.Fqa fqaModel) {

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("token", CSSDK.getInstance().getToken());
        map.put("id", fqaModel.getId());
        OKHttp3Helper.getInstance().get(mActivity, CSSDK.getInstance().getApiUrl() + "/QA/QA", map, new NetListener() {

            @Override
            public void onSuccess(Object tag, String responseInfo) {
                Logd.i("getFqaAnswer:" + responseInfo);
                ResponseModel model = JSON.parseObject(responseInfo, ResponseModel.class);
                if (model.getCode() == 200) {
                    SysReplyModel replyModel = JSON.parseObject(model.getData(), SysReplyModel.class);
                    replyModel.setTime(Tool.getTime() * 1000L);
                    replyModel.setFqaId(fqaModel.getId());
                    replyModel.setMessageType(MessageFromType.FQA_REPLY);
                    adapter.addDatas(replyModel);
                    removeLastItem();
                }
            }

            @Override
            public void onFailure(Object tag, Exception e) {
                Toast.makeText(mActivity, ResUtil.getStringId(mActivity, "network_anomaly"), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * offsetValue is the number of messages already counted, so each call returns the next older
     * page. A null sid is sent as empty.
     */
    public void getIMhistory(final int offsetValue, String sid,
                             final QACallback callback) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("token", CSSDK.getInstance().getToken());
        map.put("offset", offsetValue);
        map.put("sid", sid == null ? "" : sid);
        // While waiting for an agent, the sid is always sent empty, whatever the caller passed.
        if (userStatuType == StatuModel.StatuType.WAITTING) {
            map.put("sid", "");
        }
        OKHttp3Helper.getInstance().post(mActivity, CSSDK.getInstance().getApiUrl() + "/Chat/getHistory", map, new NetListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object tag, String responseInfo) {
                Logd.i("getIMhistory:--->\n" + responseInfo);
                ReqMeeageHistiryModel resModel = JSON.parseObject(responseInfo, ReqMeeageHistiryModel.class);
                // The code is compared as the string "200". A non-200 reply or an empty page still
                // calls onSuccess, with an empty string, which callers read as no history.
                if ("200".equals(resModel.getCode()) && resModel.getData().size() != 0) {
                    addHistoryMsg(resModel);
                    callback.onSuccess(resModel.getMsg());
                } else {
                    callback.onSuccess("");
                }
            }

            @Override
            public void onFailure(Object tag, Exception e) {
                Toast.makeText(mActivity, ResUtil.getStringId(mActivity, "network_anomaly"), Toast.LENGTH_SHORT).show();
                callback.onFail(e);
            }
        });
    }

    ArrayList<String> ImgUrls = new ArrayList<>();

    /**
     * Maps server fields to rows. Type "0" is text, "1" is an image prefixed with imgHead, "5" is
     * a note, and "4" is dropped. From "0" is the service and "1" is the user. Server seconds
     * become milliseconds, and every row gets a fresh local id and SUCEESS.
     */
    private void addHistoryMsg(ReqMeeageHistiryModel historyModel) {
        Logd.i("更新之前:" + msgNumb);
        // Counts the whole page, dropped type "4" rows included, because the server offset counts
        // them. A page of 20 with 2 such rows adds 20 here but shows 18 rows.
        msgNumb = msgNumb + historyModel.getData().size();
        Logd.i("更新之后:" + msgNumb);
        ArrayList<ChatMessageModel> tempData = new ArrayList<>();
        for (ReqMeeageHistiryModel.DataBean data : historyModel.getData()) {
            ChatMessageModel chatModel = new ChatMessageModel();
            String chatData = data.getContent();
            String chatFrom = data.getFrom();
            String chatMsgType = data.getType();
            if (chatMsgType.equals("0"))
                chatModel.setType("text");
            else if (chatMsgType.equals("1")) {
                chatModel.setType("image");
                chatData = imgHead + chatData;
            }
            if (chatFrom.equals("0"))
                chatModel.setMessageType(MessageFromType.SERVICE);
            else if (chatFrom.equals("1"))
                chatModel.setMessageType(MessageFromType.MYSELF);
            if (chatMsgType.equals("5")) {
                chatModel.setType("text");
                chatModel.setMessageType(MessageFromType.NOTE);
            }
            chatModel.setData(chatData);
            chatModel.setTime(Long.parseLong(data.getCreate_time()) * 1000L);
            chatModel.setId("" + setMsgId());
            chatModel.setSendStatu(MessageSendType.SUCEESS);
            if (chatMsgType.equals("4"))
                continue;
            tempData.add(chatModel);
        }
        // Sorted by ChatMessageModel's own ordering before the failed messages are appended.
        Collections.sort(tempData);
        // Only the first page after start or refreshHistoryMsg appends the stored failed messages,
        // which getErrorMsg marks FAIL.
        if (isFirst) {
            List<ChatMessageModel> failModel = getErrorMsg();
            Collections.sort(failModel);
            tempData.addAll(failModel);
            isFirst = false;
        }
        // Collects image URLs in list order. chatImageOnClik passes this list to the viewer and
        // finds the tapped image by its index here.
        for (ChatMessageModel data : tempData) {
            if ("image".equals(data.getType())) {
                ImgUrls.add(data.getData());
            }
        }
        ArrayList<Object> resultData = new ArrayList<>();
        resultData.addAll(tempData);
        adapter.addDatas(resultData);
        // Puts row index tempData.size() 60 pixels below the top of the list after the batch is
        // added.
        if (historyModel.getData().size() != 0)
            viewManager.scrollToPositionWithOffset(tempData.size(), 60);
        if (userStatuType == StatuModel.StatuType.FEEDBACK && isFirstShow) {
            removeLastItem();
        }
        isFirstShow = false;
    }

    /**
     * Despite the name, it scrolls to the last row. The 250 ms delay lets the adapter and layout
     * settle, and the index is read when the runnable runs, so rows added in the meantime are
     * included.
     */
    private void removeLastItem() {
        Logd.i("移动到最后一项");
        if (adapter.getDatas().size() == 0)
            return;
        Log.e(TAG, (adapter.getDatas().size() - 1) + "");
        chatRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                chatRecyclerView.smoothScrollToPosition(adapter.getDatas().size() - 1);
            }
        }, 250);
    }

    /**
     * Walks UTF-16 chars. A high surrogate is joined with the next char into a code point and
     * checked against a supplementary range. Other chars are checked against fixed ranges and
     * single values.
     */
    public static boolean containsEmoji(String source) {
        int len = source.length();

        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);

            if ('\ud800' <= codePoint && codePoint <= '\udbff') {
                // 高代理项，与下一个字符组成完整码点
                if (i + 1 < len) {
                    int fullCodePoint = (codePoint - 0xd800) * 0x400 + (source.charAt(i + 1) - 0xdc00) + 0x10000;
                    if (0x1d000 <= fullCodePoint && fullCodePoint <= 0x1f77f) {
                        return true;
                    }
                }
            } else {
                // The 0x2100..0x27FF block counts, except U+263B.
                if ('\u2100' <= codePoint && codePoint <= '\u27ff' && codePoint != '\u263b') {
                    return true;
                }
                if ('\u2b05' <= codePoint && codePoint <= '\u2b07') {
                    return true;
                }
                if ('\u2934' <= codePoint && codePoint <= '\u2935') {
                    return true;
                }
                if ('\u3297' <= codePoint && codePoint <= '\u3299') {
                    return true;
                }
                if (codePoint == '\u00a9' || codePoint == '\u00ae' || codePoint == '\u303d' || codePoint == '\u3030'
                        || codePoint == '\u2b55' || codePoint == '\u2b1c' || codePoint == '\u2b1b' || codePoint == '\u2b50'
                        || codePoint == '\u231a') {
                    return true;
                }
                // 键帽组合符
                if (len > 1 && i < len - 1 && source.charAt(i + 1) == '\u20e3') {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Ids are resolved by name on every click. The back icon reaches this method through
     * dealTitle.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResUtil.getId(mActivity, "ilong_ac_send_message_bt")) {
            // The socket heartbeat check runs before the text is read.
            WebSocketService.actionCheck(mActivity);//在发送消息之前进行心跳检测
            String message = message_et.getText().toString().trim();
            if (message.isEmpty()) {
                Toast.makeText(mActivity, ResUtil.getStringId(mActivity, "no_empty"),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            Logd.i("--->" + userStatuType + "," + customerId);
            // In the FAQ state the text goes to the keyword search. No socket message is sent and
            // no timeout is queued.
            if (userStatuType == StatuModel.StatuType.FAQ) {
                requestFqa(message);
            } else {
                // Sets the socket target. In CLOSING or FEEDBACK the target stays whatever was set
                // last.
                if (userStatuType == StatuModel.StatuType.CHATTING) {
                    WebSocketService.changeMessageTo(customerId);
                } else if (userStatuType == StatuModel.StatuType.WAITTING) {
                    WebSocketService.changeMessageTo("sys");
                }
                ChatMessageModel model = new ChatMessageModel();
                model.setData(message);
                model.setTime(System.currentTimeMillis());
                model.setType("text");
                model.setId("" + setMsgId());
                model.setSendStatu(MessageSendType.SENDING);
                model.setMessageType(MessageFromType.MYSELF);
                // The timeout uses the same numeric id the socket message carries. A "through_id"
                // echo of that id cancels the timeout and marks this row.
                sendLocalMessage(Integer.valueOf(model.getId()), CONNECTE_WAIT, model);
                Logd.i("发送异步消息");
                WebSocketService.sendMessage(message, "text", Integer.valueOf(model.getId()));
                adapter.addDatas(model);
            }
            // Clearing the text sets the watcher's gray, disabled state again.
            message_et.setText(null);
            removeLastItem();
        } else if (id == ResUtil.getId(mActivity, "ilong_ac_send_picture_bt")) {
            // The gallery opens only when the read-storage permission check returns true.
            if (checkPermissionREAD_EXTERNAL_STORAGE(mActivity))
                openSysGallery();
        } else if (id == ResUtil.getId(mActivity, "actionBar_iv_back")) {
            // Marks the screen as leaving before switching, so showLeave stays quiet.
            isRunBackground = true;
            hideInput();
            CSSDK.changeCustomerORChat(mActivity, this);
            if (leavePopwindow != null && leavePopwindow.isShowing())
                leavePopwindow.dismiss();
        }

        else if (id == ResUtil.getId(mActivity, "ilong_newsession_creat_bt")) {
            // Starts over: input bar visible, evaluation reset, rows cleared and offset zeroed, so
            // history is fetched from the start when the service restarts.
            sendView.setVisibility(View.VISIBLE);
            newSession_bt.setVisibility(View.GONE);
            evaluateView.setVisibility(View.GONE);
            initEvaluate();
            adapter.clearData();
            msgNumb = 0;
            WebSocketService.actionStart(mActivity);
        }
    }

    /**
     * Shows the user's question at once, then posts it to /QA/QASearch. A data value of "[]" adds
     * the configured no-match reply, 500 adds an empty no-result reply, and any other non-200 code
     * shows the server message.
     */
    private void requestFqa(String keyword) {
        FqaRequestModel model = FqaRequestModel.creatRequest(keyword, MessageFromType.REQUEST);
        // The request time is multiplied by 1000 to match the other rows.
        model.setTime(model.getTime() * 1000L);
        adapter.addDatas(model);

        String url = CSSDK.getInstance().getApiUrl() + "/QA/QASearch";
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("token", CSSDK.getInstance().getToken());
        map.put("keyword", keyword);
        OKHttp3Helper.getInstance().post(mActivity, url, map, new NetListener() {

            @Override
            public void onSuccess(Object tag, String responseInfo) {
                Logd.i("返回：" + responseInfo);
                ResponseModel model = JSON.parseObject(responseInfo, ResponseModel.class);
                if (model.getCode() == 200) {
                    Logd.i(("----") + model.getData().length());
                    // The data field arrives as a JSON string, so an empty result is detected by
                    // its exact text "[]".
                    if ("[]".equals(model.getData())) {
                        SysReplyModel sysReplyModel = new SysReplyModel();
                        sysReplyModel.setContent(welcomeWords.getNO_MATCH());
                        sysReplyModel.setTime(Tool.getTime() * 1000L);
                        sysReplyModel.setMessageType(MessageFromType.FQA_REPLY_NORESULT);
                        sysReplyModel.setLight(true);
                        adapter.addDatas(sysReplyModel);
                        removeLastItem();
                        return;
                    }
                    ArrayList<StatuModel.Fqa> data = (ArrayList<StatuModel.Fqa>) JSON.parseArray(model.getData(), StatuModel.Fqa.class);
                    addFqa(data);
                    removeLastItem();
                } else if (model.getCode() == 500) {
                    // A 500 reply gets no text but the noFaqs flag.
                    SysReplyModel sysReplyModel = new SysReplyModel();
                    sysReplyModel.setContent("");
                    sysReplyModel.setNoFaqs(true);
                    sysReplyModel.setTime(Tool.getTime() * 1000L);
                    sysReplyModel.setMessageType(MessageFromType.FQA_REPLY_NORESULT);
                    sysReplyModel.setLight(true);
                    adapter.addDatas(sysReplyModel);
                    removeLastItem();
                } else {
                    Toast.makeText(mActivity, model.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Object tag, Exception e) {
                Toast.makeText(mActivity, ResUtil.getStringId(mActivity, "network_anomaly"), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A new Message each time. what carries the local id and obj the model the handler reads back.
     */
    public void sendLocalMessage(int what, int delayMillis, ChatMessageModel model) {
        Message message = new Message();
        message.what = what;
        message.obj = model;
        handler.sendMessageDelayed(message, delayMillis);
    }

    /**
     * The picked image comes back in onActivityResult under RESULT_LOAD_IMAGE.
     */
    private void openSysGallery() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setType("image/*");
        startActivityForResult(i, RESULT_LOAD_IMAGE);
    }

    /**
     * Returns without doing anything while leaving, or while a popup is already showing. Otherwise
     * it builds a new popup titled with the configured END_ASK.
     */
    private void showLeave() {
        if(isRunBackground){
            return;
        }
        if (leavePopwindow != null && leavePopwindow.isShowing()) {
            return;
        }
        leavePopwindow = new LeavePopwindow(mActivity);
        leavePopwindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        leavePopwindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        leavePopwindow.setTitle(welcomeWords.getEND_ASK());
        leavePopwindow.setLeaveOnclickListener(new LeavePopwindow.LeaveOnclick() {
            @Override
            public void OnPositive() {
                // Accepting sends "close" over the socket with id -1, which pushHandlerMessage
                // ignores as an acknowledgement. It then switches to FEEDBACK and shows the
                // evaluation panel.
                userStatuType = StatuModel.StatuType.FEEDBACK;
                WebSocketService.sendMessage("close", "close", -1);
                sendView.setVisibility(View.GONE);
                evaluateView.setVisibility(View.VISIBLE);
                leavePopwindow.dismiss();
                msgNumb++;
            }

            @Override
            public void OnNagetive() {
                // Refusing sends "refuse", stays in CHATTING and keeps the picture button.
                userStatuType = StatuModel.StatuType.CHATTING;
                WebSocketService.sendMessage("refuse", "close", -1);
                send_picture_bt.setVisibility(View.VISIBLE);
                leavePopwindow.dismiss();
                msgNumb++;
            }
        });
        leavePopwindow.showAtLocation(mActivity.getWindow()
                .getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Adds a SENDING image row under msgId, compresses the file, and uploads it in doUploadImg.
     * The 10 s timeout is queued right away, so it covers compression and upload together.
     */
    public void uploadPictures(String msgId, String imgPath) {
        File file = new File(imgPath);
        // GIF paths are rejected by extension before any row is added.
        if (imgPath.endsWith(".gif")) {
            Toast.makeText(mActivity, ResUtil.getStringId(mActivity, "image_nogif"), Toast.LENGTH_SHORT).show();
            return;
        }
        if (imgPath == null || imgPath.isEmpty()) {
            Toast.makeText(mActivity, ResUtil.getStringId(mActivity, "image_upfail"), Toast.LENGTH_SHORT).show();
            return;
        }

        final ChatMessageModel data = new ChatMessageModel();
        data.setData(imgPath);
        data.setTime(System.currentTimeMillis());
        data.setType("image");
        data.setId(msgId);
        data.setMessageType(MessageFromType.MYSELF);
        data.setSendStatu(MessageSendType.SENDING);
        adapter.addDatas(data);

        // The compression library runs in the background. Files under the 100 KB threshold are
        // passed through without recompression.
        Luban.with(mActivity)
                .load(file)
                .ignoreBy(100)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        // The compressed file is uploaded under the row's id, so the socket echo
                        // can match it.
                        doUploadImg(Integer.valueOf(data.getId()), file);
                    }

                    // A compression failure only shows a toast. The pending timeout later marks
                    // the row FAIL.
                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(mActivity, "图片压缩失败", Toast.LENGTH_SHORT).show();
                    }
                }).launch();//启动压缩

        sendLocalMessage(Integer.valueOf(data.getId()), 10000, data);
        removeLastItem();

        ImgUrls.add("file://" + imgPath);
    }

    /**
     * Sends the file and token as a multipart upload. On code 200, the returned URL goes over the
     * socket as an "image" message with the original msgId, so the acknowledgement updates the
     * uploading row.
     */
    private void doUploadImg(final int msgId, final File file) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("pic", file);
        map.put("token", CSSDK.getInstance().getToken());
        OKHttp3Helper.getInstance().sendFile(mActivity, CSSDK.getInstance().getApiUrl() + "/Ticket/uploadImg",
                map, new NetListener() {

                    @Override
                    public void onSuccess(Object tag, String responseInfo) {
                        // An empty body returns without sending. The row stays SENDING until the
                        // timeout fails it.
                        if (responseInfo.isEmpty()) {
                            return;
                        }
                        Logd.i("提交文件返回数据：" + responseInfo);
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(responseInfo);
                            // A non-200 reply shows the server's msg and returns without sending
                            // over the socket.
                            if (jsonObject.getInt("code") != 200) {
                                Toast.makeText(mActivity, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            String imgUrl = jsonObject.getString("data");
                            if (userStatuType == StatuModel.StatuType.CHATTING)
                                WebSocketService.changeMessageTo(customerId);
                            else if (userStatuType == StatuModel.StatuType.WAITTING)
                                WebSocketService.changeMessageTo("sys");
                            WebSocketService.sendMessage(imgUrl, "image", msgId);
                            msgNumb++;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Object tag, Exception e) {
                        if (e != null) {
                            e.printStackTrace();
                            Toast.makeText(mActivity, ResUtil.getStringId(mActivity, "network_anomaly"), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Hides the keyboard using the input field's window token, and only while the input method is
     * active.
     */
    @SuppressLint("NewApi")
    public void hideInput() {
        InputMethodManager imm = (InputMethodManager)mActivity. getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(message_et.getApplicationWindowToken(), 0);

        }
    }

    @Override
    public void chatImageOnClik(View targetView, ChatMessageModel data) {
        Intent intent = new Intent(mActivity, ImagePagerActivity.class);
        intent.putExtra("image_urls", ImgUrls);
        Logd.i("data.getData():" + data.getData());
        int index = ImgUrls.lastIndexOf(data.getData());
        if (index == -1) {
            index = ImgUrls.lastIndexOf("file://" + data.getData());
        }
        Logd.e(TAG, "data：" + data.getData());
        Logd.e(TAG, "index：" + index);
        intent.putExtra("image_index", index);
        mActivity.startActivity(intent);
    }

    /**
     * Resends a failed row. The stored copy is deleted using the old time before the time is
     * reset. The row is removed, then the data gets a new time, SENDING and a fresh id.
     */
    @Override
    public void sendFailOnclick(View view, int position, ChatMessageModel data) {
        Logd.i("重新发送数据：" + Json.ObjToString(data));
        updateErrorMsgState(String.valueOf(data.getTime()), data.getData());
        adapter.deleteIndexData(position);
        adapter.deleteIndexView(position);
        data.setTime(System.currentTimeMillis());
        data.setSendStatu(MessageSendType.SENDING);
        data.setId("" + setMsgId());
        // Text is added again at the bottom and sent over the socket. An image is not added here:
        // uploadPictures creates its own row with yet another id.
        if (data.getType().equals("text")) {
            adapter.addDatas(data);
            WebSocketService.sendMessage(data.getData(), data.getType(), Integer.valueOf(data.getId()));
            removeLastItem();
            // A resent text waits 10000 ms, longer than the CONNECTE_WAIT used on the first send.
            sendLocalMessage(Integer.valueOf(data.getId()), 10000, data);
        } else if (data.getType().equals("image")) {
            try {
                ImgUrls.remove("file://" + data.getData());
                uploadPictures("" + setMsgId(),data.getData());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Logd.i("sendLocalMessage：" + data.getId());
    }

    /**
     * Called from an FAQ reply. "Not solved" starts a ticket through /Chat/start, which sets
     * ticketId and WAITTING, reconnects the socket and posts the welcome message. "Solved" marks
     * the FAQ helpful.
     */
    @Override
    public void replySolve(boolean isSolved, String faqId) {
        if (!isSolved) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("token", CSSDK.getInstance().getToken());
            OKHttp3Helper.getInstance().get(mActivity, CSSDK.getInstance().getApiUrl() + "/Chat/start", map, new NetListener() {
                @Override
                public void onSuccess(Object tag, String responseInfo) {
                    Logd.i("replySolve:" + responseInfo);
                    ResponseModel model = JSON.parseObject(responseInfo, ResponseModel.class);
                    if (model.getCode() == 200) {
                        ticketId = model.getData();
                        userStatuType = StatuModel.StatuType.WAITTING;
                        send_picture_bt.setVisibility(View.VISIBLE);
                        WebSocketService.actionReconnect(mActivity);
                        adapter.clearLight();
                        addCSMessage(welcomeWords.getMESSAGE());
                    }
                }

                @Override
                public void onFailure(Object tag, Exception e) {
                    Toast.makeText(mActivity, ResUtil.getStringId(mActivity, "network_anomaly"), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            sendFaqEvaluate(faqId);
            adapter.clearLight();
        }
    }

    /**
     * Posts helpful=1 for the FAQ id. On "200" it swaps the input bar for the new-session button.
     * Failures are ignored.
     */
    private void sendFaqEvaluate(String id) {
        String url = CSSDK.getInstance().getApiUrl() + "/QA/helpful";
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("token", CSSDK.getInstance().getToken());
        map.put("id", id);
        map.put("helpful", "1");
        OKHttp3Helper.getInstance().post(mActivity, url, map, new NetListener() {
            @Override
            public void onSuccess(Object tag, String responseInfo) {
                String code = JSON.parseObject(responseInfo).getString("code");
                if (code.equals("200")) {
                    newSession_bt.setVisibility(View.VISIBLE);
                    sendView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Object tag, Exception e) {

            }
        });

    }

    /**
     * Sends the truncated rating as the score. Ratings 0 and 1 need at least one selected reason,
     * and the reasons are joined with commas, so ["A","B"] becomes "A,B".
     */
    private void submitEva(String ticketId, final QACallback callback) {
        // A fast second click returns before any request, and neither callback runs.
        if (Tool.isFastClick())
            return;
        float rating = ratingBar.getRating();
        String url = CSSDK.getInstance().getApiUrl() + "/Ticket/feedback";
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("token", CSSDK.getInstance().getToken());
        map.put("id", ticketId);
        map.put("score", (int) rating);
        String feedback = "";
        if (rating == 1 || rating == 0) {
            if (evaluateAdapter.getSeletedFeed() == null || evaluateAdapter.getSeletedFeed().size() == 0) {
                Toast.makeText(mActivity, ResUtil.getStringId(mActivity, "evaluate_choice"), Toast.LENGTH_LONG).show();
                return;
            }
            for (String feed : evaluateAdapter.getSeletedFeed()) {
                if (!feedback.equals("")) {
                    feedback = feedback + "," + feed;
                } else {
                    feedback = feed;
                }
            }
            map.put("feedback", feedback);

        }
        // Both response paths close this dialog. Only code 200 hides the panel, shows the
        // new-session button and moves back to FAQ.
        LoadingDialogHelper.startProgressDialog(mActivity);
        OKHttp3Helper.getInstance().post(mActivity, url, map, new NetListener() {
            @Override
            public void onSuccess(Object tag, String responseInfo) {
                Logd.i(responseInfo);
                int code = JSON.parseObject(responseInfo).getIntValue("code");
                if (code == 200) {
                    evaluateView.setVisibility(View.GONE);
                    newSession_bt.setVisibility(View.VISIBLE);
                    userStatuType = StatuModel.StatuType.FAQ;
                    callback.onSuccess("");
                } else {
                    callback.onFail("");
                }
                LoadingDialogHelper.stopProgressDialog();
            }

            @Override
            public void onFailure(Object tag, Exception e) {
                e.printStackTrace();
                LoadingDialogHelper.stopProgressDialog();
                Toast.makeText(mActivity, ResUtil.getStringId(mActivity, "network_anomaly"), Toast.LENGTH_SHORT).show();
                callback.onFail("");
            }
        });
    }

    /**
     * Hides the title bar's message icon, sets the title, and sends back-icon clicks to onClick.
     */
    private void dealTitle(View view) {
        TextView tv = (TextView) view.findViewById(ResUtil.getId(mActivity, "actionBar_tv_title"));
        ImageView iv = (ImageView) view.findViewById(ResUtil.getId(mActivity, "actionBar_iv_back"));
        RelativeLayout rl = (RelativeLayout) view.findViewById(ResUtil.getId(mActivity, "actionBar_rl_msg"));
        rl.setVisibility(View.GONE);
        tv.setText(ResUtil.getStringId(mActivity, "actionbar_title"));
        iv.setOnClickListener(this);
    }

    /**
     * Hides the keyboard whenever the fragment pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        hideInput();
        Logd.e(TAG, "onPause calling....");
    }

    /**
     * Showing the fragment again re-applies the state: CLOSING dismisses and rebuilds the leave
     * popup, and FEEDBACK shows the evaluation panel. Any exception, for example when there is no
     * view yet, is caught and printed.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logd.d(TAG, "hidden=" + hidden);
        MsgHelper.getInstance().clearMsgNumb();
        MsgHelper.getInstance().notifyFragment();

        try {
            if (hidden){
                isTopActivity=false;
                message_et.clearFocus();
                softKeyboard.closeSoftKeyboard();
            } else {
                isTopActivity=true;
                getView().setFocusableInTouchMode(true);
                getView().requestFocus();
                // The dismiss comes first because showLeave does nothing while a popup is still
                // showing.
                if (userStatuType == StatuModel.StatuType.CLOSING) {
                    Logd.i("closing");
                    if (leavePopwindow != null && leavePopwindow.isShowing()) {
                        leavePopwindow.dismiss();
                    }
                    showLeave();
                } else if (userStatuType == StatuModel.StatuType.FEEDBACK) {
                    sendView.setVisibility(View.GONE);
                    evaluateView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isTopActivity = true;
        isRunBackground = false;
        // Sets up the root view's back-key handling again each time the fragment resumes.
        getFocus();
        Logd.e(TAG, "onResume calling...");
    }

    /**
     * Adds a NOTE row with a fresh id, already marked as sent.
     */
    private void addNote(String note) {
        ChatMessageModel model = new ChatMessageModel();
        model.setMessageType(MessageFromType.NOTE);
        model.setData(note);
        model.setTime(Tool.getTime() * 1000L);
        model.setId("" + setMsgId());
        model.setSendStatu(MessageSendType.SUCEESS);
        adapter.addDatas(model);

    }

    /**
     * Treats more than 100 px hidden below the visible frame as an open keyboard, and scrolls the
     * root up by how far the send bar's bottom lies below that frame.
     */
    private void controlKeyboardLayout(final View root) {
        root.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout(){
                        Rect rect = new Rect();
                        root.getWindowVisibleDisplayFrame(rect);
                        int rootInvisibleHeight=root.getRootView()
                                .getHeight() - rect.bottom;
                        if (rootInvisibleHeight > 100) {
                            if(isKeyBoardShow)
                                return;
                            isKeyBoardShow=true;
                            int[] location = new int[2];
                            sendView.getLocationInWindow(location);
                            // Example: a send bar at y=1700 with height 120 and a visible bottom
                            // of 1100 gives a scroll of 720.
                            int scrollHeight=(location[1] + sendView.getHeight()) - rect.bottom;
                            Logd.i("scrollHeight="+scrollHeight);
                            root.scrollTo(0, scrollHeight);
                            removeLastItem();
                        } else {
                            isKeyBoardShow=false;
                            // When the keyboard closes, the root scrolls back to 0 after 50 ms.
                            root.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    root.scrollTo(0, 0);
                                }
                            },50);
                        }
                    }
                });
    }

    SoftKeyboard softKeyboard;
    LinearLayout mainLayout;


    int pos = 0;
    int offset = 0;
    int oldHeight = 0;
    int newHeight = 0;

    /**
     * Acts only on this request code with RESULT_OK and a non-null intent. The Uri is turned into
     * a file path by Tool.uriToURL.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logd.i("拿到图片" + data);
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK
                && null != data) {
            Uri url = data.getData();
            String urlPath = Tool.uriToURL(mActivity, url);
            // File.length returns 0 for a missing file as well as an empty one, so both show the
            // same toast.
            File file = new File(urlPath);
            if (file.length() == 0) {
                Logd.e(TAG, "file.length() == 0");
                Toast.makeText(mActivity, ResUtil.getStringId(mActivity, "image_question"), Toast.LENGTH_SHORT).show();
                return;
            }
            uploadPictures("" + setMsgId(), urlPath);
        }
    }

    /**
     * Removes the notification through Tool before the normal teardown.
     */
    @Override
    public void onDestroy() {
        Logd.i("onDestroy");
        Tool.removeNotification(mActivity);
        super.onDestroy();
    }

    /**
     * Dispatches a push by type. Texts not from "sys" are shown, but every text is counted. Images
     * get the prefix and join the viewer list. "connect" records the agent and moves to CHATTING.
     * "close" hides the picture button.
     */
    @Override
    public void pushHandlerMessage(ChatMessageModel chatModel) {
        if (chatModel.getType().equals("text")) {
            if (!chatModel.getFrom().equals("sys")) {
                Logd.i(chatModel.toString());
                adapter.addDatas(chatModel);
                removeLastItem();
            }
            msgNumb++;
        } else if (chatModel.getType().equals("through_id")) {
            // The payload is the echoed local id. A non-numeric payload makes parseInt throw.
            if (chatModel.getData().isEmpty()) {
                return;
            }
            Integer index = Integer.parseInt(chatModel.getData());
            if (index == null || index < 0)
                return;
            // Negative ids, such as -1 from close and refuse, were returned from above. Any other
            // id cancels that message's timeout before the row is marked.
            handler.removeMessages(index);
            // The echoed id names the message; its row is looked up by that id.
            for (int i = 0; i < adapter.getDatas().size(); i++) {
                Object row = adapter.getDatas().get(i);
                if (row instanceof ChatMessageModel && ((ChatMessageModel) row).getMessageType() == MessageFromType.MYSELF
                        && chatModel.getData().equals(((ChatMessageModel) row).getId()))
                    adapter.upLoadStatu(i, MessageSendType.SUCEESS);
            }
            Logd.i("更新数据：" + index);
            msgNumb++;
            removeLastItem();
        } else if (chatModel.getType().equals("image")) {
            if (!chatModel.getData().startsWith("http"))
                chatModel.setData(imgHead + chatModel.getData());
            adapter.addDatas(chatModel);
            msgNumb++;
            ImgUrls.add(chatModel.getData());
            removeLastItem();
        } else if (chatModel.getType().equals("ping")) {

        } else if (chatModel.getType().equals("bind")) {
            removeLastItem();
        } else if (chatModel.getType().equals("connect")) {
            customerId = chatModel.getFrom();
            userStatuType = StatuModel.StatuType.CHATTING;
            send_picture_bt.setVisibility(View.VISIBLE);
        } else if (chatModel.getType().equals("close")) {
            // "close" ends the chat into FEEDBACK. "askClose" moves to CLOSING and asks the user
            // through showLeave.
            String content = chatModel.getData();
            if (content.equals("close")) {
                sendView.setVisibility(View.GONE);
                evaluateView.setVisibility(View.VISIBLE);
                userStatuType = StatuModel.StatuType.FEEDBACK;
            } else if (content.equals("askClose")) {
                userStatuType = StatuModel.StatuType.CLOSING;
                msgNumb++;
                showLeave();
            } else {
                Logd.i(content);
            }
            send_picture_bt.setVisibility(View.GONE);
        }
    }

    /**
     * A null status closes the dialog and shows a network toast. Otherwise it copies the peer ids
     * and state, then acts on that state.
     */
    @Override
    public void pushChatStatus(boolean isFaq, boolean isTran, final StatuModel statusModel) {
        if (statusModel == null) {
            LoadingDialogHelper.stopProgressDialog();
            Tool.showToast(mActivity, ResUtil.getStringId(mActivity, "network_anomaly"));
            return;
        }
        customerId = statusModel.getData().getTo();
        myImId = statusModel.getData().getFrom();
        // The picture button is shown first. Only the FAQ branch hides it again.
        send_picture_bt.setVisibility(View.VISIBLE);
        Logd.i(customerId + "," + myImId);
        userStatuType = statusModel.getStatuType();
        // In FAQ the list is shown only when isFaq is set. In every other state the ticket id
        // comes from the status data.
        if (userStatuType == StatuModel.StatuType.FAQ) {
            Logd.d(TAG, "FAQ1111111111111" + isFaq);
            if (isFaq)
                addFqa(statusModel.getData().getList());
            send_picture_bt.setVisibility(View.GONE);
        } else if (userStatuType == StatuModel.StatuType.WAITTING) {
            ticketId = statusModel.getData().getData();
            Logd.i("--WAITTING-");
        } else if (userStatuType == StatuModel.StatuType.CHATTING) {
            ticketId = statusModel.getData().getData();
            Logd.i("--CHATTING-");
        } else if (userStatuType == StatuModel.StatuType.CLOSING) {
            ticketId = statusModel.getData().getData();
            showLeave();
        } else if (userStatuType == StatuModel.StatuType.FEEDBACK) {
            ticketId = statusModel.getData().getData();
            sendView.setVisibility(View.GONE);
            evaluateView.setVisibility(View.VISIBLE);
        }
        // With isTran, history is loaded from the current offset and then scrolled to the end.
        if (isTran) {
            getIMhistory(msgNumb, customerId, new QACallback() {
                @Override
                public void onSuccess(Object resultCode) {
                    Logd.i("获取用户状态");
                    if ("".equals(resultCode)) {
                        Logd.i("没有获取到历史记录");
                    }
                    removeLastItem();
                }

                @Override
                public void onFail(Object resultCode) {
                    Logd.i(resultCode + "");
                }
            });
        }
        // Runs in every non-null case, so pull-to-refresh starts paging history after this.
        LoadingDialogHelper.stopProgressDialog();
        isInitOver = true;
    }

    @Override
    public void reSendOldMsg() {
    }

    @Override
    public void refreshHistory() {
        refreshHistoryMsg();
    }

    /**
     * Resets the offset, sets isFirst again and clears the rows, so the next history load starts
     * from offset 0 and adds the stored failures again.
     */
    private void refreshHistoryMsg() {
        System.out.println("--------------------------------");
        msgNumb = 0;
        isFirst = true;
        adapter.clearData();
    }

    /**
     * True on API 19 and above. It is evaluated once, when the instance is created.
     */
    final boolean mIsKitKat = Build.VERSION.SDK_INT >= 19;// sdk是否不低于19

    /**
     * Set true again by refreshHistoryMsg, and cleared after the first page that appends failed
     * messages.
     */
    boolean isFirst = true;

    @Override
    public void saveErrorMsg(ChatMessageModel msg) {
        chatDao.saveChatMessage(msg);
    }

    /**
     * Deletes the stored row whose time column equals sqlWhere. sendFailOnclick passes the old
     * time before it resets it.
     */
    @Override
    public void updateErrorMsgState(String sqlWhere, String values) {
        Log.e("ChatFragment", "updateErrorMsgState" + sqlWhere);
        chatDao.delChatMessage(new String[]{"time"}, new String[]{sqlWhere});
    }

    /**
     * Loads every stored message, marks each FAIL, and re-applies its stored time through setTime
     * before returning them.
     */
    private List<ChatMessageModel> getErrorMsg() {
        List<ChatMessageModel> list = chatDao.getAllMessage();
        int size = list.size();
        System.out.println(size + "<-size");
        for (int i = 0; i < size; i++) {
            list.get(i).setSendStatu(MessageSendType.FAIL);
            list.get(i).setTime(list.get(i).time);
            Logd.i(list.get(i).toString());
        }
        return list;
    }

    /**
     * Returns the stored messages the dao matches for this key and value.
     */
    private List<ChatMessageModel> getErrorMsg(String key, String value) {
        return chatDao.getChatMessages(key, value);
    }

    /**
     * 根据消息时间获取消息index
     */
    private int getMsgPosition(long time) {
        // Returns the first MessageModel row whose time equals the given time. Other row types are
        // skipped, and 0 is returned when nothing matches.
        for (Object object : adapter.getDatas()) {
            if (object instanceof MessageModel) {
                if (((MessageModel) object).getTime() == time) {
                    Log.e("ChatFragment", adapter.getDatas().indexOf(object) + "");
                    return adapter.getDatas().indexOf(object);
                }
            } else {
                Log.e("ChatFragment", "非MessageModel类型");
            }
        }
        Log.e("ChatFragment", "有问题！！！！");
        return 0;
    }

    /**
     * Pre-increments the shared static counter and returns the new value.
     */
    private int setMsgId() {
        msgId++;
        return msgId;
    }

}
