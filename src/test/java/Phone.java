import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/**
 * ContactBackup started by MicroEmulator's Headless in this JVM, on a contact file of its own,
 * driven through commandAction as the phone's keys drive it.
 */
class Phone {
    /** What the host was asked to show by platformRequest. */
    private static final java.util.List<String> platformRequests = new Vector<String>();
    private static int serverPort;

    static {
        Message.addListener((level, title, text, throwable) -> platformRequests.add(text));
    }

    final ContactBackup app;
    final Path contacts;

    Phone(String... contactLines) throws IOException {
        System.setProperty("java.awt.headless", "true");
        contacts = Files.createTempFile("contacts", ".txt");
        Files.write(contacts, Arrays.asList(contactLines), UTF_8);
        System.setProperty("contacts.file", contacts.toString());
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "ContactBackup"});
        app = (ContactBackup) MIDletBridge.getCurrentMIDlet();
        await("the first screen", () -> current() != null);
    }

    /** Starts the backup service stand-in once, and points the JVM's HTTP proxy at it. */
    static void startServer() throws IOException {
        if (serverPort == 0) {
            serverPort = BackupServer.start(0).getAddress().getPort();
        }
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(serverPort));
    }

    Displayable current() {
        return Display.getDisplay(app).getCurrent();
    }

    void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                Displayable d = current();
                fail("waited for " + what + "; the screen is " + (d == null ? null : d.getTitle())
                        + ", info \"" + app.aInfo.getString() + "\", error \"" + app.aError.getString() + "\"");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    void awaitScreen(Displayable screen) {
        await("screen " + screen.getTitle(), () -> current() == screen);
    }

    void awaitInfo(String text) {
        await("info " + text, () -> current() == app.aInfo && text.equals(app.aInfo.getString()));
    }

    void awaitError(String text) {
        await("error " + text, () -> current() == app.aError && text.equals(app.aError.getString()));
    }

    void press(Command command) {
        app.commandAction(command, current());
    }

    void accept() {
        app.commandAction(app.cmdSelect, app.siAccept);
    }

    /** Presses an item's command; gives what the host was then asked to show by platformRequest. */
    String platformRequest(Command command, Item item) {
        platformRequests.clear();
        app.commandAction(command, item);
        await("the platform request", () -> platformRequests.size() == 1);
        return platformRequests.get(0);
    }

    void menu(int index) {
        app.listmain.setSelectedIndex(index, true);
        app.commandAction(List.SELECT_COMMAND, app.listmain);
    }

    /** From the main menu's Backup (0) or Restore (1) while logged out: the Login form. */
    void login(int menuIndex, String email, String password) {
        menu(menuIndex);
        awaitScreen(app.frmlogin);
        app.txtemail.setString(email);
        app.txtpassword.setString(password);
        press(app.cmdLogin);
    }

    /** Backup while logged in, under the given title, till its Info alert. */
    void backup(String title) {
        menu(0);
        awaitScreen(app.frmBackuptitle);
        app.txttitle.setString(title);
        app.aInfo.setString("");
        press(app.cmdOK);
        awaitInfo("Backup successful.");
    }

    /** A private field of the MIDlet: a screen, item or command that the tests cannot name otherwise. */
    @SuppressWarnings("unchecked")
    <T> T field(String name) throws ReflectiveOperationException {
        java.lang.reflect.Field f = ContactBackup.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(app);
    }

    java.util.List<String> contactLines() throws IOException {
        return Files.readAllLines(contacts, UTF_8);
    }

    /** A page of the backup service, asked directly. */
    static String service(String page) throws IOException {
        InputStream in = new URL(ContactBackup.SERVER_URL + page).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buff = new byte[1024];
        for (int n; (n = in.read(buff)) != -1; ) {
            out.write(buff, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), UTF_8);
    }
}
