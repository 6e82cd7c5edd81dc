/*
 * Lets the user compose a new forum question (title, body, category) with optional attached files
 * and post it. The arguments from newInstance supply the resource version id, current page URL and
 * drawer flag. onViewCreated fills the category spinner from JSON kept in the default shared
 * preferences and wires the buttons. Attachments go through UploadableControllerWithContainer,
 * whose listener callbacks toggle the send button and record how many uploads did not complete.
 * sendNewQuestion validates the form and may warn about unsent uploads. It then resolves the
 * resource's theme, module, matiere and parcours through the content provider, serializes the
 * question with Gson and hands it to an ObservableTaskForum, whose notification reaches update()
 * to show an error or close the screen.
 */
package com.draledex.lib.ui.forum;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.draledex.lib.abstracts.MyAbstractForumActivity;
import com.draledex.lib.abstracts.MyAbstractUploadableFragment;
import com.draledex.lib.comm.ObservableTask.ObservableTaskForum;
import com.draledex.lib.data.provider.Matiere;
import com.draledex.lib.data.provider.Parcours;
import com.draledex.lib.data.provider.Resource;
import com.draledex.lib.data.provider.Theme;
import com.draledex.lib.data.provider.UploadableDocument;
import com.draledex.lib.ui.common.uploadableController.UploadableControllerWithContainer;
import com.draledex.lib.ui.forum.entities.NewQuestionEntity;
import com.draledex.lib.ui.forum.entities.Question;
import com.draledex.belvonex.uploaderManager.presentation.UploadFileValidity;
import com.studilib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import belvonex.loaderManager.tasks.LoaderTask;

/**
 * Fragment that observes the forum post task through update() and receives upload progress from
 * the upload controller through the Listener callbacks further down.
 */
public class ForumNewPostFragment extends MyAbstractUploadableFragment implements Observer, UploadableControllerWithContainer.Listener {

    private static final String EXTRA_RESOURCE_ID = "ressource_id";

    public static final String MATIERES_ID = "matiere_id";
    public static final String MODULES_ID = "module_id";
    public static final String THEMES_ID = "theme_id";
    public static final String RESOURCES_ID = "resource_id";
    /**
     * Resource table queried in sendNewQuestion to find the row whose version column matches
     * mRessourceVersionId.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.draledex.schoolapp.data.Provider/table_resources");
    public static final Uri CONTENT_URI_THEME = Uri.parse("content://com.draledex.schoolapp.data.Provider/table_themes");
    private static final String CURRENT_PAGE_URL = "current_page";
    private static final String EXTRA_RESOURCE_VERSION_ID = "ressource_version_id";
    private static final String IS_DRAWER = "is_drawer";
    private static final boolean mIsTechnicalIssue = false;
    private static final boolean mIsAboutExam = false;
    private static final int mCurrentStep = 0;
    /**
     * Joins a category label to its id in mListCategoriesPrepost and joins the five hierarchy
     * codes in the question path.
     */
    private static final String SEPARATOR = ";";
    private final static boolean allowTosendWithoutFullSetOfTag = false;
    private final ArrayList<String> mListTagSelected = new ArrayList<>();
    private ImageView mNewPhoto;
    /**
     * Entries have the form "label;id" and stay in the same order as the spinner items, so a
     * spinner position indexes this list directly.
     */
    private ArrayList<String> mListCategoriesPrepost;
    private ImageView mSendbut;
    private ImageView mAddattachedocument;
    private ProgressDialog mProgressDialog;
    private TextView mTitle;
    private EditText mContentPost;
    /**
     * Holds the id half of the selected category entry as a string; while it is empty or "-1",
     * sendNewQuestion refuses to send.
     */
    private String mCategory = "";
    private View mVisibilityContainer;
    private boolean mIsDrawer = false;
    private UploadableControllerWithContainer mUploadableController;
    /**
     * Count of canceled plus failed uploads from the last finished batch; zero means sending
     * proceeds without a warning dialog.
     */
    private int mNotSentCount = 0;
    private Button mBack;
    /**
     * Used as the selection argument of the resource query and also sent inside the question.
     */
    private String mRessourceVersionId = "";
    /**
     * Only the last "/" segment of this URL is sent, as the contextual path.
     */
    private String mCurrentPageurl = "";
    private View SvAttachedDocumentList;
    private Spinner mSpinnerPrepostCategory;

    /**
     * Puts the three values under the same keys that onCreate and onSaveInstanceState use.
     */
    public static ForumNewPostFragment newInstance(String ressource_version_id, String currentPageUrl, boolean isDrawer) {
        ForumNewPostFragment forumNewPostFragment = new ForumNewPostFragment();
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_RESOURCE_VERSION_ID, ressource_version_id);
        arguments.putString(CURRENT_PAGE_URL, currentPageUrl);
        arguments.putBoolean(IS_DRAWER, isDrawer);
        forumNewPostFragment.setArguments(arguments);
        return forumNewPostFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments take precedence, and saved state is read only when no arguments exist; both
        // bundles use the same three keys.
        if (getArguments() != null) {
            mRessourceVersionId = getArguments().getString(EXTRA_RESOURCE_VERSION_ID);
            mCurrentPageurl = getArguments().getString(CURRENT_PAGE_URL);
            mIsDrawer = getArguments().getBoolean(IS_DRAWER);
        } else if (savedInstanceState != null) {
            mRessourceVersionId = savedInstanceState.getString(EXTRA_RESOURCE_VERSION_ID);
            mCurrentPageurl = savedInstanceState.getString(CURRENT_PAGE_URL);
            mIsDrawer = savedInstanceState.getBoolean(IS_DRAWER);
        }

        // Managing uploads
        mUploadableController = new UploadableControllerWithContainer(getActivity());
        mUploadableController.setListener(this);

        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View vue_final_new_ui = inflater.inflate(R.layout.forum__reader_new_post_final_form, container, false);
        return vue_final_new_ui;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        SvAttachedDocumentList = v.findViewById(R.id.horizontal_sv_wall_new_post_attached_documents);

        LinearLayout mFilesContainer = v.findViewById(R.id.ll_forum_new_question_container);
        // The container must be bound before any restore below, so restored uploads have a view to
        // appear in.
        mUploadableController.bindContainerView(mFilesContainer);

        mContentPost = v.findViewById(R.id.et_activity_forum_new_question_content);
        mTitle = v.findViewById(R.id.et_forum_new_question_title);
        mAddattachedocument = v.findViewById(R.id.addAttachedDocument);
        mNewPhoto = v.findViewById(R.id.action_new_photo);
        mSendbut = v.findViewById(R.id.buttonsend);
        mSpinnerPrepostCategory = v.findViewById(R.id.spinner_category_prepost_forum);
        mVisibilityContainer = v.findViewById(R.id.container_visibility_forum_new_post);
        mBack = v.findViewById(R.id.butback);
        // An empty or missing preference gives an empty list, so the spinner has no items and
        // mCategory stays "", which blocks sending.
        mListCategoriesPrepost = createListCategoryFromSharedPref();
        ArrayList<String> listName = new ArrayList<>();
        for (String category : mListCategoriesPrepost) {
            // Shows only the label half; for example the entry "Cours;3" appears as "Cours".
            listName.add(category.split(SEPARATOR)[0]);
        }
        final ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, listName);
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mSpinnerPrepostCategory.setAdapter(spinnerAdapter);
        mSpinnerPrepostCategory.setSelection(0);
        mSpinnerPrepostCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps only the id half of the chosen entry, so selecting "Cours;3" sets
                // mCategory to "3". This assumes labels contain no ";", since the split index is
                // fixed.
                mCategory = mListCategoriesPrepost.get(position).split(SEPARATOR)[1];
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // In drawer mode the photo and attachment buttons are hidden, while the send button is
        // shown in both modes.
        if (mIsDrawer) {
            mNewPhoto.setVisibility(View.INVISIBLE);
            mNewPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            mAddattachedocument.setVisibility(View.INVISIBLE);
            mAddattachedocument.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            mSendbut.setVisibility(View.VISIBLE);
        }
        mSendbut.setVisibility(View.VISIBLE);
        mSendbut.setImageResource(R.drawable.ic_send);
        mSendbut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing true makes sendNewQuestion first check for uncompleted uploads and
                // possibly show the warning dialog instead of sending.
                sendNewQuestion(true);
            }
        });
        mAddattachedocument.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDocumentIntent(false);
            }
        });
        mNewPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCameraIntent();
            }
        });
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to the previous fragment in the back stack, whereas the toolbar home
                // item finishes the whole activity.
                getFragmentManager().popBackStackImmediate();
            }
        });

        // Managing upload restore after view rotation or whatever requiring reload of underlying activity
        if (savedInstanceState != null) {
            // Restores only on recreation. This pairs with onSaveInstanceState, which writes the
            // upload state only when the document list is non-empty.
            mUploadableController.resetView();
            mUploadableController.restoreUploadInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        // Skips saving when nothing is attached, so the saved bundle then holds only the three
        // arguments below.
        if (mUploadableController != null && !mUploadableController.getListUploadableDocuments().isEmpty()) {
            mUploadableController.saveUploadInstance(out);
        }
        out.putString(EXTRA_RESOURCE_VERSION_ID, mRessourceVersionId);
        out.putString(CURRENT_PAGE_URL, mCurrentPageurl);
        out.putBoolean(IS_DRAWER, mIsDrawer);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home item closes the host activity rather than popping just this fragment.
                getActivity().finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Parses the stored JSON array, whose objects each carry "libelle" and "id", into "libelle;id"
     * strings. For example [{"libelle":"Cours","id":3}] yields ["Cours;3"]. The preference is read
     * twice, once to test for emptiness and once to parse.
     */
    private ArrayList<String> createListCategoryFromSharedPref() {
        ArrayList<String> list = new ArrayList<>();
        if (!PreferenceManager.getDefaultSharedPreferences(mContext).getString("shared_pref_category_forum", "").isEmpty()) {
            JsonElement jsonElement = new JsonParser().parse(PreferenceManager.getDefaultSharedPreferences(mContext).getString("shared_pref_category_forum", ""));
            for (JsonElement jelement : jsonElement.getAsJsonArray()) {
                list.add(jelement.getAsJsonObject().get("libelle").getAsString() + SEPARATOR + jelement.getAsJsonObject().get("id").getAsInt());
            }
        }
        return list;
    }

    /**
     * Checks run in a fixed order (category, then content, then title), and the first failure
     * shows a toast and stops. Only then does the upload warning or the actual send happen.
     */
    private void sendNewQuestion(boolean checkWarnAboutFailedUpload) {
        if (mCategory.isEmpty() || "-1".equals(mCategory)) {
            Toast.makeText(mContext, getString(R.string.toast_message_forum_new_post_error_no_category_selected), Toast.LENGTH_LONG).show();
            return;
        }
        if (mContentPost.getText().toString().isEmpty()) {
            Toast.makeText(mContext, getString(R.string.toast_message_forum_new_post_error_content_empty), Toast.LENGTH_LONG).show();
            return;
        }
        if (mTitle.getText().toString().isEmpty()) {
            Toast.makeText(mContext, getString(R.string.toast_message_forum_new_post_error_title_empty), Toast.LENGTH_LONG).show();
            return;
        }

        // Checking if we might have to warn the user about upload failed
        if (checkWarnAboutFailedUpload && checkAndNotifyNotSentUploads()) {
            return;
        }


        // Looks up the resource row whose ressources_champ_2 column equals the version id passed
        // to this fragment.
        final Cursor itemCursor = mContext.getContentResolver().query(CONTENT_URI, null, "ressources_champ_2=?", new String[]{mRessourceVersionId}, null);
        // Sending needs at least one matching row; otherwise a failure toast is shown and nothing
        // is posted.
        if (itemCursor != null && !itemCursor.isClosed() && itemCursor.getCount() != 0) {
            mProgressDialog = new ProgressDialog(getActivity(),
                    android.R.style.Theme_Material_Light_Dialog_Alert);
            mProgressDialog.setMessage(getString(R.string.dialog_sending_message));
            // Not cancelable so the user cannot dismiss it mid-send; update() cancels it when the
            // task reports back.
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

            // Only the first matching row is used.
            itemCursor.moveToFirst();
            String result = "";
            // Walks up the hierarchy one parent id at a time: resource to theme, theme to module,
            // module to matiere, matiere to parcours.
            Resource resourceWithUnits = Resource.Resources.buildFromCursorWithChild(mContext.getContentResolver(), itemCursor);
            Theme theme = Theme.Themes.getThemeFromId(mContext.getContentResolver(), resourceWithUnits.mThemeId, false);
            com.draledex.lib.data.provider.Module module = com.draledex.lib.data.provider.Module.Modules.getModuleFromId(mContext, theme.mModuleId);
            Matiere matiere = Matiere.Matieres.getMatiereFromId(mContext, module.mMatiereId);
            final Parcours parcours = Parcours.ParcoursM.getParcoursFromDBId(mContext, matiere.mParcoursId);

            // Builds a code path from the top of the hierarchy down, e.g. parcours "P1", matiere
            // "M2", module "MD3", theme "T4" and resource "R5" give "P1;M2;MD3;T4;R5".
            result = parcours.mCode + SEPARATOR + matiere.mCode + SEPARATOR + module.mCode + SEPARATOR + theme.mCode + SEPARATOR + resourceWithUnits.mCode;


            // Contextual path
            String[] strSplit = mCurrentPageurl.split("/");
            // Takes the last segment, so ".../cours/page12" gives "page12", and a URL without "/"
            // is used whole.
            String contextualPath = strSplit[strSplit.length - 1];

            // Preparing upload ids
            List<String> uploadsGuuids = new ArrayList<>();
            for (UploadableDocument uploadableDocument : mUploadableController.getListUploadableDocuments()) {
                // Documents without a guuid are logged and left out, so the question is sent with
                // only the uploads that have one.
                if (!uploadableDocument.getGuuid().equals("")) {
                    uploadsGuuids.add(uploadableDocument.getGuuid());
                } else {
                    Log.e("ForumNewPostFragment", "sendNewQuestion() - Upload guuid not found for taskId: " + uploadableDocument.getTaskId() + " - file: " + uploadableDocument.getFilePath());
                }

            }

            // Preparing question data
            Question questionToSend = new Question(mTitle.getText().toString(), mContentPost.getText().toString(), result, mCategory, parcours.mId, theme.mId, contextualPath, mRessourceVersionId);
            NewQuestionEntity newQuestionEntity = new NewQuestionEntity(questionToSend, uploadsGuuids);
            Gson mGson = new Gson();
            // The whole entity, question plus guuid list, is serialized as one JSON string for the
            // task.
            String jsonQuestionData = mGson.toJson(newQuestionEntity);

            ObservableTaskForum taskForum = new ObservableTaskForum(mContext, ObservableTaskForum.POST_FORUM_ASK_QUESTION, jsonQuestionData, null, null);
            // Registering this fragment as observer is how the POST_FORUM_ASK_QUESTION result
            // reaches update().
            taskForum.addObserver(this);
        } else {
            Log.e("ForumNewPostFragment", "sendNewQuestion() - Invalid cursor! Operation aborted.");
            Toast.makeText(mContext, getString(R.string.dialog_message_forum_upload_message_failed), Toast.LENGTH_LONG).show();
        }
        // Closes the cursor on both the success and the failure path.
        if (itemCursor != null) {
            itemCursor.close();
        }

    }

    @Override
    protected String getPageNameForAnalytics() {
        return getResources().getString(R.string.GA_SCREEN_FORUM_NEW_POST);
    }

    @Override
    protected void isConnected() {
    }

    @Override
    protected void notConnected() {
    }

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    public void update(Observable o, Object arg) {
        // Ignores notifications that arrive after the fragment has left its activity, since the
        // dialogs and back-stack calls below need it.
        if (getActivity() == null) return;
        // The notification argument is the task type id, so it is compared against the task
        // constants to pick the branch.
        if (ObservableTaskForum.POST_FORUM_ASK_QUESTION == (Integer) arg) {
            // Dismisses the progress dialog opened in sendNewQuestion before any outcome is shown.
            mProgressDialog.cancel();
            String result = ((ObservableTaskForum) o).getmResult();
            // Failures are recognised by the result body starting with an ERROR JSON key; any
            // other body counts as success.
            if (result.startsWith("{\"ERROR\":")) {
                if (getActivity() instanceof MyAbstractForumActivity) {
                    // The flag lives on the activity, so the error dialog is shown at most once
                    // per activity instance, even across several failed sends.
                    if (!((MyAbstractForumActivity) getActivity()).mIsWarnedAboutConnectivityDialog) {
                        // One exact connectivity error body selects the no-network message; every
                        // other error body gets the try-later message.
                        new MaterialAlertDialogBuilder(getActivity()).setMessage(((result.equals("{\"ERROR\":\" Connexion impossible. Veuillez vérifier l'état de votre connexion.\"}")) ? R.string.dialog_message_no_network : R.string.essayez_plus_tard))
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                }).show();
                        ((MyAbstractForumActivity) getActivity()).mIsWarnedAboutConnectivityDialog = true;
                    }
                }
            } else {
                // On success the unsent count is reset and the attachments are cleared before
                // leaving, so none of them carry over.
                mNotSentCount = 0;
                mUploadableController.clear();
                getFragmentManager().popBackStackImmediate();
            }
        } else if (ObservableTaskForum.GET_FORUM_CATEGORY == (Integer) arg) {
            ((ObservableTaskForum) o).getmResult().startsWith("{\"ERROR\":");
        }
    }

    @Override
    public void onDestroy() {
        if (mUploadableController != null) {
            // Releases the controller only when the fragment is destroyed, matching its creation
            // in onCreate.
            mUploadableController.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void getAllViews(View v) {
        if (mUploadableController != null) {
            // Rebinds the upload list to the container in the given view, the same container
            // onViewCreated binds.
            mUploadableController.bindContainerView((LinearLayout) v.findViewById(R.id.ll_forum_new_question_container));
        } else {
            Log.e("ForumNewPostFragment", "getAllViews() - Error! Unable to set container view!!! Cause: mUploadableController is NULL");
        }

    }

    private void disableSendButton(boolean disable) {
        // Sanity check
        if (mSendbut == null) {
            return;
        }

        // Disable or re-enable the send button
        if (disable) {

            mSendbut.setEnabled(false);
            // Lowers the icon alpha to 130 out of 255 so the disabled state is visible;
            // re-enabling restores full opacity.
            mSendbut.setImageAlpha(130);
        } else {
            mSendbut.setEnabled(true);
            mSendbut.setImageAlpha(255);
        }
    }

    private boolean checkAndNotifyNotSentUploads() {
        // Checking if we might have to warn the user about upload failed
        if (mNotSentCount == 0) {
            return false;
        }

        // Creating alert dialog builder
        AlertDialog alert = new MaterialAlertDialogBuilder(getContext())
                .setTitle(getString(R.string.dialog_title_upload_message_failed_tasks))
                .setMessage(getString(R.string.dialog_message_upload_message_failed_tasks))
                .setPositiveButton(getString(R.string.button_retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Starting retry loader task then dismissing dialog
                        mUploadableController.retryFailedUploads();
                        // Retry restarts only the failed uploads and does not send; the user has
                        // to press send again afterwards.
                        dialog.cancel();

                    }
                }).setNegativeButton(getString(R.string.button_send_anyway), new DialogInterface.OnClickListener() {
                    // This flavor of the sendNewQuestion function will do nothing in method checkAndNotifyNotSentUploads()
                    // because it has been called with false as argument, so it will effectively send question

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Calling with false sends immediately even though some uploads did not
                        // complete.
                        sendNewQuestion(false);
                        dialogInterface.cancel();
                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).create();

        alert.show();
        // The buttons are fetched after show() because an AlertDialog only creates its button
        // views once it is shown.
        Button negativeButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setTextColor(getResources().getColor(R.color.dialogNegativeButtonText));
        Button positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setTextColor(getResources().getColor(R.color.dialogPositiveButtonText));
        // Returning true tells sendNewQuestion to stop and leave the decision to the dialog.
        return true;

    }

    /*
     * Upload controller handling
     */
    @Override
    public final void onNewDocumentReadyForUpload(File file) {
        // Rejects a file that is already attached, showing a short toast instead of uploading it
        // twice.
        boolean fileAddedAlready = mUploadableController.isAlreadyUploaded(file);
        if (fileAddedAlready) {
            //Show message to indicate the file is already added
            Toast.makeText(mContext, mContext.getString(R.string.message_attachment_file_already_added), Toast.LENGTH_SHORT).show();
            return;
        }
        mUploadableController.uploadFile(file);
    }

    /*
     * Upload controller handling
     */
    @Override
    public void onUploadManagerStart() {
        // Sending is blocked while uploads run, so a question cannot go out with guuids still
        // missing.
        disableSendButton(true);
    }

    @Override
    public void onUploadManagerDone(int successCount, int canceledCount, int failedCount, int totalCount) {
        disableSendButton(false);

        // Storing non complete upload count
        mNotSentCount = canceledCount + failedCount;
    }

    @Override
    public void onUploadCanceled(String fileName, UploadableDocument uploadableDocument) {
    }

    @Override
    public void onUploadRemovedByUser(String fileName, UploadableDocument uploadableDocument) {
    }

    @Override
    public void onUploadRejected(String fileName, UploadFileValidity.UploadRejectionCause uploadRejectionCause, UploadableDocument uploadableDocument) {
        // Creating rejection error message
        String dialogMessage = getString(R.string.dialog_message_forum_upload_message_failed);
        // Only the size limits get their own message; any other rejection cause keeps the generic
        // failure text set above.
        switch (uploadRejectionCause) {
            case MAX_SIZE_LIMIT:
                dialogMessage = getString(R.string.dialog_message_upload_document_failed_max_size);
                break;
            case MIN_SIZE_LIMIT:
                dialogMessage = getString(R.string.dialog_message_upload_document_failed_min_size);
                break;
        }

        // Creating and showing alert to user
        new MaterialAlertDialogBuilder(getContext())
                .setTitle(getString(R.string.dialog_title_forum_upload_message_failed))
                .setMessage(dialogMessage)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    public void onUploadFailed(String fileName, LoaderTask.TaskFailureCause taskFailureCause, UploadableDocument uploadableDocument) {
    }
}
