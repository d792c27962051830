/*
 * Runs the customer-chat session as an Android Service that keeps one shared websocket open
 * according to the chat status the server reports. The static action methods start the service
 * with an action string, and onStart dispatches on it to start, check, connect, reconnect or stop.
 * getStatu fetches the status over HTTP, stores the sender and recipient ids, notifies ChatHelper
 * and opens the socket through connectIm for the waiting, chatting and closing states. Each text
 * frame passes through handlerMessage, which forwards it to ChatHelper and updates the routing ids
 * and status. The static connect and mContext are shared between the static helpers and the
 * running instance, and mContext must hold an Activity before any path reaches getStatu or
 * connectIm, because both cast it.
 */
package com.dalnovo.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dalnovo.CSSDK;
import com.dalnovo.inf.NetListener;
import com.dalnovo.inf.QACallback;
import com.dalnovo.model.ChatMessageModel;
import com.dalnovo.model.ResponseModel;
import com.dalnovo.model.StatuModel;
import com.dalnovo.model.em.MessageFromType;
import com.dalnovo.net.ConnectionChangeReceiver;
import com.dalnovo.net.ConnectionListener;
import com.dalnovo.tool.Json;
import com.dalnovo.tool.OKHttp3Helper;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.tool.SocketConnect;
import com.dalnovo.tool.Tool;
import com.dalnovo.tool.net.WsStatusListener;
import com.dalnovo.utils.ChatHelper;
import com.dalnovo.utils.Logd;
import com.dalnovo.utils.MsgHelper;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import okio.ByteString;

public class WebSocketService extends Service {
    private static final String TAG = "WebSocketService";

    /**
     * Shared by the static sendMessage and changeMessageTo and by the instance; it is created
     * lazily in connectIm, so those static helpers need connectIm to have run first.
     */
    private static SocketConnect connect;

    /**
     * Filled from the status response's to and from fields; customerId is also replaced when a
     * "connect" frame names an agent, and it is the target of ping replies.
     */
    private String customerId = "", myImId = "";
    private SharedPreferences mPrefs;
    /**
     * Starts as FAQ and is rewritten by getStatu and by the "connect" and "close" frames in
     * handlerMessage.
     */
    private StatuModel.StatuType userStatuType = StatuModel.StatuType.FAQ;
    /**
     * Set true only in onOpen; while it is false, start and connectState register the network
     * listener again.
     */
    private boolean mStarted;
    private Handler handler;
    /**
     * Set only by actionStart and actionReconnect, then cast to Activity for HTTP and socket calls
     * and used for toasts.
     */
    private static Context mContext;
    /**
     * Reset to true on each onCreate and consumed once by onChangedConnect.
     */
    private boolean isFirstEnter;

    /**
     * Message code that the handler created in registerConnectListen turns into a reconnect
     * request.
     */
    final private int MESSAGE_WHAT_CONNECTE_WAIT = -2;

    /**
     * Stores the context that later code casts to Activity, then asks the service to run start().
     */
    public static void actionStart(Context context) {
        mContext = context;
        Intent i = new Intent(context, WebSocketService.class);
        i.setAction(com.dalnovo.config.Constant.ACTION_START);
        context.startService(i);
    }

    /**
     * Also refreshes mContext, then asks the service to open the socket with an empty recipient.
     */
    public static void actionReconnect(Context context) {
        mContext = context;
        Intent i = new Intent(context, WebSocketService.class);
        i.setAction(com.dalnovo.config.Constant.ACTION_RECONNECT);
        context.startService(i);
    }

    /**
     * Leaves mContext unchanged, so an earlier actionStart or actionReconnect must already have
     * set it.
     */
    public static void actionConnect(Context context) {
        Intent i = new Intent(context, WebSocketService.class);
        i.setAction(com.dalnovo.config.Constant.ACTION_CONNECT);
        context.startService(i);
    }

    public static void actionCheck(Context context) {
        Intent i = new Intent(context, WebSocketService.class);
        i.setAction(com.dalnovo.config.Constant.ACTION_CHECKCONNECT);
        context.startService(i);
    }

    /**
     * Sent as a start request like the others; onStart tears the connection down and calls
     * stopSelf.
     */
    public static void actionStop(Context context) {
        Intent i = new Intent(context, WebSocketService.class);
        i.setAction(com.dalnovo.config.Constant.ACTION_STOP);
        context.startService(i);
    }

    /**
     * Sends through the shared socket with whatever sender and recipient its message model
     * currently holds; the boolean result is dropped.
     */
    public static void sendMessage(String data, String type, int id) {
        connect.sendMessage(data, type, id);
    }

    /**
     * The recipient stays set for later sends until a ping reply, a "connect" frame or a status
     * refresh overwrites it.
     */
    public static void changeMessageTo(String messageToStatu) {
        connect.messageModel.setTo(messageToStatu);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        mPrefs = getSharedPreferences(TAG, MODE_PRIVATE);
        isFirstEnter = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The singleton receiver is unregistered in onDestroy; its listener is attached separately
        // in registerConnectListen.
        registerReceiver(ConnectionChangeReceiver.getInstance(), filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Deprecated
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (intent == null || intent.getAction() == null) {
            return;
        }
        if (intent.getAction().equals(com.dalnovo.config.Constant.ACTION_STOP)) {
            // The listener is cleared before disconnecting, so network changes during shutdown no
            // longer trigger status queries.
            ConnectionChangeReceiver.getInstance().connListener = null;
            stop();
            this.stopSelf();
        } else if (intent.getAction().equals(com.dalnovo.config.Constant.ACTION_START)) {
            start();
        } else if (intent.getAction().equals(com.dalnovo.config.Constant.ACTION_RECONNECT)) {
            // The empty recipient stays in place until a status response or a "connect" frame
            // supplies one.
            connectIm("", null);
        } else if (intent.getAction().equals(com.dalnovo.config.Constant.ACTION_CHECKCONNECT)) {
            connectState();
        } else if (intent.getAction().equals(com.dalnovo.config.Constant.ACTION_CONNECT)) {
            getStatu(true, false);
        }


    }


    /**
     * Registers the listener only before the first socket open, then queries status asking for
     * both the FAQ view and the history.
     */
    private void start() {
        Logd.d(TAG, "start" + mStarted);
        if (!mStarted) {
            registerConnectListen();
        }
        getStatu(true, true);

    }

    private void stop() {
        Logd.d(TAG, "stop");
        // Only the isConnection field is checked here; the instance is kept so connectIm can reuse
        // it.
        if (connect != null && connect.isConnection) {
            connect.disConnect();
        }
    }

    private void connectState() {
        Logd.d(TAG, "connectStatemStarted==" + mStarted);
        if (!mStarted) {
            registerConnectListen();
        }

        // This calls the isConnection() method, which checks the manager status and shows a toast
        // when it is false. If connect is still null, no query is made.
        if (connect != null && !connect.isConnection()) {
            getStatu(false, false);
        }
    }

    /**
     * Replaces the receiver's single listener on every call and creates a new handler.
     */
    private void registerConnectListen() {
        Logd.i("registerConnectListen1");
        ConnectionChangeReceiver.getInstance().connListener = new ConnectionListener() {

            @Override
            public void onChangedConnect() {
                // The first change notification arrives on registration and is skipped
                if (isFirstEnter) {
                    isFirstEnter = false;
                    return;
                }
                System.out.println("lztest_onChangedConnect");
                ChatHelper.getInstance().notifyRefreshHistory();
                // When the network returns, history is refreshed and status is queried again,
                // which reopens the socket if the status needs one.
                getStatu(false, true);
            }

            @Override
            public void onChangedDisConnect() {
                // Clearing the flag lets connectIm connect again instead of returning early.
                if (connect != null)
                    connect.isConnection = false;
            }
        };

        // The no-argument Handler binds to the calling thread's Looper, which here is the thread
        // that runs onStart.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MESSAGE_WHAT_CONNECTE_WAIT) {
                    WebSocketService.actionReconnect(mContext);
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * showFqa and getHistory are passed to ChatHelper unchanged; on failure the model passed is
     * null.
     */
    private void getStatu(final boolean showFqa, final boolean getHistory) {
        Map<String, Object> param = new HashMap<>();
        param.put("token", CSSDK.getInstance().getToken());
        OKHttp3Helper.getInstance().get((Activity) mContext, CSSDK.getInstance().getApiUrl() + "/Chat/status", param, new NetListener() {
            @Override
            public void onSuccess(Object tag, String content) {
                Logd.i("content=" + content);
                ResponseModel responseModel = JSON.parseObject(content, ResponseModel.class);
                // A non-200 code returns without notifying ChatHelper, unlike the network failure
                // path below.
                if (responseModel.getCode() != 200) {
                    return;
                }
                // The same content is parsed twice: first as a generic response to check the code,
                // then as a status model for its data.
                StatuModel statuModel = JSON.parseObject(content, StatuModel.class);

                customerId = statuModel.getData().getTo();
                myImId = statuModel.getData().getFrom();
                ChatHelper.getInstance().notifyChatStatus(showFqa, getHistory, statuModel);
                userStatuType = statuModel.getStatuType();
                // FAQ and FEEDBACK open nothing; WAITTING relies on onOpen to set the routing,
                // while CHATTING and CLOSING also write the ids straight away.
                if (userStatuType != StatuModel.StatuType.FAQ) {
                    if (userStatuType == StatuModel.StatuType.WAITTING) {
                        connectIm(customerId, null);
                    } else if (userStatuType == StatuModel.StatuType.CHATTING) {
                        connectIm(customerId, null);
                        // If the socket is already connected, connectIm returns early and only
                        // these two lines update the routing.
                        connect.messageModel.setFrom(myImId);
                        connect.messageModel.setTo(customerId);
                    } else if (userStatuType == StatuModel.StatuType.FEEDBACK) {
                    } else if (userStatuType == StatuModel.StatuType.CLOSING) {
                        connectIm(customerId, null);
                        connect.messageModel.setFrom(myImId);
                        connect.messageModel.setTo(customerId);
                    }
                }
            }

            @Override
            public void onFailure(Object tag, Exception e) {
                ChatHelper.getInstance().notifyChatStatus(showFqa, getHistory, null);
            }
        });
    }

    private void connectIm(final String to, final QACallback callback) {
        if (connect == null) {
            connect = new SocketConnect((Activity) mContext);
        }

        Logd.i("-----------" + (connect != null) + "------" + connect.isConnection);
        // This reads the flag field, not the status method; onOpen sets it and onChangedDisConnect
        // clears it.
        if (connect != null && connect.isConnection) {
            return;
        }
        connect.connectService(new WsStatusListener() {

            @Override
            public void onOpen(Response response) {
                super.onOpen(response);
                // Once true, start and connectState stop registering the listener again.
                mStarted = true;
                // "C" is the provisional sender until the server's bind reply supplies one in
                // handlerMessage.
                connect.messageModel.setFrom("C");
                connect.messageModel.setTo(to);
                connect.isConnection = true;
                // The first frame after opening is a "bind" carrying the token with id -1.
                connect.sendMessage(CSSDK.getInstance().getToken(), "bind", -1);
                if (callback != null) {
                    callback.onSuccess("");
                }

                // Shown on every open, including reopens triggered by status refreshes.
                Toast.makeText(mContext, ResUtil.getStringId(mContext, "CS_succ"), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onMessage(String text) {
                super.onMessage(text);
                // Only text frames are handled; binary frames go no further than the base
                // listener.
                handlerMessage(text);
            }

            @Override
            public void onMessage(ByteString bytes) {
                super.onMessage(bytes);
            }

            @Override
            public void onReconnect() {
                super.onReconnect();
            }

            @Override
            public void onClosing(int code, String reason) {
                super.onClosing(code, reason);
            }

            @Override
            public void onClosed(int code, String reason) {
                super.onClosed(code, reason);
                Logd.e(TAG, "断掉连接:" + reason + " code:" + code);
                // Status is re-queried only when the device reports a network; otherwise recovery
                // waits for onChangedConnect.
                if (connect != null && Tool.isConnect(mContext)) {
                    getStatu(false, true);
                }
            }

            @Override
            public void onFailure(Throwable t, Response response) {
                super.onFailure(t, response);
            }
        });
    }

    private void handlerMessage(String text) {
        Logd.i("接收到的文本：" + text);
        // StringToObj returns null when parsing fails, so malformed frames are dropped by the
        // check below.
        ChatMessageModel messageVo = Json.StringToObj(text, ChatMessageModel.class);

        if (messageVo == null || messageVo.getType() == null) {
            return;
        }

        messageVo.setMessageType(MessageFromType.SERVICE);
        // Converts seconds to milliseconds, for example 1500 becomes 1500000.
        messageVo.setTime(messageVo.getTime() * 1000L);

        // Every parsed frame, pings and binds included, reaches ChatHelper before the
        // type-specific handling below.
        ChatHelper.getInstance().notifyHandlerMessage(messageVo);

        if (messageVo.getType().equals("text")) {
            notifyCustonView();
        } else if (messageVo.getType().equals("image")) {
            notifyCustonView();
        } else if (messageVo.getType().equals("ping")) {
            // The reply goes to the current agent, or to "sys" when none is known, and this
            // recipient also stays in place for later sends.
            connect.messageModel.setTo(customerId);
            if (customerId == null || "".equals(customerId)) {
                connect.messageModel.setTo("sys");
            }
            connect.sendMessage("", "ping", -1);
        } else if (messageVo.getType().equals("bind")) {
            // The bind reply's "to" becomes this client's sender id.
            connect.messageModel.setFrom(messageVo.getTo());

        } else if (messageVo.getType().equals("connect")) {
            // Sender and recipient are swapped from the frame, and customerId is updated so later
            // pings reach the assigned agent.
            connect.messageModel.setFrom(messageVo.getTo());
            connect.messageModel.setTo(messageVo.getFrom());
            customerId = messageVo.getFrom();
            userStatuType = StatuModel.StatuType.CHATTING;
        } else if (messageVo.getType().equals("close")) {
            String dataStatu = messageVo.getData();
            // A data value of "close" means FEEDBACK, "askClose" means CLOSING, and any other
            // value is only logged.
            if (dataStatu.equals("close")) {
                userStatuType = StatuModel.StatuType.FEEDBACK;
            } else if (dataStatu.equals("askClose")) {
                userStatuType = StatuModel.StatuType.CLOSING;
            } else {
                Logd.i(dataStatu);
            }
        }

    }

    private void notifyCustonView() {
        // Increments the shared unread counter before asking the fragment to refresh.
        MsgHelper.msgNumb++;
        MsgHelper.getInstance().notifyFragment();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The base implementation calls the deprecated onStart, where the actions are dispatched.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a connected instance is closed and nulled; otherwise the static instance survives
        // for the next connectIm.
        if (connect != null && connect.isConnection) {
            connect.disConnect();
            connect = null;
        }
        this.unregisterReceiver(ConnectionChangeReceiver.getInstance());
    }

}
