/**
 * Runs login on a worker thread so commandAction returns at once.
 */
class LoginThread extends Thread
{
    private final ContactBackup app;

    LoginThread(ContactBackup backup)
    {
        app=backup;
    }

    public void run()
    {
        app.login();
    }
}
