/**
 * Runs write, the contact restore, on its own thread.
 */
class WriteBackupThread extends Thread
{
    private final ContactBackup app;
    WriteBackupThread(ContactBackup backup)
    {
        app=backup;
    }

    public void run()
    {
        app.write();
    }
}
