/*
 * Robolectric tests of ScoretableActivity against a loopback score server that serves records from
 * a data file on a free port. open() points the activity at that server, makes AsyncTask work run
 * at once and drains the main looper, so the fetched rows are in the views before any assertion.
 * rows() and row() rebuild the fixed-width text the tables are expected to show, so whole lines
 * can be compared. The last test calls GameData.padAndJoin directly.
 */
package com.calritia.guesswhere.europe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import scoreserver.ScoreServer;

@RunWith(RobolectricTestRunner.class)
public class ScoretableActivityTest {

    /** Opens the mode's score table from the menu and lets its request finish. */
    static ScoretableActivity open(int mode, int port) {
        System.setProperty("scores.url", "http://127.0.0.1:" + port + "/?r=score/get");
        // Runs AsyncTask bodies on the calling thread as soon as they are submitted, instead of
        // leaving them queued on the paused executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ScoretableActivity table = Robolectric.buildActivity(ScoretableActivity.class,
                InfoActivityTest.startFromMenu(R.id.bScores, mode)).setup().get();
        // Runs the tasks posted to the main looper, such as the result handling after the request,
        // so the tables are filled when this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return table;
    }

    /** The rows of a table, and those shown in yellow. */
    static String rows(TextView view, boolean yellowOnly) {
        Spanned text = (Spanned) view.getText();
        StringBuilder rows = new StringBuilder();
        // Keeps only spans coloured opaque yellow (0xFFFFFF00); each matched span's text is added
        // with a trailing newline.
        for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class))
            if (span.getForegroundColor() == 0xFFFFFF00)
                rows.append(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span))).append('\n');
        // Non-breaking spaces become plain spaces so the text can be compared with strings built
        // by row().
        return (yellowOnly ? rows.toString() : text.toString()).replace('\u00A0', ' ');
    }

    static String row(String left, String right) {
        // Pads the name to 20 characters and right-aligns the score in 5: row("1. Ayla", "20000")
        // gives 7 letters, 13 spaces, then "20000\n".
        return String.format("%-20s%5s\n", left, right);
    }

    @Test
    public void tablesShowTheServersRecordsForTheMode() throws Exception {
        // Fixes the default locale so that locale-dependent formatting matches the expected
        // strings.
        Locale.setDefault(Locale.US);
        // Port 0 lets the system pick a free port, which open() reads back from the server
        // address.
        HttpServer server = ScoreServer.start(0, Paths.get("stubs/scoreserver/records.tsv"));
        try {
            ScoretableActivity table = open(0, server.getAddress().getPort());
            assertEquals("Maps", table.levelText.getText().toString());
            assertEquals("Best of the Week", table.titleViews[1].getText().toString());
            String day = rows(table.recordViews[0], false);
            assertTrue(day, day.startsWith(row("1. Ayla", "20000") + row("2. Ben", "19100")));
            // Only six records are expected for this table, so rows 7 and 8 show a rank with an
            // empty name and score, and the table still has 15 lines.
            assertTrue(day, day.contains(row("6. Franz", "15500") + row("7. ", "") + row("8. ", "")));
            assertEquals(15, day.split("\n").length);
            assertEquals(row("2. Ben", "19100"), rows(table.recordViews[0], true));
            String week = rows(table.recordViews[1], false);
            // Two-digit ranks are expected with no space before the name, and the last row has no
            // trailing newline.
            assertTrue(week, week.endsWith(row("15.Otto", "7400") + String.format("%-20s%5s", "23.Zeynep", "6400")));
            assertEquals(String.format("%-20s%5s\n", "23.Zeynep", "6400"), rows(table.recordViews[1], true));
            assertEquals("", rows(table.recordViews[2], true));
            assertEquals(15, rows(table.recordViews[3], true).split("\n").length);
            assertEquals("AD", ((TextView) table.findViewById(R.id.admobBannerScoretable2)).getText().toString());

            // Opening mode 1 loads another table, whose first highlighted row is rank 4.
            assertTrue(rows(open(1, server.getAddress().getPort()).recordViews[0], true).startsWith("4. Gina"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void withNoServerTheLoadingTextStays() throws Exception {
        int port;
        // Binding and then closing a socket gives a port that nothing listens on, so the request
        // is expected to fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        // The flag is reset straight after open() so that later tests see ads again.
        InfoActivity.adsRemoved = true;
        ScoretableActivity table = open(0, port);
        InfoActivity.adsRemoved = false;
        // With no records fetched, the first table is expected to keep the loading text for the
        // current language.
        assertEquals(GameData.loadingTexts[InfoActivity.languageIndex], table.recordViews[0].getText().toString());
        assertEquals(View.GONE, table.findViewById(R.id.admobBannerScoretable1).getVisibility());
    }

    @Test
    public void padAndJoinCutsLongNamesAndPadsShortOnes() {
        // A long name is cut to 19 characters and then padded so the line is 25 characters long;
        // here 19 characters, 3 spaces and "100".
        assertEquals("1. A Very Long Play   100",
                GameData.padAndJoin("1. A Very Long Player Name", "100", 19, 0, 25).replace('\u00A0', ' '));
        assertEquals("2. Bo               12345", GameData.padAndJoin("2. Bo", "12345", 19, 0, 25).replace('\u00A0', ' '));
        assertEquals("abc  xyz", GameData.padAndJoin("abc", "xyz", 19, 2, 4).replace('\u00A0', ' '));
    }
}
