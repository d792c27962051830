package com.dalnovo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalnovo.activity.CustomerActivity;
import com.dalnovo.activity.TestMainActivity;
import com.dalnovo.config.Constant;
import com.dalnovo.db.op.LyDBManager;
import com.dalnovo.inf.NetListener;
import com.dalnovo.inf.QACallback;
import com.dalnovo.net.ConnectionChangeReceiver;
import com.dalnovo.service.WebSocketService;
import com.dalnovo.tool.OKHttp3Helper;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.utils.ChatHelper;
import com.dalnovo.utils.MsgHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import stubserver.CsServer;

/**
 * Runs the customer-service server for a test, hands started-service intents to one
 * WebSocketService as the system would, and clears the SDK's static state between tests.
 */
class CsTestSupport {
    final CsServer server = CsServer.start(0);
    private ServiceController<WebSocketService> service;
    private int startId;
    /** The network before networkDown took it away. */
    private NetworkInfo online;

    CsTestSupport() {
        resetStatics();
        Constant.SERVER_URL = server.url();
    }

    void close() {
        WebSocketService.actionStop(RuntimeEnvironment.getApplication());
        pumpServices();
        server.stop();
        resetStatics();
    }

    WebSocketService service() {
        return service == null ? null : service.get();
    }

    /** Delivers the intents sent with startService to the (one) service, creating it when needed. */
    void pumpServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(WebSocketService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, ++startId);
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                service = null;
            }
        }
    }

    /** Runs the main looper and the services until the condition holds (10 s at most). */
    void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            pumpServices();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out waiting for " + what, false);
    }

    /** What a QACallback was told: "ok:<value>" or "fail:<value>". */
    static QACallback record(final List<String> out) {
        return new QACallback() {
            @Override
            public void onSuccess(Object o) {
                out.add("ok:" + o);
            }

            @Override
            public void onFail(Object o) {
                out.add("fail:" + o);
            }
        };
    }

    /** A photo of 100 KB or more at that path, as the gallery hands it over. */
    static File photo(File f) throws Exception {
        BufferedImage img = new BufferedImage(640, 640, BufferedImage.TYPE_INT_RGB);
        Random r = new Random(7);
        for (int y = 0; y < 640; y++) {
            for (int x = 0; x < 640; x++) {
                img.setRGB(x, y, r.nextInt());
            }
        }
        ImageIO.write(img, "jpg", f);
        assertTrue(f.length() > 100 * 1024);
        return f;
    }

    /** A session as the demo gets it (player p1), waited for. */
    void session(Activity host) throws Exception {
        final List<String> token = new ArrayList<>();
        CSSDK.getInstance(host).getToken("app", "game", "p1", "ly", "key", "1", "nick", "s1", "", "en", record(token));
        waitFor("token", () -> !token.isEmpty());
    }

    /** The customer screen in a language, as the host opens it with the session's token and addresses. */
    CustomerActivity show(Activity host, String language) {
        CSSDK sdk = CSSDK.getInstance();
        CSSDK.showCustomer(host, sdk.getToken(), language, sdk.getApiUrl(), sdk.getImUrl());
        return Robolectric.buildActivity(CustomerActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    /** Taps the demo's start: the game screen it opens. */
    Intent startDemo(TestMainActivity main) throws Exception {
        main.findViewById(ResUtil.getId(main, "btn")).performClick();
        waitFor("game screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    /** A POST to the API with the session's token: the answer's body, or "failure <exception>". */
    String http(String path, Map<String, Object> params) throws Exception {
        final List<String> out = new ArrayList<>();
        params.put("token", CSSDK.getInstance().getToken());
        OKHttp3Helper.getInstance().post(null, CSSDK.getInstance().getApiUrl() + path, params, new NetListener() {
            @Override
            public void onSuccess(Object tag, String content) {
                out.add(content);
            }

            @Override
            public void onFailure(Object tag, Exception e) {
                out.add("failure " + e);
            }
        });
        waitFor(path, () -> !out.isEmpty());
        return out.get(0);
    }

    /** Sends on the chat socket as the agent: the server's answer. */
    String agent(String type, String data) throws Exception {
        Map<String, Object> p = new HashMap<>();
        p.put("type", type);
        p.put("data", data);
        return http("/Agent/send", p);
    }

    /** Frames of a type the client sent on the chat socket. */
    List<JSONObject> frames(String type) {
        List<JSONObject> out = new ArrayList<>();
        for (String f : server.received()) {
            JSONObject o = JSON.parseObject(f);
            if (type.equals(o.getString("type"))) {
                out.add(o);
            }
        }
        return out;
    }

    /**
     * Sends a connectivity notice (the first after the service registers is skipped), then takes the network
     * away and says so; idle runs the main looper after each notice, so it is taken while the network is as it says.
     */
    void networkDown(Context context, boolean idle) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        online = cm.getActiveNetworkInfo();
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        if (idle) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        if (idle) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Gives back the network networkDown took, and says so. */
    void networkUp(Context context) {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(online);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static void resetStatics() {
        Constant.SERVER_URL = null;
        CSSDK.mLanguageTypes = null;
        CSSDK.mLanguageTypesString = null;
        CSSDK.mListener = null;
        ReflectionHelpers.setStaticField(CSSDK.class, "instance", null);
        ReflectionHelpers.setStaticField(WebSocketService.class, "connect", null);
        ReflectionHelpers.setStaticField(ChatHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(MsgHelper.class, "instance", null);
        MsgHelper.msgNumb = 0;
        ReflectionHelpers.setStaticField(ConnectionChangeReceiver.class, "instance", null);
        SQLiteDatabase db = ReflectionHelpers.getStaticField(LyDBManager.class, "db");
        if (db != null) {
            db.close();
        }
        ReflectionHelpers.setStaticField(LyDBManager.class, "db", null);
    }

    /** A list showing the adapter's rows, laid out 480 x 800 as a screen would. */
    public static RecyclerView laidOut(Context context, RecyclerView.Adapter<?> adapter) {
        RecyclerView rv = new RecyclerView(context);
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.setAdapter(adapter);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv;
    }
}
