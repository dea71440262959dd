/**
 * Runs read, the contact upload, on its own thread.
 */
class ReadBackupThread extends Thread
{
    private final ContactBackup app;
    ReadBackupThread(ContactBackup backup)
    {
        app=backup;
    }

    public void run()
    {
        app.read();
    }
}
