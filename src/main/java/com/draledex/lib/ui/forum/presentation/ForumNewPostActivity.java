/*
 * Walks the user through choosing tags for a new forum question, one level per step. The levels
 * are Parcours, Matiere, Module, Theme and Resource rows, each read from provider cursors into a
 * RecyclerView; after them the title, content and category form is shown with the attachment
 * actions. Each picked code is appended to mListTagSelected and each clicked row string to the
 * navigation history. Back navigation and state restoration both rebuild the current step by
 * replaying the last history entry through nextSelectionStep. Attachments go through
 * UploadableControllerWithContainer, whose listener callbacks switch the send action on and off
 * and count uploads that did not succeed. Sending validates the form, serializes a
 * NewQuestionEntity with Gson and hands it to an ObservableTaskForum; update finishes the activity
 * on a non-error result.
 */
package com.draledex.lib.ui.forum.presentation;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.draledex.lib.abstracts.MyAbstractForumUploadableActivity;
import com.draledex.lib.comm.ObservableTask.ObservableTaskForum;
import com.draledex.lib.data.forum.ThreadFilters;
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
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import belvonex.loaderManager.tasks.LoaderTask;

/**
 * mCurrentStep is the state shared by every step: 1 to 5 show a selectable list, and any higher
 * value shows the writing form.
 */
public class ForumNewPostActivity extends MyAbstractForumUploadableActivity implements Observer,
        UploadableControllerWithContainer.Listener {

    //region static variables
    private static final int ID_POSITION = 2;
    private static final String EXTRA_PAGE_URL = "page_url";
    private static final String EXTRA_THREAD_FILTERS = "extra_thread_filters";
    /**
     * Index of the display text; only field 0 is shown in rows and in the category spinner.
     */
    private static final int NAME_POSITION = 0;
    /**
     * Index of the code that is appended to mListTagSelected when a row is clicked.
     */
    private static final int TAG_POSITION = 1;
    /**
     * In the four-field resource rows built by stepFive, field 3 holds the ressources_champ_2
     * column, which is stored as the resource version id.
     */
    private static final int RESOURCE_ID_POSITION = 3;
    /**
     * In the six-field theme rows built by stepFour, field 3 holds the theme_id column.
     */
    private static final int THEME_ID_POSITION = 3;
    /**
     * Used as a field count: a row string that splits into exactly 6 parts is a theme row.
     */
    private static final int MAX_STEPS_TO_RESSOURCE = 6;
    private static final int MAX_STEPS_TO_EXAM = 2;
    /**
     * Separates fields inside row strings, spinner entries and the outgoing tag list.
     */
    private static final String SEPARATOR = ";";
    private static final int EXAMEN = 1;
    private static final int ADMINISTRATION = 2;
    private static final int TECHNICAL = 3;
    //endregion

    //region private variables
    private final ArrayList<String> mListTagSelected = new ArrayList<>();
    /**
     * The full row string of each clicked row, one per clicked step; it is the source for
     * replaying steps on back and on restore.
     */
    private final ArrayList<String> mNavigationHistoryTagSelected = new ArrayList<>();
    private final ArrayList<String> mListTag = new ArrayList<>();
    private TextView mSelectionAssistance;
    private TextView mTitle;
    private EditText mContentPost;
    private ProgressDialog mProgressDialog;
    private Spinner mSpinnerPrepostCategory;
    private ArrayList<String> mListCategoriesPrepost;
    private PrepostAdapter mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    private View mVisibilityContainer;
    /**
     * 0 before the first step; nextSelectionStep raises it to 1 on the first call.
     */
    private int mCurrentStep = 0;
    /**
     * The id part of the selected spinner entry; an empty value or "-1" blocks sending.
     */
    private String mCategory = "";
    private String mRessourceVersionId;
    private String mThemeId;
    private Button mSkipButton;
    /**
     * Set once a step yields no rows, so the question may be sent before step 5 is reached;
     * cleared when going back.
     */
    private boolean allowTosendWithoutFullSetOfTag = false;

    private UploadableControllerWithContainer mUploadableController;
    private Button mButtonPrevious;
    private MenuItem mSendButton;
    /**
     * Read in onPrepareOptionsMenu; true while tags are still being picked, which hides the first
     * three menu items.
     */
    private boolean mHideSendIconsMenu = true;
    private String mPageurl = null;
    private ThreadFilters threadFilters;

    // Data Loss prevention fields
    private int mNotSentCount = 0;
    //endregion

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result is set to OK up front, so every way of leaving this screen reports OK.
        setResult(RESULT_OK);

        //searching for a pageurl into the bundle
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The page URL is read from the extras but not used anywhere in this class.
            mPageurl = (String) bundle.get(EXTRA_PAGE_URL);
            threadFilters = bundle.getParcelable(EXTRA_THREAD_FILTERS);
        }
        // For a FORUM_PARCOURS thread the parcours is already known: its code becomes the first
        // tag, and starting at step 5 means the first nextSelectionStep call goes to step 6, which
        // opens the writing form directly.
        if(threadFilters!=null && "FORUM_PARCOURS".equals(threadFilters.forumTypeCode)) {
            mCurrentStep = 5;
            Parcours parcours = Parcours.ParcoursM.getParcoursFromId(getApplicationContext(),threadFilters.parcoursId);
            mListTagSelected.add(parcours.mCode);

        }
        // The controller must exist before getAllView, because getAllView binds the attachment
        // container to it.
        mUploadableController = new UploadableControllerWithContainer(this);
        mUploadableController.setListener(this);

        setContentView(R.layout.forum_new_post_activity);
        // -1 is MATCH_PARENT, so the window fills the screen in both directions.
        getWindow().setLayout(-1, -1);

        getAllView();
        mListCategoriesPrepost = createListCategoryFromSharedPref();
        mRecyclerAdapter = new PrepostAdapter(new ArrayList<>());
        mRecyclerView.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mRecyclerAdapter);

        ArrayList<String> list = new ArrayList<>();
        for (String category : mListCategoriesPrepost) {
            // Each category entry is "libelle;id"; the spinner shows only the part before the
            // first separator.
            list.add(category.split(SEPARATOR)[0]);
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, list);
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mSpinnerPrepostCategory.setAdapter(dataAdapter);
        mSpinnerPrepostCategory.setSelection(0);

        mSpinnerPrepostCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the id part of the matching entry; position lines up with
                // mListCategoriesPrepost because the spinner list was built from it in the same
                // order.
                mCategory = mListCategoriesPrepost.get(position).split(SEPARATOR)[1];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Ne rien faire
            }
        });

        createListCategoryFromSharedPref();

        // Starts the selection flow: step goes from 0 to 1, or from 5 to 6 in the FORUM_PARCOURS
        // case.
        nextSelectionStep(null, null);


    }

    @Override
    protected void onDestroy() {
        if (mUploadableController != null) {
            // The upload controller is released before the activity itself is destroyed.
            mUploadableController.destroy();
        }

        super.onDestroy();
    }

    @Override
    public String getPageNameForAnalytics() {
        return getString(R.string.GA_SCREEN_FORUM_NEW_POST);
    }

    private void getAllView() {
        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.title_activity_new_question);
        }

        mSelectionAssistance = (TextView) findViewById(R.id.tv_selection_assistance);
        mSelectionAssistance.setText(getResources().getText(R.string.forum_prepost_first_step));
        mSpinnerPrepostCategory = (Spinner) findViewById(R.id.spinner_category_prepost_forum);
        mContentPost = (EditText) findViewById(R.id.et_activity_forum_new_question_content);
        mTitle = (TextView) findViewById(R.id.et_forum_new_question_title);

        LinearLayout attachmentContainer = (LinearLayout) findViewById(R.id.ll_forum_new_question_container);
        // Attachment views are added to this container by the upload controller.
        mUploadableController.bindContainerView(attachmentContainer);

        mVisibilityContainer = findViewById(R.id.container_visibility_forum_new_post);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_prepost_tag_selection);

        mSkipButton = (Button) findViewById(R.id.btn_skip_steps);
    }


    /**
     * Returns to the previous list. nextSelectionStep adds one step and one tag back, so this
     * removes two of each first. Example: step 4, tags [P, M, Mo], three history entries: step
     * becomes 2, tags become [P], history keeps two entries, and replaying the Matiere entry gives
     * step 3 and tags [P, M], with the module list shown again.
     */
    private void previousSelectionStep() {
        mCurrentStep--;
        allowTosendWithoutFullSetOfTag = false;
        mCurrentStep--;
        mListTagSelected.remove(mListTagSelected.size() - 1);
        // When going back from step 2 only one tag exists, so the second removal is skipped; the
        // history then becomes empty and the flow restarts at step 1.
        if (mListTagSelected.size() > 0) {
            mListTagSelected.remove(mListTagSelected.size() - 1);
        }
        if (mNavigationHistoryTagSelected.size() > 0) {
            mNavigationHistoryTagSelected.remove(mNavigationHistoryTagSelected.size() - 1);
        }
        // The theme and resource ids are taken again from the entries still in the history.
        mThemeId = null;
        mRessourceVersionId = null;
        for (String entry : mNavigationHistoryTagSelected) {
            String[] fields = entry.split(SEPARATOR);
            // Only a six-field theme row still in the history restores a theme id.
            if (MAX_STEPS_TO_RESSOURCE == fields.length) {
                mThemeId = fields[THEME_ID_POSITION];
            }
        }

        // The tag list is shown again and the writing form is hidden before the step is reloaded.
        allowToWrite(false);

        if (mNavigationHistoryTagSelected.size() > 0) {
            int index = 0;
            if (1 < mNavigationHistoryTagSelected.size()) {
                index = mNavigationHistoryTagSelected.size() - 1;
            }
            // Field 1 is the row's code and field 2 its id, so the step that followed this row is
            // rebuilt.
            nextSelectionStep(mNavigationHistoryTagSelected.get(index).split(SEPARATOR)[1], mNavigationHistoryTagSelected.get(index).split(SEPARATOR)[2]);
        } else {
            nextSelectionStep(null, null);
        }
    }

    /**
     * Re-bind the parcelable uploadable documents
     * @param savedInstanceState {@link Bundle} saved instance state
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, which has already shown step 1 (or the form); the values restored
        // here are replayed in onPostCreate.
        super.onRestoreInstanceState(savedInstanceState);

        if (mUploadableController != null) {
            mUploadableController.resetView();
            mUploadableController.restoreUploadInstanceState(savedInstanceState);
        }

        mCurrentStep = savedInstanceState.getInt("currentStep");
        if (savedInstanceState.getString("category") != null) {
            mCategory = savedInstanceState.getString("category");
        }
        if (savedInstanceState.getString("listTagSelected") != null) {
            mListTagSelected.clear();
            // The saved string has a trailing '☺', and String.split drops trailing empty strings.
            // For example, "L1☺MATH☺" gives [L1, MATH].
            Collections.addAll(mListTagSelected, savedInstanceState.getString("listTagSelected").split("☺"));
        }
        if (savedInstanceState.getString("listTagHistory") != null) {
            // Items are appended rather than cleared first; for a recreated activity the history
            // is still empty at this point.
            Collections.addAll(mNavigationHistoryTagSelected, savedInstanceState.getString("listTagHistory").split("☺"));
        }
        if (savedInstanceState.getString("mRessourceVersionId") != null) {
            mRessourceVersionId = savedInstanceState.getString("mRessourceVersionId");
        }
        if (savedInstanceState.getString("mThemeId") != null) {
            mThemeId = savedInstanceState.getString("mThemeId");
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.new_post, menu);
        return true;
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Register reference for later usage
        mSendButton = menu.findItem(R.id.action_send);

        // Disable Send button if tasks are running
        boolean isBerthing = mUploadableController.isUploading();
        // The send action stays disabled while any upload is running, so a question is not sent
        // with attachments that are not ready.
        disableSendButton(isBerthing);

        // The first three menu items are treated as the send and attachment actions; they appear
        // only once the writing form is visible.
        if(mHideSendIconsMenu){
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
            menu.getItem(2).setVisible(false);
        }
        else{
            menu.getItem(0).setVisible(true);
            menu.getItem(1).setVisible(true);
            menu.getItem(2).setVisible(true);
        }





        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int idItem = item.getItemId();

        if (idItem == R.id.action_send) {
            // attempt to send with uploads check
            sendNewQuestion(true);
        } else if (idItem == R.id.action_attachments) {
            startDocumentIntent(false);
        } else if (idItem == R.id.action_new_photo) {
            startCameraIntent();
        } else if (android.R.id.home == idItem) {
            finish();
            // Home closes the screen without going back through the tag steps.
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
        // Handled items other than home return false.
        return false;
    }

    /**
     * Validates category, content and title in that order and stops at the first failure with a
     * toast. It then builds the tag string, shows a blocking progress dialog and starts the post
     * task, whose result arrives in update. If earlyCheckUpload is false, the check for unsent
     * uploads is skipped.
     */
    private void sendNewQuestion(boolean earlyCheckUpload) {
        if (mCategory.isEmpty() || "-1".equals(mCategory)) {
            Toast.makeText(getApplicationContext(), getString(R.string.toast_message_forum_new_post_error_no_category_selected), Toast.LENGTH_LONG).show();
            return;
        }

        if (mContentPost.getText().toString().isEmpty()) {
            Toast.makeText(getApplicationContext(), getString(R.string.toast_message_forum_new_post_error_content_empty), Toast.LENGTH_LONG).show();
            return;
        }

        if (mTitle.getText().toString().isEmpty()) {
            Toast.makeText(getApplicationContext(), getString(R.string.toast_message_forum_new_post_error_title_empty), Toast.LENGTH_LONG).show();
            return;
        }

        // Checks upload status if earlyCheckUpload is set
        if (earlyCheckUpload && checkAndNotifyNotSentUploads()) {
            // let AlertDialog handle the user choice
            return;
        }

        String listTag = "";
        int i = 0;
        StringBuilder sb = new StringBuilder();
        // Only the first three codes are kept, each followed by ';'. Tags [L1, MATH, ALG, X] give
        // "L1;MATH;ALG;".
        for (String tag : mListTagSelected) {
            if (i < 3) {
                sb.append(tag).append(';');
                i++;
            } else {
                break;
            }
        }

        // The trailing ';' is removed ("L1;MATH;ALG"), but only when at least one tag exists and
        // either step 5 was reached or a step came up empty. Otherwise the tag error toast is
        // shown.
        if (1 < sb.length() && (5 <= mCurrentStep || allowTosendWithoutFullSetOfTag)) {
            listTag = sb.toString().substring(0, sb.toString().length() - 1);
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.toast_message_forum_new_post_error_tag), Toast.LENGTH_LONG).show();
            return;
        }

        mProgressDialog = new ProgressDialog(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        mProgressDialog.setMessage(getString(R.string.dialog_sending_message));
        // The dialog cannot be dismissed by the user; update cancels it when the post task reports
        // back.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        List<String> list = new ArrayList<>();
        for (UploadableDocument document : mUploadableController.getListUploadableDocuments()) {
            final String guuid = document.getGuuid();
            // Only documents with a server guuid are attached; the others are logged and left out
            // of the question.
            if (!guuid.equals("")) {
                list.add(guuid);
            } else {
                Log.e("ForumNewPostActivity", "sendNewQuestion() - Upload guuid not found for taskId: "
                        + document.getTaskId()
                        + " - file: "
                        + document.getFilePath());
            }
        }

        Question question;

            // An unset theme id or resource version id is sent as "0".
            question = new Question(
                    mTitle.getText().toString(),
                    mContentPost.getText().toString(),
                    listTag,
                    mCategory,
                    String.valueOf(threadFilters == null ? null : threadFilters.parcoursId),
                    mThemeId == null ? "0" : mThemeId,
                    null,
                    mRessourceVersionId == null ? "0" : mRessourceVersionId

            );


        NewQuestionEntity questionEntity = new NewQuestionEntity(question, list);

        final Gson gson = new Gson();
        String jsonQuestion = gson.toJson(questionEntity);

        ObservableTaskForum task = new ObservableTaskForum(getApplicationContext(),
                ObservableTaskForum.POST_FORUM_ASK_QUESTION,
                jsonQuestion,
                null,
                null);
        // The activity observes the task, so update receives its result code.
        task.addObserver(this);
    }

    /**
     * Runs after onRestoreInstanceState. When a history exists, the last step is rebuilt by
     * undoing one step and one tag and replaying the last history entry. Example: restored step 3
     * and tags [L1, MATH] become step 2 and [L1], then the replay restores step 3 and [L1, MATH]
     * and reloads that step's list.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (!mNavigationHistoryTagSelected.isEmpty()) {
            mCurrentStep--;
            mListTagSelected.remove(mListTagSelected.size() - 1);
            allowToWrite(false);
            nextSelectionStep(mNavigationHistoryTagSelected.get(mNavigationHistoryTagSelected.size() - 1).split(SEPARATOR)[1],
                    mNavigationHistoryTagSelected.get(mNavigationHistoryTagSelected.size() - 1).split(SEPARATOR)[2]);
        }
    }

    /**
     * Switches between the two modes. true hides the tag list and the selection header and shows
     * the writing form and menu actions; false does the reverse. Either way the menu is
     * invalidated so onPrepareOptionsMenu applies the new visibility.
     */
    private void allowToWrite(boolean show) {
        if (show) {
            mRecyclerView.setVisibility(View.GONE);
            mVisibilityContainer.setVisibility(View.VISIBLE);
            findViewById(R.id.container_prepost).setVisibility(View.GONE);
            mHideSendIconsMenu = false;
            // refresh Menu
            supportInvalidateOptionsMenu();
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            // The category spinner is hidden while picking tags.
            mSpinnerPrepostCategory.setVisibility(View.GONE);
            mVisibilityContainer.setVisibility(View.GONE);
            findViewById(R.id.container_prepost).setVisibility(View.VISIBLE);
            mHideSendIconsMenu = true;
            // refresh Menu
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Advances one step: appends courseCode (when not null) to the tags, refreshes the breadcrumb
     * and reloads the list with children of courseId. Each step method adds rows straight into the
     * adapter's list. When a step yields no rows, or the step is past 5, the writing form is shown
     * instead.
     */
    private void nextSelectionStep(String courseCode, String courseId) {
        if (courseCode != null) {
            mListTagSelected.add(courseCode);
        }
        mCurrentStep++;

        TextView mTvTagInProgress = (TextView) findViewById(R.id.tv_activity_forum_tag_in_progress);
        handleTag(mTvTagInProgress);
        // The skip button is hidden here, and only stepFive shows it again.
        mSkipButton.setVisibility(View.GONE);
        mSpinnerPrepostCategory.setVisibility(View.GONE);
        mSpinnerPrepostCategory.setVisibility(View.VISIBLE);
        // Rows from the previous step are removed before the step method adds the new ones.
        mRecyclerAdapter.clearList();

        // Hack => first step of prepost selection starts with 1
        switch (mCurrentStep) {
            case 1:
                stepOne();
                break;
            case 2:
                stepTwo(courseId);
                break;
            case 3:
                stepThree(courseId);
                break;
            case 4:
                stepFour(courseId);
                break;
            case 5:
                stepFive(courseId);
                break;
            // Step 6 and above have nothing left to pick: the tags are complete.
            default:
                allowToWrite(true);
                break;

        }

        // An empty level, such as a theme with no resources, ends the selection early but still
        // allows sending with the tags gathered so far.
        if (mRecyclerAdapter.getItemCount() == 0) {
            allowTosendWithoutFullSetOfTag = true;
            allowToWrite(true);
        }
    }

    /**
     * Shows the selected codes as a breadcrumb, or hides the view when no tag exists (the text is
     * then empty). For example, [L1] builds " {fa-tag} L1 > ", and removing the last two
     * characters leaves " {fa-tag} L1 ".
     */
    private void handleTag(TextView tv) {
        StringBuilder s = new StringBuilder();

        for (String tag : mListTagSelected) {
            s.append(" {fa-tag} ").append(tag).append(" > ");
        }

        if (s.length() < 3) {
            tv.setVisibility(View.GONE);
        } else {
            StringBuilder sb = new StringBuilder(s);

            tv.setText(sb.substring(0, s.length() - 2));
            tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Lists every Parcours row as "parcours_title;parcours_code;_id"; onBindViewHolder greys out
     * the rows whose forum is not enabled.
     */
    private void stepOne() {
        mSelectionAssistance.setText(getResources().getText(R.string.forum_prepost_ressource_step_one));

        Cursor c = getContentResolver().query(Parcours.ParcoursM.CONTENT_URI, null, null, null, null);

        // A null cursor and an empty cursor are both handled by leaving the list empty.
        if (c != null && c.getCount() != 0) {
            c.moveToFirst();
            do {
                mRecyclerAdapter.mListTagPrepost.add(c.getString(c.getColumnIndex("parcours_title"))
                        + SEPARATOR
                        + c.getString(c.getColumnIndex("parcours_code"))
                        + SEPARATOR
                        + c.getString(c.getColumnIndex("_id")));
            } while (c.moveToNext());

            mRecyclerAdapter.notifyDataSetChanged();
        }
        if (c != null) {
            c.close();
        }

    }

    /**
     * Lists Matiere rows under the chosen Parcours id as "title;code;_id".
     */
    private void stepTwo(String courseId) {
        mSelectionAssistance.setText(getResources().getText(R.string.forum_prepost_ressource_step_two));


        Cursor c = Matiere.Matieres.getCursorFromParent(getApplicationContext(), courseId);


        // The do-while runs only after the count check, because moveToFirst on an empty cursor
        // would leave nothing to read.
        if (c.getCount() != 0) {
            c.moveToFirst();

            do {
                mRecyclerAdapter.mListTagPrepost.add(c.getString(c.getColumnIndex("matiere_title"))
                        + SEPARATOR
                        + c.getString(c.getColumnIndex("matiere_code"))
                        + SEPARATOR
                        + c.getString(c.getColumnIndex("_id")));
            } while (c.moveToNext());
            mRecyclerAdapter.notifyDataSetChanged();

        }
        c.close();

    }


    /**
     * Lists Module rows under the chosen Matiere id in the same three-field form.
     */
    private void stepThree(String moduleId) {
        mSelectionAssistance.setText(getResources().getText(R.string.forum_prepost_ressource_step_three));

        Cursor c = com.draledex.lib.data.provider.Module.Modules.getCursorFromParent(getApplicationContext(), moduleId);
        if (c.getCount() != 0) {

            c.moveToFirst();

            do {
                mRecyclerAdapter.mListTagPrepost.add(c.getString(c.getColumnIndex("module_title"))
                        + SEPARATOR
                        + c.getString(c.getColumnIndex("module_code"))
                        + SEPARATOR
                        + c.getString(c.getColumnIndex("_id")));
            } while (c.moveToNext());
            mRecyclerAdapter.notifyDataSetChanged();
        }
        c.close();
    }

    /**
     * Lists Theme rows under the chosen Module id. The three extra theme_id fields make a
     * six-field row, which the click handler recognizes to store the theme id.
     */
    private void stepFour(String unitId) {

        mSelectionAssistance.setText(getResources().getText(R.string.forum_prepost_ressource_step_four));

        // Unlike the earlier steps, this query and the resource query receive a ContentResolver
        // instead of a Context.
        Cursor c = Theme.Themes.getCursorFromParent(getApplicationContext().getContentResolver(), unitId);

        if (c.getCount() != 0) {
            c.moveToFirst();

            do {
                mRecyclerAdapter.mListTagPrepost.add(c.getString(c.getColumnIndex("theme_title"))
                        + SEPARATOR
                        + c.getString(c.getColumnIndex("theme_code"))
                        + SEPARATOR
                        + c.getString(c.getColumnIndex("_id"))
                        + SEPARATOR
                        + c.getString(c.getColumnIndex("theme_id"))
                        + SEPARATOR
                        + c.getString(c.getColumnIndex("theme_id"))
                        + SEPARATOR
                        +
                        c.getString(c.getColumnIndex("theme_id")));
            } while (c.moveToNext());
            mRecyclerAdapter.notifyDataSetChanged();
        }
        c.close();
    }

    /**
     * Lists Resource rows under the chosen Theme id. The skip button opens the writing form
     * without picking a resource; the tag count by then meets sendNewQuestion's step 5
     * requirement.
     */
    private void stepFive(String themeId) {

        mSkipButton.setVisibility(View.VISIBLE);

        mSkipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the writing form without advancing mCurrentStep, so the step stays at 5.
                allowToWrite(true);

                view.setVisibility(View.GONE);
            }
        });

        mSelectionAssistance.setText(getResources().getText(R.string.forum_prepost_ressource_step_five));

        Cursor c = Resource.Resources.getCursorFromParent(getApplicationContext().getContentResolver(), themeId);

        if (c.getCount() != 0) {

            c.moveToFirst();


            do {
                // The display text is "category : title". The four fields are display, code, _id
                // and ressources_champ_2; that field count marks a resource row.
                mRecyclerAdapter.mListTagPrepost.add(c.getString(c.getColumnIndex("resource_category_code"))
                        + " : "
                        + c.getString(c.getColumnIndex("resource_title"))
                        + SEPARATOR
                        + c.getString(c.getColumnIndex("resource_code"))
                        + SEPARATOR
                        + c.getString(c.getColumnIndex("_id"))
                        + SEPARATOR
                        + c.getString(c.getColumnIndex("ressources_champ_2")));
            } while (c.moveToNext());
            mRecyclerAdapter.notifyDataSetChanged();
        }
        c.close();
    }

    @Override
    protected void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);

        // Save document items
        if (mUploadableController != null && !mUploadableController.getListUploadableDocuments().isEmpty()) {
            // Document items are saved only when at least one attachment exists.
            mUploadableController.saveUploadInstance(outstate);
        }
        outstate.putInt("currentStep", mCurrentStep);
        outstate.putString("category", mCategory);

        if (!mListTagSelected.isEmpty()) {
            StringBuilder tmp = new StringBuilder();
            for (String tag : mListTagSelected) {
                // Tags and history rows are joined with '☺' rather than ';', because history rows
                // already contain ';'.
                tmp.append(tag).append('☺');
            }
            outstate.putString("listTagSelected", tmp.toString());
        }

        if (!mNavigationHistoryTagSelected.isEmpty()) {
            StringBuilder tmp = new StringBuilder();
            for (String tag : mNavigationHistoryTagSelected) {
                tmp.append(tag).append('☺');
            }
            outstate.putString("listTagHistory", tmp.toString());
        }

        // Empty ids are not saved, so restore leaves the field null.
        if (mRessourceVersionId != null && !mRessourceVersionId.isEmpty()) {
            outstate.putString("mRessourceVersionId", mRessourceVersionId);
        }

        if (mThemeId != null && !mThemeId.isEmpty()) {
            outstate.putString("mThemeId", mThemeId);
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        Integer taskCode = (Integer) arg;
        ObservableTaskForum task = null;

        if (ObservableTaskForum.POST_FORUM_ASK_QUESTION == taskCode) {
            // The progress dialog shown by sendNewQuestion is closed whatever the outcome.
            mProgressDialog.cancel();

            task = (ObservableTaskForum) o;
            String jsonObject = task.getmResult();

            // Failed requests return a JSON object whose first key is "ERROR"; anything else
            // counts as success.
            if (jsonObject.startsWith("{\"ERROR\":")) {
                // displays an error dialogbox only if not shown yet
                if (!mIsWarnedAboutConnectivityDialog) {
                    new MaterialAlertDialogBuilder(ForumNewPostActivity.this)
                            .setMessage(jsonObject.equals("{\"ERROR\":\" Connexion impossible. Veuillez vérifier l'état de votre connexion.\"}")? R.string.dialog_message_no_network :R.string.essayez_plus_tard)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }).show();
                }

                // flag it as showed so you only warn the user once.
                mIsWarnedAboutConnectivityDialog = true;
            } else {
                // just reset not sent counter
                mNotSentCount = 0;

                // Attachments are cleared before finishing, since the question now owns them.
                mUploadableController.clear();
                this.finish();
            }
        } else if (ObservableTaskForum.GET_FORUM_CATEGORY == taskCode) {

            task = (ObservableTaskForum) o;

            String jsonObject = task.getmResult();

            if (!jsonObject.startsWith("{\"ERROR\":")) {
                // The rebuilt category list is not assigned, so the spinner keeps its current
                // entries.
                createListCategoryFromSharedPref();
            }
        }
    }

    /**
     * Builds "libelle;id" entries from JSON arrays cached in default SharedPreferences. When a
     * forum type code is set, only the parcours category whose code equals forumCategoryCode is
     * kept; otherwise every forum category is listed. An item {"libelle":"Cours","id":4} becomes
     * "Cours;4". A missing preference gives an empty list.
     */
    private ArrayList<String> createListCategoryFromSharedPref() {
        ArrayList<String> listCategory = new ArrayList<>();

        if (threadFilters!=null && threadFilters.forumTypeCode != null && !threadFilters.forumTypeCode.isEmpty()) {

            String sharedPrefCategoryParcours = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("shared_pref_category_parcours", "");

            if (!sharedPrefCategoryParcours.isEmpty()) {
                JsonParser parser = new JsonParser();
                JsonArray ja = parser.parse(sharedPrefCategoryParcours).getAsJsonArray();

                for (JsonElement item : ja) {
                    // Without a category code no item matches, so the list stays empty.
                    if (threadFilters.forumCategoryCode != null
                            && !threadFilters.forumCategoryCode.isEmpty() && threadFilters.forumCategoryCode.equals(item.getAsJsonObject().get("code").getAsString())) {
                        listCategory.add(item.getAsJsonObject().get("libelle").getAsString()
                                + SEPARATOR
                                + item.getAsJsonObject().get("id").getAsInt());
                    }
                }
            }
        } else {
            String sharedPrefCategoryForum = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("shared_pref_category_forum", "");
            if (!sharedPrefCategoryForum.isEmpty()) {
                JsonParser parser = new JsonParser();
                JsonArray ja = parser.parse(sharedPrefCategoryForum).getAsJsonArray();
                for (JsonElement item : ja) {
                    listCategory.add(item.getAsJsonObject().get("libelle").getAsString()
                            + SEPARATOR
                            + item.getAsJsonObject().get("id").getAsInt());
                }
            }
        }

        return listCategory;
    }

    //region Adapter & Holder
    class PrepostAdapter extends RecyclerView.Adapter<PrepostAdapter.ViewHolder> {
        /**
         * Holds the rows of the current step; the step methods add to it directly and then call
         * notifyDataSetChanged.
         */
        private final ArrayList<String> mListTagPrepost;

        /**
         * Provide a suitable constructor (depends on the kind of dataset)
         *
         * @param listTagPrepost {@link ArrayList<>} a list of prepost tag
         */
        PrepostAdapter(ArrayList<String> listTagPrepost) {
            mListTagPrepost = listTagPrepost;
        }

        /**
         * Does not notify the RecyclerView itself; each step method notifies after refilling the
         * list, and the form hides the list when nothing was added.
         */
        public void clearList() {
            mListTagPrepost.clear();
        }

        /**
         * Create new views (invoked by the layout manager)
         *
         * @param parent   {@link ViewGroup} container view.
         * @param viewType {@link int} the viewType
         * @return {@link ViewHolder}
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = getLayoutInflater().inflate(R.layout.cellule_adapter_simple_textview, parent, false);

            return new ViewHolder(v);
        }

        /**
         * Replace the contents of a view (invoked by the layout manager)
         *
         * @param holder   {@link ViewHolder},
         * @param position {@link int} position of the item in the list of data
         */
        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // Only the display field is shown; the code and ids stay in the row string for the
            // click handler.
            holder.mTagName.setText(mListTagPrepost.get(position).split(SEPARATOR)[0]);

            // At step 1, a Parcours whose forum is not enabled is locked; it is looked up by the
            // _id in field 2.
            boolean lockedCourse =mCurrentStep == 1
                    && !Parcours.ParcoursM.getParcoursFromDBId(getApplicationContext(), mListTagPrepost.get(holder.getAdapterPosition()).split(SEPARATOR)[2]).mForumEnabled;

            // At step 2, a Matiere whose code contains "annale" in any letter case is locked.
            boolean lockedEdt= mCurrentStep == 2
                    && Matiere.Matieres.getMatiereFromId(getApplicationContext(),mListTagPrepost.get(holder.getAdapterPosition()).split(SEPARATOR)[2]).mCode.toLowerCase().contains("annale");

             if (!lockedCourse && !lockedEdt) {
                holder.mTagName.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                // The listener is set on every bind because holders are reused between locked and
                // unlocked rows.
                holder.mContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, and the bounds check covers a holder
                        // that is no longer bound (position -1).
                        int index = holder.getAdapterPosition();

                        ArrayList<String> tmpArray = new ArrayList<>(mListTagPrepost);

                        if (index >= 0 && index < tmpArray.size()) {
                            String item = tmpArray.get(index);
                            String[] array = item.split(SEPARATOR);
                            // The row's field count identifies its level: six fields is a theme
                            // row and four is a resource row; other rows store no id.
                            if (MAX_STEPS_TO_RESSOURCE == array.length) {
                                mThemeId = array[THEME_ID_POSITION];
                            }
                            if (4 == array.length) {
                                mRessourceVersionId = array[RESOURCE_ID_POSITION];
                            }

                            // The row is recorded before advancing, so back navigation and restore
                            // can replay it.
                            mNavigationHistoryTagSelected.add(item);
                            nextSelectionStep(array[TAG_POSITION], array[ID_POSITION]);

                        }

                    }


                });
            } else {
                 // Locked rows stay clickable, but only to explain why they cannot be picked.
                 holder.mContainer.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         Toast.makeText(getApplicationContext(),R.string.forum_locked_for_annale,Toast.LENGTH_LONG).show();
                     }
                 });
                holder.mTagName.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey));
            }
        }

        /**
         * Return the size of your dataset (invoked by the layout manager)
         *
         * @return {@link int}
         */
        @Override
        public int getItemCount() {
            return mListTagPrepost.size();
        }

        /**
         * Provide a reference to the views for each data item
         * Complex data items may need more than one view per item, and
         * you provide access to all the views for a data item in a view holder
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            // each data item is just a string in this case
            public final TextView mTagName;
            public final View mContainer;

            public ViewHolder(View v) {
                super(v);
                // The whole row view is the click target, and the text view shows the label.
                mTagName = (TextView) v.findViewById(R.id.textView);
                mContainer = v;
            }
        }
    }




    class SpinnerAdapter extends ArrayAdapter {
        final List<String> mCategories;

        public SpinnerAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
            mCategories = objects;
        }

        @Override
        public int getCount() {
            return mCategories.size();
        }

        @Override
        public Object getItem(int position) {
            return mCategories.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.cellule_adapter_simple_textview, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.textView)).setText((String) getItem(position));
            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return super.getDropDownView(position, convertView, parent);
        }
    }
    //endregion


    private void disableSendButton(boolean disable) {
        if (mSendButton == null) {
            return;
        }
        if(disable) {
            mSendButton.setEnabled(false);
            mSendButton.getIcon().setAlpha(130);
        } else {
            mSendButton.setEnabled(true);
            mSendButton.getIcon().setAlpha(255);
        }
    }

    /**
     * Returns false when the last upload batch had no cancelled or failed uploads. Otherwise it
     * shows a dialog and returns true so the caller stops. Example: 1 failed and 1 cancelled gives
     * 2, so the dialog appears. Retry restarts the failed uploads; "send anyway" calls
     * sendNewQuestion(false), which skips this check.
     */
    private boolean checkAndNotifyNotSentUploads() {
        if (mNotSentCount == 0) {
            return false;
        }

        final AlertDialog AlertDialog = new MaterialAlertDialogBuilder(ForumNewPostActivity.this)
                .setTitle(getString(R.string.dialog_title_upload_message_failed_tasks))
                .setMessage(getString(R.string.dialog_message_upload_message_failed_tasks))
                .setPositiveButton(getString(R.string.button_retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        mUploadableController.retryFailedUploads();
                        dialog.cancel();
                    }
                })
                .setNegativeButton(getString(R.string.button_send_anyway), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        sendNewQuestion(false); // just send
                        dialog.cancel();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .create();
        AlertDialog.show();

        // Change button colors
        AlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.dialogNegativeButtonText));
        AlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialogPositiveButtonText));

        return true;
    }

    @Override
    public void onBackPressed() {
        // Back steps through the tag levels from step 2 onward, except on a FORUM_PARCOURS thread,
        // whose parcours is fixed. From the form (step 6) it also returns to the resource list.
        if (1 < mCurrentStep && (threadFilters == null || !"FORUM_PARCOURS".equals(threadFilters.forumTypeCode))) {
            previousSelectionStep();
        } else {
            super.onBackPressed();
        }
    }

    //region UploadableControllerWithContainer.Listener implementation
    @Override
    public final void onNewDocumentReadyForUpload(File file) {
        // A file already in the controller is refused with a toast instead of being uploaded
        // twice.
        if (mUploadableController.isAlreadyUploaded(file)) {
            Toast.makeText(this, getString(R.string.message_attachment_file_already_added), Toast.LENGTH_SHORT).show();
            return;
        }
        mUploadableController.uploadFile(file);
    }
    @Override
    public void onUploadRejected(String localFilePath, UploadFileValidity.UploadRejectionCause cause, UploadableDocument doc) {
        // A generic failure message is used unless the rejection was for the maximum or minimum
        // size limit.
        String rejectionCauseMessage = getString(R.string.dialog_message_forum_upload_message_failed);

        switch (cause) {
            case MAX_SIZE_LIMIT:
                rejectionCauseMessage = getString(R.string.dialog_message_upload_document_failed_max_size);
                break;

            case MIN_SIZE_LIMIT:
                rejectionCauseMessage = getString(R.string.dialog_message_upload_document_failed_min_size);
                break;

            default:
                break;
        }

        new MaterialAlertDialogBuilder(ForumNewPostActivity.this)
                .setTitle(getString(R.string.dialog_title_forum_upload_message_failed))
                .setMessage(rejectionCauseMessage)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }
    @Override
    public void onUploadRemovedByUser(String localFilePath, UploadableDocument doc) {

    }
    @Override
    public void onUploadManagerStart() {
        // Sending is blocked from the start of an upload batch until onUploadManagerDone.
        disableSendButton(true);
    }
    @Override
    public void onUploadFailed(String localFilePath, LoaderTask.TaskFailureCause cause, UploadableDocument doc) {

    }
    @Override
    public void onUploadCanceled(String localFilePath, UploadableDocument doc) {

    }
    @Override
    public void onUploadManagerDone(int succeededCount, int canceledCount, int failedCount, int totalCount) {
        disableSendButton(false);
        // The failure count is replaced on each finished batch, so a batch that fully succeeds
        // clears the warning for sending.
        mNotSentCount = canceledCount + failedCount;
    }
    //endregion
}
