package com.jalbeza.app.pixel_art.host;

import android.content.Intent;
import android.net.Uri;
import com.badlogic.gdx.Screen;
import java.util.List;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Host only, not one of the tests (surefire's default run leaves it out): starts the app under Robolectric as a phone
 * would, with the game-server stand-in, and plays a list of user actions, printing after each which libGDX Screen
 * shows and the new log lines (the game's and the stand-ins'). System properties:
 *   actions  "tap:X,Y;drag:X1,Y1,X2,Y2;longpress:X,Y;back;wait:FRAMES" in screen pixels of a 720x1280 phone, y down
 *   extras   SplashActivity's launch extras, "screen=daily,picture=cat" (a value "5L" is a long), as a notification brings
 *   data     SplashActivity's data Uri, as a link brings
 * mvn -B test -Dtest=AppStart -Dactions="tap:360,640;back"
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /** Robolectric's and the Android framework's own chatter, left out of the report. */
    private static final Set<String> FRAMEWORK_TAGS = Set.of("LifecycleMonitor", "OverlayConfig", "WindowOnBackDispatcher");
    private int logsShown;

    @Test
    public void start() {
        Intent intent = null;
        String extras = System.getProperty("extras", ""), data = System.getProperty("data", "");
        if (!extras.isEmpty() || !data.isEmpty()) {
            intent = new Intent(data.isEmpty() ? Intent.ACTION_MAIN : Intent.ACTION_VIEW);
            if (!data.isEmpty()) intent.setData(Uri.parse(data));
            for (String extra : extras.split(",")) {
                if (extra.isEmpty()) continue;
                String[] kv = extra.split("=", 2);
                if (kv[1].matches("-?\\d+L")) intent.putExtra(kv[0], Long.parseLong(kv[1].substring(0, kv[1].length() - 1)));
                else intent.putExtra(kv[0], kv[1]);
            }
        }
        PhoneDriver phone = null;
        try {
            phone = PhoneDriver.start(intent);
            phone.settle();
            report("started", phone);
            for (String action : System.getProperty("actions", "").split(";")) {
                if (action.isBlank()) continue;
                if (phone.finished()) break;
                String[] a = action.trim().split(":");
                float[] n = new float[4];
                String[] args = a.length > 1 ? a[1].split(",") : new String[0];
                for (int i = 0; i < args.length; i++) n[i] = Float.parseFloat(args[i].trim());
                switch (a[0]) {
                    case "tap": phone.tap(n[0], n[1]); break;
                    case "drag": phone.drag(n[0], n[1], n[2], n[3]); break;
                    case "longpress": phone.longPress(n[0], n[1]); break;
                    case "back": phone.back(); break;
                    case "wait": phone.until(() -> false, (int) n[0]); break;
                    default: throw new IllegalArgumentException("unknown action: " + action);
                }
                phone.settle();
                report(action.trim(), phone);
            }
            if (phone.finished()) {
                report("the app finished", phone);
                phone.close();
                report("closed: paused, stopped, destroyed", phone);
            }
        } catch (RuntimeException | Error e) {
            report("failed: " + e, phone);
            throw e;
        }
    }

    private void report(String what, PhoneDriver phone) {
        Screen s = phone == null || phone.launcher == null ? null : phone.screen();
        System.out.println("=== " + what + " -> screen: " + (s == null ? "none" : s.getClass().getSimpleName()));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsShown < logs.size(); logsShown++) {
            ShadowLog.LogItem l = logs.get(logsShown);
            if (FRAMEWORK_TAGS.contains(l.tag)) continue;
            System.out.println("    " + "VDIWEA".charAt(Math.max(0, Math.min(5, l.type - 2))) + "/" + l.tag + ": " + l.msg
                + (l.throwable == null ? "" : " " + l.throwable));
        }
    }
}
