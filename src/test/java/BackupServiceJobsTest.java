/*
 * Drives the ContactBackup MIDlet through Phone against the BackupServer on the local proxy, and
 * checks both the screens the MIDlet reaches and what the service then holds, read directly with
 * Phone.service. startServer runs before each test but creates the server only once per JVM, so
 * every backup and user made by earlier tests stays. For that reason each test logs in with an
 * email that no other test uses. loggedIn accepts the policy and logs in from the Backup entry, so
 * it ends on the backup title form.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.microedition.lcdui.Choice;

import org.junit.Before;
import org.junit.Test;

/** Login, forget password, backup, list, restore, delete and refresh of backups against the backup service stand-in, and their errors. */
public class BackupServiceJobsTest {
    /**
     * 26 contacts: the batches of 20 and the id ranges of the restore are crossed. The first has no
     * family name, an '&', '+' and '%' in its company, and a work and a mobile number.
     */
    private static String[] contacts() {
        List<String> lines = new ArrayList<String>();
        lines.add("NAME=;Sam;;;\tNICKNAME=Sammy\tTITLE=Dr\tORG=Smith & Sons+Co 100%\tEMAIL=sam@mail.example\tEMAIL=sam.doe@mail.example"
                + "\tTEL;WORK=+1 555 0199\tTEL;MOBILE=+1 555 0198");
        // i runs from 10 to 34, adding 25 contacts to the first for 26 in all; two-digit values
        // keep every number in the form "+1 555 01xx".
        for (int i = 10; i < 35; i++) {
            lines.add("NAME=Family" + i + ";Given" + i + ";;;\tEMAIL=c" + i + "@mail.example\tTEL=+1 555 01" + i);
        }
        return lines.toArray(new String[0]);
    }

    /**
     * Sets the proxy port back on every run, because the last test points it at a closed port.
     */
    @Before
    public void startServer() throws IOException {
        Phone.startServer();
    }

    /**
     * Menu index 0 is Backup, so a successful login lands on the title form rather than the backup
     * list.
     */
    private static Phone loggedIn(String email, String... contactLines) throws IOException {
        Phone phone = new Phone(contactLines);
        phone.accept();
        phone.login(0, email, "secret");
        phone.awaitScreen(phone.app.frmBackuptitle);
        return phone;
    }

    /**
     * Reads every entry of the list in display order, so tests can compare it with the expected
     * titles.
     */
    private static List<String> titles(Choice list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            titles.add(list.getString(i));
        }
        return titles;
    }

    @Test
    public void loginRegistersNewEmailLogsInKnownOneAndShowsServerMessageForWrongPassword() throws Exception {
        Phone phone = new Phone();
        phone.accept();
        // Leading spaces and capitals: the server keys users by the exact email, so the matching
        // userid in the second login shows that the MIDlet trims and lowercases the email before
        // sending it.
        phone.login(0, " Login@Mail.Example ", "tiger~1");
        phone.awaitScreen(phone.app.frmBackuptitle);
        // A new backup's title defaults to today's date as yy.MM.dd followed by " Nokia".
        assertEquals(new SimpleDateFormat("yy.MM.dd").format(new Date()) + " Nokia", phone.app.txttitle.getString());
        String userid = phone.app.userid;
        // Fails the test with NumberFormatException unless the login answer stored as userid is a
        // number.
        Integer.parseInt(userid);

        Phone again = new Phone();
        again.accept();
        // Index 1 is Restore, whose login leads to the list of backups instead of the title form.
        again.login(1, "login@mail.example", "tiger~1");
        again.awaitScreen(again.app.listchoosebackup);
        assertEquals(userid, again.app.userid);

        Phone wrong = new Phone();
        wrong.accept();
        wrong.login(0, "login@mail.example", "guess");
        wrong.awaitError("Wrong password for login@mail.example.");
        // A refused login leaves userid empty, so later jobs are not run as any user.
        assertEquals("", wrong.app.userid);
    }

    @Test
    public void forgetPasswordAsksForEmailThenShowsServerAnswer() throws Exception {
        // Registers the email first; for an unknown email the server answers that it is not
        // registered.
        loggedIn("forget@mail.example");
        Phone phone = new Phone();
        phone.accept();
        phone.menu(0);
        phone.awaitScreen(phone.app.frmlogin);
        phone.press(phone.app.cmdForget);
        phone.awaitScreen(phone.app.frmforget);
        phone.press(phone.app.cmdSendforget);
        // An empty email is refused with an Info alert.
        phone.awaitInfo("Please input email.");

        phone.app.txtforgetemail.setString("Forget@mail.example");
        // Calls commandAction with the form itself because the current screen is now the Info
        // alert, which press would pass instead.
        phone.app.commandAction(phone.app.cmdSendforget, phone.app.frmforget);
        phone.await("the answer", () -> phone.app.lblstatuswait.getText().equals("Your password has been sent to forget@mail.example."));
        assertEquals(phone.app.frmWait, phone.current());
        phone.press(phone.app.cmdBackForget);
        phone.awaitScreen(phone.app.frmlogin);
    }

    @Test
    public void backupSendsEveryContact() throws Exception {
        Phone phone = loggedIn("backup@mail.example", contacts());
        // The '&' and '+' must survive form encoding; the server URL-decodes fields, and the list
        // read at 132 must give the title back unchanged.
        phone.backup("Mine & yours+1");
        assertEquals("Backup complete : 26 contacts", phone.app.lblStatus.getText());

        // Reads the backup back through the same pages a restore uses: the user's backup list,
        // then the lowest and highest record ids, then the records in that range.
        String list = Phone.service("getbackupdate.php?userid=" + phone.app.userid);
        String id = Util.getTagData("<id>", "</id>", list);
        assertEquals("<id>" + id + "</id><TITLE>Mine & yours+1</TITLE><br/>", list);
        String minmax = Phone.service("minmaxcontact.php?backupid=" + id);
        String records = Phone.service("showcontact.php?backupid=" + id + "&min=" + Util.getTagData("<min>", "</min>", minmax)
                + "&max=" + Util.getTagData("<max>", "</max>", minmax));
        // Util.split drops the piece after the final "<br/>", so 26 records give 26 pieces.
        assertEquals(26, Util.split(records, "<br/>").length);
        // NAME is sent as five parts, with the family name empty here. Every TEL is also repeated
        // under WORK or MOBILE by its attribute, and HOME and FAX stay empty.
        assertTrue(records.startsWith("<NICKNAME>Sammy</NICKNAME><NAMEGROUP><NAME></NAME><NAME>Sam</NAME><NAME></NAME><NAME></NAME><NAME></NAME></NAMEGROUP>"
                + "<TITLE>Dr</TITLE><ORG>Smith & Sons+Co 100%</ORG><EMAIL>sam@mail.example</EMAIL><EMAIL>sam.doe@mail.example</EMAIL>"
                + "<TEL>+1 555 0199</TEL><TEL>+1 555 0198</TEL><WORK><ATTR_WORK>+1 555 0199</ATTR_WORK></WORK><HOME></HOME>"
                + "<MOBILE><ATTR_MOBILE>+1 555 0198</ATTR_MOBILE></MOBILE><FAX></FAX><br/>"));
    }

    @Test
    public void restoreListsTheBackupsAndWritesTheContactsBack() throws Exception {
        Phone phone = loggedIn("restore@mail.example", contacts());
        phone.backup("Full");
        // Empties the contact file so that the second backup holds no contacts.
        Files.write(phone.contacts, new byte[0]);
        phone.backup("Empty");

        // A fresh MIDlet that logs in through Restore shows the backups in the order the server
        // lists them, which is by ascending id.
        Phone other = new Phone();
        other.accept();
        other.login(1, "restore@mail.example", "secret");
        other.awaitScreen(other.app.listchoosebackup);
        assertEquals(Arrays.asList("Full", "Empty"), titles(other.app.listchoosebackup));

        other.app.listchoosebackup.setSelectedIndex(0, true);
        other.press(javax.microedition.lcdui.List.SELECT_COMMAND);
        other.awaitInfo("Restore successful.");
        assertEquals("Restore complete : 26 contacts", other.app.lblStatus.getText());
        List<String> restored = other.contactLines();
        List<String> expected = new ArrayList<String>();
        for (String line : contacts()) {
            expected.add(line.replaceAll("TEL;\\w+=", "TEL=")); // restore writes numbers without their type
        }
        // Both lists are sorted, so only the set of lines is compared and not their order.
        Collections.sort(restored);
        Collections.sort(expected);
        assertEquals(expected, restored);
    }

    @Test
    public void restoreOfBackupWithoutContactsSaysDataEmpty() throws Exception {
        Phone phone = loggedIn("empty@mail.example");
        // With no records, minmaxcontact gives empty min and max, and the restore reports "Data
        // empty.".
        phone.backup("Nothing");
        // Once logged in, Restore goes straight to the backup list without a login.
        phone.menu(1);
        phone.awaitScreen(phone.app.listchoosebackup);
        phone.app.listchoosebackup.setSelectedIndex(0, true);
        phone.press(javax.microedition.lcdui.List.SELECT_COMMAND);
        phone.awaitInfo("Data empty.");
    }

    @Test
    public void deleteBackupsRemovesTheCheckedOnes() throws Exception {
        Phone phone = loggedIn("delete@mail.example", "NAME=Doe;John;;;");
        phone.backup("First");
        phone.backup("Second");
        phone.menu(1);
        phone.awaitScreen(phone.app.listchoosebackup);
        phone.press(phone.app.cmdDeleteBackup);
        phone.awaitScreen(phone.app.listchoosedeletebackup);
        assertEquals(Arrays.asList("First", "Second"), titles(phone.app.listchoosedeletebackup));

        // Deleting with nothing checked only shows an Info alert.
        phone.press(phone.app.cmdDeleteSelectedBackup);
        phone.awaitInfo("Please select backup title for delete.");
        // Passes the delete list directly, since the current screen is the Info alert.
        phone.app.commandAction(phone.app.cmdBackDeleteBackup, phone.app.listchoosedeletebackup);
        phone.awaitScreen(phone.app.listchoosebackup);

        phone.press(phone.app.cmdDeleteBackup);
        phone.awaitScreen(phone.app.listchoosedeletebackup);
        phone.app.listchoosedeletebackup.setSelectedIndex(0, true);
        phone.press(phone.app.cmdDeleteSelectedBackup);
        phone.awaitScreen(phone.app.aConfirmDeleteBackup);
        // Cancel on the confirmation returns to the delete list and deletes nothing.
        phone.press(phone.app.cmdCancelDeleteBackup);
        phone.awaitScreen(phone.app.listchoosedeletebackup);
        phone.press(phone.app.cmdDeleteSelectedBackup);
        phone.awaitScreen(phone.app.aConfirmDeleteBackup);
        phone.press(phone.app.cmdDeleteIt);
        phone.awaitInfo("Delete backup successful.");

        // After the delete, both lists and backupids must agree with the service, which is also
        // checked directly.
        assertEquals(Arrays.asList("Second"), titles(phone.app.listchoosedeletebackup));
        assertEquals(Arrays.asList("Second"), titles(phone.app.listchoosebackup));
        assertEquals(1, phone.app.backupids.size());
        assertEquals("<id>" + phone.app.backupids.elementAt(0) + "</id><TITLE>Second</TITLE><br/>",
                Phone.service("getbackupdate.php?userid=" + phone.app.userid));
    }

    @Test
    public void refreshBackupDataReloadsBothLists() throws Exception {
        Phone phone = loggedIn("refresh@mail.example");
        phone.backup("One");
        phone.backup("Two");
        // Called directly and asserted at once, so the lists and backupids must be filled by the
        // time it returns.
        phone.app.refreshBackupData();
        assertEquals(Arrays.asList("One", "Two"), titles(phone.app.listchoosebackup));
        assertEquals(Arrays.asList("One", "Two"), titles(phone.app.listchoosedeletebackup));
        assertEquals(2, phone.app.backupids.size());
    }

    @Test
    public void unreachableServerAndNonNumericBackupIdAreReported() throws Exception {
        Phone phone = loggedIn("errors@mail.example", "NAME=Doe;John;;;");
        // An id well above any given out to the few emails in these tests, so savebackup answers
        // "Unknown user.".
        phone.app.userid = "999999";
        phone.menu(0);
        phone.awaitScreen(phone.app.frmBackuptitle);
        phone.press(phone.app.cmdOK);
        phone.awaitError("Backup fail!");

        // Binds a free port and closes it so nothing listens there; with the proxy pointed at it,
        // the connection is refused.
        ServerSocket closed = new ServerSocket(0);
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        closed.close();
        Phone offline = new Phone();
        offline.accept();
        offline.login(0, "errors@mail.example", "secret");
        offline.awaitError("Connect server fail, please check your internet connection.");
    }
}
