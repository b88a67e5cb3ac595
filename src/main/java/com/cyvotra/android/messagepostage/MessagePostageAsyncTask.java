/*
 * Sends one message, with an optional picture, as a multipart HTTP POST off the UI thread and
 * reports the outcome to an IOperationCallback. doInBackground builds the form from app config
 * values plus the message, sorts any failure into one of the public ERROR_ codes kept in a field,
 * and returns a flag. onPostExecute then calls the success or failure method with that code. Each
 * instance owns its own HttpClient, which is shut down after its single request.
 */
package com.cyvotra.android.messagepostage;

import android.os.AsyncTask;

import com.cyvotra.android.IOperationCallback;
import com.cyvotra.android.SystemManager;
import com.cyvotra.android.config.AppConfig;
import com.cyvotra.android.systems.LogSystem;
import com.cyvotra.android.util.ConnectionUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidParameterException;

import javax.net.ssl.SSLException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

// executes message posting as an async task, notifying the completion of the task
// using the callback parameter passed during construction as the constructor parameter
public class MessagePostageAsyncTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Codes passed to onOperationFailed; the activity maps each one to a user message.
     */
    public static final int ERROR_NON_SUCCESS_STATUS = 1;
    public static final int ERROR_NOT_ALLOWED_CERTIFICATE = 2;
    public static final int ERROR_OTHER = 3;
    public static final int ERROR_FILE_NOT_FOUND = 4;

    private final String url;
    private final String message;
    private final File attachmentPictureFile;
    private final IOperationCallback callback;
    /**
     * Set in doInBackground and read in onPostExecute; AsyncTask makes the value written in the
     * background visible there.
     */
    private int errorCode;
    private HttpClient client = new DefaultHttpClient();

    public MessagePostageAsyncTask(String url, String message, File attachmentPictureFile, IOperationCallback callback) {
        // A blank URL or message is rejected at construction, before any work starts; a null
        // attachment is allowed.
        if(url == null || url.trim().length() == 0 || message == null || message.trim().length() == 0) {
            throw new InvalidParameterException();
        }

        this.url = url;
        this.message = message;
        this.attachmentPictureFile = attachmentPictureFile;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean success;

        try {
            AppConfig config = SystemManager.getInstance().getConfigSystem().getAppConfig();
            String deviceID = config.getDeviceID();
            String appName = config.getAppName();
            // The numeric app ID is sent as text.
            String appId = Integer.toString(config.getAppID());

            HttpPost post = new HttpPost(url);
            MultipartEntity multipartEntity = new MultipartEntity();
            // Form field names the server reads; the photo part is added only when an attachment
            // exists.
            multipartEntity.addPart("device_id", new StringBody(deviceID));
            multipartEntity.addPart("application_id", new StringBody(appId));
            multipartEntity.addPart("application_name", new StringBody(appName));
            multipartEntity.addPart("message", new StringBody(message));
            if(attachmentPictureFile != null) {
                // FileBody reads the file when the entity is written, so a missing file surfaces
                // as FileNotFoundException from execute.
                multipartEntity.addPart("photo", new FileBody(attachmentPictureFile));
            }
            post.setEntity(multipartEntity);

            LogSystem.getLogger().debug(String.format("started submitting a message through HTTP POST (URL=%s)", url));

            HttpResponse response = client.execute(post);

            int statusCode = response.getStatusLine().getStatusCode();
            // Deciding which status codes count as success is left to ConnectionUtils.
            if(ConnectionUtils.verifyRawResponseSuccess(statusCode)) {
                success = true;
                LogSystem.getLogger().debug(String.format("a message was successfully delivered (StatusCode=%s)", statusCode));
            }
            else {
                success = false;
                errorCode = ERROR_NON_SUCCESS_STATUS;
                LogSystem.getLogger().debug(String.format("message delivery failed because of a non-success HTTP status code received from the server (StatusCode=%s)", statusCode));
            }
        } catch(UnsupportedEncodingException e) {
            // Rethrown unchecked, so the task ends without onPostExecute and the callback is not
            // invoked.
            throw new RuntimeException(e);
        } catch(ClientProtocolException e) {
            // ClientProtocolException extends IOException, so this catch must come before the
            // IOException one.
            success = false;
            errorCode = ERROR_OTHER;
            LogSystem.getLogger().debug(String.format("a ClientProtocolException occurred while sending a message: %s", e.getMessage()));
        } catch(IOException e) {
            success = false;
            // SSLException and FileNotFoundException are IOException subtypes, picked out here
            // before the generic case.
            if(e instanceof SSLException) {
                errorCode = ERROR_NOT_ALLOWED_CERTIFICATE;
                LogSystem.getLogger().debug(String.format("an SSLException occurred while sending a message: %s", e.getMessage()));
            }
            else if(e instanceof FileNotFoundException) {
                errorCode = ERROR_FILE_NOT_FOUND;
                LogSystem.getLogger().debug(String.format("a FileNotFoundException occurred while reading an attachment picture from the device during message submission: %s", e.getMessage()));
            }
            else {
                errorCode = ERROR_OTHER;
                LogSystem.getLogger().debug(String.format("an IOException occurred while sending a message: %s", e.getMessage()));
            }
        } finally {
            // One client a task: its connections are released once the post is done.
            client.getConnectionManager().shutdown();
        }

        return success;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // A null callback means the result is dropped.
        if(callback != null) {
            if(success) {
                callback.onOperationSucceeded();
            }
            else {
                callback.onOperationFailed(errorCode);
            }
        }
    }
}
