/**
 * Fetches the backup list via showChooseBackupData after login, on its own thread.
 */
class ListBackupsAfterLoginThread extends Thread
{
    private final ContactBackup app;

    ListBackupsAfterLoginThread(ContactBackup backup)
    {
        app=backup;
    }

    public void run()
    {
        app.showChooseBackupData();

    }
}
