package com.ellevia.flowercards;

import android.Manifest;
import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.beltevik.sdk.tools.http.Constant;
import com.unity3d.player.UnityPlayer;
import com.weltazo.constant.VariableConfig;
import com.weltazo.tool.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.StubServers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does Unity's part and no more. It starts MainActivity under Robolectric with the stand-in
 * servers running, then reads the script named by -Dscript (start/sample.script by default), one call a line:
 * a public method of MainActivity and its arguments (words, or "quoted text"), invoked by name as Unity does.
 * It prints each return value; UnityPlayer's stand-in prints each UnitySendMessage.
 * Lines starting with '@' are what a player does on the SDK's own screens: "@type view_id text", "@click view_id",
 * "@item list_id position".
 * The word $token stands for what the game's server does with the last auth code Unity got: the SDK token it
 * trades the code for (at the account stand-in).
 *
 *     mvn -q test -Dtest=UnityStart -Dscript=start/sample.script
 */
@RunWith(RobolectricTestRunner.class)
public class UnityStart {

    private static final Pattern WORD = Pattern.compile("\"([^\"]*)\"|(\\S+)");

    private final Screens screens = new Screens(null);
    StubServers servers;

    @Test
    public void run() throws Exception {
        try {
            play(System.getProperty("script", "start/sample.script"));
        } finally {
            servers.stop();
        }
    }

    /** Starts the stand-ins and MainActivity, then runs the script; the stand-ins keep running. */
    void play(String script) throws Exception {
        servers = StubServers.start(true);
        Constant.httpsHost = servers.account.url();
        LocationManager.IpLookupUrl = servers.ipLookup.url() + "/api/v2/ip2region";
        com.dalnovo.config.Constant.SERVER_URL = servers.cs.url();
        // the player allowed the permissions the app asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = screens.open(MainActivity.class, null);
        VariableConfig.serverUrl = servers.collector.url() + "/collect";
        for (String line : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.trim().startsWith("#")) continue;
            System.out.println("> " + line.trim());
            try {
                List<String> words = new ArrayList<>();
                Matcher m = WORD.matcher(line.trim());
                while (m.find()) {
                    String word = m.group(1) != null ? m.group(1) : m.group(2);
                    words.add(word.equals("$token") ? gameServerToken() : word);
                }
                if (words.get(0).startsWith("@")) screens.act(words);
                else call(main, words);
            } catch (Exception e) {
                System.out.println("  error: " + (e.getCause() != null ? e.getCause() : e));
            }
            screens.settle();
        }
        List<Object> events = new ArrayList<>();
        for (java.util.Map<String, Object> event : servers.collector.events()) events.add(event.get("event"));
        System.out.println("collector stored " + events.size() + " events: " + events);
        System.out.println("customer service: open chat sockets " + servers.cs.openChats());
    }

    /** The game server's part: trades the last auth code sent to Unity for the SDK token. */
    private String gameServerToken() throws IOException {
        String code = "";
        for (String[] message : UnityPlayer.messages) {
            if (message[1].equals("sdkSetAuthCode")) code = message[2];
        }
        Request request = new Request.Builder().url(servers.account.url() + "/Oauth/Token")
                .post(new FormBody.Builder().add("code", code).build()).build();
        String body = new OkHttpClient().newCall(request).execute().body().string();
        return JSON.parseObject(body).getJSONObject("data").getString("access_token");
    }

    /** Invokes the public method of that name and argument count, converting each word to its parameter's type. */
    private static void call(Activity main, List<String> words) throws Exception {
        for (Method method : main.getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (!method.getName().equals(words.get(0)) || types.length != words.size() - 1) continue;
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                String word = words.get(i + 1);
                args[i] = types[i] == int.class ? Integer.valueOf(word)
                        : types[i] == boolean.class ? Boolean.valueOf(word) : word;
            }
            Object result = method.invoke(main, args);
            if (method.getReturnType() != void.class) System.out.println("  returned: " + result);
            return;
        }
        System.out.println("  unknown method: " + words.get(0) + " with " + (words.size() - 1) + " arguments");
    }
}
