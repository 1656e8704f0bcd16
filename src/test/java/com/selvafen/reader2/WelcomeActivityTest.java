/*
 * Checks WelcomeActivity's two kinds of start: the first copies the sample book and opens the
 * reader with no path, and a later one hands its path and page to the reader after two seconds.
 */
package com.selvafen.reader2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** Job 1: the launcher's screen. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void firstStartCopiesTheSampleBookLaterStartsWaitTwoSecondsAndHandOnPathAndPage() throws Exception {
        File sample = new File(ReaderApplication.getAbsPath(RuntimeEnvironment.getApplication()));
        // The sample must not exist yet, so this start is the first one.
        assertFalse(sample.exists());
        WelcomeActivity first = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Polls up to 100 times, 50 ms of real time each, until a start is queued; peek leaves it
        // for getNextStartedActivity below.
        for (int i = 0; i < 100 && shadowOf(first).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
            Host.idle(0);
        }
        Intent reader = shadowOf(first).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertFalse(reader.hasExtra("path"));
        // The copy matches BookWriter's sample byte for byte.
        assertArrayEquals(BookWriter.sample().toBytes(), Files.readAllBytes(sample.toPath()));
        assertTrue(first.isFinishing());

        Intent launch = new Intent().putExtra("path", "/sdcard/课本点读/book.hpd").putExtra("page", 3);
        WelcomeActivity later = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        // At 1900 ms of clock nothing has started, and 100 ms later the reader has, which brackets
        // the two-second wait.
        Host.idle(1900);
        assertNull(shadowOf(later).peekNextStartedActivity());
        Host.idle(100);
        reader = shadowOf(later).getNextStartedActivity();
        assertEquals("/sdcard/课本点读/book.hpd", reader.getStringExtra("path"));
        assertEquals(3, reader.getIntExtra("page", 0));
    }
}
