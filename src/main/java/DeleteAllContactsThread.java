/**
 * Runs deleteAllContact on its own thread, off the command callback.
 */
class DeleteAllContactsThread extends Thread
{
    private final ContactBackup app;
    DeleteAllContactsThread(ContactBackup backup)
    {
        app=backup;
    }

    public void run()
    {
        app.deleteAllContact();
    }
}
