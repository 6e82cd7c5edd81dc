/*
 * Lets the user write a new conversation: pick recipients, enter a subject and body, attach
 * documents, and send. Recipients come from a cursor of messenger users and from official users
 * kept as JSON in preferences. Both feed an autocomplete adapter and an id-to-user map, and each
 * pick becomes a chip backed by mSelectedContact. Attachments go through the upload controller,
 * whose callbacks toggle the send item and count failed uploads. Sending runs its checks,
 * serializes a NewConversationEntity for an ObservableTaskMessagerie, and update() then shows an
 * error or finishes the activity; the controller must exist before onCreateView binds its
 * container.
 */
package com.draledex.lib.ui.messagerie;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draledex.lib.abstracts.MyAbstractUploadableFragment;
import com.draledex.lib.analytics.Send_Ga_Timing;
import com.draledex.lib.comm.ObservableTask.ObservableTaskMessagerie;
import com.draledex.lib.data.provider.Provider;
import com.draledex.lib.data.provider.UploadableDocument;
import com.draledex.lib.data.provider.User;
import com.draledex.lib.ui.common.uploadableController.UploadableControllerWithContainer;
import com.draledex.lib.ui.messagerie.entities.NewConversationBuilder;
import com.draledex.lib.ui.messagerie.entities.NewConversationEntity;
import com.draledex.lib.ui.widget.CustomAutoCompleteTextView;
import com.draledex.lib.utils.SharedPreferenceKeys;
import com.draledex.lib.utils.StringUtils;
import com.draledex.belvonex.uploaderManager.presentation.UploadFileValidity;
import com.draledex.module_presentation_base.extensions.ConnectivityHelper;
import com.draledex.module_presentation_base.extensions.KeyboardHelper;
import com.studilib.R;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import belvonex.loaderManager.tasks.LoaderTask;

/**
 * Plays three roles on shared state: loader callbacks for the contact cursor, Observer of the send
 * task, and listener of the upload controller.
 */
public class NewConversationFragment extends MyAbstractUploadableFragment
    implements LoaderManager.LoaderCallbacks<Cursor>, Observer,
               UploadableControllerWithContainer.Listener {

    /**
     * Log tag, used when an attached document has no upload guuid at send time.
     */
    private static String TAG            = "NewConversationFragment";
    private static String mIdProfileFromQuickView;

    /**
     * Holds only the pseudo of each loaded contact, and the autocomplete validator accepts typed
     * text only when it equals one of these exactly. It holds a single empty entry until the first
     * load finishes.
     */
    private String[]                   mContactSuggestionCheckFoValidation = new String[] {""};
    /**
     * One "pseudo;id" entry per loaded contact, in cursor order. The adapter shows the part before
     * the semicolon, and click handling looks up the id after it in mMapIdUser.
     */
    private String[]                   mContactSuggestion                  = new String[] {""};
    private NewConversationFragment.ArrayAdapterCompletionContact mArrayAdapter;
    private MenuItem                   mSendButton;
    private RelativeLayout mFlAddContact;
    private EditText                   et_view_object;
    private EditText                   et_view_message_content;
    private CustomAutoCompleteTextView mAutoCompleteTextView;
    private ProgressDialog             mProgressDialog;
    private UploadableControllerWithContainer mUploadableController;
    /**
     * Keyed by the user id as a string. It holds every loaded contact and every official user, and
     * an official user replaces a contact that has the same id.
     */
    private HashMap<String, User>             mMapIdUser;
    /**
     * The recipients in the order they were picked. Their ids are what gets sent, and they are
     * saved across recreation as a semicolon-separated list.
     */
    private final ArrayList<User> mSelectedContact = new ArrayList<>();
    private ChipGroup mContactChipGroup;
    /**
     * The last cursor read by onLoadFinished, kept so that the same cursor is never read twice.
     */
    private Cursor mContactCursor;
    /**
     * The number of uploads that ended canceled or failed in the last upload run. Any non-zero
     * value makes the send action ask the user before sending.
     */
    private int mNotSentCount = 0;

    public NewConversationFragment() {}

    /**
     * The returned fragment carries an empty Bundle, so the quick-view id reaches it only through
     * the static field that onLoadFinished reads.
     */
    public static NewConversationFragment newInstance(final String idProfileFromQuickView) {
        final NewConversationFragment fragment = new NewConversationFragment();
        final Bundle                  args     = new Bundle();
        if ((idProfileFromQuickView != null) && !idProfileFromQuickView.isEmpty()) {
            // The id goes into a static field, not into the arguments, so it is shared by all
            // instances until the contacts' load preselects it. A null or empty id leaves the
            // previous value in place.
            mIdProfileFromQuickView = idProfileFromQuickView;
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);

        // The controller is created here because getAllViews, called from onCreateView, binds the
        // attachment container to it. The fragment registers as its listener to receive upload
        // start, done and rejection callbacks.
        mUploadableController = new UploadableControllerWithContainer(this.requireActivity());
        mUploadableController.setListener(this);
        mMapIdUser = new HashMap<>();
    }

    @Override
    public void onDestroy() {
        if (mUploadableController != null) {
            mUploadableController.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected String getTitle() {
        return this.getString(R.string.new_conversation_fragment_title);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        final View view = inflater.inflate(R.layout.messagerie_new_conversation_fragment, container,
                                           false);
        getAllViews(view);
        // The contact-picking panel stays hidden until the recipient field gains focus.
        mFlAddContact.setVisibility(View.GONE);

        // Until the loader delivers, this adapter has no official users and a single empty
        // suggestion. onLoadFinished then replaces it with a filled adapter.
        mArrayAdapter = new NewConversationFragment.ArrayAdapterCompletionContact(this.getActivity(),
                                                                                  R.layout.cellule_adapter_messagerie_completion_contact,
                                                                                  new ArrayList<User>(),
                                                                                  mContactSuggestion);
        mAutoCompleteTextView.setThreshold(0);
        mAutoCompleteTextView.setAdapter(mArrayAdapter);
        // Clicking the field opens the suggestion list at once, so the user does not have to type
        // first.
        mAutoCompleteTextView.setOnClickListener(v -> mAutoCompleteTextView.showDropDown());
        // only accept contact names that are part of the suggestions:
        mAutoCompleteTextView.setValidator(new AutoCompleteTextView.Validator() {
            public boolean isValid(final CharSequence charSequence) {
                boolean reponse = false;
                // Linear search that stops at the first exact, case-sensitive match.
                for (int i = 0;
                     (i < mContactSuggestionCheckFoValidation.length) && (!reponse); i++) {
                    if (mContactSuggestionCheckFoValidation[i].equals(charSequence.toString())) {
                        reponse = true;
                    }
                }
                return reponse;
            }

            // When isValid rejects the text, the widget replaces it with what fixText returns, so
            // any text that is not a contact pseudo is wiped out. Example: with pseudos "alice"
            // and "bob", a field holding "ali" is cleared when it is validated.
            @Override
            public CharSequence fixText(final CharSequence charSequence) {
                return "";
            }
        });

        // After recreation, the attachments that onSaveInstanceState saved are restored into the
        // controller. This runs after getAllViews, so the container is already bound.
        if (savedInstanceState != null) {
            mUploadableController.resetView();
            mUploadableController.restoreUploadInstanceState(savedInstanceState);
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Attachments are saved only when there is at least one.
        if ((mUploadableController!=null) && !mUploadableController.getListUploadableDocuments().isEmpty()) {
            mUploadableController.saveUploadInstance(outState);
        }

        // Example: selected ids 12 and 40 produce "12;40;", and an empty selection produces "".
        // onViewCreated splits this string back into ids.
        final StringBuilder id_contact = new StringBuilder();
        for (final User user : mSelectedContact) {
            id_contact.append(user.mId).append(";");
        }
        outState.putString("listIdContactSelected", id_contact.toString());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public String getPageNameForAnalytics() {
        return this.getResources().getString(R.string.GA_SCREEN_NEW_CONVERSATION);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if ((savedInstanceState != null) && (savedInstanceState.getString("listIdContactSelected")
            != null)) {

            // "12;40;" splits into "12" and "40", because split drops the trailing empty part,
            // while an empty saved string yields one empty entry. Each id is looked up through
            // User.Users.getUserFromId and kept only if a user with a pseudo comes back, so a
            // missing user produces no chip.
            final String[] tmp_contact_selected_id = savedInstanceState.getString(
                "listIdContactSelected").split(";");
            for (final String s : tmp_contact_selected_id) {
                final User tmp_contact = User.Users.getUserFromId(mContext, s);
                if ((tmp_contact != null) && (tmp_contact.mPseudo != null)) {
                    mSelectedContact.add(tmp_contact);
                    addChipToGroup(tmp_contact);
                }
            }
        }

        // Started after the chips are restored, so restored recipients appear before the contact
        // list arrives. The callbacks go to onCreateLoader and onLoadFinished.
        LoaderManager.getInstance(this)
                     .initLoader(Provider.CURSOR_LOADER_USER_ID, null, this);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        // Limits the user cursor to rows whose user_from_messenger column equals "1". The loader
        // id and args are not consulted.
        final String selection          = "user_from_messenger=?";
        final String[] selectionArgs = {"1"};
        return User.Users.getCursorLoader(this.getActivity(), null, selection, selectionArgs);
    }

    @Override
    public void onLoaderReset(@NonNull final Loader<Cursor> loader) {

    }

    @Override
    public void onLoadFinished(@NonNull final Loader<Cursor> loader, final Cursor data) {

        // The cursor that this fragment has already read counts as unchanged, and nothing below is
        // rebuilt.
        if (data == mContactCursor) {
            return;
        } else {
            mContactCursor = data;
            // The map and both suggestion arrays are rebuilt from scratch, sized to the cursor's
            // row count, so contacts from a previous cursor do not survive.
            mMapIdUser.clear();
            mContactSuggestion                  = new String[data.getCount()];
            mContactSuggestionCheckFoValidation = new String[data.getCount()];
            int i = 0;
            // After a turn of the screen the loader hands over the cursor that the former
            // fragment has read to its end.
            data.moveToPosition(-1);
            while (data.moveToNext()) {
                final User user = User.Users.getUserFromCursor(data, this.mContext);
                // Contacts are keyed by their id as a string, so the id part of a split suggestion
                // entry can be looked up directly.
                mMapIdUser.put(String.valueOf(user.mId), user);
                mContactSuggestion[i] = user.mPseudo + ";" + user.mId;
                mContactSuggestionCheckFoValidation[i] = user.mPseudo;
                i++;
            }

            final List<User> listAdmin = new ArrayList<>();
            // Official users are read as a JSON list from default shared preferences. An absent
            // key, an empty string or the literal text "null" leaves the list empty.
            final String jsonAdmin =
                PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext())
                                 .getString(
                                     SharedPreferenceKeys.KEY_SHARED_PREF_SAVE_USERS_OFFICIAL, "");
            if ((jsonAdmin != null) && !jsonAdmin.isEmpty() && !"null".equals(jsonAdmin)) {
                final Type listType = new TypeToken<List<User>>() {}.getType();
                final List<User> tmp_admin = new Gson().fromJson(jsonAdmin, listType);
                if (tmp_admin != null) {
                    listAdmin.addAll(tmp_admin);
                    for (final User user : tmp_admin) {
                        // Official users are put into the map after the contacts, so an official
                        // user with the same id as a contact replaces that contact.
                        mMapIdUser.put(String.valueOf(user.mId), user);
                    }
                }
            }

            // A new adapter is built instead of updating the old one, because its header size and
            // full list are fixed at construction. The new adapter lists official users first,
            // then the entries of mContactSuggestion.
            mArrayAdapter = new NewConversationFragment.ArrayAdapterCompletionContact(this.getActivity(),
                                                                                      R.layout.cellule_adapter_messagerie_completion_contact,
                                                                                      listAdmin,
                                                                                      mContactSuggestion);
            mAutoCompleteTextView.setAdapter(mArrayAdapter);
            // The quick-view id is used only when it matches a loaded user. Otherwise the static
            // field stays set, so a later load can still preselect that user.
            if ((mIdProfileFromQuickView != null) && (mMapIdUser.get(mIdProfileFromQuickView)
                != null)) {
                final User user_from_map = mMapIdUser.get(mIdProfileFromQuickView);

                if (user_from_map!=null) {
                    // Preselected once: a turn of the screen restores the chosen contacts itself.
                    mIdProfileFromQuickView = null;
                    mSelectedContact.add(user_from_map);
                    mFlAddContact.setVisibility(View.GONE);
                    // The preselected user becomes a recipient with a chip, and the field loses
                    // focus so that the picking panel stays closed.
                    addChipToGroup(user_from_map);
                    mFlAddContact.setVisibility(View.GONE);
                    mAutoCompleteTextView.clearFocus();
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.new_post, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull final Menu menu) {
        // The send item is looked up each time the menu is prepared, and it is greyed out while
        // the controller reports an upload in progress.
        mSendButton = menu.findItem(R.id.action_send);
        disableSendButton(mUploadableController.isUploading());
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        final int id = item.getItemId();
        if (id == R.id.action_send) {
            // Passing true makes failed or canceled uploads be reported before anything is sent.
            sendMessage(true);

        } else if (id == R.id.action_attachments) {
            this.startDocumentIntent(false);

        } else if (id == R.id.action_new_photo) {
            startCameraIntent();
        }
        return false;
    }


    @Override
    public void getAllViews(final View view) {
        final LinearLayout llAttachmentContainer = view.findViewById(
            R.id.ll_new_conversation_attached_documents_container);
        // The upload controller shows the attachment views inside this container.
        mUploadableController.bindContainerView(llAttachmentContainer);
        et_view_object = view.findViewById(R.id.et_new_conversation_object);

        ((ImageView) view.findViewById(R.id.iv_add_contact)).setOnClickListener(
            v -> mAutoCompleteTextView.requestFocus());

        mContactChipGroup = view.findViewById(R.id.iv_added_contact_chipgroup);
        mFlAddContact     = view.findViewById(R.id.fl_add_contact);

        et_view_message_content = view.findViewById(R.id.et_new_conversation_content);

        mAutoCompleteTextView = view.findViewById(R.id.et_new_conversation_receiver);
        mAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int pos,
                                    final long id) {
                User user = null;

                // Positions at or past the header count are contacts. The offset into mOrigin
                // gives a "pseudo;id" entry, and the id after the semicolon finds the user.
                // Example: with 2 official users, position 3 reads mOrigin[1]. mOrigin is the
                // filtered list, so the offset matches the rows the dropdown shows.
                if (pos >= mArrayAdapter.mPositionSecondHeader) {
                    final String[] split = mArrayAdapter.mOrigin[pos
                        - mArrayAdapter.mPositionSecondHeader].split(";");

                    user = mMapIdUser.get(split[1]);
                } else if (mArrayAdapter.mAdminList.size() > pos) {
                    for (final User tmp_admin : mArrayAdapter.mAdminList) {

                        if (tmp_admin.mId == mArrayAdapter.mAdminList.get(pos).mId) {
                            user = mMapIdUser.get(
                                String.valueOf(mArrayAdapter.mAdminList.get(pos).mId));
                        }
                    }
                }

                // The panel is hidden after each pick. A user already in mSelectedContact, as
                // judged by User.equals, gets no second chip.
                mFlAddContact.setVisibility(View.GONE);
                if ((user != null) && !mSelectedContact.contains(user)) {
                    mSelectedContact.add(user);
                    addChipToGroup(user);
                }
            }
        });


        mAutoCompleteTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                // Focus changes can arrive while the host is finishing or after the fragment is
                // detached. In those cases the listener does nothing, since requireActivity below
                // throws when the fragment is detached.
                if ((getActivity() == null) || getActivity()
                    .isFinishing() || getActivity()
                    .isDestroyed()
                    || !NewConversationFragment.this.isAdded()) {
                    return;
                }

                if (hasFocus) {
                    mAutoCompleteTextView.showDropDown();
                    mFlAddContact.setVisibility(View.VISIBLE);
                    // The field is emptied both on gaining and on losing focus, so no partly typed
                    // name is left behind.
                    mAutoCompleteTextView.setText("");
                    KeyboardHelper.showKeyboard(requireActivity(), mAutoCompleteTextView);
                } else {
                    mAutoCompleteTextView.dismissDropDown();
                    mFlAddContact.setVisibility(View.GONE);
                    mAutoCompleteTextView.setText("");
                }
            }
        });

        ((ImageView) view.findViewById(R.id.iv_close_contact_list)).setOnClickListener(new View
            .OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Closing the list only drops focus; the focus listener then hides the panel and
                // clears the text.
                mAutoCompleteTextView.clearFocus();
            }
        });
    }

    private void addChipToGroup(final User p_user) {
        // Each chip starts with a round default icon, which is replaced by the user's
        // circle-cropped profile picture once Glide delivers it.
        final Chip chip = new Chip(this.requireContext());
        chip.setChipIcon(resourceToCircularDrawable(R.drawable.ic_user_default));
        chip.setCloseIconVisible(true);
        chip.setTextSize(12L);
        // The chip shows the pseudo run through formatFullName, so "JEAN-PIERRE dupont" is shown
        // as "Jean-Pierre Dupont".
        chip.setText(formatFullName(p_user.mPseudo));

        chip.setClickable(true);
        chip.setCheckable(false);
        mContactChipGroup.addView(chip);
        // Closing a chip removes its view and the first selected user equal to the chip's user.
        // The break right after remove matters, because going on with a for-each after removing
        // from an ArrayList throws ConcurrentModificationException.
        chip.setOnCloseIconClickListener(v -> {
            mContactChipGroup.removeView(v);
            for (User user_tmp : mSelectedContact) {
                if (p_user.equals(user_tmp)) {
                    mSelectedContact.remove(user_tmp);
                    break;
                }
            }
        });


        // With DiskCacheStrategy.ALL, Glide caches both the downloaded image and its transformed
        // version on disk.
        final RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(
            DiskCacheStrategy.ALL);
        Glide.with(mContext)
             .load(StringUtils.getSmallImageUrl(p_user.mUrlProfileImg))
             .apply(requestOptions)
             .apply(RequestOptions.circleCropTransform())
             .into(new SimpleTarget<Drawable>() {
                 @Override
                 public void onResourceReady(final Drawable resource,
                                             final Transition<? super Drawable> transition) {
                     chip.setChipIcon(resource);
                 }
             });

    }

    private Drawable resourceToCircularDrawable(final int pRessource) {
        // Decodes the resource into a bitmap and wraps it in a drawable clipped to a circle, so
        // the resource must be one that BitmapFactory can decode.
        final Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), pRessource);
        final RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(
            this.getResources(), bitmap);
        circularBitmapDrawable.setCircular(true);
        return circularBitmapDrawable;
    }

    private String formatFullName(final String pStringToFormat) {
        // Lower-cases and trims the name, then capitalizes after spaces, then after hyphens.
        // Example: " MARIE-ANNE " becomes "marie-anne", which has no space and so passes the first
        // call unchanged, and is then split at "-" into "Marie-Anne".
        return capitalizeName(
            capitalizeName(pStringToFormat.toLowerCase()
                                          .trim(), " "), "-");
    }

    /**
     * Returns "" for null or blank text, and returns the text unchanged when it does not contain
     * the separator. Otherwise it capitalizes each part and rejoins the parts with the separator.
     * Empty parts between doubled separators are kept, but a trailing separator is lost, because
     * split drops trailing empty strings: "anne-" becomes "Anne".
     */
    private String capitalizeName(final String pStringToTransform, final String pSeparator) {
        String result = "";
        if (pStringToTransform == null) {
            return "";
        } else if (pStringToTransform.trim()
                                     .isEmpty()) {
            return "";
        } else if (!pStringToTransform.contains(pSeparator)) {
            return pStringToTransform;
        }
        final String[] splited_val = pStringToTransform.split(pSeparator);

        for (int i = 0; i < splited_val.length; i++) {
            splited_val[i] = capitalize(splited_val[i]);
            result += splited_val[i];
            if (i < (splited_val.length - 1)) {
                result += pSeparator;
            }
        }
        return result;
    }

    private String capitalize(final String str) {
        // Only the first character is upper-cased and the rest keeps its case, which
        // formatFullName has already lowered.
        if (str == null) {
            return "";
        } else if (str.isEmpty()) {
            return str;
        } else {

            return str.substring(0, 1)
                      .toUpperCase() + str.substring(1);
        }
    }

    /**
     * launch the task sending the new message
     */
    private void sendMessage(final boolean doCheckUploadsStatus) {

        // check internet is on
        final Context context = this.getContext();
        // Each failed check shows an alert and returns before anything is sent. The checks run in
        // this order: network, recipients, body, then uploads.
        if (!((context != null) && ConnectivityHelper.isConnectedToNetwork(context))) {
            new MaterialAlertDialogBuilder(this.getActivity()).setTitle(
                                        this.getString(R.string.dialog_title_no_network))
                                        .setMessage(
                                            this.getString(R.string.dialog_message_no_network))
                                        .setPositiveButton(android.R.string.yes,
                                                           new DialogInterface.OnClickListener() {
                                                               @Override
                                                               public void onClick(
                                                                   final DialogInterface dialog,
                                                                   final int which) {
                                                                   dialog.cancel();
                                                               }
                                                           })
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .show();
            return;
        }

        // check that we have at least one recipient
        if (mSelectedContact.isEmpty()) {
            new MaterialAlertDialogBuilder(this.getActivity()).setTitle(
                                        this.getString(R.string.dialog_title_conversation_error_no_recipient))
                                        .setMessage(this.getString(
                                            R.string.dialog_message_conversation_error_no_recipient))
                                        .setPositiveButton(android.R.string.yes,
                                                           new DialogInterface.OnClickListener() {
                                                               @Override
                                                               public void onClick(
                                                                   final DialogInterface dialog,
                                                                   final int which) {
                                                                   dialog.cancel();
                                                               }
                                                           })
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .show();
            return;
        }

        // check that we have a message content
        final String postContent = et_view_message_content.getText()
                                                          .toString();
        // Only an empty body is refused; a body of spaces counts as content.
        if (postContent.isEmpty()) {
            new MaterialAlertDialogBuilder(this.getActivity()).setTitle(
                                        this.getString(R.string.dialog_title_conversation_error_no_message_body))
                                        .setMessage(this.getString(
                                            R.string.dialog_message_conversation_error_no_message_body))
                                        .setPositiveButton(android.R.string.yes,
                                                           new DialogInterface.OnClickListener() {
                                                               @Override
                                                               public void onClick(
                                                                   final DialogInterface dialog,
                                                                   final int which) {
                                                                   dialog.cancel();
                                                               }
                                                           })
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .show();
            return;
        }

        // check that all documents were uploaded
        if (doCheckUploadsStatus && checkAndNotifyNotSentUploads()) {
            return;
        }

        // A non-cancelable progress dialog covers the screen until update() closes it when the
        // send task reports.
        mProgressDialog = new ProgressDialog(this.getActivity(),
                                             android.R.style.Theme_Material_Light_Dialog_Alert);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(this.getString(R.string.sending_in_progress));
        mProgressDialog.show();

        String object = et_view_object.getText()
                                      .toString();
        if (object.isEmpty()) {
            object = this.getString(R.string.object_edittext_new_conversation_no_object);
        }

        // Only the recipients' user ids are sent, in the order they were picked.
        final List<Integer> list_user_id = new ArrayList<>();
        for (final User id : mSelectedContact) {
            list_user_id.add(id.mId);
        }

        final List<String> list_guuids = new ArrayList<>();
        // Attachments with an empty guuid are left out of the message and only logged, so a
        // message can go out with fewer attachments than the screen shows.
        for (final UploadableDocument document : mUploadableController.getListUploadableDocuments()) {
            if (!document.getGuuid()
                         .equals("")) {
                list_guuids.add(document.getGuuid());
            } else {
                Log.e(TAG, "sendMessage() - Upload guuid not found for taskId: " +
                    document.getTaskId() + " - file: " + document.getFilePath());
            }
        }

        final NewConversationEntity entity_new_conv = new NewConversationBuilder().subject(object)
                                                                                  .message(
                                                                                      postContent)
                                                                                  .usersId(list_user_id)
                                                                                  .guuids(
                                                                                      list_guuids)
                                                                                  .build();

        // The entity holding subject, body, recipient ids and guuids is serialized by Gson into
        // the JSON body given to the task.
        final String json_entity = new Gson().toJson(entity_new_conv);

        // The task receives the application context and the JSON body under the new-conversation
        // request code. Registering this fragment as its observer routes the task's notifications
        // to update().
        final ObservableTaskMessagerie task_create_conv = new ObservableTaskMessagerie(this.getActivity()
                                                                                          .getApplication(),
                                                                                       ObservableTaskMessagerie.POST_SEND_NEW_CONVERSATION,
                                                                                       json_entity,
                                                                                       null, null);
        task_create_conv.addObserver(this);
        // The analytics event is recorded when the send is launched, before the result is known.
        Send_Ga_Timing.sendEvent(mContext,
                                 this.getString(R.string.GA_CATEGORY_SOCIAL),
                                 this.getString(R.string.GA_ACTION_MESSAGING),
                                 this.getString(R.string.GA_EVENT_NEW_MESSAGE));
    }

    @Override
    public void update(final Observable o, final Object arg) {
        // Handles only notifications whose argument equals the new-conversation request code, and
        // only while the fragment is attached. The argument is cast to int, so it is expected to
        // be an Integer.
        if ((this.getActivity() != null) && this.isAdded() && (this.getActivity() != null)
            && (ObservableTaskMessagerie.POST_SEND_NEW_CONVERSATION == (int) arg)) {
            mProgressDialog.cancel();
            final ObservableTaskMessagerie createConversationTask = (ObservableTaskMessagerie) o;
            // A reply that is longer than nine characters and starts with {"ERROR": is treated as
            // a failure, and any other reply counts as success. After a failure the form stays
            // filled in, so the user can send again.
            if ((9 < createConversationTask.getmResult()
                                         .length()) && ("{\"ERROR\":".equals(
                createConversationTask.getmResult()
                                    .substring(
                                        0, 9)))) {
                new MaterialAlertDialogBuilder(this.getActivity()).setTitle(
                                            this.getString(R.string.dialog_title_conversation_send_message_failed))
                                            .setMessage(this.getString(
                                                R.string.dialog_message_conversation_send_message_failed))
                                            .setPositiveButton(android.R.string.yes,
                                                               new DialogInterface.OnClickListener() {
                                                                   @Override
                                                                   public void onClick(
                                                                       final DialogInterface dialog,
                                                                       final int which) {
                                                                       dialog.cancel();
                                                                   }
                                                               })
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .show();
            } else {
                // On success, the attachment list is cleared and the not-sent count is reset
                // before the host activity is closed.
                mUploadableController.clear();
                mNotSentCount = 0;

                Toast.makeText(mContext,
                               this.getString(R.string.toast_message_conversation_send_message_success),
                               Toast.LENGTH_SHORT)
                     .show();
                this.getActivity()
                    .finish();
            }
        }
    }

    /**
     * Allows to enable/disable the publish button
     *
     * @param isDisabled whether or not the button should be disabled
     */
    private void disableSendButton(final boolean isDisabled) {
        // Upload callbacks can arrive before the menu has been prepared. In that case this does
        // nothing, and onPrepareOptionsMenu applies the upload state later.
        if (mSendButton == null) {
            return;
        }

        if (isDisabled) {
            mSendButton.setEnabled(false);
            // An alpha of 130 out of 255 dims the icon to about half opacity.
            mSendButton.getIcon()
                       .setAlpha(130);
        } else {
            mSendButton.setEnabled(true);
            mSendButton.getIcon()
                       .setAlpha(255);
        }
    }

    /**
     * Show an alert dialog if any document should have been uploaded but was rejected for
     * upload. The user may decide either to:
     * - click Retry to try to upload all failed documents
     * - click Send to send the message anyway
     * - cancel the dialog
     *
     * @return whether or not a notification was created
     */
    private boolean checkAndNotifyNotSentUploads() {

        // A count of zero means there is nothing to report, so the caller goes on sending.
        if (mNotSentCount == 0) {
            return false;
        }

        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this.getContext()).setTitle(
                                           this.getString(R.string.dialog_title_upload_message_failed_tasks))
                                       .setMessage(this.getString(
                                           R.string.dialog_message_upload_message_failed_tasks))
                                       .setPositiveButton(
                                           this.getString(R.string.button_retry),
                                           new DialogInterface.OnClickListener() {
                                               @Override
                                               public void onClick(
                                                   final DialogInterface dialog,
                                                   final int which) {

                                                   // Retry asks the controller to retry the failed
                                                   // uploads and does not send; the user has to press
                                                   // send again.
                                                   mUploadableController.retryFailedUploads();
                                                   dialog.cancel();
                                               }
                                           })
                                       .setNegativeButton(
                                           this.getString(R.string.button_send_anyway),
                                           new DialogInterface.OnClickListener() {

                                               @Override
                                               public void onClick(
                                                   final DialogInterface dialog,
                                                   final int which) {
                                                   // "Send anyway" re-enters sendMessage with the
                                                   // upload check turned off, so this dialog cannot
                                                   // appear again for the same attempt.
                                                   sendMessage(false);
                                                   dialog.cancel();
                                               }
                                           })
                                       .setIcon(android.R.drawable.ic_dialog_alert);
        final AlertDialog dialog = builder.create();
        dialog.show();
        // The button colours are set after show(), because getButton returns the dialog's buttons
        // only once the dialog has been shown.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
              .setTextColor(this.getResources()
                                .getColor(R.color.dialogNegativeButtonText));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
              .setTextColor(this.getResources()
                                .getColor(R.color.dialogPositiveButtonText));
        return true;
    }

    /**
     * Called when a new document has been selected: asks the upload controller to start the
     * upload, unless the file was already added
     *
     * @param file The selected document
     */
    @Override
    public final void onNewDocumentReadyForUpload(final File file) {
        // A file already in the controller's list produces a toast instead of a second upload.
        if (mUploadableController.isAlreadyUploaded(file)) {
            Toast.makeText(mContext,
                           mContext.getString(R.string.message_attachment_file_already_added),
                           Toast.LENGTH_SHORT)
                 .show();
        } else {
            mUploadableController.uploadFile(file);
        }
    }

    @Override
    public void onUploadRejected(final String errorMessage,
                                 final UploadFileValidity.UploadRejectionCause uploadRejectionCause,
                                 final UploadableDocument uploadableDocument) {
        // The generic message is used unless the cause is a minimum or maximum size limit; every
        // other cause keeps the generic text.
        String message = this.getString(R.string.dialog_message_conversation_upload_message_failed);
        switch (uploadRejectionCause) {
            case MIN_SIZE_LIMIT:
                message = this.getString(R.string.dialog_message_upload_document_failed_min_size);
                break;
            case MAX_SIZE_LIMIT:
                message = this.getString(R.string.dialog_message_upload_document_failed_max_size);
                break;
        }

        new MaterialAlertDialogBuilder(this.getActivity()).setTitle(
                                    this.getString(R.string.dialog_title_conversation_upload_message_failed))
                                    .setMessage(message)
                                    .setPositiveButton(android.R.string.yes,
                                                       new DialogInterface.OnClickListener() {
                                                           @Override
                                                           public void onClick(
                                                               final DialogInterface dialog,
                                                               final int which) {
                                                               dialog.cancel();
                                                           }
                                                       })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();
    }

    @Override
    public void onUploadManagerStart() {
        // Send stays disabled for the whole upload run, so a message cannot be sent before its
        // guuids are known.
        disableSendButton(true);
    }

    @Override
    public void onUploadManagerDone(final int okCount, final int canceledCount, final int koCount,
                                    final int resetCount) {
        disableSendButton(false);
        // Canceled and failed uploads together make up the not-sent count that the next send
        // checks. Successful and reset uploads are not counted.
        mNotSentCount = canceledCount + koCount;
    }

    @Override
    public void onUploadFailed(final String taskId, final LoaderTask.TaskFailureCause taskFailureCause,
                               final UploadableDocument failedDocument) {
    }

    @Override
    public void onUploadCanceled(final String uploadTaskId, final UploadableDocument document) {
    }

    @Override
    public void onUploadRemovedByUser(final String uploadTaskId, final UploadableDocument document) {
    }

    @Override
    public void isConnected() {
    }

    @Override
    public void notConnected() {
    }

    /** Array Adapter for the completion of the contact **/
    public class ArrayAdapterCompletionContact extends ArrayAdapter<String> implements Filterable {

        /**
         * The unfiltered contact entries; every filter pass starts from this array.
         */
        private final String[]     mFullList;
        /**
         * The number of official-user rows at the top of the list, fixed when the adapter is
         * constructed.
         */
        private final int          mPositionSecondHeader;
        /**
         * The filtered contact entries currently shown; publishResults replaces this array.
         */
        private       String[]     mOrigin;
        private final List<User> mAdminList;
        private final ItemFilter mFilter;

        public ArrayAdapterCompletionContact(final Context context, final int resource,
                                             final List<User> listAdmin,
                                             final String[] objects) {
            // The base adapter also receives the contact array, but the overrides below count and
            // read rows only from mOrigin and mAdminList.
            super(context, resource, objects);
            mPositionSecondHeader = listAdmin.size();


            mFullList = objects;
            mOrigin   = objects;
            mAdminList   = listAdmin;
            mFilter   = new ItemFilter();
        }

        @Override
        public int getCount() {
            // Example: 2 official users and 3 matching contacts give 5 rows.
            return mOrigin.length + mPositionSecondHeader;
        }

        @Override
        public String getItem(final int position) {
            // Header positions return the official user's pseudo; other positions return the text
            // before the semicolon in mOrigin[position - header]. Out-of-range positions return
            // "". Example: with 1 official user and mOrigin ["anne;7"], position 1 returns "anne".
            final int                 tmp_pos          = mPositionSecondHeader;
            final List<String> tmp_origin       = new ArrayList<>(Arrays.asList(mOrigin));
            final List<User> tmp_listAdmin   = new ArrayList<>(mAdminList);
            String                    tmp_return       = "";
            try {

                if (position < tmp_pos) {
                    if ((position < tmp_listAdmin.size()) && (tmp_listAdmin.get(position) != null)) {
                        tmp_return = tmp_listAdmin.get(position).mPseudo;
                    }

                } else if (((position - tmp_pos) < tmp_origin.size()) && (tmp_origin.get(
                    (position - tmp_pos)) != null)) {
                    tmp_return = tmp_origin.get((position - tmp_pos)).split(";")[0];
                }
            } finally {
                tmp_origin.clear();
                tmp_listAdmin.clear();
            }
            return tmp_return;
        }


        @Override
        public View getView(final int position, final @Nullable View convertView,
                            final @NonNull ViewGroup parent) {
            View             v;
            ViewHolder       holder;
            // A recycled row is reused together with its ViewHolder. A new row inflates the layout
            // and caches its views in the tag.
            if (convertView == null) {
                v = LayoutInflater.from(getContext())
                                  .inflate(R.layout.cellule_adapter_messagerie_completion_contact,
                                           null);

                holder       = new ViewHolder();
                holder.name  = v.findViewById(R.id.tv_cell_completion_contact);
                holder.mConnectionStatus = v.findViewById(R.id.connection_status);

                v.setTag(holder);

            } else {
                v      = convertView;
                holder = (ViewHolder) v.getTag();
            }

            final String[] pseudoAndId;
            // Official rows build the same pseudo and id pair as contact entries, so the online
            // check below treats both kinds alike.
            if (position < mPositionSecondHeader) {
                pseudoAndId = new String[] {
                    mAdminList.get(position).mPseudo,
                    String.valueOf(mAdminList.get(position).mId)
                };
            } else {
                pseudoAndId = mOrigin[(position - mPositionSecondHeader)].split(";");
            }

            // The online indicator is used only for a positive id parsed from the pair; a
            // non-numeric id falls back to -1 and shows as offline. The cast requires the host
            // activity to be a NewConversationActivity.
            boolean isConnected = false;
            if (pseudoAndId.length > 1) {
                int userId = -1;
                try {
                    userId = Integer.parseInt(pseudoAndId[1]);
                } catch (final NumberFormatException ignored) {
                }
                final FragmentActivity activity = getActivity();
                if ((userId > 0) && (activity != null)) {
                    isConnected = ((NewConversationActivity) activity).mSignalRService.getService()
                                                                                     .isUserConnected(
                        userId);
                }
            }

            if (isConnected) {
                holder.mConnectionStatus.setImageResource(R.drawable.ic_state_connected);

            } else {
                holder.mConnectionStatus.setImageResource(R.drawable.ic_state_disconnected);
            }

            // Official users are drawn bold on grey, with their pseudo as is and a marker text
            // appended. Contacts are drawn in normal black on white, with formatFullName applied.
            // Colour, background and typeface are set in both branches because a recycled row may
            // come from the other kind.
            if (position < mPositionSecondHeader) {

                holder.name.setTextColor(ContextCompat.getColor(mContext, R.color.secondaryColor));
                holder.name.setTypeface(null, Typeface.BOLD);
                holder.name.setBackgroundColor(getContext().getResources()
                                                           .getColor(R.color.soft_grey));
                holder.name.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                holder.name.setText(pseudoAndId[0] + "  {fa-star} ");
            } else {

                holder.name.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                holder.name.setBackgroundColor(getContext().getResources()
                                                           .getColor(R.color.white));
                holder.name.setTypeface(null, Typeface.NORMAL);
                holder.name.setText(formatFullName(pseudoAndId[0]));
            }
            return v;
        }

        private class ViewHolder {
            TextView  name;
            int       id;
            ImageView mConnectionStatus;
        }


        @NonNull
        @Override
        public Filter getFilter() {
            return mFilter;
        }

        /**
         * Filters only mFullList, so official users always stay at the top whatever is typed.
         */
        class ItemFilter extends Filter {
            @Override
            protected FilterResults performFiltering(final CharSequence constraint) {
                final FilterResults results = new FilterResults();

                // A contact matches when its whole "pseudo;id" entry, or its second
                // space-separated word, starts with the typed text, ignoring case. Example: "jean
                // dupont;12" matches "je" through its start and "du" through "dupont;12". An entry
                // that already matched is not added twice. A null or empty constraint returns
                // every contact.
                if ((constraint != null) && (constraint.length() != 0)) {
                    final String filterString = constraint.toString()
                                                          .toLowerCase();
                    final ArrayList<String> list = new ArrayList<>(mFullList.length);
                    String tmpVal;

                    for (final String mFullList1 : mFullList) {
                        tmpVal = mFullList1.toLowerCase();
                        if (tmpVal.startsWith(filterString)) {
                            list.add(mFullList1);
                        }
                        if ((1 < mFullList1.split(
                            " ").length) && mFullList1.split(" ")[1].toLowerCase()
                                                                     .startsWith(
                                                                         filterString) && !list
                            .contains(
                                mFullList1)) {
                            list.add(mFullList1);
                        }
                    }

                    results.values = list;
                    results.count  = list.size();

                } else {
                    final ArrayList<String> list = new ArrayList<>(mFullList.length);
                    Collections.addAll(list, mFullList);
                    results.values = list;
                    results.count  = list.size();
                }
                return results;
            }

            @Override
            protected void publishResults(final CharSequence constraint,
                                          final FilterResults results) {
                // Runs on the UI thread and replaces mOrigin with the matched entries. getCount,
                // getItem, getView and the click handler therefore all work on the filtered rows.
                mOrigin = new String[results.count];

                for (int i = 0; i < results.count; i++) {
                    mOrigin[i] = (String) ((ArrayList<?>) results.values).get(i);
                }
                notifyDataSetChanged();
            }
        }
    }
}
