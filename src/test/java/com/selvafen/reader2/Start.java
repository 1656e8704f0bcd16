/*
 * Acts as the Android host around the app. run reads its setup from start.* system properties,
 * launches WelcomeActivity with a launcher intent, waits for it to hand over, and then handles one
 * command a line until end of input or quit. Each command ends with step, which advances the
 * clock, builds any activity the app started into current and destroys one that finished. report
 * runs after start-up and after each command and prints only what is new since the previous
 * report, with clipsShown and toastsShown as its marks. For a ReaderActivity it then adds the
 * pages, highlights, evaluation panel and popup.
 */
package com.selvafen.reader2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selvafen.reader2.data.AuthorInfo;
import com.selvafen.reader2.data.Book;
import com.selvafen.reader2.data.Page;
import com.selvafen.reader2.view.PageView;
import com.selvafen.reader2.view.PagesLayout;
import com.selvafen.server.LocalServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.List;

/**
 * The start, not a test: boots the real app in Robolectric, its Android host here, from
 * WelcomeActivity as the launcher would, and does the host's part only (the media player, a
 * storage volume, the other app's download service, the proxy to the server stand-in, touches,
 * keys and time). It reads commands from standard input, one a line, and after each prints what a
 * person would see and hear. Started by run.sh; see the README for the commands.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * Controller of the activity in front; step replaces it when the app starts another, and
     * command and report both read from it.
     */
    private ActivityController<? extends Activity> current;
    /**
     * Clip list from Host.mediaPlayer, read by report from clipsShown on, so each clip is printed
     * once.
     */
    private List<String> clips;
    private int clipsShown;
    /**
     * Toast count already reported; when several toasts show between reports, only the latest text
     * is printed.
     */
    private int toastsShown;
    private File volume;

    public static void main(String[] args) {
        // JUnitCore runs the single test so Robolectric's runner sets up the Android environment;
        // the process exits 0 on success and 1 on failure.
        System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        clips = Host.mediaPlayer();
        // An empty or missing start.volume falls back to the external storage directory
        // Robolectric provides.
        volume = new File(System.getProperty("start.volume", "").isEmpty()
                ? Environment.getExternalStorageDirectory().getPath() : System.getProperty("start.volume"));
        Host.addVolume(volume);
        Host.downloadService();
        String serve = System.getProperty("start.serve", "");
        // Without start.serve, a new temporary directory is served holding only the author-info
        // file BookWriter writes with AuthorInfo.FILELENGTH; a given directory is served as it is.
        File served = serve.isEmpty() ? Files.createTempDirectory("served").toFile() : new File(serve);
        if (serve.isEmpty()) {
            BookWriter.authorInfo(new File(served, AuthorInfo.FILENAME), AuthorInfo.FILELENGTH);
        }
        new LocalServer(served).useAsProxy();
        System.out.println("serving " + served + " for the app's hosts; storage volume " + volume);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        String book = System.getProperty("start.book", "");
        // A start.book hands on a path and a page, the same extras WelcomeActivity passes to the
        // reader; the page defaults to 0.
        if (!book.isEmpty()) {
            launch.putExtra("path", new File(book).getAbsolutePath());
            launch.putExtra("page", Integer.parseInt(System.getProperty("start.page", "0")));
        }
        current = launch(WelcomeActivity.class, launch);
        System.out.println("WelcomeActivity started");
        // Waits up to 100 rounds, each 50 ms of real time plus 100 ms of clock, for
        // WelcomeActivity to hand over; after about 5 s of real time the session goes on with
        // whatever is current.
        for (int i = 0; i < 100 && current.get() instanceof WelcomeActivity; i++) {
            Thread.sleep(50);
            step(100);
        }
        report();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        // Blank lines are skipped. A RuntimeException, such as a bad number, a missing argument or
        // an unknown key or button, is printed and the session continues, while a checked
        // exception ends run and so the process.
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            if (line.trim().isEmpty()) {
                continue;
            }
            System.out.println("> " + line.trim());
            try {
                command(line.trim().split("\\s+"));
            } catch (RuntimeException e) {
                System.out.println("  error: " + e);
            }
            report();
        }
    }

    private void command(String[] cmd) throws Exception {
        // Both are read before the command runs; the step at the end takes up any activity the
        // command started.
        Activity activity = current.get();
        PopupWindow popup = popup();
        switch (cmd[0]) {
            case "tap":
                Host.tap(activity, Integer.parseInt(cmd[1]), Integer.parseInt(cmd[2]));
                break;
            case "click":
                Host.click(button(activity, cmd[1]));
                break;
            case "key":
                int code = keyCode(cmd[1]);
                // Keys go to the focused window: a focusable popup when one shows, else the reader.
                View target = popup != null && popup.isFocusable() ? popup.getContentView() : null;
                // Back on a focusable popup dismisses it directly rather than delivering the key
                // to its content.
                if (target != null && code == KeyEvent.KEYCODE_BACK) {
                    popup.dismiss();
                } else if (target != null) {
                    if (!target.hasFocus()) {
                        // A remote's key takes the device out of touch mode: the popup's view takes focus.
                        ReflectionHelpers.callInstanceMethod(target.getViewRootImpl(), "ensureTouchMode",
                                ReflectionHelpers.ClassParameter.from(boolean.class, false));
                        target.requestFocus();
                    }
                    Host.key(target, code);
                } else {
                    Host.key(activity, code);
                }
                break;
            case "pick":
                ListView list = popup == null ? null : (ListView) popup.getContentView().findViewById(R.id.list_view);
                if (list == null) {
                    System.out.println("  no directory is showing");
                } else {
                    // Clicks the list row at position N, with no row view and an id of 0.
                    list.performItemClick(null, Integer.parseInt(cmd[1]), 0);
                }
                break;
            case "books":
                books(ReaderProvider.SCHOOLBOOKSURI);
                books(ReaderProvider.PRESCHOOLBOOKSURI);
                break;
            case "eject":
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.fromFile(volume)));
                break;
            case "wait":
                // Time runs in slices of at most 50 ms, each a real sleep and a step; e.g. wait
                // 120 gives 50, 50 and 20, and 0 or less does nothing.
                for (long left = Long.parseLong(cmd[1]); left > 0; left -= 50) {
                    Thread.sleep(Math.min(left, 50));
                    step(Math.min(left, 50));
                }
                break;
            case "shot":
                View root = activity.getWindow().getDecorView();
                // Draws the decor view at its current size; native graphics mode makes this
                // produce real pixels, and PNG ignores the quality of 100.
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(cmd[1])) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("  wrote " + cmd[1]);
                break;
            default:
                System.out.println("  commands: tap X Y, click NAME, key up|down|left|right|center|menu|back|record, "
                        + "pick N, books, eject, wait MS, shot FILE.png, quit");
        }
        // step(0) runs work due at the current clock and takes up any activity change the command
        // caused.
        step(0);
    }

    private static int keyCode(String name) {
        switch (name) {
            case "up": return KeyEvent.KEYCODE_DPAD_UP;
            case "down": return KeyEvent.KEYCODE_DPAD_DOWN;
            case "left": return KeyEvent.KEYCODE_DPAD_LEFT;
            case "right": return KeyEvent.KEYCODE_DPAD_RIGHT;
            case "center": return KeyEvent.KEYCODE_DPAD_CENTER;
            case "menu": return KeyEvent.KEYCODE_MENU;
            case "back": return KeyEvent.KEYCODE_BACK;
            case "record": return KeyEvent.KEYCODE_MEDIA_RECORD;
            // An unknown name throws, and run's loop prints it as an error.
            default: throw new IllegalArgumentException("no key " + name);
        }
    }

    /** A button by its id name; the row showing may prefix it with english_ or chinese_. */
    private static View button(Activity activity, String name) {
        // getIdentifier gives 0 for an unknown name; the first shown match wins, so click NAME
        // tries NAME, then english_NAME, then chinese_NAME.
        for (String prefix : new String[] {"", "english_", "chinese_"}) {
            int id = activity.getResources().getIdentifier(prefix + name, "id", activity.getPackageName());
            View view = id == 0 ? null : activity.findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        throw new IllegalArgumentException("no button " + name);
    }

    private void books(Uri uri) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
        System.out.println("  " + uri + ": " + cursor.getCount() + " book(s)");
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            // Each provider row prints name, path, page and cover size, with 0 when the image blob
            // is null.
            byte[] image = cursor.getBlob(cursor.getColumnIndex("image"));
            System.out.println("    " + cursor.getString(cursor.getColumnIndex("name")) + " | "
                    + cursor.getString(cursor.getColumnIndex("path")) + " | " + cursor.getString(cursor.getColumnIndex("page"))
                    + " | cover " + (image == null ? 0 : image.length) + " bytes");
        }
    }

    /**
     * Runs the clock, then does what Android would: an activity the app starts is built from that
     * very intent, and one that finished is destroyed.
     */
    private void step(long ms) {
        // Idles first, so an activity started by work that only now fell due is seen below.
        Host.idle(ms);
        ActivityController<? extends Activity> previous = current;
        // getNextStartedActivity removes the intent it returns, so each start is launched once;
        // one start is taken per step, and any further ones wait for later steps.
        Intent next = shadowOf(previous.get()).getNextStartedActivity();
        if (next != null) {
            try {
                current = launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
            System.out.println("  " + current.get().getClass().getSimpleName() + " started");
        }
        // A finishing activity not yet destroyed is paused if still resumed, then stopped and
        // destroyed in Android's order; isDestroyed keeps later steps from doing it twice.
        if (previous.get().isFinishing() && !previous.get().isDestroyed()) {
            (previous.get().isResumed() ? previous.pause() : previous).stop().destroy();
        }
    }

    /** Starts an activity as Android would: one that finishes while starting is not resumed. */
    private static ActivityController<? extends Activity> launch(Class<? extends Activity> type, Intent intent) {
        // An activity already finishing after start stays unresumed, and the next step only stops
        // and destroys it.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create().start();
        return controller.get().isFinishing() ? controller : controller.postCreate(null).resume().visible();
    }

    private static PopupWindow popup() {
        // Only the most recently created popup is checked; once it is dismissed, this gives null.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup : null;
    }

    /** What a person sees and hears now. */
    private void report() throws Exception {
        for (; clipsShown < clips.size(); clipsShown++) {
            System.out.println("  plays " + clips.get(clipsShown));
        }
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        Activity activity = current.get();
        if (activity.isFinishing()) {
            System.out.println("  " + activity.getClass().getSimpleName() + " has closed");
            return;
        }
        if (!(activity instanceof ReaderActivity)) {
            return;
        }
        // The book comes through the reader's private wrapper field; page numbers print from 1,
        // with - for an empty side.
        Book book = ((ReaderWrapper) ReflectionHelpers.getField(activity, "wrapper")).getBook();
        PagesLayout pages = (PagesLayout) activity.findViewById(R.id.pagesLayout);
        StringBuilder shown = new StringBuilder("  pages");
        for (Page page : new Page[] {book.getLeftPage(), book.getRightPage()}) {
            shown.append(page == null ? " -" : " " + (page.getCurrPage() + 1));
        }
        shown.append(pages.isDisable() ? ", button row" : ", pages").append(" selected");
        for (int i = 0; i < 2; i++) {
            // Each page view's private rect holds its highlight; its corners are mapped in place
            // by invertPoint and printed rounded to whole numbers.
            RectF rect = ReflectionHelpers.getField(pages.getChildAt(i), "rect");
            if (rect != null) {
                float[] corners = {rect.left, rect.top, rect.right, rect.bottom};
                ((PageView) pages.getChildAt(i)).invertPoint(corners);
                shown.append(String.format(", highlight on the %s page at (%.0f,%.0f)-(%.0f,%.0f)", i == 0 ? "left" : "right",
                        corners[0], corners[1], corners[2], corners[3]));
            }
        }
        System.out.println(shown);
        View evaluate = activity.findViewById(R.id.evaluate);
        if (evaluate.getVisibility() == View.VISIBLE) {
            System.out.println("  evaluation panel: " + texts(evaluate));
        }
        PopupWindow popup = popup();
        if (popup != null) {
            System.out.println("  popup: " + texts(popup.getContentView()));
        }
    }

    /** The texts, ratings, pages and list entries a view shows. */
    private static String texts(View view) {
        // Hidden or gone views give nothing, and their children are not visited.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            // \r\n is replaced before \n, so a CRLF line break becomes one space, not two.
            return "[" + ((TextView) view).getText().toString().replace("\r\n", " ").replace('\n', ' ') + "] ";
        }
        if (view instanceof RatingBar) {
            return "rating " + ((RatingBar) view).getRating() + " ";
        }
        // WebView and AdapterView are both ViewGroups, so they are checked before the generic
        // child walk.
        if (view instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) view);
            String url = web.getLastLoadedUrl();
            if (url != null && url.startsWith("http")) {
                return "web page " + url + " ";
            }
            // Data loaded with a base URL has its tags replaced by spaces and whitespace
            // collapsed, e.g. "<b>Hi</b>\nthere" becomes "Hi there".
            return web.getLastLoadDataWithBaseURL() == null ? "" : "web text [" + web.getLastLoadDataWithBaseURL().data
                    .replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim() + "] ";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            // Items come from the adapter by position, so entries not laid out as rows are listed
            // too.
            for (int i = 0; i < list.getCount(); i++) {
                texts.append(i).append(": ").append(list.getItemAtPosition(i)).append(" ");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
