/*
 * Deletes the backups checked in listchoosedeletebackup. It sends one delete request per checked
 * index with the id at that index in backupids, then removes each deleted entry from both lists
 * and the vector. The last server reply is shown as info; with nothing checked no request is sent
 * and an empty message is shown.
 */
import java.io.IOException;

class DeleteBackupsThread extends Thread
{
    private final ContactBackup app;
    DeleteBackupsThread(ContactBackup backup)
    {
        app=backup;
    }

    public void run()
    {

        String re = "";
        boolean[] selArray=new boolean[app.listchoosedeletebackup.size()];

        int selnum = app.listchoosedeletebackup.getSelectedFlags(selArray);

        try
        {


            for (int i = 0; i < selArray.length; ++i)
            {
                if (selArray[i])
                {
                    String backid=app.backupids.elementAt(i).toString();

                    String strdel=ContactBackup.DELETE_URL+"?id="+backid+"&userid="+app.userid;

                    Util.log(strdel);

                    byte[] b=Util.sendGet(strdel);
                    // Only the reply to the last request is kept for the final message.
                    re = new String(b);
                }
            }

            // remove the deleted entries one at a time, re-reading the selection after each removal
            while (selnum > 0) {
                for(int i=0;i<selArray.length;i++)
                {
                    if(selArray[i])
                    {
                        Util.log("i="+i);
                        Util.log("list size="+app.listchoosedeletebackup.size());
                        // Index i is removed from both lists and backupids together. The break and
                        // the re-read flags handle the shifting indexes: with entries 1 and 3
                        // checked, entry 1 goes, the old entry 3 is now at index 2, and the next
                        // pass finds it there.
                        app.listchoosedeletebackup.delete(i);
                        app.listchoosebackup.delete(i);
                        String backid=app.backupids.elementAt(i).toString();
                        Util.log("del backid="+backid);
                        app.backupids.removeElementAt(i);
                        break;
                    }
                }

                selArray = new boolean[app.listchoosedeletebackup.size()];
                selnum = app.listchoosedeletebackup.getSelectedFlags(selArray);
            }

            app.showInfo(re);

        }
        catch(SecurityException se)
        {
            app.showError("User must allow to connect internet for this operation");
            return;
        }
        catch(IOException ioe)
        {
            ioe.printStackTrace();
            app.showError("Connect server fail, please check your internet connection.");

            return;
        }
        catch(Exception err)
        {
            err.printStackTrace();
            app.showError(err.toString());
            return;
        }
    }
}
