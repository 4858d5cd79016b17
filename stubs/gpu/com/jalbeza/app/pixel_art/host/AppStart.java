package com.jalbeza.app.pixel_art.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.camocode.android.common.tools.CMTools;
import com.google.android.gms.games.Games;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host only, not one of the tests (surefire's default run leaves it out): starts the app under Robolectric as a phone
 * would, with the game-server stand-in, and plays a list of user actions, printing after each which libGDX Screen
 * shows, the new log lines (the game's and the stand-ins'), new toasts, notifications and Android dialogs (open or
 * answered), and the texts and the controls on the game's screen, each at its centre. System properties:
 *   actions  "tap:X,Y;drag:X1,Y1,X2,Y2;longpress:X,Y;back;wait:FRAMES" in screen pixels of a 720x1280 phone, y down,
 *            and "type:TEXT;enter;push:KEY=VALUE,...;home;later:MINUTES;notification;restart" (see PhoneDriver)
 *   extras   SplashActivity's launch extras, "screen=daily,picture=cat" (a value "5L" is a long), as a notification brings
 *   data     SplashActivity's data Uri, as a link brings
 *   tester   true: the phone is the maker's test device
 *   splash   wait: at each start the user waits on the splash instead of pressing OK (its dialogs get their positive button)
 *   cloud    the Play Games saved game that the account's other phone left, as JSON, saved before the start
 * mvn -B test -Dtest=AppStart -Dactions="tap:360,640;back"
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /** Robolectric's and the Android framework's own chatter, left out of the report. */
    private static final Set<String> FRAMEWORK_TAGS = Set.of("LifecycleMonitor", "OverlayConfig", "WindowOnBackDispatcher");
    private int logsShown, toastsShown, dialogsShown;
    private final Set<Notification> notificationsShown = Collections.newSetFromMap(new IdentityHashMap<>());

    @Test
    public void start() {
        Intent intent = null;
        String extras = System.getProperty("extras", ""), data = System.getProperty("data", "");
        if (!extras.isEmpty() || !data.isEmpty()) {
            intent = new Intent(data.isEmpty() ? Intent.ACTION_MAIN : Intent.ACTION_VIEW);
            if (!data.isEmpty()) intent.setData(Uri.parse(data));
            String[] kv = pairs(extras);
            for (int i = 0; i < kv.length; i += 2) {
                if (kv[i + 1].matches("-?\\d+L")) intent.putExtra(kv[i], Long.parseLong(kv[i + 1].substring(0, kv[i + 1].length() - 1)));
                else intent.putExtra(kv[i], kv[i + 1]);
            }
        }
        CMTools.testDevice = Boolean.getBoolean("tester");
        String cloud = System.getProperty("cloud", "");
        if (!cloud.isEmpty()) Games.getSnapshotsClient(RuntimeEnvironment.getApplication()).save(cloud);
        PhoneDriver phone = null;
        try {
            phone = PhoneDriver.start(intent, "wait".equals(System.getProperty("splash")));
            phone.settle();
            report("started", phone);
            for (String action : System.getProperty("actions", "").split(";")) {
                if (action.isBlank()) continue;
                if (phone.finished()) break;
                String[] a = action.trim().split(":", 2);
                String arg = a.length > 1 ? a[1] : "";
                float[] n = new float[4];
                String[] args = arg.split(",");
                for (int i = 0; i < args.length && a[0].matches("tap|drag|longpress|wait|later"); i++) n[i] = Float.parseFloat(args[i].trim());
                switch (a[0]) {
                    case "tap": phone.tap(n[0], n[1]); break;
                    case "drag": phone.drag(n[0], n[1], n[2], n[3]); break;
                    case "longpress": phone.longPress(n[0], n[1]); break;
                    case "back": phone.back(); break;
                    case "wait": phone.until(() -> false, (int) n[0]); break;
                    case "type": phone.type(arg); break;
                    case "enter": phone.enter(); break;
                    case "push": phone.push(pairs(arg)); break;
                    case "home": phone.home(); break;
                    case "later": phone.later((int) n[0]); break;
                    case "notification": phone.tapNotification(); break;
                    case "restart": phone.restart(); break;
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
        if (s == null) return;
        Application app = RuntimeEnvironment.getApplication();
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsShown < toasts.size(); toastsShown++) {
            System.out.println("    toast: " + ReflectionHelpers.getField(shadowOf(toasts.get(toastsShown)), "text"));
        }
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if (notificationsShown.add(n)) {
                System.out.println("    notification: " + n.extras.get(Notification.EXTRA_TITLE) + ": " + n.extras.get(Notification.EXTRA_TEXT));
            }
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = 0; i < dialogs.size(); i++) {
            if (i >= dialogsShown || dialogs.get(i).isShowing()) dialog(dialogs.get(i));
        }
        dialogsShown = dialogs.size();
        if (!phone.finished()) onScreen(Gdx.input.getInputProcessor());
    }

    /** An Android dialog by its title and message (else its class), and whether it is still open. */
    private static void dialog(Dialog d) {
        String text = d.getClass().getSimpleName();
        if (d instanceof AlertDialog) {
            CharSequence title = shadowOf((AlertDialog) d).getTitle(), message = shadowOf((AlertDialog) d).getMessage();
            text = title + (message == null || message.length() == 0 ? "" : " / " + message);
        }
        System.out.println("    dialog: " + text + (d.isShowing() ? " (open)" : " (answered)"));
    }

    /** The stages that take the input, front first. */
    private static void onScreen(InputProcessor input) {
        if (input instanceof InputMultiplexer) {
            for (InputProcessor p : ((InputMultiplexer) input).getProcessors()) onScreen(p);
        } else if (input instanceof Stage) {
            onScreen(((Stage) input).getRoot());
        }
    }

    /** Each visible text (a Label, a TextField, an actor's laid-out text) and each control (an actor with listeners) that a
     *  tap on its centre reaches, named by its class and texture, with that centre in screen pixels. */
    private static void onScreen(Actor a) {
        if (!a.isVisible()) return;
        Map<String, Object> fields = fields(a);
        Object text = a instanceof Label ? ((Label) a).getText() : a instanceof TextField ? ((TextField) a).getText()
            : fields.values().stream().filter(GlyphLayout.class::isInstance).findFirst().map(AppStart::laidOut).orElse(null);
        boolean control = a.isTouchable() && a.getListeners().notEmpty();
        Vector2 c = a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
        Actor hit = a.getStage().hit(c.x, c.y, control);
        c = a.getStage().stageToScreenCoordinates(c);
        if ((text != null || control) && hit != null && hit.isDescendantOf(a)
                && c.x >= 0 && c.x < PhoneDriver.WIDTH && c.y >= 0 && c.y < PhoneDriver.HEIGHT) {
            Class<?> type = a.getClass();
            while (type.isAnonymousClass()) type = type.getSuperclass();
            System.out.println("    " + (control ? type.getSimpleName() + " " + texture(a, fields) + " " : "")
                + (text == null ? "" : "\"" + text.toString().replace('\n', ' ') + "\" ") + "at " + Math.round(c.x) + "," + Math.round(c.y));
        }
        if (a instanceof Group) {
            for (Actor child : ((Group) a).getChildren()) onScreen(child);
        }
    }

    /** The characters that a GlyphLayout laid out, its runs joined by spaces; null for none. */
    private static String laidOut(Object layout) {
        StringBuilder b = new StringBuilder();
        for (GlyphLayout.GlyphRun run : ((GlyphLayout) layout).runs) {
            if (b.length() > 0) b.append(' ');
            for (BitmapFont.Glyph g : run.glyphs) b.append((char) g.id);
        }
        return b.length() == 0 ? null : b.toString();
    }

    /** What an actor draws: its texturePath, else the file of the first Texture (or region of one) that it holds. */
    private static String texture(Actor a, Map<String, Object> fields) {
        if (fields.get("texturePath") != null) return fields.get("texturePath").toString();
        List<Object> drawn = new ArrayList<>(fields.values());
        if (a instanceof ImageButton) drawn.add(((ImageButton) a).getStyle().imageUp);
        if (a instanceof Button) drawn.add(((Button) a).getStyle().up);
        for (Object v : drawn) {
            if (v instanceof TextureRegionDrawable) v = ((TextureRegionDrawable) v).getRegion();
            if (v instanceof TextureRegion) v = ((TextureRegion) v).getTexture();
            if (v instanceof Texture && ((Texture) v).getTextureData() instanceof FileTextureData) {
                return ((FileTextureData) ((Texture) v).getTextureData()).getFileHandle().name();
            }
        }
        return "-";
    }

    /** The actor's fields by name, its class's first, then its superclasses' up to Actor. */
    private static Map<String, Object> fields(Actor a) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (Class<?> c = a.getClass(); c != Actor.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                f.setAccessible(true);
                try {
                    values.putIfAbsent(f.getName(), f.get(a));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return values;
    }

    /** "k1=v1,k2=v2" as k1, v1, k2, v2. */
    private static String[] pairs(String list) {
        List<String> kv = new ArrayList<>();
        for (String pair : list.split(",")) {
            if (!pair.isEmpty()) kv.addAll(List.of(pair.split("=", 2)));
        }
        return kv.toArray(new String[0]);
    }
}
