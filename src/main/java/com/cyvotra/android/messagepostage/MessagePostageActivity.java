/*
 * Screen where the user types a message, optionally attaches a picture taken with the camera or
 * picked from the gallery, and posts it to a URL passed in the launching intent. The submit button
 * is enabled only while the text has non-blank content. Pressing it shows a progress dialog and
 * runs MessagePostageAsyncTask, whose callback swaps that dialog for a success or an error dialog.
 * The URL and the chosen attachment path survive recreation through the saved instance state. The
 * camera always writes to one fixed file in the app's external files area, which is deleted when
 * the screen finishes.
 */
package com.cyvotra.android.messagepostage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.cyvotra.android.IOperationCallback;
import com.cyvotra.android.R;
import com.cyvotra.android.SystemManager;
import com.cyvotra.android.activity.BaseActivity;
import com.cyvotra.android.storage.StorageApiWrapper;

import java.io.File;
import java.security.InvalidParameterException;

public class MessagePostageActivity extends BaseActivity {
    /**
     * Request codes tell camera and gallery results apart in onActivityResult.
     */
    private static final int CAMERA_REQUEST_CODE = 0;
    private static final int GALLERY_REQUEST_CODE = 1;

    /**
     * IDs passed to showDialog and resolved in onCreateDialog.
     */
    private static final int ATTACHMENT_ALERT_DIALOG = 2;
    private static final int REQUEST_IN_PROGRESS_DIALOG = 3;
    private static final int SUCCESS_DIALOG = 4;
    private static final int ERROR_DIALOG = 5;

    /**
     * Serves as the key both for the launching intent extra and for the saved instance state.
     */
    private static final String URL_KEY = "com.cyvotra.android.UiExtra.URL";
    private static final String ATTACHMENT_PICTURE_FILE_PATH_KEY = "attachment_picture_file_path";

    /**
     * Fixed name, so every camera capture overwrites the same file.
     */
    private static final String FILENAME = "camera_picture.jpg";

    /**
     * Where the camera app is told to write; it becomes the attachment only after a successful
     * capture.
     */
    private File cameraPictureFile;
    /**
     * Picture sent with the next submission; null means none.
     */
    private File attachmentPictureFile;

    private String url;

    private boolean allowUntrustedSslCertificates;

    /**
     * Last failure code from the task, read when the error dialog is built.
     */
    private int errorCode;

    private EditText textEditor;
    private Button attachmentButton;
    private ImageView attachmentPicturePresenceIndicator;
    private Button submissionButton;

    static {
    	// Runs once at class load, so it precedes the GetIsGetExternalFilesDirMethodAvailable
    	// check in onCreate.
    	StorageApiWrapper.prepare();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh launch must carry the URL extra; a recreated screen takes the URL and any
        // attachment from the saved bundle instead.
        if(savedInstanceState == null) {
            Intent receivedIntent = this.getIntent();
            if(!receivedIntent.hasExtra(URL_KEY)) {
                throw new InvalidParameterException();
            }

            url = receivedIntent.getStringExtra(URL_KEY);
        }
        else {
            url = savedInstanceState.getString(URL_KEY);

            String attachmentPictureFilePath = savedInstanceState.getString(ATTACHMENT_PICTURE_FILE_PATH_KEY);
            if(attachmentPictureFilePath != null) {
                attachmentPictureFile = new File(attachmentPictureFilePath);
            }
        }

        // Rejects a missing or blank URL from either source; for example "  " trims to length 0.
        if(url == null || url.trim().length() == 0) {
            throw new InvalidParameterException();
        }

        allowUntrustedSslCertificates = SystemManager.getInstance().getConfigSystem().getAppConfig().getAllowUntrustedSslCertificates();

		// Uses getExternalFilesDir where available; otherwise it builds
		// Android/data/<package>/files under the external storage root, without the Pictures
		// subfolder.
		if(StorageApiWrapper.GetIsGetExternalFilesDirMethodAvailable()) {
			cameraPictureFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), FILENAME);
		}
		else {
			cameraPictureFile = new File(new File(Environment.getExternalStorageDirectory(), String.format("/Android/data/%s/files/", getPackageName())), FILENAME);
		}

        setContentView(R.layout.message_postage_layout);

        textEditor = (EditText)findViewById(R.id.message_postage_layout_message_text_editor);
        attachmentButton = (Button)findViewById(R.id.message_postage_layout_attach_button);
        attachmentPicturePresenceIndicator = (ImageView)findViewById(R.id.message_postage_layout_attachment_indicator);
        submissionButton = (Button)findViewById(R.id.message_postage_layout_ok_button);

        textEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // Whitespace-only text counts as empty, matching the task constructor, which
                // throws on a blank message.
                if(text == null || text.trim().length() == 0) {
                    submissionButton.setEnabled(false);
                }
                else {
                    submissionButton.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        attachmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(ATTACHMENT_ALERT_DIALOG);
            }
        });

        submissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The task calls these on the UI thread once the post finishes.
                IOperationCallback callback = new IOperationCallback() {
                    @Override
                    public void onOperationSucceeded() {
                        // On success the form is reset: text cleared, attachment dropped and
                        // indicator hidden.
                        removeDialog(REQUEST_IN_PROGRESS_DIALOG);
                        showDialog(SUCCESS_DIALOG);
                        textEditor.setText("");
                        attachmentPictureFile = null;
                        attachmentPicturePresenceIndicator.setVisibility(View.GONE);
                    }

                    @Override
                    public void onOperationFailed(int errorCode) {
                        MessagePostageActivity.this.errorCode = errorCode;
                        removeDialog(REQUEST_IN_PROGRESS_DIALOG);
                        // Removing first discards the cached dialog, so onCreateDialog rebuilds it
                        // with the new errorCode instead of reusing the old text.
                        removeDialog(ERROR_DIALOG);
                        showDialog(ERROR_DIALOG);
                    }
                };

                // Shown before the task starts; it is not cancelable, so the user waits for the
                // outcome.
                showDialog(REQUEST_IN_PROGRESS_DIALOG);

                String message = textEditor.getText().toString();

                // A new task on each press, since an AsyncTask instance can execute only once.
                MessagePostageAsyncTask asyncTask = new MessagePostageAsyncTask(url, message, attachmentPictureFile, callback);
                asyncTask.execute();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Kept so a recreated screen posts to the same URL.
        outState.putString(URL_KEY, url);

        if(attachmentPictureFile != null) {
            outState.putString(ATTACHMENT_PICTURE_FILE_PATH_KEY, attachmentPictureFile.getPath());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Zero animation resources, so leaving the screen plays no transition.
        this.overridePendingTransition(0, 0);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Android caches the returned dialog per id until removeDialog is called, so this runs
        // once per id until then.
        Dialog dialog = null;

        switch(id) {
            case ATTACHMENT_ALERT_DIALOG:
                dialog = getAttachmentDialog();
                break;
            case REQUEST_IN_PROGRESS_DIALOG:
                // Indeterminate and not cancelable; it is removed by the task callback, not by the
                // user.
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.sending));
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(true);
                dialog = progressDialog;
                break;
            case SUCCESS_DIALOG:
                dialog = getOutcomeDialog(getString(R.string.success));
                break;
            case ERROR_DIALOG:
                dialog = getOutcomeDialog(convertToNotification(errorCode));
                break;
            default:
                dialog = null;
                break;
        }

        return dialog;
    }

    // returns the notification text that should be presented to the user
    private String convertToNotification(int errorCode) {
        String notification;

        // Maps the task's ERROR_ codes to text; any other value falls back to the general server
        // failure string.
        switch(errorCode) {
            case MessagePostageAsyncTask.ERROR_NON_SUCCESS_STATUS:
                notification = getString(R.string.submission_failure);
                break;
            case MessagePostageAsyncTask.ERROR_NOT_ALLOWED_CERTIFICATE:
                notification = getString(R.string.invalid_certificate_failure);
                break;
            case MessagePostageAsyncTask.ERROR_OTHER:
                notification = getString(R.string.other_failure);
                break;
            case MessagePostageAsyncTask.ERROR_FILE_NOT_FOUND:
                notification = getString(R.string.file_not_found);
                break;
            default:
                notification = getString(R.string.general_server_failure);
                break;
        }

        return notification;
    }

    // returns a dialog which lets the user select the attachment to send with the message
    private AlertDialog getAttachmentDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final String galleryItemName = getString(R.string.browse_gallery);
        final String cameraItemName = getString(R.string.take_photo);
        // Index 0 is the gallery and index 1 is the camera.
        final CharSequence items[] = new CharSequence[] {galleryItemName, cameraItemName};

        builder.setCancelable(true).setTitle(getString(R.string.failure)).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Matches by label rather than by index; any item other than the gallery label
                // takes a photo.
                if(items[which].equals(galleryItemName)) {
                    getPictureFromGallery();
                }
                else {
                    takePhoto();
                }
            }
        });

        return builder.create();
    }

    // returns error/success dialogs that notifies user about the outcome of the action
    private AlertDialog getOutcomeDialog(String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Not cancelable, so only the OK button closes it.
        builder.setCancelable(false)
            .setMessage(text)
            .setNeutralButton(getString(R.string.ok_button_caption), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

        return builder.create();
    }

    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full picture into cameraPictureFile instead of returning it in the
        // result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraPictureFile));
        startActivityForResult(intent, CAMERA_REQUEST_CODE);
    }

    private void getPictureFromGallery() {
        // Picks from the images on external storage; the result carries a content URI, which is
        // resolved to a path later.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, GALLERY_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick leaves the attachment and the indicator unchanged.
        if(resultCode != RESULT_OK) {
            return;
        }

        switch(requestCode) {
            case CAMERA_REQUEST_CODE:
                // The camera result carries no path; the file named in EXTRA_OUTPUT becomes the
                // attachment.
                attachmentPictureFile = cameraPictureFile;
                break;
            case GALLERY_REQUEST_CODE:
                Uri galleryPictureUri = data.getData();
                String galleryPictureFilePath = getGalleryPictureFilePath(galleryPictureUri);
                // An item with no row or no path leaves the attachment as it was.
                if(galleryPictureFilePath == null) {
                    return;
                }
                attachmentPictureFile = new File(galleryPictureFilePath);
                break;
        }

        // The indicator is shown after either source supplies a file.
        attachmentPicturePresenceIndicator.setVisibility(View.VISIBLE);
    }

    // Returns the path of the given picture URI on the filesystem
    private String getGalleryPictureFilePath(Uri galleryPictureUri) {
        String[] projection = { MediaColumns.DATA };
        // managedQuery ties the cursor to the activity's lifecycle, so it is not closed here.
        Cursor cursor = managedQuery(galleryPictureUri, projection, null, null, null);
        if(cursor == null || !cursor.moveToFirst()) {
            return null;
        }
        // Throws if the DATA column is absent from the result.
        int filePathColumnIndex = cursor.getColumnIndexOrThrow(MediaColumns.DATA);
        String galleryPictureFilePath = cursor.getString(filePathColumnIndex);

        return galleryPictureFilePath;
    }

    @Override
    protected void onDestroy() {
        // Removes only the camera output, and only when leaving: a screen recreated after a
        // rotation still sends it. Files picked from the gallery stay in place.
        if(isFinishing()) {
            cameraPictureFile.delete();
        }
        super.onDestroy();
    }
}
