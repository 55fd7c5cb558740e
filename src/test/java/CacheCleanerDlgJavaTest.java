/*
 * Drives the dialog end to end under a temporary home folder. Each test hex-encodes its options,
 * builds the dialog with a browser agent string, presses its image buttons with synthetic mouse
 * events, and answers confirmation boxes by finding them among the open windows. Cleaning is not
 * finished when a click returns, so tests poll cleaningStatus through waitFor until it reaches the
 * expected value, then check which profile files remain. Tests that need a running browser copy
 * /bin/sleep under a browser's process name and start it. tearDown kills any such process and
 * disposes the dialog, so no window or child process outlives its test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the dialog as main builds it, under a scratch user.home, with the real ImageButton and
 * MessageBox: buttons are clicked with mouse events and choices with action events.
 */
public class CacheCleanerDlgJavaTest {

    /**
     * With the OPERA agent the dialog is expected to end with status 4 and no buttons, which lets
     * optionsAreDecodedFromHex read options while nothing is cleaned.
     */
    static final String FIREFOX = "Mozilla/5.0 (X11; Linux x86_64; rv:109.0) Gecko/20100101 Firefox/115.0";
    static final String OPERA = "Opera/9.80 (X11; Linux x86_64) Presto/2.12";

    /**
     * JUnit makes a new empty folder for each test and deletes it afterwards, so profiles never
     * carry over between tests.
     */
    @Rule
    public TemporaryFolder home = new TemporaryFolder();
    private CacheCleanerDlgJava dlg;
    private Process browser;

    /** As main does, before any dialog: the log then stays in the JVM's own home, not a test's. */
    @BeforeClass
    public static void resetLog() {
        CacheCleanerDlgJava.LogReset();
    }

    @After
    public void tearDown() {
        // This runs even when a test fails midway, so a sleeping fake browser is killed and its
        // window disposed.
        if (browser != null) browser.destroy();
        if (dlg != null) dlg.dispose();
    }

    private void start(String options, String agent) {
        // Set before construction, since the tests expect the dialog to find profiles under this
        // folder.
        System.setProperty("user.home", home.getRoot().getPath());
        StringBuilder hex = new StringBuilder();
        // Each char becomes two lowercase hex digits: "ON" becomes "4f4e". The option strings here
        // are ASCII, so two digits always suffice.
        for (char c : options.toCharArray()) hex.append(String.format("%02x", (int) c));
        // Arguments are passed in this order: hex options first, then the agent.
        dlg = new CacheCleanerDlgJava(new String[]{hex.toString(), agent});
    }

    private File file(String path) throws Exception {
        File f = new File(home.getRoot(), path);
        // Creates the profile's subfolders such as Cache; the result is ignored when they already
        // exist.
        f.getParentFile().mkdirs();
        FileWriter out = new FileWriter(f);
        // Every file gets the same short content, so each file is non-empty when cleaning starts.
        out.write("trace");
        out.close();
        return f;
    }

    /** A Linux Firefox profile: the files that cleaning erases, then prefs.js, which it keeps. */
    private File[] profile() throws Exception {
        String p = ".mozilla/firefox/ab12.default/";
        return new File[]{file(p + "Cache/A1"), file(p + "Cache/B2"), file(p + "history.dat"),
                file(p + "cookies.txt"), file(p + "key.s"), file(p + "prefs.js")};
    }

    /** All files but the last are gone, the last stays, and no renamed file is left. */
    private void assertCleaned(File... files) throws Exception {
        // The loop stops one before the end. With the six files from profile(), indexes 0 to 4
        // must be gone and prefs.js must stay.
        for (int i = 0; i < files.length - 1; i++) assertFalse(files[i].getPath(), files[i].exists());
        assertTrue(files[files.length - 1].exists());
        // The walk stream is closed by try-with-resources. Any leftover ".g2rm.tmp" file anywhere
        // under home fails the test.
        try (Stream<java.nio.file.Path> all = Files.walk(home.getRoot().toPath())) {
            assertFalse(all.anyMatch(p -> p.toString().endsWith(".g2rm.tmp")));
        }
    }

    private static <T> T waitFor(Supplier<T> found) throws InterruptedException {
        // 300 tries at 50 ms each wait about 15 seconds before the test fails.
        for (int i = 0; i < 300; i++) {
            T t = found.get();
            // Any non-null value other than Boolean.FALSE ends the wait. A Boolean supplier
            // therefore waits for true, and an object supplier waits for non-null.
            if (t != null && !Boolean.FALSE.equals(t)) return t;
            Thread.sleep(50);
        }
        fail("timed out");
        // fail throws, so this line is never reached; the compiler still needs a return.
        return null;
    }

    private void waitForStatus(int status) throws InterruptedException {
        waitFor(() -> dlg.cleaningStatus == status);
    }

    /** Press and release on the component, on the event thread, which a modal box then holds. */
    private static void click(Component c) {
        EventQueue.invokeLater(() -> {
            // The point 5,5 lies inside the button, so ImageButton.mouseUp's inside check passes
            // and it posts the action event.
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false));
        });
    }

    /** Clicks the choice of the showing MessageBox that has this title. */
    private static void answer(String title, String choice) throws Exception {
        MessageBox box = waitFor(() -> {
            for (Window w : Window.getWindows()) {
                // Matching the title tells the launch confirmation apart from the close
                // confirmation.
                if (w instanceof MessageBox && w.isShowing() && title.equals(((MessageBox) w).getTitle())) {
                    return (MessageBox) w;
                }
            }
            return null;
        });
        // The box's direct children are the choices panel and the question Label. Only Containers
        // are searched, so only the panel's buttons are checked.
        for (Component row : box.getComponents()) {
            if (!(row instanceof Container)) continue;
            for (Component c : ((Container) row).getComponents()) {
                if (c instanceof Button && ((Button) c).getLabel().equals(choice)) {
                    // The ActionEvent runs the listener that addChoice set, which disposes the box
                    // and passes the choice on. invokeAndWait returns only after that has
                    // happened.
                    EventQueue.invokeAndWait(() -> c.dispatchEvent(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, choice)));
                    return;
                }
            }
        }
        fail("no choice " + choice);
    }

    private void launch() throws Exception {
        click(dlg.buttonLaunch);
        answer("Confirm Launch", "Yes");
    }

    @Test
    public void optionsAreDecodedFromHex() throws Exception {
        // Opera's agent starts no timer, so nothing is cleaned while the options are read.
        start("dMacLinuxCleanerCleanTimeout=\"2\";cMacLinuxCleanerCleanTimeout=\"ON\";cMacLinuxCleanerResetTimeout=\"ON\";"
                + "cMacLinuxCleanerCleanClosing=\"ON\";cMacLinuxCleanerCleanCancel=\"ON\";dMacLinuxCleanerSecureDeletePass=\"7\";", OPERA);
        // iCleanPasses is private, so it is read by reflection.
        Field passes = CacheCleanerDlgJava.class.getDeclaredField("iCleanPasses");
        passes.setAccessible(true);
        // A timeout option of "2" is read as 120: 2 times 60.
        assertEquals(120, dlg.iCleanTimeout);
        assertTrue(dlg.bCleanTimeout && dlg.bResetTimeout && dlg.bCleanClosing && dlg.bCleanCancel);
        assertEquals(7, passes.getInt(dlg));
        dlg.dispose();
        // Only one option is given here, set to OFF. All four flags turn false and the pass count
        // comes back as 3.
        start("cMacLinuxCleanerCleanTimeout=\"OFF\";", OPERA);
        assertFalse(dlg.bCleanTimeout || dlg.bResetTimeout || dlg.bCleanClosing || dlg.bCleanCancel);
        assertEquals(3, passes.getInt(dlg));
    }

    @Test
    public void operaIsNotSupported() {
        start("cMacLinuxCleanerCleanTimeout=\"ON\";", OPERA);
        assertEquals(4, dlg.cleaningStatus);
        assertNull(dlg.buttonLaunch);
        assertNull(dlg.buttonReset);
        assertNull(dlg.progressBar);
    }

    @Test
    public void launchAsksThenCleansTheProfile() throws Exception {
        File[] files = profile();
        start("", FIREFOX);
        click(dlg.buttonLaunch);
        answer("Confirm Launch", "No");
        // Answering No leaves the status at 0.
        assertEquals(0, dlg.cleaningStatus);
        launch();
        waitForStatus(dlg.CLEANING_DONE);
        assertCleaned(files);
    }

    @Test
    public void resetStartsTheCountdownOverAndItsEndCleans() throws Exception {
        File[] files = profile();
        start("dMacLinuxCleanerCleanTimeout=\"1\";cMacLinuxCleanerCleanTimeout=\"ON\";cMacLinuxCleanerResetTimeout=\"ON\";", FIREFOX);
        // The count starts far from zero, so the reset below must visibly lower it.
        dlg.iCountTimeout = 30;
        click(dlg.buttonReset);
        // The empty task waits until the click queued by invokeLater has been handled.
        EventQueue.invokeAndWait(() -> { });
        assertTrue(dlg.iCountTimeout <= 1);
        assertTrue(files[0].exists());
        // A timeout of "1" reads as 60, so a count of 58 reaches the end in a few steps instead of
        // a full minute.
        dlg.iCountTimeout = 58;
        waitForStatus(dlg.CLEANING_DONE);
        assertCleaned(files);
    }

    @Test
    public void cleaningWaitsForTheBrowserToCloseAndLaunchEndsIt() throws Exception {
        File[] files = profile();
        File fakeBrowser = new File(home.getRoot(), "firefox-bin");
        // The copied program runs under the process name firefox-bin.
        Files.copy(Paths.get("/bin/sleep"), fakeBrowser.toPath());
        browser = new ProcessBuilder(fakeBrowser.getPath(), "5").start();
        start("cMacLinuxCleanerCleanClosing=\"ON\";", FIREFOX);
        // The fake browser sleeps for 5 seconds, so after 1.5 seconds it is still running and
        // nothing may be cleaned yet.
        Thread.sleep(1500);
        assertEquals(0, dlg.cleaningStatus);
        assertTrue(files[0].exists());
        waitForStatus(dlg.CLEANING_DONE);
        assertCleaned(files);
        dlg.dispose();

        files = profile();
        browser = new ProcessBuilder(fakeBrowser.getPath(), "60").start();
        start("", FIREFOX);
        launch();
        // Launch is expected to end the 60-second fake browser well before its sleep runs out.
        assertTrue(browser.waitFor(5, TimeUnit.SECONDS));
        waitForStatus(dlg.CLEANING_DONE);
        assertCleaned(files);
        dlg.dispose();

        // Internet Explorer's agent also says "Mozilla": its cleaning leaves Mozilla's process alone.
        File[] ie = {file("Library/Caches/MS Internet Cache/A1"), file("Library/Preferences/Explorer/History.html"),
                file("Library/Preferences/Explorer/Favorites.html")};
        File fakeMozilla = new File(home.getRoot(), "mozilla-bin");
        Files.copy(Paths.get("/bin/sleep"), fakeMozilla.toPath());
        browser = new ProcessBuilder(fakeMozilla.getPath(), "60").start();
        start("", "Mozilla/4.0 (compatible; MSIE 5.23; Mac_PowerPC)");
        launch();
        waitForStatus(dlg.CLEANING_DONE);
        assertCleaned(ie);
        assertTrue(browser.isAlive());
    }

    @Test
    public void otherBrowsersAndPlatforms() throws Exception {
        File[] files = profile();
        start("", "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.0.1) Gecko/20020823 Netscape/7.0");
        launch();
        waitForStatus(dlg.CLEANING_DONE);
        assertCleaned(files);
        dlg.dispose();

        // AWT has set up its fonts with the Linux window above, so the Mac paths can be reached.
        File[] safari = {file("Library/Caches/Safari/a/b"), file("Library/Safari/History.plist"),
                file("Library/Safari/Downloads.plist"), file("Library/Cookies/Cookies.plist"),
                file("Library/Safari/Bookmarks.plist")};
        String os = System.getProperty("os.name");
        String version = System.getProperty("os.version");
        // The OS properties are changed only while the dialog is built. finally restores them even
        // if construction throws.
        System.setProperty("os.name", "Mac OS X");
        System.setProperty("os.version", "10.4.11");
        try {
            start("", "Mozilla/5.0 (Macintosh; U; PPC Mac OS X; en) AppleWebKit/125.2 (KHTML, like Gecko) Safari/125.8");
        } finally {
            System.setProperty("os.name", os);
            System.setProperty("os.version", version);
        }
        launch();
        waitForStatus(dlg.CLEANING_DONE);
        assertCleaned(safari);
        dlg.dispose();

        // Konqueror says "like Gecko" but is not cleaned as Mozilla: it ends as not supported (4),
        // which lets the window close, and nothing is deleted.
        files = profile();
        start("", "Mozilla/5.0 (compatible; Konqueror/3.5; Linux) KHTML/3.5.10 (like Gecko)");
        launch();
        waitForStatus(4);
        for (File f : files) assertTrue(f.exists());
    }

    @Test
    public void closingBeforeCleaningAsksToConfirm() throws Exception {
        start("cMacLinuxCleanerCleanCancel=\"ON\";", FIREFOX);
        // invokeLater keeps the test thread free, because the close may open a modal box that
        // holds the event thread.
        EventQueue.invokeLater(() -> dlg.dispatchEvent(new WindowEvent(dlg, WindowEvent.WINDOW_CLOSING)));
        answer("Confirm Close", "No");
        // Answering No must leave the dialog open.
        assertTrue(dlg.isShowing());
    }
}
