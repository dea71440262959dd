/*
 * Backs up the phone's contact list to a web server as tagged text and restores it. It also offers
 * screens for login, a password reminder, deleting all local contacts and deleting stored backups.
 * init configures the screens, and the two commandAction methods route user commands; slow work is
 * handed to small Thread subclasses that call back into read, write, login, showChooseBackupData
 * and deleteAllContact. These methods share userid, backupid, sel and the backupids vector, which
 * stays index-aligned with listchoosebackup. Login must set userid before a backup or restore;
 * read gets a fresh backupid from the server before sending contacts, and write uses the backupid
 * picked from the backup list.
 */
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMItem;

/**
 * Implements both listener interfaces, so one object handles screen commands and item commands
 * such as the hyperlinks and the Accept button.
 */
public class ContactBackup extends MIDlet implements CommandListener,ItemCommandListener
{
    /**
     * Tag pairs that wrap each contact field in the backup text. read writes them and write parses
     * them back with Util.getTagData and Util.getAllTagData. Each contact in the text ends with
     * "<br/>".
     */
    public static final String NICKNAME="<NICKNAME>";
    public static final String NICKNAME_END="</NICKNAME>";
    public static final String NAME_GROUP = "<NAMEGROUP>";
    public static final String NAME_GROUP_END = "</NAMEGROUP>";
    public static final String NAME = "<NAME>";
    public static final String NAME_END = "</NAME>";
    public static final String NAME_FAMILY="<NAME_FAMILY>";
    public static final String NAME_FAMILY_END="</NAME_FAMILY>";
    public static final String TITLE="<TITLE>";
    public static final String TITLE_END="</TITLE>";
    public static final String EMAIL="<EMAIL>";
    public static final String EMAIL_END="</EMAIL>";
    public static final String ORG="<ORG>";
    public static final String ORG_END="</ORG>";
    public static final String TEL="<TEL>";
    public static final String TEL_END="</TEL>";
    public static final String WORK="<WORK>";
    public static final String WORK_END="</WORK>";
    public static final String ATTR_WORK="<ATTR_WORK>";
    public static final String ATTR_WORK_END="</ATTR_WORK>";
    public static final String HOME="<HOME>";
    public static final String HOME_END="</HOME>";
    public static final String ATTR_HOME="<ATTR_HOME>";
    public static final String ATTR_HOME_END="</ATTR_HOME>";
    public static final String MOBILE="<MOBILE>";
    public static final String MOBILE_END="</MOBILE>";
    public static final String ATTR_MOBILE="<ATTR_MOBILE>";
    public static final String ATTR_MOBILE_END="</ATTR_MOBILE>";
    public static final String FAX="<FAX>";
    public static final String FAX_END="</FAX>";
    public static final String ATTR_FAX="<ATTR_FAX>";
    public static final String ATTR_FAX_END="</ATTR_FAX>";
    /**
     * MIN and MAX tags mark the range of contact ids in the MINMAX_URL reply. ID tags mark a
     * backup id in each line of the GETBACKUPDATE_URL reply, next to a TITLE tag.
     */
    public static final String MIN="<min>";
    public static final String MIN_END="</min>";
    public static final String MAX="<max>";
    public static final String MAX_END="</max>";
    public static final String ID="<id>";
    public static final String ID_END="</id>";

    /**
     * Backup id strings; element i belongs to entry i of listchoosebackup, and DeleteBackupsThread
     * and the restore selection both rely on that.
     */
    Vector backupids=new Vector();

    private String email="";

    private String password="";

    /**
     * Empty until login parses a numeric reply; commandAction treats the empty string as not
     * logged in.
     */
    String userid="";

    /**
     * Set by read from the SAVEBACKUP_URL reply, or by selecting an entry in listchoosebackup;
     * write downloads the backup it names.
     */
    private String backupid="";


    /**
     * Every endpoint below is a script path appended to this base. Posts go through
     * Util.sendPostData and reads through Util.sendGet.
     */
    public static final String SERVER_URL="http://www.backupservice.example/ContactBackup/";
    public static final String PRIVACYPOLICY=SERVER_URL+"privacypolicy.html";
    public static final String BACKUP_URL=SERVER_URL+"savecontact.php";
    public static final String DELETE_URL=SERVER_URL+"deletebackup.php";
    public static final String LOGIN_URL=SERVER_URL+"login.php";
    public static final String SAVEBACKUP_URL=SERVER_URL+"savebackup.php";
    public static final String GETBACKUPDATE_URL=SERVER_URL+"getbackupdate.php";
    public static final String SHOWCONTACT_URL=SERVER_URL+"showcontact.php";
    public static final String MINMAX_URL=SERVER_URL+"minmaxcontact.php";
    public static final String FORGETPASSWORD_URL=SERVER_URL+"sendforgetpassword.php";

    /**
     * Used as the backup title when the title field is empty, and as the suffix setBackupTitle
     * puts after the date.
     */
    public static final String PHONE="Nokia";

    public static final String DEVICESIDE="";

    private Display display;
    /**
     * Stays null until init has loaded all six menu icons.
     */
    List listmain=null;

    /**
     * Implicit list of backup titles; selecting one sets backupid from backupids at the same index
     * and starts a restore.
     */
    List listchoosebackup=new List("Choose backup data",List.IMPLICIT);
    /**
     * Multiple-choice copy of the titles in listchoosebackup, used to pick backups to delete;
     * refreshBackupData can replace this object.
     */
    List listchoosedeletebackup=new List("Choose for delete",List.MULTIPLE);
    Command cmdDeleteBackup=new Command("Delete backup",Command.SCREEN,1);
    Command cmdDeleteSelectedBackup=new Command("Delete selected backup",Command.SCREEN,1);
    Command cmdBackDeleteBackup=new Command("Back",Command.BACK,1);
    /**
     * showInfo will not push aInfo over this alert while it is on screen.
     */
    Alert aConfirmDeleteBackup = new Alert("Delete backup confirm?","If you delete the selected backup you will lost these backup data. Are you sure to delete the selected backup?", null, AlertType.CONFIRMATION);
    Command cmdDeleteIt=new Command("Yes, delete it",Command.OK, 1);
    Command cmdCancelDeleteBackup=new Command("Cancel",Command.CANCEL, 1);

    Form frmlogin = new Form("Login");
    TextField txtemail=new TextField("E-mail","",50,TextField.ANY);
    TextField txtpassword=new TextField("Password","",50,TextField.PASSWORD);
    String introLogin="If this first use you can input your email and set password then press Login menu ,It will automatic register for you.";
    Command cmdLogin=new Command("Login", Command.OK, 1);
    Command cmdForget=new Command("Forget password", Command.HELP, 1);

    Form frmforget=new Form("Forget password");
    TextField txtforgetemail=new TextField("E-mail","",50,TextField.EMAILADDR);
    Command cmdSendforget=new Command("Send", Command.OK, 1);
    Command cmdBackForget=new Command("Back",Command.BACK,1);
    Form frmWait=new Form("Sending...");
    StringItem lblstatuswait=new StringItem("","Sending please wait...",Item.PLAIN);
    private Form frmAbout = new Form("About");
    private StringItem siwebsite=new StringItem("","Website http://www.backupservice.example",Item.HYPERLINK);

    private Command cmdOpen=new Command("Open",Command.ITEM,1);

    Form frmshow=new Form("ContactBackup");
    Command cmdBack=new Command("Back", Command.BACK, 1);

    String strhelp="This application use for backup your contact to server and you can restore it to any phone that have this application.It only read contact that exist on the phone not read contact that exist on simcard. ContactBackup have version for Nokia,BlackBerry and Android phone";
    private TextBox txthelp=new TextBox("Help",strhelp,500,TextField.UNEDITABLE|TextField.ANY);
    Command cmdPolicy=new Command("Privacy policy",Command.SCREEN,1);
    private Form frmpolicy=new Form("Privacy policy");
    StringItem siPolicy=new StringItem("","service terms and privacy policy",Item.HYPERLINK);
    StringItem siAccept=new StringItem("","Accept",Item.BUTTON);
    Command cmdDisagree=new Command("Don't accept",Command.BACK,1);
    Command cmdSelect=new Command("Select",Command.ITEM,1);

    /**
     * Progress text on frmshow, updated by read and write from their worker threads.
     */
    StringItem lblStatus=new StringItem("","status",Item.PLAIN);

    /**
     * The position in this array is the sel value that commandAction and login branch on: 0
     * backup, 1 restore, 2 delete all, 3 help, 4 about, 5 exit.
     */
    String[] arrList=new String[]{"Backup","Restore","Delete All Contacts","Help","About","Exit"};

    /**
     * All three alerts get a FOREVER timeout in init, so the user must dismiss them.
     */
    Alert aInfo = new Alert("Info","", null, AlertType.INFO);
    Alert aSendInfo = new Alert("Info","", null, AlertType.INFO);
    Alert aError = new Alert("Error","", null, AlertType.ERROR);

    Alert aConfirmDelete = new Alert("Delete all contacts confirm?","If your delete all contacts,your will be lost all contact data.You should backup before delete its. Are you sure to delete all contacts ?", null, AlertType.CONFIRMATION);
    Command cmdBackup=new Command("Backup",Command.OK, 1);
    Command cmdDelete=new Command("Yes, delete all",Command.OK, 1);
    Command cmdCancel=new Command("Cancel",Command.CANCEL, 1);
    Form frmWaitDelete=new Form("Deleting...");
    StringItem lblstatuswaitDelete=new StringItem("","Deleting please wait...",Item.PLAIN);

    /**
     * The title field is prefilled by setBackupTitle, and read sends its text as the backup title
     * when OK starts the backup.
     */
    Form frmBackuptitle=new Form("Backup title");
    TextField txttitle=new TextField("Title","",200,TextField.ANY);
    Command cmdOK=new Command("OK", Command.OK, 1);

    /**
     * Null until the first pauseApp; startApp uses it to tell a first start from a resume.
     */
    Displayable previousview=null;
    /**
     * Batch size for both uploading: contacts sent per post in read. Also the step of each id
     * range downloaded in write.
     */
    static final int NUMLINE=20;
    /**
     * Main menu index last chosen; login reads it to decide whether to go on to backup (0) or to
     * the backup list (1).
     */
    int sel;
    public ContactBackup()
    {
        // Display.getDisplay(this) works here, so all screens exist before startApp runs.
        init();
    }

    public void init()
    {
        display=Display.getDisplay(this);
        // FOREVER keeps each alert up until the user dismisses it, instead of a timed dismissal.
        aSendInfo.setTimeout(Alert.FOREVER);
        aInfo.setTimeout(Alert.FOREVER);
        aError.setTimeout(Alert.FOREVER);

        aConfirmDelete.setTimeout(Alert.FOREVER);
        // Backup lets the user save first, Delete starts DeleteAllContactsThread and Cancel
        // returns to the main menu.
        aConfirmDelete.addCommand(cmdBackup);
        aConfirmDelete.addCommand(cmdDelete);
        aConfirmDelete.addCommand(cmdCancel);
        aConfirmDelete.setCommandListener(this);

        frmWaitDelete.append(lblstatuswaitDelete);
        // cmdBack on the wait screen leads back to the main menu, because commandAction checks
        // cmdBack before anything else.
        frmWaitDelete.addCommand(cmdBack);
        frmWaitDelete.setCommandListener(this);



        String stragree="To access Contact Backup, read and accept:";
        // A default command makes selecting the item fire commandAction(Command, Item) with
        // cmdSelect; that handler tells the two items apart by reference.
        siPolicy.setDefaultCommand(cmdSelect);
        siPolicy.setItemCommandListener(this);
        siAccept.setDefaultCommand(cmdSelect);
        siAccept.setItemCommandListener(this);

        frmpolicy.append(stragree);
        frmpolicy.append(siPolicy);
        frmpolicy.append(siAccept);
        frmpolicy.addCommand(cmdDisagree);
        frmpolicy.setCommandListener(this);

        // Icon i belongs to menu entry i of arrList.
        Image[] imglist=new Image[6];

        try
        {

            imglist[0]=Image.createImage("/backup.png");
            imglist[1]=Image.createImage("/restore.png");
            imglist[2]=Image.createImage("/delete.png");
            imglist[3]=Image.createImage("/help.png");
            imglist[4]=Image.createImage("/about.png");
            imglist[5]=Image.createImage("/exit.png");
            // Created only after all six images load, so a missing icon leaves no main menu.
            listmain=new List("ContactBackup",List.IMPLICIT,arrList,imglist);
            listmain.setCommandListener(this);
        }
        catch(IOException ioe)
        {
            // On any image failure listmain stays null, and later setCurrent(listmain) calls
            // receive null.
            ioe.printStackTrace();
        }



        frmBackuptitle.append(txttitle);
        frmBackuptitle.addCommand(cmdOK);
        frmBackuptitle.addCommand(cmdBack);
        frmBackuptitle.setCommandListener(this);

        String strforget="Input email for receive your forget password.";
        frmforget.append(strforget);
        frmforget.append(txtforgetemail);
        frmforget.addCommand(cmdSendforget);
        frmforget.addCommand(cmdBackForget);
        frmforget.setCommandListener(this);

        siwebsite.setDefaultCommand(cmdOpen);
        siwebsite.setItemCommandListener(this);

        frmAbout.append("ContactBackup 1.0 Created by Sam Doe (sam.doe@mail.example)");
        frmAbout.append(siwebsite);
        frmAbout.addCommand(cmdBack);
        frmAbout.setCommandListener(this);

        txthelp.addCommand(cmdBack);
        txthelp.addCommand(cmdPolicy);
        txthelp.setCommandListener(this);




        frmWait.append(lblstatuswait);
        // frmWait offers the forget-password Back command, which returns to the login form.
        frmWait.addCommand(cmdBackForget);
        frmWait.setCommandListener(this);

        // refreshBackupData repeats these three calls on the new List it creates, since a new List
        // carries no commands or listener.
        listchoosedeletebackup.addCommand(cmdDeleteSelectedBackup);
        listchoosedeletebackup.addCommand(cmdBackDeleteBackup);
        listchoosedeletebackup.setCommandListener(this);

        aConfirmDeleteBackup.addCommand(cmdDeleteIt);
        aConfirmDeleteBackup.addCommand(cmdCancelDeleteBackup);
        aConfirmDeleteBackup.setCommandListener(this);

        // cmdBack here returns to the main menu; cmdDeleteBackup opens the multiple-choice delete
        // list.
        listchoosebackup.addCommand(cmdDeleteBackup);
        listchoosebackup.addCommand(cmdBack);
        listchoosebackup.setCommandListener(this);

        // cmdBack on the login form also goes to the main menu, through the shared cmdBack branch.
        frmlogin.append(txtemail);
        frmlogin.append(txtpassword);
        frmlogin.append(introLogin);
        frmlogin.addCommand(cmdLogin);
        frmlogin.addCommand(cmdForget);
        frmlogin.addCommand(cmdBack);
        frmlogin.setCommandListener(this);

        frmshow.append(lblStatus);
        frmshow.addCommand(cmdBack);
        frmshow.setCommandListener(this);
    }

    /**
     * Shows msg in the info alert, but only sets the text when an info, error or delete-backup
     * confirmation alert is already current. In that case an error already on screen is not
     * replaced by a success message.
     */
    public void showInfo(String msg)
    {
        aInfo.setString(msg);

        if(display.getCurrent()!=aInfo&&display.getCurrent()!=aError&&display.getCurrent()!=aConfirmDeleteBackup)
        {
            display.setCurrent(aInfo);
        }
    }

    /**
     * Always switches to the error alert, even over another alert; its text is replaced by msg.
     */
    public void showError(String msg)
    {

        aError.setString(msg);

        display.setCurrent(aError);

    }

    /**
     * First start shows the main menu only if the stored agreement flag is "true", and the policy
     * form otherwise. After a pause it restores the screen saved by pauseApp.
     */
    public void startApp()
    {

        if(previousview==null)
        {
            // Util.getAgree may return null when nothing is stored; null and any value other than
            // "true" both lead to the policy form.
            String agree=Util.getAgree();
            if(agree!=null&&agree.equals("true"))
            {
                display.setCurrent(listmain);
            
            }
            else
            {

                display.setCurrent(frmpolicy);
            }
        }
        else
        {
            display.setCurrent(previousview);
        }
    }

    /**
     * Remembers the current screen so startApp can bring it back on resume.
     */
    public void pauseApp()
    {
        previousview=display.getCurrent();
    }

    public void destroyApp(boolean unconditional)
    {
    }

    /**
     * Removes every contact in the phone's contact list; it runs on DeleteAllContactsThread while
     * frmWaitDelete is shown. Progress and the outcome appear on lblstatuswaitDelete and in an
     * alert.
     */
    public void deleteAllContact()
    {

        lblstatuswaitDelete.setText("Deleting please wait...");

        PIM pim = PIM.getInstance();
        ContactList contactlist = null;
        Enumeration contacts = null;
        try
        {
            // READ_WRITE is required for removeContact; a PIMException here goes to the error
            // alert.
            contactlist = (ContactList) pim.openPIMList(PIM.CONTACT_LIST,PIM.READ_WRITE);
            contacts = contactlist.items();

            // A null enumeration returns before the success text, so the label keeps its
            // "Deleting" text.
            if (contacts == null)
            {
                System.out.println("There is no PIM record");
                return;
            }

            while (contacts.hasMoreElements())
            {
                Contact contact = (Contact)contacts.nextElement();

                contactlist.removeContact(contact);
            }
        }
        catch(PIMException e)
        {
            e.printStackTrace();
            showError(e.toString());
            return;
        }
        finally
        {
            // closed on every way out, the returns above included
            if (contactlist != null)
            {
                try
                {
                    contactlist.close();
                }
                catch(PIMException e)
                {
                    e.printStackTrace();
                }
            }
        }


        // Reached only when no PIMException occurred, after the list has been closed in finally.
        lblstatuswaitDelete.setText("Delete all contacts successful.");

        showInfo("Delete successful.");
    }

    /**
     * Uploads the whole contact list. It first posts the title and userid to SAVEBACKUP_URL to get
     * a numeric backupid. Then it turns each contact into tagged text and posts the text to
     * BACKUP_URL in batches of NUMLINE contacts. Failures show the error alert and suppress the
     * success message.
     */
    public void read()
    {
        PIM pim = PIM.getInstance();
        ContactList contactlist = null;
        Enumeration contacts = null;
        try
        {
            // Read-only access is enough, since contacts are only read here.
            contactlist = (ContactList) pim.openPIMList(PIM.CONTACT_LIST,PIM.READ_ONLY);
            contacts = contactlist.items();

            if (contacts == null)
            {
                System.out.println("There is no PIM record");
                return;
            }


            // An empty title falls back to PHONE.
            String strtitle=txttitle.getString();
            if(Util.isEmpty(strtitle))
            {
                strtitle=PHONE;
            }

            // userid comes from login, so the user must already be logged in.
            String str="title="+Util.urlEncode(strtitle)+"&userid="+userid;
            try
            {

                // The server replies with the new backup id; any reply that is not an integer ends
                // the backup before any contact is sent.
                backupid=Util.sendPostData(str.getBytes(), SAVEBACKUP_URL);
                Util.log("backupid="+backupid);
                try
                {
                    // The parsed number is discarded; this only validates the reply, and backupid
                    // keeps the string form.
                    Integer.parseInt(backupid);

                }
                catch(Exception err)
                {
                    err.printStackTrace();
                    showError("Backup fail!");
                    return;
                }

                int countsent=0;

                Util.log("pim name="+contactlist.getName());
                // Collects the tagged text of the contacts not yet sent.
                String strdata="";

                String res=null;
                lblStatus.setText("Reading contact...");
               
                boolean error=false;
                while (contacts.hasMoreElements())
                {
                 	Util.log("count="+countsent);
                    Contact contact = (Contact)contacts.nextElement();



                    // Each field is written only if the device list supports it and the contact
                    // has a value; single-valued fields send value 0 only.
                    if(contactlist.isSupportedField(Contact.NICKNAME)&&contact.countValues(Contact.NICKNAME)>0)
                    {
                        strdata+=ContactBackup.NICKNAME+contact.getString(Contact.NICKNAME, 0)+ContactBackup.NICKNAME_END;
                    }

                    String strname="";
                    // The name is wrapped in NAME_GROUP tags whatever its storage type; write
                    // looks for this group.
                    if(contactlist.isSupportedField(Contact.NAME)&&contact.countValues(Contact.NAME)>0)
                    {
                        String name="";
                        // Devices store NAME either as one string or as an array of parts, so the
                        // data type picks how it is read.
                        int type=contactlist.getFieldDataType(Contact.NAME);
                        strdata+=ContactBackup.NAME_GROUP;
                        switch(type)
                        {
                            // A binary name writes nothing, leaving an empty NAME_GROUP.
                            case PIMItem.BINARY:
                                Util.log("name is binary");

                                break;

                            case PIMItem.STRING:
                                Util.log("name is string");
                                strname=contact.getString(Contact.NAME, 0);
                                name=ContactBackup.NAME+strname+ContactBackup.NAME_END;
                                strdata+=name;
                                break;

                            case PIMItem.STRING_ARRAY:
                                Util.log("name is array");

                                // Parts keep their array order; write refills an array name in the
                                // same order.
                                String[] arr=contact.getStringArray(Contact.NAME, 0);
                                if(arr!=null)
                                {
                                    for(int i=0;i<arr.length;i++)
                                    {
                                        // an empty part is sent as an empty tag, so the later parts keep their places
                                        name=ContactBackup.NAME+ContactBackup.NAME_END;
                                        if(!Util.isEmpty(arr[i]))
                                        {
                                            Util.log("arr "+i+" ="+arr[i]);

                                            if(i==0)
                                            {
                                                strname=arr[i];
                                            }


                                            name=ContactBackup.NAME+arr[i]+ContactBackup.NAME_END;
                                        }
                                        strdata+=name;
                                    }
                                }
                                break;
                        }
                         strdata+=ContactBackup.NAME_GROUP_END;
                    }



                    if(contactlist.isSupportedField(Contact.NAME_FAMILY)&&contact.countValues(Contact.NAME_FAMILY)>0)
                    {
                        strdata+=ContactBackup.NAME_FAMILY+contact.getString(Contact.NAME_FAMILY, 0)+ContactBackup.NAME_FAMILY_END;

                    }


                    if(contactlist.isSupportedField(Contact.TITLE)&&contact.countValues(Contact.TITLE)>0)
                    {
                        strdata+=ContactBackup.TITLE+contact.getString(Contact.TITLE, 0)+ContactBackup.TITLE_END;
                    }

                    if(contactlist.isSupportedField(Contact.ORG)&&contact.countValues(Contact.ORG)>0)
                    {
                        strdata+=ContactBackup.ORG+contact.getString(Contact.ORG, 0)+ContactBackup.ORG_END;
                    }


                    // Every e-mail value is sent, each in its own EMAIL tag, which write reads
                    // back with getAllTagData.
                    if(contactlist.isSupportedField(Contact.EMAIL)&&contact.countValues(Contact.EMAIL)>0)
                    {

                        for(int j=0;j<contact.countValues(Contact.EMAIL);j++)
                        {
                            strdata+=ContactBackup.EMAIL+contact.getString(Contact.EMAIL, j)+ContactBackup.EMAIL_END;
                        }
                    }


                    // Every number is sent as a TEL tag; write restores numbers only from these
                    // tags.
                    if(contactlist.isSupportedField(Contact.TEL)&&contact.countValues(Contact.TEL)>0)
                    {

                        for(int j=0;j<contact.countValues(Contact.TEL);j++)
                        {
                            strdata+=ContactBackup.TEL+contact.getString(Contact.TEL, j)+ContactBackup.TEL_END;
                        }
                    }

                    // Numbers are also grouped by their WORK attribute. The group is emitted even
                    // when empty: two numbers with no work flag give a bare WORK open tag followed
                    // by its close tag.
                    if(contactlist.isSupportedField(Contact.TEL)&&contact.countValues(Contact.TEL)>0)
                    {
                        int workCount = contact.countValues(Contact.TEL);
                        String work = ContactBackup.WORK;

                        for (int i = 0; i < workCount; ++i)
                        {
                            // the type of a number is an attribute of its TEL value
                            if((contact.getAttributes(Contact.TEL, i)&Contact.ATTR_WORK)!=0)
                            {
                                work += ATTR_WORK+contact.getString(Contact.TEL, i)+ATTR_WORK_END;
                            }
                        }
                        work += ContactBackup.WORK_END;
                        strdata+=work;
                    }

                    // Same grouping for numbers flagged ATTR_HOME.
                    if(contactlist.isSupportedField(Contact.TEL)&&contact.countValues(Contact.TEL)>0)
                    {
                        int homeCount = contact.countValues(Contact.TEL);
                        String home = ContactBackup.HOME;

                        for (int i = 0; i < homeCount; ++i)
                        {
                            if((contact.getAttributes(Contact.TEL, i)&Contact.ATTR_HOME)!=0)
                            {
                                home += ATTR_HOME+contact.getString(Contact.TEL, i)+ATTR_HOME_END;
                            }
                        }

                        home += HOME_END;
                        strdata+=home;
                    }


                    if(contactlist.isSupportedField(Contact.TEL)&&contact.countValues(Contact.TEL)>0)
                    {

                        int mobileCount = contact.countValues(Contact.TEL);
                         String mobile = ContactBackup.MOBILE;

                         for (int i = 0; i < mobileCount; ++i)
                         {
                            // The mobile group also skips empty numbers, unlike the work, home and
                            // fax groups.
                            if(!Util.isEmpty(contact.getString(Contact.TEL, i))&&(contact.getAttributes(Contact.TEL, i)&Contact.ATTR_MOBILE)!=0)
                            {
                                mobile += ATTR_MOBILE+contact.getString(Contact.TEL, i)+ATTR_MOBILE_END;
                            }
                         }

                         mobile += MOBILE_END;
                         strdata+=mobile;
                    }


                     if(contactlist.isSupportedField(Contact.TEL)&&contact.countValues(Contact.TEL)>0)
                    {
                        int faxCount = contact.countValues(Contact.TEL);
                        String fax = ContactBackup.FAX;

                        for (int i = 0; i < faxCount; ++i)
                        {
                            // Same grouping for numbers flagged ATTR_FAX.
                            if((contact.getAttributes(Contact.TEL, i)&Contact.ATTR_FAX)!=0)
                            {
                                fax +=ATTR_FAX+contact.getString(Contact.TEL, i) +ATTR_FAX_END;
                            }
                        }

                        fax += FAX_END;
                        strdata+=fax;
                    }


                    // "<br/>" ends one contact; write and the server split the text on it.
                    strdata+="<br/>";
                    countsent++;

                    // send the collected contacts to the server every NUMLINE contacts
                    if ((countsent%NUMLINE) == 0)
                    {
                    	// Example: with 45 contacts, posts happen after contacts 20 and 40, and
                    	// the last 5 go in the post after the loop.
                    	lblStatus.setText("Sending data "+countsent+" contacts");
                        // The whole tagged text is URL-encoded into one form field, and the body
                        // is sent as UTF-8 bytes so non-ASCII names survive.
                        String postdata="backupid="+backupid+"&contact="+Util.urlEncode(strdata);
                        try
                        {
                            res=Util.sendPostData(postdata.getBytes("UTF-8"), BACKUP_URL);
                            // strdata is cleared only after a successful post; after a failure its
                            // contacts stay and go out with the next batch.
                            strdata="";
                            Util.log("res="+res);
                        }
                        catch(IOException ioe)
                        {
                            // Setting error suppresses the final success alert, but the loop goes
                            // on with the remaining contacts.
                            error=true;
                            showError(ioe.toString());
                            ioe.printStackTrace();
                        }
                        catch(Exception err)
                        {
                            error=true;
                            showError(err.toString());
                            err.printStackTrace();
                        }
                    }
                }

                // send the remaining contacts
                if(!Util.isEmpty(strdata))
                {
                	// Sends whatever is left after the last full batch; with a count that is an
                	// exact multiple of NUMLINE, strdata is already empty and nothing is sent.
                	lblStatus.setText("Sending data "+countsent+" contacts");
                    String postdata="backupid="+backupid+"&contact="+Util.urlEncode(strdata);
                    try
                    {
                        res=Util.sendPostData(postdata.getBytes("UTF-8"), BACKUP_URL);
                        strdata="";

                        Util.log("res="+res);
                    }
                    catch(IOException ioe)
                    {
                        error=true;
                        showError(ioe.toString());
                        ioe.printStackTrace();
                    }
                    catch(Exception err)
                    {
                        error=true;
                        showError(err.toString());
                        err.printStackTrace();
                    }
                }


                // The label shows the count read even when some posts failed.
                lblStatus.setText("Backup complete : "+countsent+" contacts");

                if(!error)
                {
                   showInfo("Backup successful.");
                }

            }
            catch(SecurityException se)
            {
                // SecurityException here comes from the network permission being refused during
                // sending.
                showError("User must allow to connect internet for this operation");

                 return;
            }
            catch(IOException ioe)
            {

                ioe.printStackTrace();

                    showError("Connect server fail, please check your internet connection.");

                    return;
            }
            catch(Exception err)
            {
                err.printStackTrace();
                showError(err.toString());
                return;
            }
        }
        catch(PIMException e)
        {
            // A PIMException when the contact list is opened or read lands here, with no network
            // call made.
            e.printStackTrace();
            showError(e.toString());
        }
        catch(SecurityException se)
        {
            showError("User must allow for this operation");
        }
        finally
        {
            // closed on every way out, the returns above included
            if (contactlist != null)
            {
                try
                {
                    contactlist.close();
                }
                catch(PIMException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Restores the backup named by backupid into the phone's contact list. It first asks
     * MINMAX_URL for the range of contact ids in that backup. Then it downloads them from
     * SHOWCONTACT_URL in ranges of NUMLINE ids and creates one Contact per entry. It runs on
     * WriteBackupThread while frmshow shows progress.
     */
    public void write()
    {
        try
        {
            lblStatus.setText("Downloading...");
            String url=MINMAX_URL+"?backupid="+backupid;
            byte[] bminmax=Util.sendGet(url);

            Util.log(url);

            // A null reply ends the restore without an alert; the label stays at "Downloading...".
            if(bminmax==null)
            {
                Util.log("minmax=null");
                return;
            }
            String strMinmax=new String(bminmax);
            String strmin=Util.getTagData(MIN, MIN_END, strMinmax);
            String strmax=Util.getTagData(MAX, MAX_END, strMinmax);

            // A missing MIN or MAX tag means the backup holds no contacts.
            if(Util.isEmpty(strmin)||Util.isEmpty(strmax))
            {
                lblStatus.setText("Data empty.");
                showInfo("Data empty.");

                return;
            }

            int min=0;
            int max=0;

            try
            {
                // A non-numeric bound shows its exception text as an error and ends the restore.
                min=Integer.parseInt(strmin);
                max=Integer.parseInt(strmax);
            }
            catch(Exception err)
            {
                err.printStackTrace();
                showError(err.toString());
                return;
            }

            PIM pim = PIM.getInstance();
            ContactList contactlist = null;

            lblStatus.setText("Write contact list...");
            try
            {
                // Write-only access suffices for createContact and commit.
                contactlist = (ContactList) pim.openPIMList(PIM.CONTACT_LIST,PIM.WRITE_ONLY);

                // download the contacts in ranges of NUMLINE ids
                int start=min;
                // Example: min 1 and max 45 give ranges 1-21, 22-42 and 43-45. The last end is
                // clipped to max, and the next start of 46 ends the loop.
                int end=start+NUMLINE;

                if(start<=max&&end>max)
                {
                    end=max;
                }
                int countrestored=0;
                boolean error=false;
                Util.log("max="+max+" start="+start+" end="+end);
                while(start<=max&&end<=max)
                {
                    url=SHOWCONTACT_URL+"?backupid="+backupid+"&min="+start+"&max="+end;
                    Util.log(url);
                    byte[] b=Util.sendGet(url);

                    // The reply is decoded as UTF-8, matching the encoding read uses when posting.
                    String tmp=new String(b,"UTF-8");

                    // Splits the chunk into contacts on the same separator read appends after each
                    // contact.
                    String[] arrBackup=Util.split(tmp,"<br/>");

                    if(arrBackup!=null)
                    {
                        listchoosebackup.deleteAll();
                        for(int i=0;i<arrBackup.length;i++)
                        {
                            String strname="";
                            // Entries of 10 characters or fewer are treated as blank and create no
                            // contact.
                            if(arrBackup[i]!=null&&arrBackup[i].length()>10)
                            {
                                Contact contact = contactlist.createContact();

                                if(arrBackup[i].indexOf(NICKNAME)!=-1&&(contactlist.isSupportedField(Contact.NICKNAME)))
                                {
                                    String str=Util.getTagData(NICKNAME, NICKNAME_END, arrBackup[i]);
                                    if(!Util.isEmpty(str))
                                    {
                                        contact.addString(Contact.NICKNAME, 0, str);
                                    }
                                }

                                if(arrBackup[i].indexOf(NAME_GROUP)!=-1)
                                {
                                    String namedata=Util.getTagData(NAME_GROUP, NAME_GROUP_END, arrBackup[i]);


                                    // The stored name parts are rebuilt according to this device's
                                    // NAME type, which may differ from the phone that made the
                                    // backup.
                                    if((contactlist.isSupportedField(Contact.NAME)&&contactlist.getFieldDataType(Contact.NAME)==PIMItem.STRING_ARRAY))
                                    {

                                        if(!Util.isEmpty(namedata))
                                        {
                                            String[] arrname=Util.getAllTagData(ContactBackup.NAME, ContactBackup.NAME_END, namedata);

                                            if(arrname!=null)
                                            {
                                                strname=arrname[0];

                                                // The array length must equal the device's
                                                // stringArraySize for NAME, so the parts are copied
                                                // into an array of exactly that size.
                                                int arrsize=(contactlist.stringArraySize(Contact.NAME));

                                                String[] names=new String[arrsize];


                                                // Example: with arrsize 5, three stored parts fill
                                                // slots 0-2 and slots 3 and 4 get empty strings; six
                                                // stored parts lose the sixth.
                                                for(int m=0;m<arrname.length&&m<arrsize;m++)
                                                {
                                                    names[m]=arrname[m];

                                                }


                                                // fill the unused name parts with empty strings
                                                if(arrname.length<arrsize)
                                                {

                                                    for(int n=arrname.length;n<arrsize;n++)
                                                    {
                                                        names[n]="";
                                                    }
                                                }

                                                contact.addStringArray(Contact.NAME, 0, names);
                                            }
                                            else
                                            {
                                                Util.log("arrname is null");
                                            }
                                        }

                                    }
                                    else if(contactlist.isSupportedField(Contact.NAME))
                                    {
                                        if(!Util.isEmpty(namedata))
                                        {
                                            String[] arrname=Util.getAllTagData(ContactBackup.NAME, ContactBackup.NAME_END, namedata);

                                            if(arrname!=null)
                                            {
                                                for(int c=0;c<arrname.length;c++)
                                                {
                                                    if(c==0)
                                                    {
                                                        strname=arrname[c];
                                                    }

                                                    contact.addString(Contact.NAME, 0, arrname[c]);

                                                }
                                            }
                                        }

                                    }
                                }


                                if(arrBackup[i].indexOf(NAME_FAMILY)!=-1&&(contactlist.isSupportedField(Contact.NAME_FAMILY)))
                                {
                                    String str=Util.getTagData(NAME_FAMILY, NAME_FAMILY_END, arrBackup[i]);

                                    if(!Util.isEmpty(str))
                                    {
                                        contact.addString(Contact.NAME_FAMILY, 0, str);
                                    }

                                }

                                if(arrBackup[i].indexOf(TITLE)!=-1&&(contactlist.isSupportedField(Contact.TITLE)))
                                {

                                    String str=Util.getTagData(TITLE, TITLE_END, arrBackup[i]);

                                    if(!Util.isEmpty(str))
                                    {

                                        contact.addString(Contact.TITLE, 0, str);
                                    }
                                }


                                if(arrBackup[i].indexOf(ORG)!=-1&&(contactlist.isSupportedField(Contact.ORG)))
                                {
                                    String str=Util.getTagData(ORG, ORG_END, arrBackup[i]);
                                    if(!Util.isEmpty(str))
                                    {

                                        contact.addString(Contact.ORG, 0, str);
                                    }
                                }

                                if(arrBackup[i].indexOf(EMAIL)!=-1&&(contactlist.isSupportedField(Contact.EMAIL)))
                                {
                                    String[] arremail=Util.getAllTagData(EMAIL, EMAIL_END, arrBackup[i]);
                                    if(arremail!=null)
                                    {
                                        for(int c=0;c<arremail.length;c++)
                                        {
                                            // Every stored e-mail is added with attribute 0, so
                                            // e-mail types are not restored.
                                            contact.addString(Contact.EMAIL, 0, arremail[c]);
                                        }

                                    }
                                }



                                // Only TEL tags are read; the WORK, HOME, MOBILE and FAX groups
                                // that read writes are not parsed, so numbers come back without
                                // type attributes.
                                if(arrBackup[i].indexOf(TEL)!=-1&&(contactlist.isSupportedField(Contact.TEL)))
                                {
                                    String[] arrtel=Util.getAllTagData(TEL, TEL_END, arrBackup[i]);
                                    if(arrtel!=null)
                                    {
                                        for(int c=0;c<arrtel.length;c++)
                                        {
                                            contact.addString(Contact.TEL, 0, arrtel[c]);
                                        }
                                    }
                                }




                                try
                                {
                                    // commit stores the new contact in the list; a failure shows
                                    // an error and moves on to the next entry.
                                    contact.commit();
                                }
                                catch(Exception ecommit)
                                {
                                    // not stored, so not counted
                                    error=true;
                                    ecommit.printStackTrace();
                                    showError(ecommit.toString());
                                    continue;
                                }


                            }
                            countrestored++;
                        }
                        lblStatus.setText("Restore complete : "+countrestored+" contacts");
                    }

                    // The next range starts one past the previous end, so ids are not fetched
                    // twice.
                    start=end+1;
                    end=start+NUMLINE;
                    if(start<=max&&end>max)
                    {
                        end=max;
                    }

                }

                lblStatus.setText("Restore complete : "+countrestored+" contacts");
                // Success is shown only when no commit failed.
                if(!error)
                {
                    showInfo("Restore successful.");
                }

            }
            catch(SecurityException se)
            {
                showError("User must allow for this operation");
                return;
            }
            catch(PIMException e)
            {
                // Unlike the other catches, this one does not return, but nothing follows the try
                // statement except finally.
                showError(e.toString());
                e.printStackTrace();

            }
            catch(Exception err)
            {
                err.printStackTrace();
                showError(err.toString());
                return;

            }
            finally
            {
                // closed on every way out, the returns above included
                if(contactlist!=null)
                {
                    try
                    {
                        contactlist.close();

                    }
                    catch(PIMException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

        }
        catch(SecurityException se)
        {
            // This outer SecurityException covers the MINMAX_URL request, made before the contact
            // list is opened.
            showError("User must allow for this operation");
            return;
        }
        catch(IOException ioe)
        {

            ioe.printStackTrace();

            showError("Connect server fail, please check your internet connection.");

            return;
        }
        catch(Exception err)
        {
            err.printStackTrace();
            showError(err.toString());
            return;
        }
    }


    /**
     * Shows frmshow with its progress label, then uploads on ReadBackupThread; the UI call returns
     * at once.
     */
    public void backup()
    {
        lblStatus.setText("Backup in process...");
        display.setCurrent(frmshow);
        Thread tBackup=new ReadBackupThread(this);
        tBackup.start();
    }

    /**
     * Fetches the user's backups from GETBACKUPDATE_URL and refills listchoosebackup and backupids
     * together before showing the list. Line i of the reply becomes list entry i and vector
     * element i.
     */
    public void showChooseBackupData()
    {
        try
        {
            byte[] bbackup=Util.sendGet(GETBACKUPDATE_URL+"?userid="+userid);
            String strBackup=new String(bbackup,"UTF-8");
            // Each backup is one "<br/>"-separated line holding ID and TITLE tags.
            String[] arrBackup=Util.split(strBackup,"<br/>");
            if(arrBackup!=null)
            {
                listchoosebackup.deleteAll();
                backupids.removeAllElements();
                for(int i=0;i<arrBackup.length;i++)
                {

                    // Lines of five characters or fewer are skipped; they are skipped for both the
                    // list and the vector, which keeps the two aligned.
                    if(arrBackup[i]!=null&&arrBackup[i].length()>5)
                    {
                        String id=Util.getTagData(ID, ID_END, arrBackup[i]);
                        String title=Util.getTagData(TITLE, TITLE_END, arrBackup[i]);

                        int reindex=listchoosebackup.append(title,null);

                        Util.log("reindex="+reindex+",id="+id);

                        backupids.addElement(id);
                    }
                }
            }

            display.setCurrent(listchoosebackup);
        }
        catch(SecurityException se)
        {
            showError("User must allow to connect internet for this operation");
            return;
        }
        catch(IOException ioe)
        {

            ioe.printStackTrace();

            showError("Connect server fail, please check your internet connection.");
            return;
        }
        catch(Exception err)
        {
            err.printStackTrace();
            showError(err.toString());
            return;
        }
    }

    /**
     * Rebuilds listchoosebackup, backupids and the delete list from GETBACKUPDATE_URL, without
     * changing the current screen. Exceptions propagate to the caller. A null reply returns with
     * all three left unchanged.
     */
    public void refreshBackupData()throws SecurityException,IOException,Exception
    {
        String url=GETBACKUPDATE_URL+"?userid="+userid;
        Util.log(url);
        byte[] bbackup=Util.sendGet(url);
        if(bbackup==null)
        {
            Util.log("bbackup= null");
            return;
        }
        String strBackup=new String(bbackup,"UTF-8");
        Util.log("split");
        String[] arrBackup=Util.split(strBackup,"<br/>");
        if(arrBackup!=null)
        {
             Util.log("deleteall");
            listchoosebackup.deleteAll();
            backupids.removeAllElements();
            Util.log("deleteall choosedelete");
            listchoosedeletebackup.deleteAll();
            Util.log("loop add choose");
            // Collects the titles so the delete list can be built in one step from an array.
            Vector v = new Vector();

            for(int i=0;i<arrBackup.length;i++)
            {

                if(arrBackup[i]!=null&&arrBackup[i].length()>5)
                {
                     Util.log("get tag id");
                    String id=Util.getTagData(ID, ID_END, arrBackup[i]);
                     Util.log("get tag title");
                    String title=Util.getTagData(TITLE, TITLE_END, arrBackup[i]);
                    // A missing tag is only logged; null id and title are still added, so the
                    // indexes stay aligned.
                    if(id==null)
                    {
                         Util.log("id is null");
                    }
                    if(title==null)
                    {
                         Util.log("title is null");
                    }
                    Util.log("append choosebackup "+i);
                    listchoosebackup.append(title,null);
                     Util.log("backupids add");
                    backupids.addElement(id);
                    Util.log("backupids add complete");
                    v.addElement(title);
                }
            }

            String[] titleArr=new String[v.size()];
             Util.log("size"+titleArr.length);
            v.copyInto(titleArr);

            // Replaces the field with a new List. commandAction compares d with the current field,
            // so the new object is matched, and it needs its commands and listener again.
            listchoosedeletebackup=new List("Choose for delete",List.MULTIPLE,titleArr,null);
            listchoosedeletebackup.addCommand(cmdDeleteSelectedBackup);
            listchoosedeletebackup.addCommand(cmdBackDeleteBackup);
            listchoosedeletebackup.setCommandListener(this);

        }
    }

    /**
     * Shows frmshow and downloads on WriteBackupThread; backupid must be set before this call.
     */
    public void restore()
    {
        lblStatus.setText("Restore in process...");
        display.setCurrent(frmshow);
        Thread tRestore=new WriteBackupThread(this);
        tRestore.start();
    }

    /**
     * Prefills the title field with the current date as year.month.day followed by PHONE.
     */
    public void setBackupTitle()
    {
        Calendar c=Calendar.getInstance();
        Date d=new Date(System.currentTimeMillis());

        c.setTime(d);

        int month=c.get(Calendar.MONTH)+1;
        int day=c.get(Calendar.DATE);
        String strmonth="";
        String strday="";
        // Calendar.MONTH counts January as 0, hence the +1 above
        if(month<10)
        {
            // Month and day are zero-padded to two digits: month 3 becomes "03", while day 15
            // stays "15".
            strmonth="0"+month;
        }
        else
        {
            strmonth=""+month;
        }

        if(day<10)
        {
            strday="0"+day;
        }
        else
        {
            strday=""+day;
        }

        String stryear=c.get(Calendar.YEAR)+"";
        // Keeps the last two digits of a four-digit year.
        stryear=stryear.substring(2);
        // Example: a year ending in 24, month 3 and day 15 give "24.03.15 " followed by PHONE.
        String title=stryear+"."+strmonth+"."+strday+" "+PHONE;

        txttitle.setString(title);
    }

    /**
     * Posts the trimmed, lowercased e-mail and the trimmed password to LOGIN_URL. A numeric reply
     * becomes userid, and the flow continues with the menu choice in sel. Any other reply is shown
     * as an error text. It runs on LoginThread.
     */
    public void login()
    {

        String email=txtemail.getString();
        email=email.trim().toLowerCase();

        String password=txtpassword.getString();
        password=password.trim();

        // Base64 output can contain '+', '/' and '=', which have meaning in form data, so each
        // encoded value is URL-encoded as well.
        email=Base64.encode(email);
        password=Base64.encode(password);
        String str="email="+Util.urlEncode(email)+"&password="+Util.urlEncode(password);

        try
        {
            String re=Util.sendPostData(str.getBytes(), LOGIN_URL);
            re=re.trim();
            try
            {
                int id=Integer.parseInt(re);
                userid=id+"";


                // sel 0 continues to the backup title form; sel 1 loads the backup list on another
                // thread.
                if(sel==0)
                {
                    setBackupTitle();
                    display.setCurrent(frmBackuptitle);
                }
                else if(sel==1)
                {
                    Thread tBackupdate=new ListBackupsAfterLoginThread(this);
                    tBackupdate.start();
                }

            }
            catch(Exception nerr)
            {
                // the server answers with an error message instead of a user id
                showError(re);
            }
        }
        catch(SecurityException se)
        {
            showError("User must allow to connect internet for this operation");
            return;
        }
        catch(IOException ioe)
        {
            ioe.printStackTrace();
            showError("Connect server fail, please check your internet connection.");
            return;
        }
        catch(Exception err)
        {
            err.printStackTrace();
            showError(err.toString());
            return;
        }
    }


    /**
     * Dispatches screen commands by comparing with the command and screen fields. The order of the
     * checks matters: cmdBack is tested first, so it returns to the main menu from any screen that
     * carries it.
     */
    public void commandAction(Command c,Displayable d)
    {
        if(c==cmdBack)
        {
            previousview=listmain;
            display.setCurrent(listmain);
        }
        else if(c==cmdPolicy)
        {
            // Remembering txthelp lets Accept on the policy form return to help instead of the
            // main menu.
            previousview=txthelp;
            display.setCurrent(frmpolicy);
        }
        else if(c==cmdDisagree)
        {
            // Refusing the policy stores "false" and exits, so the policy form appears again on
            // the next start.
            Util.addAgree("false");
            destroyApp(true);
            notifyDestroyed();

        }
        else if(c==cmdOK)
        {
            // cmdOK comes only from the title form, so txttitle holds the title read will send.
            backup();

        }
        else if(c==cmdLogin)
        {

            Thread loginThread=new LoginThread(this);
            loginThread.start();
        }
        else if(c==cmdForget)
        {
            display.setCurrent(frmforget);
        }
        else if(c==cmdSendforget)
        {
            // The text is reset because ForgetPasswordThread overwrites it with the server reply.
            lblstatuswait.setText("Sending please wait...");
            display.setCurrent(frmWait);

            Thread tforget=new ForgetPasswordThread(this);
            tforget.start();
        }
        else if(c==cmdBackForget)
        {
            display.setCurrent(frmlogin);
        }
        else if((d==listchoosebackup)&&(c==cmdDeleteBackup))
        {
            // Rebuilds the delete list from the current titles in the same order, so index i still
            // matches backupids.
            listchoosedeletebackup.deleteAll();
            for(int i=0;i<listchoosebackup.size();i++)
            {
                listchoosedeletebackup.insert(i,listchoosebackup.getString(i),null);

            }

            display.setCurrent(listchoosedeletebackup);
        }
        else if((d==listchoosedeletebackup)&&(c==cmdDeleteSelectedBackup))
        {
            boolean[] selArray=new boolean[listchoosedeletebackup.size()];

            // getSelectedFlags returns how many entries are checked; with none checked, the user
            // is asked to choose.
            int numSel = listchoosedeletebackup.getSelectedFlags(selArray);
            if(numSel<1)
            {
                showInfo("Please select backup title for delete.");
            }
            else
            {
                display.setCurrent(aConfirmDeleteBackup);
            }
        }
        else if((d==listchoosedeletebackup)&&(c==cmdBackDeleteBackup))
        {
            display.setCurrent(listchoosebackup);
        }
        else if((d==aConfirmDeleteBackup)&&(c==cmdDeleteIt))
        {

            // The delete list stays on screen while DeleteBackupsThread sends the requests and
            // removes the entries.
            display.setCurrent(listchoosedeletebackup);

            Thread t=new DeleteBackupsThread(this);
            t.start();

        }
        else if((d==aConfirmDeleteBackup)&&(c==cmdCancelDeleteBackup))
        {
            display.setCurrent(listchoosedeletebackup);
        }
        else if((d==listchoosebackup)&&(c==List.SELECT_COMMAND))
        {
            int selectindex=listchoosebackup.getSelectedIndex();

            // getSelectedIndex gives -1 for an empty list, which is ignored.
            if(selectindex==-1)
            {
                return;
            }

            // The list index picks the backup id at the same position in backupids.
            backupid=backupids.elementAt(selectindex).toString();


            restore();

        }
        else if(c==cmdBackup)
        {
            // The Backup command on the delete-all confirmation starts the same path as menu entry
            // 0, with sel set so login knows to continue to backup.
            sel=0;

            if(userid.equals(""))
            {
                display.setCurrent(frmlogin);
            }
            else
            {
                setBackupTitle();
                display.setCurrent(frmBackuptitle);
            }
        }
        else if(c==cmdDelete)
        {
            // The wait form is shown before the thread starts, so deleteAllContact's label updates
            // appear on it.
            display.setCurrent(frmWaitDelete);
            Thread tdelete=new DeleteAllContactsThread(this);
            tdelete.start();
        }
        else if(c==cmdCancel)
        {
            display.setCurrent(listmain);
        }
        else if((d==listmain)&&(c==List.SELECT_COMMAND))
        {
            // Stored in the field because login reads it after a login triggered from here.
            sel=listmain.getSelectedIndex();

            Util.log("sel="+sel);

            if(sel==0)
            {

                if(userid.equals(""))
                {
                    display.setCurrent(frmlogin);
                }
                else
                {
                    setBackupTitle();
                    display.setCurrent(frmBackuptitle);
                }

            }
            else if(sel==1)
            {
                if(userid.equals(""))
                {
                    display.setCurrent(frmlogin);
                }
                else
                {
                    Thread tBackupdate=new ListBackupsThread(this);
                    tBackupdate.start();
                }

            }
            else if(sel==2)
            {
                display.setCurrent(aConfirmDelete);
            }
            else if(sel==3)
            {

                display.setCurrent(txthelp);
            }
            else if(sel==4)
            {
                display.setCurrent(frmAbout);
            }
            else if(sel==5)
            {
                destroyApp(true);
                notifyDestroyed();

            }
        }
}


/**
 * Handles item commands: the website link and the policy link open in the platform's browser
 * through platformRequest. Accept stores the agreement flag and returns to help or the main menu.
 */
public void commandAction(Command c,Item item)
{
    if(c==cmdOpen)
    {
        try
        {
            platformRequest("http://www.backupservice.example/");

        }
        catch(ConnectionNotFoundException ex)
        {
            // If no handler can open the link, the exception is only printed and the screen stays
            // as it is.
            ex.printStackTrace();
        }
    }
    else if(item==siAccept)
    {

        Util.addAgree("true");

        // When the policy was reached from help, previousview is txthelp and Accept goes back to
        // help; a first-start acceptance goes to the main menu.
        if(previousview==txthelp)
        {
            previousview=frmpolicy;
            display.setCurrent(txthelp);
        }
        else
        {
            previousview=listmain;
            display.setCurrent(listmain);
        }
    }
    else if(item==siPolicy)
    {

        try
        {
            platformRequest(PRIVACYPOLICY);
        }
        catch(ConnectionNotFoundException ex)
        {
            ex.printStackTrace();
        }
    }
}

}
