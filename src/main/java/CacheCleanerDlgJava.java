import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import net.roydesign.mac.MRJAdapter;

public class CacheCleanerDlgJava extends Frame implements ActionListener, WindowListener {
  
    public int iCleanTimeout;
    // timeout before launching the cleaning process in seconds
    public int iCountTimeout;
    // number of seconds since timer has started
    public boolean bCleanTimeout;
    // is cleaning timeout activated?
    public boolean bResetTimeout;
    // is the reset timeout button shown?
    public boolean bCleanClosing;
    // is cleaning waiting for the explorer be closed
    public boolean bCleanCancel;
    // do we let the cleaning process be cancelled?
    private boolean macos;
    // this is for Mac OS machines
    private boolean macosx;
    // this is for Mac OS X machines
    private boolean macos9;
    // this is for Mac OS 9.x machines
    private boolean linux;
    // this is for Linux machines (Linux support)
    public String stBrowser;
    // browser used to generate caches
    String stProcess;
    // process name waited to kill
    ImageButton buttonReset;
    // reset timeout button
    ImageButton buttonLaunch;
    // launch button
    private ImageLabel ciscoBanner;
    // banner image
    ProgressBar progressBar;
    // self made progress bar
    private Thread fTimer;
    // timer thread
    private Vector fList;
    // file list
    int inputBoxType;
    private final int INPUT_BOX_NONE = 0;    // no input box is shown
    final int INPUT_BOX_LAUNCH = 1;        // input box is shown to display launch confirmation
    private final int INPUT_BOX_CLOSE = 2;    // input box is shown to display close confirmation
    int cleaningStatus;
    // cache cleaner status (in progress, preparing, or done...)
    private final int CLEANING_NULL = 0;
    // there is no cleaning in progress
    private final int CLEANING_PREPARATION = 1;
    // preparation to cleaning before actual process
    final int CLEANING_IN_PROGRESS = 2;
    // cleaning in progress
    final int CLEANING_DONE = 3;
    // cleaning is finished
    private final int CLEANING_UNSUPPORTED = 4;
    // browser is not supported
    private int iCleanPasses = 3;    // number of times file is overwritten before deletion
    // name of debugging logfile, in the user's home, where no other user can put a link in its place
    private static final String LOGFILE = System.getProperty("user.home") + System.getProperty("file.separator")
            + ".cachecleaner.log";
    /**
     * Suffix added to a file's name before it is overwritten and deleted.
     */
    private final String TEMP_EXTENSION = ".g2rm.tmp";
    private final String os = System.getProperty("os.name");
    // operating system
    private final String osVersion = System.getProperty("os.version");
    private final String home = System.getProperty("user.home");
    private final String separator = System.getProperty("file.separator");
    private final String FRAME_TITLE = "Example Cache Cleaner";
    // main dialog box title
    private final Color FRAME_BG_COLOR = new Color(212, 208, 200);
    private final int FRAME_WIDTH = 415;
    private final int FRAME_HEIGHT = 200;
    private final int FONT_SIZE = 11;
    /**
     * Components are hidden by moving them to this position, outside the 415 by 200 frame
     * contents.
     */
    final int OUT_OF_SIGHT = 210;
    private final int MESSAGE_X = 15;    // first character is at 15 pixels from the left border
    private final int MESSAGE_Y = 80;    // first line is at 80 pixels from top border
    private final int MESSAGE_Y_DISTANCE = 20;    // next line is 20 pixels below previous one
    private final int PROGRESS_BAR_WIDTH = 385;    // width size of progress bar
    private final int PROGRESS_BAR_HEIGHT = 20;    // height of progress bar
    final int PROGRESS_BAR_X = MESSAGE_X;    // location of progress bar
    final int PROGRESS_BAR_Y = 100;    // location of progress bar
    private final Color PROGRESS_BAR_FG = new Color(165, 34, 43);    // red color
    private final Color PROGRESS_BAR_BG = Color.white;
    private final String BANNER_IMAGE = "message.gif";
    // banner image
    private final int BANNER_X = 0;    // banner position
    private final int BANNER_Y = 23;
    private final String RESET_BUTTON_IMAGE = "reset.gif";
    // reset timeout button image
    private final int RESET_BUTTON_X = MESSAGE_X;
    // starting x-coordinate of reset button
    private final int RESET_BUTTON_Y = 165;
    // starting y-coordinate of reset button
    private final int RESET_BUTTON_WIDTH = 62;
    // width of reset button
    private final int RESET_BUTTON_HEIGHT = 19;
    // height of reset button
    private final String LAUNCH_BUTTON_IMAGE = "launch.gif";
    // launch button image
    private final int LAUNCH_BUTTON_X1 = RESET_BUTTON_X + RESET_BUTTON_WIDTH + 33;
    // starting x-coordinate of launch button when the reset button is shown
    private final int LAUNCH_BUTTON_X2 = MESSAGE_X;
    // starting x-coordinate of launch button
    private final int LAUNCH_BUTTON_Y = RESET_BUTTON_Y;
    // starting y-coordinate of launch button
    private final int LAUNCH_BUTTON_WIDTH = RESET_BUTTON_WIDTH;
    // width of launch button
    private final int LAUNCH_BUTTON_HEIGHT = RESET_BUTTON_HEIGHT;
    // height of launch button
    final int COUNTDOWN_X = 0;
    // message zone of countdown
    final int COUNTDOWN_Y = 78;
    // message zone of countdown
    final int COUNTDOWN_WIDTH = FRAME_WIDTH;
    // message zone of countdown
    final int COUNTDOWN_HEIGHT = 24;
    // message zone of countdown
    private final String IN = "in";
    // 'in' word put before the "xx minutes xx seconds "
    private final String MINUTE = "minute";
    // this word is after the number of minutes
    private final String SECOND = "second";
    // this word is after the number of seconds
    final String YES = "Yes";
    final String NO = "No";
    private final String CANCEL_CLEANING_TITLEBAR = "Confirm Close";
    private final String CANCEL_CLEANING_QUESTION = "Are you sure you want to close and cancel the cleaning process?";
    final String LAUNCH_CLEANING_TITLEBAR = "Confirm Launch";
    final String LAUNCH_CLEANING_QUESTION = "Are you sure you want to launch the cleaning process now?";
    private final String YOU_HIT_THE_LAUNCH_BUTTON_JUST_BELOW = "you hit the Launch button just below";
    private final String YOU_CLOSE_ALL_EXISTING_BROWSER_WINDOWS = "you close all existing browser windows";
    private final String NOTE_THAT_YOU_CAN_RESET_THE_TIMEOUT = "note that you can reset the timeout";
    private final String CONGRATULATIONS = "Congratulations! The cleaning process has successfully finished.";
    private final String UNSUPPORTED_BROWSER = "This browser is not supported.";
    private final String CLEANING_UNDER_PROGRESS_PLEASE_WAIT = "The cleaning is under progress, please wait...";
    private final String PREPARING_CLEANING_PLEASE_WAIT = "Preparing cleaning, please wait...";
    private final String YOU_CAN_CLOSE_THIS_WINDOW = "You can close this window.";
    private final String ALL_TRACES_WILL_BE_ERASED_IF_ANY_OF_FOLLOWING_OCCURS = "All traces will be erased on this computer if any of the following occurs:";

    public static void handleException(Exception e) {
        e.printStackTrace();
        try {
            // The log is opened in append mode so each stack trace is added after earlier entries.
            PrintWriter outFile = new PrintWriter(new BufferedWriter(new FileWriter(LOGFILE, true)));
            e.printStackTrace(outFile);
            outFile.close();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public void addProgressBar() {
        progressBar = new ProgressBar(PROGRESS_BAR_WIDTH, PROGRESS_BAR_HEIGHT, PROGRESS_BAR_FG, PROGRESS_BAR_BG, false);
        progressBar.setLocation(OUT_OF_SIGHT, OUT_OF_SIGHT);
        add(progressBar);
    }

    private void RandomizeFile(File fileName) {
        FileOutputStream outStream = null;    // the output stream
        int iRemainder;        // number of bytes remaining to overwrite
        long iBlockCnt;            // same as size, but in number of 1K blocks
        byte[] bytes_0x00 = new byte[1024];
        byte[] bytes_0x01 = new byte[1024];
        byte[] bytes_rand = new byte[1024];    // store a block filled with random bytes
        int iBlockType;        // current writing block type (filled with 0x00, or with 0x01, or random)
        // Size is read once, before the first pass, so every pass writes exactly this many bytes;
        // for example 2500 bytes gives 2 full 1K blocks and a remainder of 452.
        long size = fileName.length();    // overwrite file completely
        iBlockCnt = size / 1024;
        iRemainder = (int) (size - iBlockCnt * 1024);
        for (int i = 0; i < 1024; i++) bytes_0x00[i] = 0x00;
        for (int i = 0; i < 1024; i++) bytes_0x01[i] = 0x01;
        for (int i = 0; i < 1024; i++) bytes_rand[i] = (byte) (Math.random() * 256.0);
        try {
            int iIterations = 0;
            // With the default of 3 passes the file is rewritten 9 times, three patterns per pass.
            while (iIterations < iCleanPasses)    // overwrite the file once per pass
            {
                iBlockType = 0;
                while (iBlockType < 3) {
                    if (outStream != null) outStream.close();    // release the stream of the previous block type
                    // Each block type reopens the file through a RandomAccessFile, which does not
                    // truncate it, so each pattern is written over the file's own blocks from
                    // offset 0 instead of into newly allocated ones.
                    outStream = new FileOutputStream(new RandomAccessFile(fileName, "rw").getFD());
                    for (long iCounter = 0; iCounter < iBlockCnt; iCounter++) {
                        switch (iBlockType) {
                            case 0:
                                outStream.write(bytes_0x00);
                                break;
                            case 1:
                                outStream.write(bytes_0x01);
                                break;
                            case 2:
                                outStream.write(bytes_rand);
                                break;
                        }
                    }
                    outStream.flush();
                    switch (iBlockType) {
                        case 0:
                            // A remainder of 0 writes nothing, so files whose size is a multiple
                            // of 1024 end after the full blocks.
                            outStream.write(bytes_0x00, 0, iRemainder);
                            break;
                        case 1:
                            outStream.write(bytes_0x01, 0, iRemainder);
                            break;
                        case 2:
                            outStream.write(bytes_rand, 0, iRemainder);
                            break;
                    }
                    outStream.flush();
                    // The pattern is forced to the disk before the next one is written or the file
                    // is deleted.
                    outStream.getFD().sync();
                    // This exit and the loop condition both stop after type 2, so each pass writes
                    // the 0x00, 0x01 and random patterns once, in that order.
                    if (++iBlockType >= 3) break;
                }
                ++iIterations;
            }
        } catch (IOException ioe) {
            // One write failure ends all remaining passes for this file; the caller still deletes
            // it afterwards.
            handleException(ioe);
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException ioe) {
                    handleException(ioe);
                }
            }
        }
        updateMessage("blanked: " + fileName.getAbsolutePath());
    }

    public void processArguments(String[] args) {
        // With fewer than two arguments every option keeps its default and stBrowser stays null.
        if (args.length >= 2)    // Expected parameters: encoded options and browser name
        {
            updateMessage("args[0] = " + args[0]);
            updateMessage("args[1] = " + args[1]);
            String stArgs0 = "";
            // options are passed hex encoded, two digits per character
            for (int i = 0; i + 1 < args[0].length(); i += 2) {
                stArgs0 += (char) Integer.parseInt(args[0].substring(i, i + 2), 16);
            }
            // The timeout option is given in minutes and stored in seconds, so a value of 2
            // becomes 120; a missing option yields "0" and so a timeout of 0.
            iCleanTimeout = 60 * Integer.parseInt(ExtractValue(stArgs0, "dMacLinuxCleanerCleanTimeout"));
            bCleanTimeout = (ExtractValue(stArgs0, "cMacLinuxCleanerCleanTimeout").compareTo("ON") == 0);
            bResetTimeout = (ExtractValue(stArgs0, "cMacLinuxCleanerResetTimeout").compareTo("ON") == 0);
            bCleanClosing = (ExtractValue(stArgs0, "cMacLinuxCleanerCleanClosing").compareTo("ON") == 0);
            bCleanCancel = (ExtractValue(stArgs0, "cMacLinuxCleanerCleanCancel").compareTo("ON") == 0);
            iCleanPasses = Integer.parseInt(ExtractValue(stArgs0, "dMacLinuxCleanerSecureDeletePass"));
            // Zero or negative pass counts, including a missing option, fall back to 3 passes.
            if (iCleanPasses < 1) iCleanPasses = 3;
            stBrowser = args[1];
            stBrowser = stBrowser.toLowerCase();
            updateMessage("Browser = " + stBrowser);
        }
    }

    public void initializeVariables() {
        fList = new Vector();
        cleaningStatus = CLEANING_NULL;
        inputBoxType = INPUT_BOX_NONE;
        stProcess = "";
        macos = os.startsWith("Mac OS");
        macosx = macos && osVersion.startsWith("10");
        macos9 = macos && osVersion.startsWith("9");
        linux = os.startsWith("Linux");
        updateMessage("OS = " + os);
        setSize(FRAME_WIDTH, FRAME_HEIGHT);
        setResizable(false);
        setLayout(null);
        setTitle(FRAME_TITLE);
        addWindowListener(this);
    }

    /**
     * Progress counts items, not bytes; for 4 files the bar shows 25, 50, 75 and 100.
     */
    void deleteList() {
        updateMessage("Deleting files...");
        int iSize = fList.size();
        for (int i = 0; i < iSize; ++i) {
            updateMessage("percentage = " + getPercent(i + 1, iSize));
            progressBar.setPercentage(getPercent(i + 1, iSize));
            BlankDelete((File) fList.elementAt(i));
        }
    }

    public static void LogReset() {
        FileWriter outFile = null;    // the output file writer

        try {
            // Opening without the append flag truncates the log, so each run starts with an empty
            // log.
            outFile = new FileWriter(LOGFILE);    // default opening mode is 'overwrite', so if
            // file does not exist it is created
            outFile.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    public void windowClosing(WindowEvent windowEvent) {
        // Closing exits at once only after cleaning has ended or could not start; otherwise it
        // asks for confirmation when cancelling is allowed, or keeps the window in front.
        if ((cleaningStatus == CLEANING_DONE)
                || (cleaningStatus == CLEANING_UNSUPPORTED)) {
            System.exit(0);
        } else if (bCleanCancel) {
            inputBoxType = INPUT_BOX_CLOSE;
            MessageBox msg = new MessageBox(this);
            msg.addChoice(YES);
            msg.addChoice(NO);
            msg.setTitle(CANCEL_CLEANING_TITLEBAR);
            msg.ask(CANCEL_CLEANING_QUESTION);
        } else {
            toFront();
        }
    }

    /**
     * Only folders whose name starts with stFolderName are emptied; the parent folder that
     * contains such a match is recorded once in fileList, and the search goes down at most
     * maxDepth further levels.
     */
    private void eraseSubFolder(File folder, String stFolderName, int maxDepth, Vector fileList) {
        updateMessage("eraseSubFolder ( " + maxDepth + " ) : " + folder.getAbsolutePath()
                + " folderName=" + stFolderName);
        // list() returns null when the folder cannot be read, which makes the loop throw.
        String folder_list[] = folder.list();
        File file;
        for (int j = 0; j < folder_list.length; j++) {
            file = new File(folder, folder_list[j]);
            if (file.isDirectory()) {
                if (file.getName().startsWith(stFolderName)) {
                    emptyFolder(file, 0);
                    if ((fileList != null) && (!fileList.contains(folder)))
                        fileList.insertElementAt(folder, fileList.size());
                } else if (maxDepth > 0) {
                    eraseSubFolder(file, stFolderName, maxDepth - 1, fileList);
                }
            }
        }
    }

    public static void main(String[] args) {
        LogReset();
        new CacheCleanerDlgJava(args);
    }

    public void actionPerformed(ActionEvent actionEvent) {
        // Comparing with == relies on the choice label being the same String instance as YES; an
        // equal string from another source would not match.
        if (actionEvent.getActionCommand() == YES) {
            if (inputBoxType == INPUT_BOX_LAUNCH) {
                if (bCleanTimeout || bCleanClosing) {
                    // The timer is stopped so it cannot call LaunchCleaning a second time once the
                    // user has confirmed.
                    fTimer.stop();
                }
                LaunchCleaning();
            } else if (inputBoxType == INPUT_BOX_CLOSE) {
                System.exit(0);
            }
        }
    }

    public void windowOpened(WindowEvent windowEvent) {
    }

    public void windowDeiconified(WindowEvent windowEvent) {
    }

    public void windowActivated(WindowEvent windowEvent) {
        toFront();
    }
    // whenever any window of this frame gets selected it comes to front

    //===========================================================================
    // filemanagement functions
    //===========================================================================

    private void BlankDelete(File fileName) {
        File newName;    // temporary name the file is renamed to before blanking
        // Directories and paths that no longer exist are skipped silently, so list entries added
        // for files that were never present do no harm.
        if (fileName.isFile()) {
            repaint();
            newName = new File(fileName.getAbsolutePath() + TEMP_EXTENSION);
            // Blanking happens under the temporary name when the rename works, so the original
            // name is freed before the content is overwritten; if the rename fails, the file is
            // blanked and deleted under its own name.
            if (fileName.renameTo(newName)) {
                RandomizeFile(newName);
                newName.delete();
            } else {
                RandomizeFile(fileName);
                fileName.delete();
            }
            updateMessage("deleted: " + fileName.getAbsolutePath());
        }
    }

    private int getPercent(int iCurrent, int iMax) {
        // Float division avoids integer truncation to 0; for 1 of 3 the result is 33.
        return (int) ((float) iCurrent / iMax * 100.0f);
    }

    public String getProcessName(String browserName) {
        // Checks run in order and the first match wins, so a name containing both "netscape6" and
        // "mozilla" maps by the earlier check.
        if (browserName.indexOf("firefox") != -1) {
            return "firefox-bin";
        } else if (browserName.indexOf("safari") != -1) {
            return "Safari";
        } else if (browserName.indexOf("netscape6") != -1) {
            return "mozilla-bin";
        } else if (browserName.indexOf("netscape/7") != -1) {
            return "netscape-bin";
        } else if (browserName.indexOf("msie") != -1) {
            return "Internet Explorer";
        } else if (browserName.indexOf("mozilla") != -1) {
            return "mozilla-bin";
        } else if (browserName.indexOf("internet explorer") != -1) {
            return "Internet Explorer";
        } else {
            return "";
        }
    }

    private void updateMessage(String stMessage) {
        System.out.println(stMessage);
        LogInfo(stMessage);
    }

    /**
     * The image is looked up next to this class, and waitForAll blocks until it has loaded or
     * failed.
     */
    private Image getImage(String stFile) {
        URL url = this.getClass().getResource(stFile);
        Image image = null;
        try {
            Toolkit tk = Toolkit.getDefaultToolkit();
            MediaTracker mt = new MediaTracker(this);
            image = tk.getImage(url);
            mt.addImage(image, 0);
            mt.waitForAll();
        } catch (Exception ie) {
            handleException(ie);
        }
        return image;
    }

    private void addToList(File fileName) {
        updateMessage("adding to list: " + fileName.getAbsolutePath());
        fList.insertElementAt(fileName, fList.size());
    }

    private void doMSIE() {
        updateMessage("doMSIE");
        // Clean Temporary Internet Files.
        eraseGeneric(home + separator + "Library" + separator + "Caches" + separator
                + "MS Internet Cache", 0);

        // Clean Form AutoComplete History.
        addToList(new File(home + separator + "Library" + separator + "Preferences"
                + separator + "Explorer" + separator + "History.html"));

        // Clean Download Manager list.
        eraseGeneric(home + separator + "Library" + separator + "Preferences"
                + separator + "Explorer" + separator + "Downloads.html", 0);

        // Clean Download Manager.
        eraseGeneric(home + separator + "Library" + separator + "Preferences"
                + separator + "Explorer" + separator + "Download Cache", 0);

        // Clean all of the above in the System Folder.
        // Clean Temporary Internet Files.
        eraseGeneric("System Folder" + separator + "Preferences" + separator
                + "MS Internet Cache", 0);

        // Clean Form AutoComplete History.
        addToList(new File("System Folder" + separator + "Preferences" + separator
                + "Explorer" + separator + "History.html"));

        // Clean Download Manager list.
        eraseGeneric("System Folder" + separator + "Preferences" + separator
                + "Explorer" + separator + "Downloads.html", 0);

        // Clean Download Manager.
        eraseGeneric("System Folder" + separator + "Preferences" + separator
                + "Explorer" + separator + "Download Cache", 0);
    }

    /**
     * The running browser is stopped first so that it cannot rewrite its cache or history while
     * those files are being erased.
     */
    public void LaunchCleaning() {
        if (ProcessExists(stProcess)) {
            Process cmd = null;
            try {
                // The arguments are passed as an array, so a process name with spaces reaches
                // killall as one argument.
                cmd = Runtime.getRuntime().exec(new String[]{"killall", stProcess}, null);
                cmd.waitFor();
            } catch (Exception e) {
                handleException(e);
            } finally {
                if (cmd != null) cmd.destroy();
            }
        }
        // Status changes to preparation before the cleaning thread starts, so paint shows the
        // waiting message during its first one-second sleep.
        cleaningStatus = CLEANING_PREPARATION;
        repaint();
        CacheCleanerDlgCleaningJava doCleaning = new CacheCleanerDlgCleaningJava(this);
        doCleaning.start();
    }

    void doAllBrowsers() {
        // The user-agent string must begin with "mozilla" or "opera"; within the mozilla branch
        // the more specific names are tested before the generic engine fallback. Konqueror also
        // says "like Gecko", so it is kept out of the Gecko branch.
        if (stBrowser.indexOf("mozilla") == 0) {
            if (stBrowser.indexOf("gecko") >= 0 && stBrowser.indexOf("konqueror") < 0)    // mozilla based
            {
                if (stBrowser.indexOf("netscape") >= 0) {
                    doNetscape();
                } else if (stBrowser.indexOf("safari") >= 0) {
                    doSafari();
                } else if (stBrowser.indexOf("galeon") >= 0) {
                    doGaleon();
                } else if (stBrowser.indexOf("firefox") >= 0) {
                    doFirefox();
                } else {
                    doMozilla();
                }
            } else if (stBrowser.indexOf("msie") >= 0)    // MSIE based
            {
                if (stBrowser.indexOf("opera") >= 0)    // opera masquerading as MSIE
                {
                    doOpera();
                } else {
                    doMSIE();
                }
            } else if (stBrowser.indexOf("konqueror") >= 0) {
                doKonqueror();
            } else    // unknown browser
            {
                // Unknown or unsupported browsers throw, which the cleaning thread reports as not
                // supported before deleteList runs, so nothing is deleted.
                throw new RuntimeException("Unknown browser: " + stBrowser);
            }
        } else if (stBrowser.indexOf("opera") == 0) {
            doOpera();
        } else if (stBrowser.indexOf("appletviewer") >= 0)    // you never know...
        {
        } else    // unknown browser
        {
            throw new RuntimeException("Unknown browser: " + stBrowser);
        }
    }

    // dummy functions for unsupported browsers
    private void doGaleon() {
        throw new RuntimeException("Galeon not supported.");
    }

    /**
     * Options are expected in the form name="value"; and the value between the quotes is returned;
     * a null input or an absent name yields "0".
     */
    public String ExtractValue(String stValues, String stOption) {
        if ((stValues == null) || (stOption == null)) return "0";
        // The search matches the first occurrence, so an option whose name ends another option's
        // name can pick up the wrong value.
        int iOptionPos = stValues.indexOf(stOption + "=\"");
        if (iOptionPos != -1) {
            // If the closing quote and semicolon are missing, iEndPos is -1 and substring throws.
            int iEndPos = stValues.indexOf("\";", iOptionPos);
            return stValues.substring(iOptionPos + stOption.length() + 2, iEndPos);
        } else {
            return "0";
        }
    }

    public void disableGuiExit() {
        try {
            MRJAdapter.addQuitApplicationListener(new ActionListener() {
                public void actionPerformed(ActionEvent actionEvent) {
                    // A quit request from the application menu takes the same path as closing the
                    // window, so it obeys the same confirmation rules.
                    windowClosing(null);
                }
            });
        } catch (Exception e) {
            handleException(e);
        }
    }

    // Firefox functions
    private void doFirefox() {
        updateMessage("In doFirefox()");
        if (macosx)    // Mac OS X classes
        {
            eraseMozilla(home + separator + "Library" + separator + "Application Support"
                    + separator + "Firefox");
            return;
        } else if (macos9)    // Mac OS 9.x classes
        {
            eraseMozilla("Documents" + separator + "Mozilla");
            return;
        } else if (linux)    // this is for linux, by default all things are in $HOME/.mozilla/ directory
        {
            eraseMozilla(home + separator + ".mozilla");
            return;
        } else    // unsupported platform
        {
            throw new RuntimeException("Unsupported platform for Firefox: " + stBrowser);
        }
    }

    /**
     * A directory is emptied to maxDepth, a single file is queued, and a missing path is ignored.
     */
    private void eraseGeneric(String directory, int maxDepth) {
        updateMessage("eraseGeneric (" + maxDepth + "): " + directory);
        File f = new File(directory);
        if (f.isDirectory()) {
            emptyFolder(f, maxDepth);
            return;
        } else if (f.isFile()) {
            addToList(f);
        }
    }

    public CacheCleanerDlgJava(String[] args) {
        super();
        initializeVariables();
        disableGuiExit();
        processArguments(args);
        // A null stBrowser, left when arguments are missing, makes this call throw before any
        // window is shown.
        stProcess = getProcessName(stBrowser);
        updateMessage("ProcessName = " + stProcess);
        // An empty process name means the browser is not recognised; the dialog then shows only
        // the unsupported message and no buttons or progress bar are created.
        if (stProcess.equals("")) {
            cleaningStatus = CLEANING_UNSUPPORTED;
            repaint();
        } else {
            // The timer thread is started before the buttons exist, and iCountTimeout is reset
            // only after start, so the first tick may already have counted.
            if (bCleanTimeout || bCleanClosing) {
                fTimer = new CacheCleanerDlgTimerJava(this);
                fTimer.start();
                iCountTimeout = 0;
            }
            addResetButton();
            addLaunchButton(this);
            addProgressBar();
        }
        addBanner();
        setVisible(true);
    }

    public void windowDeactivated(WindowEvent windowEvent) {
    }

    public void paint(Graphics g) {
        g.setFont(new Font(g.getFont().getName(), Font.PLAIN, FONT_SIZE));
        g.setColor(FRAME_BG_COLOR);    // background color (3D effect)
        // The whole frame is repainted with a raised 3D background before the text is drawn over
        // it.
        g.fill3DRect(0, 0, this.getSize().width - 1, this.getSize().height - 1, true);
        g.setColor(Color.black);
        int iVariableY = MESSAGE_Y;
        if (cleaningStatus == CLEANING_PREPARATION) {
            g.drawString(PREPARING_CLEANING_PLEASE_WAIT, MESSAGE_X, iVariableY);
        } else if (cleaningStatus == CLEANING_IN_PROGRESS) {
            g.drawString(CLEANING_UNDER_PROGRESS_PLEASE_WAIT, MESSAGE_X, iVariableY);
        } else if (cleaningStatus == CLEANING_DONE) {
            g.drawString(CONGRATULATIONS, MESSAGE_X, iVariableY);
            iVariableY += MESSAGE_Y_DISTANCE;
            g.drawString(YOU_CAN_CLOSE_THIS_WINDOW, MESSAGE_X, iVariableY);
        } else if (cleaningStatus == CLEANING_UNSUPPORTED) {
            g.drawString(UNSUPPORTED_BROWSER, MESSAGE_X, iVariableY);
            iVariableY += MESSAGE_Y_DISTANCE;
            g.drawString(YOU_CAN_CLOSE_THIS_WINDOW, MESSAGE_X, iVariableY);
        } else {
            g.drawString(ALL_TRACES_WILL_BE_ERASED_IF_ANY_OF_FOLLOWING_OCCURS, MESSAGE_X, iVariableY);
            iVariableY += MESSAGE_Y_DISTANCE;
            if (bCleanTimeout)    // print message
            {
                String stMessage;    // message displayed
                // The remaining time is shown in minutes and seconds; for 125 seconds the line
                // reads "in 2 minutes 5 seconds".
                int iTimeToGo = iCleanTimeout - iCountTimeout;    // what is the number of seconds
                // we have left before ending time
                stMessage = "- " + IN;                    // to say to the user that at the end of the countdown
                // (on minutes and/or seconds) the cleaning will start.
                if (iTimeToGo >= 60)    // replace 60 seconds by 1 minute, and so on while there is more than 60 seconds
                {
                    stMessage = stMessage + " " + iTimeToGo / 60 + " " + MINUTE + ((iTimeToGo / 60 > 1) ? "s" : "");
                    iTimeToGo = iTimeToGo % 60;
                }
                // An exact number of minutes prints no seconds part, and a remaining time of 0
                // prints only "in".
                if (iTimeToGo != 0)    // print the last seconds without adding a minute
                {
                    stMessage = stMessage + " " + iTimeToGo + " " + SECOND + ((iTimeToGo > 1) ? "s" : "");
                }
                if (bResetTimeout)    // add a precision that the user can reset the countdown if he wants (reset button)
                {
                    stMessage = stMessage + " (" + NOTE_THAT_YOU_CAN_RESET_THE_TIMEOUT + ")";
                }
                stMessage = stMessage + ",";
                g.drawString(stMessage, MESSAGE_X, iVariableY);
                iVariableY += MESSAGE_Y_DISTANCE;
            }
            if (bCleanClosing)    // is cleaning connected to the closure of explorer
            {
                g.drawString("- " + YOU_CLOSE_ALL_EXISTING_BROWSER_WINDOWS + ",", MESSAGE_X, iVariableY);
                iVariableY += MESSAGE_Y_DISTANCE;
            }
            g.drawString("- " + YOU_HIT_THE_LAUNCH_BUTTON_JUST_BELOW + ".", MESSAGE_X, iVariableY);
        }
    }

    //===========================================================================
    //  Mozilla
    //===========================================================================
    private void eraseMozilla(String profile) {
        updateMessage("eraseMozilla :" + profile);
        File file = new File(profile);
        if (file.isDirectory()) {
            // start by deleting all cache files
            Vector cachepathvector = new Vector();
            // Each parent recorded by eraseSubFolder is treated as a profile folder, so the
            // profile files below are taken from the folder that holds the cache folder.
            eraseSubFolder(file, "Cache", 2, cachepathvector);
            Enumeration e = cachepathvector.elements();
            while (e.hasMoreElements()) {
                File mozprofile = (File) e.nextElement();
                // history and local store files of the profile
                addToList(new File(mozprofile, "history.dat"));
                addToList(new File(mozprofile, "localstore.rdf"));
                addToList(new File(mozprofile, "history.mab"));

                // cookies, downloads and ".s" files of the profile
                addToList(new File(mozprofile, "cookies.txt"));
                addToList(new File(mozprofile, "downloads.rdf"));
                // Files ending in ".s" are collected from every recorded profile folder.
                String list[] = mozprofile.list();
                for (int j = 0; j < list.length; j++) {
                    if (list[j].endsWith(".s")) {
                        addToList(new File(mozprofile, list[j]));
                    }
                }
            }
            return;
        }
    }

    private void doMozilla() {
        updateMessage("In doMozilla()");
        if (macosx)    // Mac OS X classes
        {
            eraseMozilla(home + separator + "Library" + separator + "Mozilla"
                    + separator + "Profiles");
            return;
        } else if (macos9)    // Mac OS 9.x classes
        {
            eraseMozilla("Documents" + separator + "Mozilla");
            return;
        } else if (linux)    // this is for linux, by default all things are in $HOME/.mozilla/ directory
        {
            eraseMozilla(home + separator + ".mozilla");
            return;
        } else    // unsupported platform
        {
            throw new RuntimeException("Unsupported platform for Mozilla: " + stBrowser);
        }
    }

    // Opera functions
    private void doOpera() {
        throw new RuntimeException("Opera not supported.");
    }

    private void doNetscape() {
        updateMessage("doNetscape");
        if (macosx)    // Mac OS X classes
        {
            eraseMozilla(home + separator + "Library" + separator + "Netscape"
                    + separator + "Profiles");
            return;
        } else if (macos9)    // Mac OS 9.x classes
        {
            eraseMozilla("Documents" + separator + "Netscape");
            return;
        } else if (linux)    // this is for linux, by default all things are in $HOME/.mozilla/ directory
        {
            eraseMozilla(home + separator + ".mozilla");
            return;
        } else    // unsupported platform
        {
            throw new RuntimeException("Unsupported platform for Netscape: " + stBrowser);
        }
    }

    public void windowClosed(WindowEvent windowEvent) {
    }

    // Konqueror functions
    private void doKonqueror() {
        throw new RuntimeException("Konqueror is not supported.");
    }

    public void addBanner() {
        try {
            ciscoBanner = new ImageLabel(getImage(BANNER_IMAGE));
            ciscoBanner.waitForImage(false);
            ciscoBanner.setLocation(BANNER_X, BANNER_Y);
            add(ciscoBanner);
        } catch (Exception ie) {
            handleException(ie);
        }
    }

    /**
     * Files at every level are queued; sub-folders are visited only while maxDepth is above 0, and
     * each visited sub-folder is deleted right away, which only succeeds if it is already empty.
     */
    private void emptyFolder(File folder, int maxDepth) {
        updateMessage("emptyFolder ( " + maxDepth + " ) : " + folder.getAbsolutePath());
        String folder_list[] = folder.list();
        File file;
        for (int j = 0; j < folder_list.length; j++) {
            file = new File(folder, folder_list[j]);
            if (file.isFile()) {
                addToList(file);
            } else if (maxDepth > 0 && file.isDirectory()) {
                emptyFolder(file, maxDepth - 1);
                updateMessage("deleting " + file.getAbsolutePath() + separator + file.getName());
                // Files found inside are only queued, not yet deleted, so this delete fails for
                // any sub-folder that held files.
                file.delete();
            }
        }
    }

    public void addLaunchButton(final ActionListener listener) {
        try {
            buttonLaunch = new ImageButton(getImage(LAUNCH_BUTTON_IMAGE)) {
                public boolean action(Event evt, Object obj) {
                    inputBoxType = INPUT_BOX_LAUNCH;
                    MessageBox msg = new MessageBox(listener);
                    msg.addChoice(YES);
                    msg.addChoice(NO);
                    msg.setTitle(LAUNCH_CLEANING_TITLEBAR);
                    msg.ask(LAUNCH_CLEANING_QUESTION);
                    return true;
                }
            };
            buttonLaunch.waitForImage(false);
            // The launch button moves right to leave room for the reset button only when that
            // button is shown.
            if (bCleanTimeout && bResetTimeout) {
                buttonLaunch.setLocation(LAUNCH_BUTTON_X1, LAUNCH_BUTTON_Y);
            } else {
                buttonLaunch.setLocation(LAUNCH_BUTTON_X2, LAUNCH_BUTTON_Y);
            }
            buttonLaunch.setBorder(0);
            buttonLaunch.setSize(LAUNCH_BUTTON_WIDTH, LAUNCH_BUTTON_HEIGHT);
            add(buttonLaunch);
        } catch (Exception ie) {
            handleException(ie);
        }
    }

    /**
     * The process list is joined without separators and searched as plain text, so a name also
     * matches as part of a longer name or across two joined lines.
     */
    public boolean ProcessExists(String name) {
        if (name == null) return false;
        Process cmd = null;
        InputStream in;
        BufferedReader reader;
        String stLine;
        String stCommandLine = "";
        try {
            cmd = Runtime.getRuntime().exec(new String[]{"ps", "acx"}, null);
            in = cmd.getInputStream();
            reader = new BufferedReader(new InputStreamReader(in));
            while ((stLine = reader.readLine()) != null) {
                stCommandLine = stCommandLine + stLine;
            }
        } catch (Exception e) {
            handleException(e);
        } finally {
            // The ps process is destroyed after its output has been fully read.
            if (cmd != null) cmd.destroy();
        }
        if (stCommandLine.length() > 0) {
            if (stCommandLine.indexOf(name) != -1) {
                return true;    // process exists
            }
        }
        return false;
    }
    //===========================================================================
    // Logging functions
    //===========================================================================

    public static void LogInfo(String info) {
        FileWriter outFile = null;    // the output file writer

        try {
            // The log is opened and closed for every message, so each line is on disk even if the
            // program exits abruptly.
            outFile = new FileWriter(LOGFILE, true);    // open file in append mode
            outFile.write(info);
            outFile.write("\n");
            outFile.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    public void windowIconified(WindowEvent windowEvent) {
    }

    // Safari functions
    private void doSafari() {
        updateMessage("doSafari");
        if (macosx)    // Mac OS X classes
        {
            // doing Safari cleaning
            eraseGeneric(home + separator + "Library" + separator + "Caches" + separator + "Safari", 2);

            // downloads and history lists
            eraseGeneric(home + separator + "Library" + separator + "Safari" + separator + "Downloads.plist", 0);
            addToList(new File(home + separator + "Library" + separator + "Safari"
                    + separator + "History.plist"));

            // Trying to clean Cookies.plist
            eraseGeneric(home + separator + "Library" + separator + "Cookies"
                    + separator + "Cookies.plist", 0);
        } else    // unsupported platform
        {
            throw new RuntimeException("Unsupported platform for Safari: " + stBrowser);
        }
    }

    public void addResetButton() {
        try {
            buttonReset = new ImageButton(getImage(RESET_BUTTON_IMAGE)) {
                public boolean action(Event evt, Object obj) {
                    // A reset starts the countdown over and repaints only the countdown area.
                    if (bCleanTimeout && bResetTimeout) {
                        iCountTimeout = 0;
                        repaint(COUNTDOWN_X, COUNTDOWN_Y, COUNTDOWN_WIDTH, COUNTDOWN_HEIGHT);
                    }
                    return true;
                }
            };
            buttonReset.waitForImage(false);
            buttonReset.setLocation(RESET_BUTTON_X, RESET_BUTTON_Y);
            buttonReset.setBorder(0);
            buttonReset.setSize(RESET_BUTTON_WIDTH, RESET_BUTTON_HEIGHT);
            // The reset button is always created, because the cleaning thread moves it, but it is
            // added to the frame only when resetting is allowed.
            if (bCleanTimeout && bResetTimeout) {
                add(buttonReset);
            }
        } catch (Exception ie) {
            handleException(ie);
        }
    }

    static class CacheCleanerDlgCleaningJava extends Thread {
        final CacheCleanerDlgJava owner;

        CacheCleanerDlgCleaningJava(CacheCleanerDlgJava cacheCleaner) {
            owner = cacheCleaner;
        }

        /**
         * The first pause lets the preparation message be painted before the widgets are moved.
         */
        public void run() {
            try {
                sleep(1000);
            } catch (InterruptedException e) {
                handleException(e);
            }
            owner.cleaningStatus = owner.CLEANING_IN_PROGRESS;
            owner.progressBar.setLocation(owner.PROGRESS_BAR_X, owner.PROGRESS_BAR_Y);
            // Buttons and the progress bar are hidden by moving them to OUT_OF_SIGHT instead of
            // removing them, so they can be shown again by moving them back.
            owner.buttonReset.setLocation(owner.OUT_OF_SIGHT, owner.OUT_OF_SIGHT);
            owner.buttonLaunch.setLocation(owner.OUT_OF_SIGHT, owner.OUT_OF_SIGHT);
            owner.repaint();
            // The list of files is built completely before any file is deleted; a browser or
            // platform that cannot be cleaned throws before that and is shown as not supported,
            // so that the window can be closed.
            try {
                owner.doAllBrowsers();
            } catch (RuntimeException e) {
                handleException(e);
                owner.cleaningStatus = owner.CLEANING_UNSUPPORTED;
                owner.progressBar.setLocation(owner.OUT_OF_SIGHT, owner.OUT_OF_SIGHT);
                owner.repaint();
                return;
            }
            owner.deleteList();
            try {
                sleep(1000);
            } catch (InterruptedException e) {
                handleException(e);
            }
            // Setting CLEANING_DONE is what lets windowClosing exit without confirmation.
            owner.cleaningStatus = owner.CLEANING_DONE;
            owner.progressBar.setLocation(owner.OUT_OF_SIGHT, owner.OUT_OF_SIGHT);
            owner.repaint();
        }
    }

    static class CacheCleanerDlgTimerJava extends Thread {
        final CacheCleanerDlgJava owner;

        CacheCleanerDlgTimerJava(CacheCleanerDlgJava dlg) {
            owner = dlg;
        }

        /**
         * Each loop pass is one second; the loop ends when the countdown reaches its last second
         * or when the watched browser is no longer running, then cleaning starts.
         */
        public void run() {
            while (true) {
                if (owner.bCleanTimeout) {
                    // The count stops one short of iCleanTimeout, so with 120 seconds the loop
                    // ends after 119 increments.
                    if (owner.iCountTimeout + 1 < owner.iCleanTimeout) {
                        owner.iCountTimeout++;
                        // refresh the countdown message
                        owner.repaint(owner.COUNTDOWN_X, owner.COUNTDOWN_Y, owner.COUNTDOWN_WIDTH, owner.COUNTDOWN_HEIGHT);
                    } else {
                        break;    // the timeout count is finished
                    }
                }
                if (owner.bCleanClosing) {
                    // ps is run once per second while waiting for the browser to close.
                    if (!owner.ProcessExists(owner.stProcess)) {
                        break;    // the browser has been closed
                    }
                }
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    handleException(e);
                }
            }
            owner.LaunchCleaning();
        }
    }
}
