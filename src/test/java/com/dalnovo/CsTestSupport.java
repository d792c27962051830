package com.dalnovo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.dalnovo.config.Constant;
import com.dalnovo.db.op.LyDBManager;
import com.dalnovo.net.ConnectionChangeReceiver;
import com.dalnovo.service.WebSocketService;
import com.dalnovo.utils.ChatHelper;
import com.dalnovo.utils.MsgHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import stubserver.CsServer;

/**
 * Runs the customer-service server for a test, hands started-service intents to one
 * WebSocketService as the system would, and clears the SDK's static state between tests.
 */
class CsTestSupport {
    final CsServer server = CsServer.start(0);
    private ServiceController<WebSocketService> service;
    private int startId;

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
}
