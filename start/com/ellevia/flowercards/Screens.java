package com.ellevia.flowercards;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The screens an app opens under Robolectric, driven as a player drives them: "@type view_id text",
 * "@click view_id" and "@item list_id position" (a tap on a list's row) act on the dialog or screen on top. Each screen the app starts is opened in turn,
 * and each service it starts gets its intents, as the system does; with a folder for screenshots, what each new screen shows is
 * printed and drawn into a PNG there.
 */
class Screens {

    private final List<Activity> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final File shots;
    private int startId;

    Screens(File shots) {
        this.shots = shots;
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        stack.add(screen);
        return screen;
    }

    /** A player's action on the view with that id name, in the dialog on top or else the screen on top; typing focuses the field first, as a tap does. */
    void act(List<String> words) {
        Activity top = stack.get(stack.size() - 1);
        int id = top.getResources().getIdentifier(words.get(1), "id", top.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        if (view == null) view = top.findViewById(id);
        if (view == null) {
            System.out.println("  no view " + words.get(1));
        } else if (words.get(0).equals("@type")) {
            view.requestFocus();
            ((TextView) view).setText(words.size() > 2 ? words.get(2) : "");
        } else if (words.get(0).equals("@item")) {
            ((AdapterView<?>) view).performItemClick(null, Integer.parseInt(words.get(2)), 0);
        } else {
            view.performClick();
        }
    }

    /**
     * Runs the main looper, its clock following real time, until nothing new has happened for half a second, opening the
     * screens the app starts and handing the services it starts their intents.
     */
    void settle() throws InterruptedException {
        List<Activity> opened = new ArrayList<>();
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 15000;
        long clock = quietSince;
        int seen = UnityPlayer.messages.size();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 500) {
            long now = System.currentTimeMillis();
            ShadowLooper.idleMainLooper(now - clock, TimeUnit.MILLISECONDS);
            clock = now;
            if (startServices()) quietSince = System.currentTimeMillis();
            Intent next = shadowOf(stack.get(0).getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                try {
                    opened.add(open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next));
                } catch (ClassNotFoundException e) {
                    System.out.println("  screen not found: " + next.getComponent().getClassName());
                }
                quietSince = System.currentTimeMillis();
            }
            while (stack.size() > 1 && stack.get(stack.size() - 1).isFinishing()) stack.remove(stack.size() - 1);
            if (UnityPlayer.messages.size() != seen) {
                seen = UnityPlayer.messages.size();
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(20);
        }
        for (Activity screen : opened) show(screen);
    }

    /** Hands each intent sent with startService to its service, created on the first and destroyed once it stops itself: whether there was one. */
    private boolean startServices() {
        boolean started = false;
        Intent intent;
        while ((intent = shadowOf(stack.get(0).getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            try {
                if (service == null) service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
            } catch (ClassNotFoundException e) {
                System.out.println("  service not found: " + name);
                continue;
            }
            services.put(name, service);
            service.withIntent(intent).startCommand(0, ++startId);
            if (shadowOf(service.get()).isStoppedBySelf()) services.remove(name).destroy();
            started = true;
        }
        return started;
    }

    /** Prints the screen's name, and with a screenshot folder its texts, and saves its picture there. */
    void show(Activity screen) {
        show(screen, screen.getClass().getSimpleName());
    }

    /** The same, under another name (a screen shown again after a change inside it). */
    void show(Activity screen, String name) {
        if (shots == null) {
            System.out.println("  screen: " + name);
            return;
        }
        View root = screen.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        texts(root, texts);
        System.out.println("  screen: " + name + " shows " + texts);
        int width = 720, height = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        shots.mkdirs();
        File file = new File(shots, stack.size() + "-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            System.out.println("  screenshot: " + file);
        } catch (IOException e) {
            System.out.println("  no screenshot: " + e);
        }
    }

    private static void texts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
