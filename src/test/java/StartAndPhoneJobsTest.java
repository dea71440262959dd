/*
 * Starts ContactBackup through Phone and checks the privacy policy screen, the main menu and the
 * jobs that need no server: deleting all contacts, help, about and exit. Screens the MIDlet keeps
 * private are reached through Phone.field, and links are checked through the text that
 * platformRequest asked the emulator to show.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The start, the privacy policy, and what the phone does alone: delete all contacts, help and about. */
public class StartAndPhoneJobsTest {
    @Test
    public void firstStartShowsPolicyAndAcceptedStartOpensMenu() throws Exception {
        Phone phone = new Phone();
        assertEquals("Privacy policy", phone.current().getTitle());

        phone.accept();
        phone.awaitScreen(phone.app.listmain);
        // Accepting stores the agreement as the string "true".
        assertEquals("true", Util.getAgree());

        // Clearing previousview and starting again shows the main menu now that the agreement is
        // stored.
        phone.app.previousview = null;
        phone.app.startApp();
        phone.awaitScreen(phone.app.listmain);
        assertEquals("ContactBackup", phone.app.listmain.getTitle());
        assertEquals(6, phone.app.listmain.size());
        // This order is what Phone.menu's indexes rely on: 0 Backup, 1 Restore, 2 Delete All
        // Contacts, 3 Help, 4 About, 5 Exit.
        String[] names = {"Backup", "Restore", "Delete All Contacts", "Help", "About", "Exit"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], phone.app.listmain.getString(i));
        }
    }

    @Test
    public void dontAcceptStoresFalseAndEnds() throws Exception {
        Phone phone = new Phone();
        phone.press(phone.app.cmdDisagree);
        assertEquals("false", Util.getAgree());
        // The bridge no longer holds this MIDlet, so refusing ended it.
        assertNotSame(phone.app, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void policyLinkAsksThePlatformForThePolicy() throws Exception {
        Phone phone = new Phone();
        // Only the end of the shown text is checked, since the emulator's message puts other words
        // before the link.
        assertTrue(phone.platformRequest(phone.app.cmdSelect, phone.app.siPolicy).endsWith(" " + ContactBackup.PRIVACYPOLICY));
    }

    @Test
    public void deleteAllContactsEmptiesThePhone() throws Exception {
        Phone phone = new Phone("NAME=Doe;John;;;\tTEL=+1 555 0100", "NAME=Roe;Jane;;;", "NICKNAME=Bob\tEMAIL=bob@mail.example");
        phone.accept();
        phone.menu(2);
        phone.awaitScreen(phone.app.aConfirmDelete);
        phone.press(phone.app.cmdDelete);
        phone.awaitInfo("Delete successful.");
        // Every line of the contact file is removed, whatever fields each contact had.
        assertEquals(Collections.emptyList(), phone.contactLines());

        phone.menu(2);
        phone.awaitScreen(phone.app.aConfirmDelete);
        phone.press(phone.app.cmdCancel);
        phone.awaitScreen(phone.app.listmain);
        phone.menu(2);
        phone.awaitScreen(phone.app.aConfirmDelete);
        // The Backup choice of the confirmation leads to the login form, because this phone has
        // not logged in.
        phone.press(phone.app.cmdBackup);
        phone.awaitScreen(phone.app.frmlogin);
    }

    @Test
    public void helpShowsTextAndItsPolicyReturnsToHelp() throws Exception {
        Phone phone = new Phone();
        phone.accept();
        phone.menu(3);
        TextBox help = phone.field("txthelp");
        phone.awaitScreen(help);
        assertEquals(phone.app.strhelp, help.getString());

        phone.press(phone.app.cmdPolicy);
        // Waits on the title, since the policy screen is not held in a field the test can name.
        phone.await("the policy", () -> "Privacy policy".equals(phone.current().getTitle()));
        // Accepting the policy from help returns to help, not to the main menu.
        phone.accept();
        phone.awaitScreen(help);
        phone.press(phone.app.cmdBack);
        phone.awaitScreen(phone.app.listmain);
    }

    @Test
    public void aboutShowsTextAndOpensTheWebsite() throws Exception {
        Phone phone = new Phone();
        phone.accept();
        phone.menu(4);
        Form about = phone.field("frmAbout");
        phone.awaitScreen(about);
        assertTrue(((StringItem) about.get(0)).getText().startsWith("ContactBackup 1.0"));

        Item website = phone.field("siwebsite");
        Command open = phone.field("cmdOpen");
        assertTrue(phone.platformRequest(open, website).endsWith(" http://www.backupservice.example/"));

        phone.press(phone.app.cmdBack);
        phone.awaitScreen(phone.app.listmain);
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        Phone phone = new Phone();
        phone.accept();
        phone.menu(5);
        assertNotSame(phone.app, MIDletBridge.getCurrentMIDlet());
    }
}
