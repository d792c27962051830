/*
 * Checks the CSSDK entry points under Robolectric against the local server that CsTestSupport
 * starts for each test and closes afterwards. The tests cover getting a token from the demo
 * screen, refused input and an unreachable server, both showCustomer forms, and ending the session
 * on an account switch. Results are read back through CSSDK's getters and static fields and
 * through the activities and services it starts.
 */
package com.dalnovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dalnovo.activity.TestGameActivity;
import com.dalnovo.activity.TestMainActivity;
import com.dalnovo.config.Constant;
import com.dalnovo.model.em.LanguageTypes;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.utils.MsgHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CSSDKTest {
    /**
     * A new CsTestSupport is made before every test and closed after it, so no server or session
     * outlives a test.
     */
    private CsTestSupport cs;

    @Before
    public void setUp() {
        cs = new CsTestSupport();
    }

    @After
    public void tearDown() {
        cs.close();
    }

    @Test
    public void demoScreenGetsTokenAndOpensGameScreen() throws Exception {
        ActivityController<TestMainActivity> screen = Robolectric.buildActivity(TestMainActivity.class).setup();
        // startDemo returns the intent the demo screen started; the token must be 32 characters,
        // and the API and IM URLs must be the server's HTTP and WebSocket addresses.
        Intent next = cs.startDemo(screen.get());
        assertEquals(TestGameActivity.class.getName(), next.getComponent().getClassName());
        CSSDK sdk = CSSDK.getInstance();
        assertEquals(32, sdk.getToken().length());
        assertEquals(cs.server.url(), sdk.getApiUrl());
        assertEquals(cs.server.wsUrl(), sdk.getImUrl());

        // leaving the demo stops the chat service
        screen.destroy();
        assertEquals(Constant.ACTION_STOP, shadowOf(screen.get()).getNextStartedService().getAction());
    }

    @Test
    public void emptyAccountAndBadAnswersAreRefused() throws Exception {
        TestMainActivity main = Robolectric.buildActivity(TestMainActivity.class).setup().get();
        ((EditText) main.findViewById(ResUtil.getId(main, "et"))).setText("");
        main.findViewById(ResUtil.getId(main, "btn")).performClick();
        assertEquals("Please enter an account", ShadowToast.getTextOfLatestToast());

        // an empty player id fails before any request, as RegisterModel.checkParams says
        List<String> out = new ArrayList<>();
        // record(out) turns each callback into a string appended to out; this failure is reported
        // during the call, so out is checked at once without waiting.
        CSSDK.getInstance(main).getToken("app", "game", "", "ly", "key", "1", "nick", "s1", "", "en", CsTestSupport.record(out));
        assertEquals("[fail:regist params error]", out.toString());

        // a server that is gone
        cs.server.stop();
        // An unreachable server fails asynchronously, so the test waits for the second entry; its
        // text starts with a java.net exception name, and no token is stored.
        CSSDK.getInstance().getToken("app", "game", "p1", "ly", "key", "1", "nick", "s1", "", "en", CsTestSupport.record(out));
        cs.waitFor("failure", () -> out.size() == 2);
        assertTrue(out.get(1).startsWith("fail:java.net."));
        assertNull(CSSDK.getInstance().getToken());
    }

    @Test
    public void showCustomerForms() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The string form stores the language string, clears the enum, and takes the token and
        // URLs as given, without a request.
        CSSDK.showCustomer(host, "tok", "zh-TW", "http://api", "ws://im");
        assertEquals("com.dalnovo.activity.CustomerActivity",
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertEquals("zh-TW", CSSDK.mLanguageTypesString);
        assertNull(CSSDK.mLanguageTypes);
        assertEquals("tok", CSSDK.getInstance().getToken());
        assertEquals("ws://im", CSSDK.getInstance().getImUrl());

        // the game's form asks for a token itself, signed with the manifest's app settings
        CSSDK.showCustomer(host, "player7", LanguageTypes.English, "s1", "ext");
        assertNull(CSSDK.mLanguageTypesString);
        assertEquals(LanguageTypes.English, CSSDK.mLanguageTypes);
        cs.waitFor("customer screen", () -> shadowOf(host).peekNextStartedActivity() != null);
        assertEquals(cs.server.wsUrl(), CSSDK.getInstance().getImUrl());
        String token = CSSDK.getInstance().getToken();
        assertEquals(32, token.length());

        // the same player again keeps the session; a refused request shows connect_fail
        shadowOf(host).getNextStartedActivity();
        CSSDK.showCustomer(host, "player7", LanguageTypes.ChineseSimple, "s1", "ext");
        assertEquals(token, CSSDK.getInstance().getToken());
        assertTrue(shadowOf(host).getNextStartedActivity() != null);
        // An empty player id yields the connect-fail toast and starts nothing.
        CSSDK.showCustomer(host, "", LanguageTypes.ChineseSimple, "s1", "ext");
        assertEquals("Could not connect to customer service", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void switchAccountEndsTheSession() throws Exception {
        TestGameActivity game = Robolectric.buildActivity(TestGameActivity.class).setup().get();
        CSSDK.showCustomer(game, "tok", "en", "http://api", "ws://im");
        MsgHelper.msgNumb = 3;
        final List<String> destroyed = new ArrayList<>();
        // notifyDestroy reaches only the listener added under exactly the same name, so
        // "MyTicketProgressFragment" does not notify the "MyTicketFragment" one.
        CSSDK.getInstance().addListener("MyTicketFragment", destroyed::add);
        CSSDK.getInstance().notifyDestroy("MyTicketProgressFragment");
        CSSDK.getInstance().notifyDestroy("MyTicketFragment");
        assertEquals("[MyTicketFragment]", destroyed.toString());

        // The switch button finishes the game screen, stops the chat service, and clears the
        // token, the API URL and the unread count set to 3 above.
        game.findViewById(ResUtil.getId(game, "game_switch_account")).performClick();
        assertTrue(game.isFinishing());
        Intent stop = shadowOf(game).getNextStartedService();
        assertEquals(Constant.ACTION_STOP, stop.getAction());
        assertNull(CSSDK.getInstance().getToken());
        assertNull(CSSDK.getInstance().getApiUrl());
        assertEquals(0, MsgHelper.msgNumb);
    }
}
