/*
 * Tests the list's Search tab against the search service. Helpers open the tab, type through
 * Android key events into the focused field and press the button beside it. Other helpers check
 * whether the spinner is on a stage and read the text the info table shows in place of results.
 * answered() reads a counter in the play_games shared preferences, so each test tracks how many
 * requests were answered. The tests cover matches as cells that open, empty or repeated words
 * sending nothing, the no-results text, and the connection-error text when the default
 * ProxySelector is pointed at a closed port.
 */
package com.jalbeza.app.pixel_art;

import static com.jalbeza.app.pixel_art.BrowseTest.list;
import static com.jalbeza.app.pixel_art.BrowseTest.maps;
import static com.jalbeza.app.pixel_art.BrowseTest.open;
import static com.jalbeza.app.pixel_art.BrowseTest.tap;
import static com.jalbeza.app.pixel_art.BrowseTest.thumb;
import static com.jalbeza.app.pixel_art.BrowseTest.ui;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.jalbeza.app.pixel_art.host.PhoneDriver;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** Searches the service answered with 200, as the launcher counts them (the USE_SEARCH_10 achievement). */
    private static int answered() {
        // The counter is 0 when the key hasn't been written.
        return RuntimeEnvironment.getApplication().getSharedPreferences("play_games", 0).getInt("achievement_USE_SEARCH_10", 0);
    }

    /** The Search tab, with the request the list sends on showing answered. */
    private static PhoneDriver searchPage() {
        PhoneDriver phone = list(null);
        // The list sends one request when it shows, so the counter reaches 1 before the tab is
        // opened, and later counts start from there.
        assertTrue(phone.until(() -> answered() == 1, 600));
        tap(phone, ui(phone, "searchItem"));
        phone.frames(30);
        return phone;
    }

    /** Text into the focused field as a phone keyboard commits it; '\b' deletes one letter. */
    private static void type(PhoneDriver phone, String text) {
        for (char c : text.toCharArray()) {
            long now = SystemClock.uptimeMillis();
            // A backspace goes in as a DEL down and up pair, and any other character goes in as
            // one event carrying that character.
            if (c == '\b') {
                phone.activity().dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0));
                phone.activity().dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL, 0));
            } else {
                phone.activity().dispatchKeyEvent(new KeyEvent(now, String.valueOf(c), 0, 0));
            }
            // One frame after each key lets the field take it before the next one arrives.
            phone.frames(1);
        }
    }

    /** Clears the field, types a word and taps the search button beside it. */
    private static void search(PhoneDriver phone, String word) {
        TextField field = ui(phone, "search");
        tap(phone, field);
        // As many backspaces as the field's current length clear it first; for example, a field
        // holding "red" receives "\b\b\bcat".
        type(phone, "\b".repeat(field.getText().length()) + word);
        tap(phone, ((Table) ui(phone, "searchTable")).getChildren().get(1));
        phone.frames(30);
    }

    private static boolean spinning(PhoneDriver phone) {
        Actor spinner = ui(phone, "spinner");
        // The spinner counts as spinning only while it is on a stage, not merely while it exists.
        return spinner != null && spinner.getStage() != null;
    }

    private static String info(PhoneDriver phone) {
        ScrollPane scroll = ui(phone, "searchScroll");
        // Gives the first label's text only when the scroll pane shows infoTable instead of
        // results, and null otherwise.
        return scroll.getActor() == ui(phone, "infoTable") ? ((Label) ((Table) scroll.getActor()).getChildren().get(0)).getText().toString() : null;
    }

    @Test
    public void aWordSentShowsTheMatchesAsCellsThatOpen() {
        PhoneDriver phone = searchPage();
        search(phone, "red");
        Table results = ui(phone, "searchContainer");
        // The list comparison checks order as well, so "red" must give heart and then apple.
        List<String> expected = Arrays.asList("heart", "apple");
        assertTrue(phone.until(() -> ((ScrollPane) ui(phone, "searchScroll")).getActor() == results
            && expected.equals(maps(results)), 600));
        // A count of 2 is the list's request plus this search.
        assertEquals(2, answered());
        // A locked match is still listed, and only heart is opened from the results.
        assertTrue(thumb(results, "apple").getIsLocked());
        open(phone, results, "heart");
        phone.close();
    }

    @Test
    public void anEmptyFieldOrTheSameWordSendsNothingNoMatchOrNoServiceShowsItsText() {
        PhoneDriver phone = searchPage();
        tap(phone, ((Table) ui(phone, "searchTable")).getChildren().get(1));
        // Pressing search with an empty field must neither start the spinner nor send a request
        // within 60 frames.
        assertFalse(phone.until(() -> answered() > 1 || spinning(phone), 60));

        tap(phone, ui(phone, "search"));
        // The newline from the keyboard sends the search without pressing the button.
        type(phone, "red\n");
        assertTrue(phone.until(() -> answered() == 2 && !spinning(phone), 600));
        search(phone, "red");
        // Searching again for the word already shown must send nothing.
        assertFalse(phone.until(() -> answered() > 2 || spinning(phone), 60));

        search(phone, "zzz");
        assertTrue(phone.until(() -> "No results".equals(info(phone)), 600));

        // The phone's network leads nowhere: every connection goes to a port nothing listens on.
        ProxySelector network = ProxySelector.getDefault();
        try {
            int closed;
            // Port 0 picks a free port, and closing the socket at the end of the try leaves
            // nothing listening on it.
            try (ServerSocket socket = new ServerSocket(0)) {
                closed = socket.getLocalPort();
            }
            ProxySelector.setDefault(new ProxySelector() {
                @Override
                public List<Proxy> select(URI uri) {
                    // The same HTTP proxy is returned for any URI, so the search's request is
                    // refused.
                    return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closed)));
                }

                @Override
                public void connectFailed(URI uri, SocketAddress address, IOException e) {
                }
            });
            search(phone, "cat");
            assertTrue(phone.until(() -> "No internet or server connection error. Try later".equals(info(phone)), 600));
            // 3 counts the list's request, "red" and "zzz", because an answer with no results
            // still counts, while the refused "cat" search adds none.
            assertEquals(3, answered());
        } catch (IOException e) {
            // Only the ServerSocket can throw IOException here, and it's rethrown unchecked.
            throw new IllegalStateException(e);
        } finally {
            ProxySelector.setDefault(network);
        }
        phone.close();
    }
}
