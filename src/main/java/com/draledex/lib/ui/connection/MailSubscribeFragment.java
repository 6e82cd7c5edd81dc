/*
 * Collects a prospect's first name, last name, email, phone and, for the demo form type only, a
 * password, then sends them as a JSON request. Each text field validates itself when it loses
 * focus, showing an error on the field and storing the result in one of the shared validity flags.
 * The send button's handler reads those flags through isFormValid, shows a non-cancelable progress
 * dialog, builds the body and creates an ObservableTask with this fragment as its observer. When
 * the task notifies, update closes the progress dialog and shows a success or failure dialog. The
 * form type must be read in onCreate before getAllViews runs from onCreateView, since the password
 * field's setup branches on it.
 */
package com.draledex.lib.ui.connection;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.JsonObject;
import com.draledex.lib.abstracts.MyAbstractFragment;
import com.draledex.lib.comm.ObservableTask.ObservableTask;
import com.draledex.lib.utils.images.InputValidator;
import com.studilib.R;

import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

public class MailSubscribeFragment extends MyAbstractFragment implements Observer {
    private TextInputEditText mTextViewUserFirstname;
    private TextInputEditText mTextViewUserLastname;
    private TextInputEditText mTextViewUserMail;
    private TextInputEditText mTextViewUserPass;
    private TextInputEditText mTextViewUserPhone;
    private TextView mTvRules;
    private View mButtonConnect;
    private CheckBox mConsentement;

    private ProgressDialog mProgressDialog;

    public static final String ARG_FORM_TYPE = "form_type";
    /**
     * Only this value shows and validates the password field; any other form type hides it and
     * counts it as valid.
     */
    public static final int FORM_TYPE_DEMO = 0;

    private int mFormType;

    /**
     * Each flag stays false until its field loses focus holding acceptable text, so a field the
     * user never focused blocks sending. Each listener resets its flag to false before checking,
     * so a field emptied after being valid turns invalid again.
     */
    private boolean mIsFirstNameValid = false;
    private boolean mIsLastNameValid = false;
    private boolean mIsEmailValid = false;
    private boolean mIsPhoneValid = false;
    private boolean mIsPwdValid = false;

    public MailSubscribeFragment() {
    }

    /**
     * The form type goes into the fragment arguments, where onCreate reads it back.
     */
    public static MailSubscribeFragment newInstance(final int formType) {
        final MailSubscribeFragment fragment = new MailSubscribeFragment();
        final Bundle args = new Bundle();
        args.putInt(ARG_FORM_TYPE, formType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragment lifecycle runs onCreate before onCreateView, so the type is set before
        // getAllViews branches on it.
        mFormType = getArguments().getInt(ARG_FORM_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.connection_fragment_subscribe_with_mail, container, false);

        getAllViews(view);

        return view;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
    }

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    public String getPageNameForAnalytics() {
        return getString(R.string.GA_SCREEN_PROSPECT);
    }

    @Override
    protected void isConnected() {
    }

    @Override
    public void getAllViews(View view) {
        mConsentement = (CheckBox) view.findViewById(R.id.checkBox_rgpd);
        mTvRules = view.findViewById(R.id.link_acces_to_rules);
        // The confidentiality URL is put into the HTML string, and LinkMovementMethod makes the
        // resulting link clickable.
        mTvRules.setText(Html.fromHtml(String.format(
                getString(R.string.accept_confidentialite)
                , getString(R.string.url_confidientiality_conditions))));
        mTvRules.setMovementMethod(LinkMovementMethod.getInstance());

        mTextViewUserFirstname = view.findViewById(R.id.userFirstname);
        mTextViewUserLastname = view.findViewById(R.id.userLastname);
        mTextViewUserMail = view.findViewById(R.id.userMail);
        mTextViewUserPass = view.findViewById(R.id.userPass);
        mTextViewUserPass.setTransformationMethod(new PasswordTransformationMethod());
        mTextViewUserPhone = view.findViewById(R.id.userPhone);

        mButtonConnect = view.findViewById(R.id.sendInfos);

        mButtonConnect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing focus fires the listener of whichever field is being edited, so that
                // field is validated and its flag updated before isFormValid reads the flags.
                mTextViewUserPhone.clearFocus();
                mTextViewUserFirstname.clearFocus();
                mTextViewUserLastname.clearFocus();
                mTextViewUserPass.clearFocus();
                mTextViewUserMail.clearFocus();

                v.requestFocus();

                if (isFormValid()) {
                    mProgressDialog = new ProgressDialog(getActivity());
                    mProgressDialog.setMessage(getString(R.string.progress_dialog_message_sending));
                    mProgressDialog.show();
                    // The dialog can't be dismissed by the user; only update closes it once the
                    // task reports back.
                    mProgressDialog.setCancelable(false);

                    final JsonObject body = new JsonObject();
                    // The values are sent as typed, so the phone keeps any spaces that its
                    // validator strips.
                    body.addProperty("nom", mTextViewUserLastname.getText().toString());
                    body.addProperty("prenom", mTextViewUserFirstname.getText().toString());
                    body.addProperty("tel", mTextViewUserPhone.getText().toString());
                    body.addProperty("email", mTextViewUserMail.getText().toString());
                    body.addProperty("password", mTextViewUserPass.getText().toString());
                    body.addProperty("url", getString(R.string.LMS_PROD_URL_DEMO));
                    body.addProperty("utm_source", "android");
                    body.addProperty("utm_campaign", getString(R.string.app_name) + "_" + getString(R.string.studi_app_version));
                    body.addProperty("utm_medium", "mobile");
                    // The country comes from the device's default locale, for example "FR" for a
                    // French locale, and can be empty when the locale has no country.
                    body.addProperty("pays", Locale.getDefault().getCountry());
                    body.addProperty("formulaire", "demande-demo-lms");

                    // The fragment registers itself as observer so that update runs when the task
                    // notifies its observers.
                    final ObservableTask task = new ObservableTask(mContext, 13, body.toString(), null);
                    task.addObserver(MailSubscribeFragment.this);
                }
            }
        });

        mTextViewUserFirstname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                if (!hasFocus) {
                    mIsFirstNameValid = false;
                    // An empty first name shows the "required" error and leaves the flag false.
                    if (InputValidator.isNullOrEmpty(mTextViewUserFirstname.getText().toString())) {
                        mTextViewUserFirstname.setError(getString(R.string.obligatoire));
                    } else {
                        mIsFirstNameValid = true;
                    }
                }
            }
        });
        mTextViewUserLastname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                if (!hasFocus) {
                    mIsLastNameValid = false;
                    if (InputValidator.isNullOrEmpty(mTextViewUserLastname.getText().toString())) {
                        mTextViewUserLastname.setError(getString(R.string.obligatoire));
                    } else {
                        mIsLastNameValid = true;
                    }
                }
            }
        });
        mTextViewUserMail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                if (!hasFocus) {
                    final String mail = mTextViewUserMail.getText().toString();
                    mIsEmailValid = false;
                    // Email gets two different errors: "required" when empty and "invalid format"
                    // when text is present but fails the email check.
                    if (InputValidator.isNullOrEmpty(mail)) {
                        mTextViewUserMail.setError(getString(R.string.obligatoire));
                    } else if (!InputValidator.isValidEmail(mail)) {
                        mTextViewUserMail.setError(getString(R.string.field_invalid_format));
                    } else {
                        mIsEmailValid = true;
                    }
                }
            }
        });

        if (mFormType == FORM_TYPE_DEMO) {
            mTextViewUserPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(final View v, final boolean hasFocus) {
                    if (!hasFocus) {
                        mIsPwdValid = false;
                        final String pass = mTextViewUserPass.getText().toString();
                        // The password is checked for presence first, then passed with false to
                        // the format check; only both passing sets the flag.
                        if (InputValidator.isNullOrEmpty(mTextViewUserPass.getText().toString())) {
                            mTextViewUserPass.setError(getString(R.string.obligatoire));
                        } else if (!InputValidator.isValidPassword(pass, false)) {
                            mTextViewUserPass.setError(getString(R.string.mot_de_passe_invalid_format));
                        } else {
                            mIsPwdValid = true;
                        }
                    }
                }
            });
        } else {
            // With the field hidden it can never lose focus, so its flag is set to true here to
            // keep it from blocking the form.
            mTextViewUserPass.setVisibility(View.GONE);
            mIsPwdValid = true;
        }

        mTextViewUserPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                if (!hasFocus) {
                    // Spaces are removed before both checks, so "06 12 34 56 78" is checked as
                    // "0612345678".
                    final String phone = mTextViewUserPhone.getText().toString().replaceAll(" ","");
                    mIsPhoneValid = false;
                    if (InputValidator.isNullOrEmpty(phone)) {
                        mTextViewUserPhone.setError(getString(R.string.obligatoire));
                    } else if (!InputValidator.isValidPhone(phone)) {
                        mTextViewUserPhone.setError(getString(R.string.field_invalid_format));
                    } else {
                        mIsPhoneValid = true;
                    }
                    // After the phone is checked, focus moves to the send button.
                    mButtonConnect.requestFocus();
                }
            }
        });
    }

    /**
     * Shows the consent toast whenever the box is unchecked, even if other fields are also
     * invalid, and returns true only when all five flags and the consent box are set. Field errors
     * are already shown on the fields by their listeners.
     */
    private boolean isFormValid() {
        if (!mConsentement.isChecked()) {
            Toast.makeText(mContext, R.string.accept_confidentiality_rules, Toast.LENGTH_LONG).show();
        }
        return mIsEmailValid && mIsFirstNameValid && mIsLastNameValid && mIsPhoneValid && mIsPwdValid && mConsentement.isChecked();
    }

    @Override
    protected void notConnected() {
    }

    @Override
    public void update(final Observable o, final Object arg) {
        // The dialog is dismissed before the activity check, so it closes even when no answer is
        // shown.
        mProgressDialog.dismiss();
        // The screen may have been left or turned while the request ran; a detached fragment
        // shows no answer.
        if (getActivity() == null) {
            return;
        }
        final ObservableTask observableTask = (ObservableTask) o;

        // Only a result starting with an ERROR key counts as a failure; any other text, including
        // an empty string, is treated as success.
        if (!observableTask.getmResult().startsWith("{\"ERROR\":")) {
            new MaterialAlertDialogBuilder(getActivity())
                    .setTitle(getString(R.string.dialog_title_subscription_success))
                    .setMessage(getString(R.string.dialog_message_subscription_success))
                    .setPositiveButton(getString(R.string.dialog_button_close), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The activity is checked again because it may be gone by the time the
                            // user presses the button.
                            if (getActivity() != null) {
                                // On success the whole hosting activity is closed, not just this
                                // fragment.
                                getActivity().finish();
                            }
                        }
                    }).show();
        } else {
            new MaterialAlertDialogBuilder(getActivity())
                    .setTitle(getString(R.string.dialog_title_subscription_failed))
                    .setMessage(getString(R.string.dialog_message_subscription_failed))
                    .setPositiveButton(getString(R.string.dialog_button_close), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // On failure only the dialog closes, leaving the filled form in place
                            // for another try.
                            dialog.dismiss();
                        }
                    }).show();
        }
    }
}
