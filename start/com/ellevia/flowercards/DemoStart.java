package com.ellevia.flowercards;

import com.dalnovo.activity.CustomerActivity;
import com.dalnovo.activity.TestMainActivity;
import com.dalnovo.config.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;

import stubserver.CsServer;

/**
 * The customer-service demo app's start: with the customer-service stand-in server running (the only server
 * the demo calls), it opens TestMainActivity, types the account (-Daccount, player_one by default), presses its
 * button and, once getToken has opened TestGameActivity, opens the customer screen, then the chat, where it asks
 * the bot a question, then one it can't answer, and asks for an agent. It prints what each screen shows, saves a screenshot of each in -Dshots
 * (target/screens by default), and the players whose chat socket the server holds open.
 *
 *     mvn -q test -Dtest=DemoStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DemoStart {

    @Test
    public void run() throws Exception {
        CsServer cs = CsServer.start(0);
        try {
            Constant.SERVER_URL = cs.url();
            Screens screens = new Screens(new File(System.getProperty("shots", "target/screens")));
            screens.show(screens.open(TestMainActivity.class, null));
            // the account, the customer screen, then the live chat from its message icon; a question goes to the bot,
            // and one it has no answer for goes to an agent over the chat socket
            for (String action : new String[]{"@type et " + System.getProperty("account", "player_one"), "@click btn",
                    "@click game_btn", "@click actionBar_iv_message", "@type ilong_ac_send_message_et password",
                    "@click ilong_ac_send_message_bt", "@type ilong_ac_send_message_et dragons",
                    "@click ilong_ac_send_message_bt", "@click ilong_chat_reply_negative"}) {
                System.out.println("> " + action);
                screens.act(Arrays.asList(action.split(" ")));
                screens.settle();
            }
            screens.show(CustomerActivity.instance, "Chat");
            System.out.println("server: open chat sockets " + cs.openChats());
        } finally {
            cs.stop();
        }
    }
}
