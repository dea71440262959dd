/*
 * Sends the e-mail typed in the forget-password form to FORGETPASSWORD_URL and shows the server
 * reply on the wait screen. Network failures go to the error alert.
 */
import java.io.IOException;

class ForgetPasswordThread extends Thread
{
    private final  ContactBackup app;

    ForgetPasswordThread(ContactBackup backup)
    {
        app=backup;
    }

    public void run()
    {
        String email=app.txtforgetemail.getString();

        if(Util.isEmpty(email))
        {
            app.showInfo("Please input email.");
        }
        else
        {
            // Lowercased as in login, then Base64-encoded and URL-encoded into the toemail field.
            email=email.toLowerCase();
            String data="toemail="+Util.urlEncode(Base64.encode(email));
            try
            {
                String reforget=Util.sendPostData(data.getBytes(), ContactBackup.FORGETPASSWORD_URL);
                Util.log(reforget);
                // The reply replaces the wait text on frmWait, which commandAction shows before
                // starting this thread.
                app.lblstatuswait.setText(reforget);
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
}
