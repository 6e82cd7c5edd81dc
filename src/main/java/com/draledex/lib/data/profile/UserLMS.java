/*
 * Keeps the logged-in user as a single shared instance that is loaded from default shared
 * preferences as JSON, refreshed from the server's user JSON, and written back after each change.
 * getInstance creates it lazily through init, which also moves data from the older "user_lms_data"
 * preference into "user_lms_data_v2". parseAndSaveUserInfos and setNewToken update fields and then
 * call saveUserData. disconnect drops the instance and clears the local tables, so the next
 * getInstance rebuilds it from the stored preference. The type helpers derive access rights from
 * the user type code.
 */
package com.draledex.lib.data.profile;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.draledex.lib.data.provider.Conversation;
import com.draledex.lib.data.provider.Matiere;
import com.draledex.lib.data.provider.Message;
import com.draledex.lib.data.provider.Module;
import com.draledex.lib.data.provider.Notification;
import com.draledex.lib.data.provider.Parcours;
import com.draledex.lib.data.provider.Promotion;
import com.draledex.lib.data.provider.Resource;
import com.draledex.lib.data.provider.Theme;
import com.draledex.lib.data.provider.User;
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument;
import com.draledex.lib.data.wall.UserType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UserLMS {
    /**
     * Null until the first getInstance call and again after disconnect.
     */
    private static UserLMS ourInstance = null;

    //SUIVANT LE TYPE D'USER ON DESACTIVE OU PAS LE COMPTE
    public static final String USER_TYPE_ELEVE = "ELEVE", USER_TYPE_PROSPECT = "PROSPECT", USER_TYPE_FORMATEUR = "FORMATEUR",
            USER_TYPE_BLENDED_FORMATEUR = "FORMATEUR-BLENDED";
    // VARIABLE

    public String mPassword = "";

    /**
     * An empty token is what isConnected reads as logged out.
     */
    public String mToken = "";

    public boolean mHasParcours = true, mIsSuspended = false;
    public String mPlatform = "";
    public String mAboutMe = "";
    private boolean mIsShowingDialogError = false;

    @Expose
    @SerializedName("internal")
    public Boolean mIsInterne = false;
    @Expose
    @SerializedName("userStatus")
    public UserStatus mUserStatus;
    @Expose
    @SerializedName("addresses")
    public List<Address> mAddresses = null;
    @Expose
    @SerializedName("civility")
    public String mCivility;
    @Expose
    @SerializedName("phoneNumbers")
    public List<PhoneNumber> mPhoneNumbers = null;
    @Expose
    @SerializedName("profilePicture")
    public String mProfilePicture;
    @Expose
    @SerializedName("coverPicture")
    public String mCoverPicture;
    @Expose
    @SerializedName("email")
    public String mEmail;
    @Expose
    @SerializedName("firstName")
    public String mFirstName;
    @Expose
    @SerializedName("lastName")
    public String mLastName;
    @Expose
    @SerializedName("pseudo")
    public String mPseudo;
    @Expose
    @SerializedName("dateofBirth")
    public Object mDateofBirth;
    @Expose
    @SerializedName("lastConnection")
    public String mLastConnection;
    @Expose
    @SerializedName("userId")
    public Integer mId;
    @Expose
    @SerializedName("totalConnectionTimeInSeconds")
    public Integer mTotalConnectionTimeInSeconds;
    @Expose
    @SerializedName("userType")
    public UserType mUserType;
    @Expose
    @SerializedName("promotions")
    public List<Promotion> mPromotions = new ArrayList<>();
    @Expose
    @SerializedName("workgroups")
    public List<Workgroup> mWorkgroups = new ArrayList<>();
    @Expose
    @SerializedName("accessRights")
    public List<AccessRights> accessRights = new ArrayList<>();

    // CONSTRUCTOR

    private UserLMS() {

    }

    public static UserLMS getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = init(context);
        }
        return ourInstance;
    }

    public static void disconnect(Context context) {
        ourInstance = null;
        DownloadableDocument.DownloadableDocuments.deleteAllDownloadedDocuments(context.getContentResolver());
        DownloadableDocument.DownloadableDocuments.clearTable(context);
        Promotion.Promotions.clearTable(context);
        Message.Messages.clearTable(context);
        Conversation.Conversations.clearTable(context);
        User.Users.clearTable(context);
        Notification.Notifications.clearTable(context);
        Resource.clearTable(context);
        Theme.Themes.clearTable(context);
        Module.Modules.clearTable(context);
        Matiere.Matieres.clearTable(context);
        Parcours.ParcoursM.clearTable(context);

        //Suppression de l'instance Firebase
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("NON", e.toString());
                }
            }
        }).start(); //On fait ça dans un thread pour pas bloquer l'UI Thread avec

    }

    public static UserLMS init(Context context) {
        // Transform the sharedPreference String to a UserLMS
        Gson gson = new Gson();
        String loginInfosString = PreferenceManager.getDefaultSharedPreferences(context).getString("user_lms_data_v2", "");
        UserLMS user;
        // An empty string means nothing has been saved yet, so a blank user is built instead of
        // parsing.
        if (loginInfosString.equals(""))
            user = new UserLMS();
        else
            user = gson.fromJson(loginInfosString, UserLMS.class);
        // Gson returns null for input such as the literal null, hence this second fallback.
        if (user == null)
            user = new UserLMS();

        // if we find a preference  save in user_lms_data we need to switch the data in user_lms_data_v2 and delete user_lms_data
        String oldPrefecence = PreferenceManager.getDefaultSharedPreferences(context).getString("user_lms_data", "");
        // Migration runs only while the old preference is non-empty. It is blanked below, so later
        // calls skip it.
        if (!oldPrefecence.isEmpty()) {
            JsonElement element = new JsonParser().parse(PreferenceManager.getDefaultSharedPreferences(context).getString("user_lms_data", ""));
            // get the jsonObject
            JsonObject jsonObject = element.getAsJsonObject();
            // and data
            user.mEmail = jsonObject.get("mMail").getAsString();
            user.mPassword = jsonObject.get("mPassword").getAsString();
            user.mToken = jsonObject.get("mToken").getAsString();
            // save in the new preference and delete old preference
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("user_lms_data", "")
                    .putString("user_lms_data_v2", gson.toJson(user)).apply();
        }

        return user;
    }


    // METHOD
    public String getJSONLoginString() {
        // Built with Gson so that quotes or backslashes in the credentials are escaped
        JsonObject login = new JsonObject();
        // String.valueOf turns a null field into the text "null" rather than omitting the
        // property.
        login.addProperty("email", String.valueOf(mEmail));
        login.addProperty("password", String.valueOf(mPassword));
        return login.toString();
    }

    public boolean isConnected() {
        return !mToken.equals("");
    }

    /**
     * Copies the server profile field by field but leaves mToken and mPassword untouched, so the
     * session survives a profile refresh. Gson builds the parsed object through the private no-arg
     * constructor, so keys absent from result keep their initial values, e.g. mHasParcours stays
     * true and mAboutMe stays "".
     */
    public void parseAndSaveUserInfos(String result, Context context) {

        // Opening user info as json
        UserLMS userInfos = new Gson().fromJson(result, UserLMS.class);

        // Create a user from parsed info
        mPseudo = userInfos.mPseudo;
        mFirstName = userInfos.mFirstName;
        mAddresses = userInfos.mAddresses;
        mLastName = userInfos.mLastName;
        mLastConnection = userInfos.mLastConnection;
        mEmail = userInfos.mEmail;
        mAboutMe = userInfos.mAboutMe;
        mCivility = userInfos.mCivility;
        mProfilePicture = userInfos.mProfilePicture;
        mCoverPicture = userInfos.mCoverPicture;
        mDateofBirth = userInfos.mDateofBirth;
        mHasParcours = userInfos.mHasParcours;
        mId = userInfos.mId;
        mIsInterne = userInfos.mIsInterne;
        mIsSuspended = userInfos.mIsSuspended;
        mPhoneNumbers = userInfos.mPhoneNumbers;
        mUserStatus = userInfos.mUserStatus;

        mUserType = userInfos.mUserType;
        mWorkgroups = userInfos.mWorkgroups;
        mTotalConnectionTimeInSeconds = userInfos.mTotalConnectionTimeInSeconds;
        mPlatform = userInfos.mPlatform;


        mPromotions = userInfos.mPromotions;
        accessRights = userInfos.accessRights;

        // Save it
        saveUserData(context);

    }

    public void setNewToken(Context context, String mToken) {
        // Every double quote is removed, e.g. a raw body "\"abc\"" is stored as abc.
        this.mToken = mToken.replace("\"", "");

        // Save it
        saveUserData(context);

    }


    /**
     * Serializes the shared instance in ourInstance, not the receiver. Gson skips static fields,
     * so ourInstance itself is not nested in the output.
     */
    public void saveUserData(Context context) {
        // Transform user to string and save it
        Gson gson = new Gson();
        PreferenceManager.getDefaultSharedPreferences(context).edit().
                putString("user_lms_data_v2",
                        gson.toJson(ourInstance)).apply();
    }

    /*            === User Type ==== */

    public boolean isProspect() {
        // Each link is null-checked, so an unknown type simply yields false.
        return mUserType != null && mUserType.mCode != null && mUserType.mCode.equals(USER_TYPE_PROSPECT);
    }

    public boolean hasAcces() {
        // A user with no type loaded is granted access.
        if (mUserType == null)
            return true;
        switch (mUserType.mCode) {

            // Blended trainers and students fall through to the same rule: access unless
            // suspended.
            case USER_TYPE_BLENDED_FORMATEUR:
            case USER_TYPE_ELEVE:
                return !mIsSuspended;
            // A prospect gets access only while mHasParcours is true.
            case USER_TYPE_PROSPECT:
                return mHasParcours;
            // Plain FORMATEUR and any unrecognised code are refused.
            case USER_TYPE_FORMATEUR:
            default:
                return false;
        }
    }

    /**
     * Each id is followed by a semicolon, e.g. ids 4 and 7 give "4;7;". A null or empty list gives
     * "".
     */
    public static String getListPromoIdToString(List<Promotion> promotionList) {

        StringBuilder listPromoId = new StringBuilder();
        if (promotionList != null) {
            for (Promotion promotion : promotionList) {
                listPromoId.append(String.valueOf(promotion.mPromotionId));
                listPromoId.append(";");
            }
        }
        return listPromoId.toString();
    }


    public boolean isFormateur() {
        // A user with no type counts as a trainer here, while hasAcces grants that same user
        // access.
        return mUserType == null || USER_TYPE_FORMATEUR.equals(mUserType.mCode);
    }
}
