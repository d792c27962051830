/*
 * Runs UnityStart's scripts in-process and checks what came out of them: the UnitySendMessage
 * calls that UnityPlayer records, the events the local collector server stored, and the chat
 * sockets the customer-service server holds open. play starts the servers and leaves them running,
 * so the @After hook must stop them after every test.
 */
package com.ellevia.flowercards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.beltevik.sdk.IlongSDK;
import com.ilongyuan.sdk.common.R;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The start over its scripts: what Unity gets back, what reaches the analytics collector and the customer-service server. */
@RunWith(RobolectricTestRunner.class)
public class UnityStartTest {

    private final UnityStart start = new UnityStart();

    @After
    public void stop() {
        // Stopping here rather than inside each test means the servers are stopped even when an
        // assertion fails.
        start.servers.stop();
    }

    @Test
    public void sampleScriptInitsLogsInChecksTheTokenAndRecordsEvents() throws Exception {
        // messages is static and keeps what earlier tests put there, so it is cleared to make
        // index 0 this script's first message.
        UnityPlayer.messages.clear();
        start.play("start/sample.script");

        List<String> got = new ArrayList<>();
        for (String[] m : UnityPlayer.messages) got.add(m[0] + "." + m[1] + "=" + m[2]);
        assertEquals("GameManager.sdkInitResult=1", got.get(0));
        // The auth code and the token's last number are matched by shape only.
        assertTrue(got.get(1), got.get(1).matches("GameManager\\.sdkSetAuthCode=.+"));
        assertTrue(got.get(2), got.get(2).matches("GameManager\\.sdkTokenResult=0\\|0\\|0\\|\\d+"));
        // The two pay results are checked by presence, not by position.
        assertTrue(got.toString(), got.containsAll(java.util.Arrays.asList(
                "GameManager.sdkPayResult=1", "GameManager.sdkPayResult=2")));
        assertNotNull(IlongSDK.getActivity().findViewById(R.id.ilong_float_view));

        List<Object> events = new ArrayList<>();
        for (Map<String, Object> e : start.servers.collector.events()) events.add(e.get("event"));
        assertEquals("[gameBegin, custom]", events.toString());
    }

    @Test
    public void customerScriptReachesAnAgentOverTheChatSocketTheServiceOpens() throws Exception {
        start.play("start/customer.script");
        // the socket may open after the script's last quiet spell
        for (int i = 0; i < 1000 && start.servers.cs.openChats().isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals("[YOUR_APP_ID|YOUR_GAME_ID|user42]", start.servers.cs.openChats().toString());
    }
}
