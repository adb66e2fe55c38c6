/*
 * Builds an error report from the stored user token and role type and posts it through the
 * Retrofit error service, handing the outcome to the caller's callback. It also holds numeric
 * error codes and message templates whose brace placeholders are not filled in by this class.
 */
package com.norlevel.app.Shared.Service;

import android.content.Context;

import com.norlevel.app.baseclasses.CancelableCallback;
import com.norlevel.app.util.PrefManager;
import com.norlevel.app.util.RestClient;

public class ErrorReporting {
    Context context;

    public ErrorReporting(Context context) {
        this.context = context;
    }

    // sends the error details to the server
    public void SendError(final String errorDescription,final CancelableCallback callback) {
        PrefManager pref = new PrefManager(context);
        // Used as the REST client's base address; the service interface adds its own relative path
        // after it.
        String url = PrefManager.GetDefaultHostUrl()+"MobileVersion/SaveErrorsOfMobile";
        final String token =  pref.UserToken();
        final String roletype  = pref.RoleType();

        RestClient restClient = new RestClient(url);

        ErrorService errorSendingService = restClient.getErrorSendingService();

        errorSendingService.SaveError(token,roletype,errorDescription,callback);
    }
    // خطا های تعریف شده
    public static final int INSTALLNEWVERSION_FILEEXISTSONFOLDER_CODE = 101;
    /**
     * Static and mutable, so one value is shared by the whole process rather than held per
     * instance.
     */
    public static boolean INSTALLNEWVERSION_FILEEXISTSONFOLDER_SENT = false;
    public static final String INSTALLNEWVERSION_FILEEXISTSONFOLDER_MESSAGE = "can not install new apk version {version} and file exists on folder {path}";
    public static final int NOTIFICATION_TOKEN_SEND_ERROR = 102;
    public static final String NOTIFICATION_TOKEN_SEND_ERROR_MESSAGE = "can not send fcm token  - fcmtoken is  {token}";
    public static final int UPLOADFILE_RETROFITERROR_CODE = 413;
    public static final String UPLOADFILE_RETROFITERROR_CODE_MESSAGE = "can not upload file to server -> message is : {message}";
}
