/**
 * Loads the backup list through showChooseBackupData on a separate thread.
 */
class ListBackupsThread extends Thread
{
    private final ContactBackup app;

    ListBackupsThread(ContactBackup backup)
    {
        app=backup;
    }

    public void run()
    {
        app.showChooseBackupData();

    }
}
