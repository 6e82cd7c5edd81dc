/*
 * Collects forum search filters from the user and hands them back to the calling activity as
 * extras of a result intent. On creation it starts a forum-tags task with itself as observer. It
 * fills the tag and category lists from JSON cached in default shared preferences, and the
 * parcours list from a content provider. Choosing a parcours reloads the matiere spinner, and
 * choosing a matiere reloads the module spinner. Each adapter wraps one of the list fields, so
 * refilling a list and notifying refreshes the view. The title-to-id and title-to-code maps let
 * filterNow turn the visible selections into the values it puts in the intent before finishing.
 */
package com.draledex.lib.ui.forum;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.draledex.lib.abstracts.MyAbstractForumActivity;
import com.draledex.lib.comm.ObservableTask.ObservableTaskForum;
import com.draledex.lib.data.provider.Matiere;
import com.draledex.lib.data.provider.Parcours;
import com.studilib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class FilteringForumActivity extends MyAbstractForumActivity implements Observer {

    /**
     * Extra keys under which filterNow stores each chosen filter in the result intent; the caller
     * reads the result back with these same keys.
     */
    public static final String CATEGORY = "intent_list_category_filter";
    public static final String CERTIFIED = "intent_certified_filter";
    public static final String ACCEPTED = "intent_accepted_filter";
    public static final String LIST_TAG = "intent_list_tag_filter";
    public static final String FILTER_MODULE = "intent_filter_module_code";
    public static final String FILTER_MATIERE = "intent_filter_matiere_code";
    public static final String FILTER_PARCOURS = "intent_filter_parcours_code";
    public static final String FILTER_TAB = "intent_filter_popular_new_fav";
    public static final String FILTER_KEY_WORD = "intent_filter_key_word";

    /*Hashmap for storing ids of tag*/
    private final HashMap<String, Integer> mMapTagsIdName = new HashMap<>();
    /*Hashmap for storing ids of categories*/
    private final HashMap<String,Integer> mMapCategoryIdName = new HashMap<>();
    /*Hashmap for storing codes of parcours*/
    private final HashMap<String, String> mMapParcoursCodeName = new HashMap<>();
    /*Hashmap for storing codes of modules*/
    private final HashMap<String, String> mMapModuleCodeName = new HashMap<>();
    /*Hashmap for storing codes of matieres*/
    private final HashMap<String, String> mMapMatiereCodeName = new HashMap<>();

    /**
     * Backs the tag autocomplete adapter and holds the "libelle" of each cached tag, in cached
     * order.
     */
    private final ArrayList<String> mTagList = new ArrayList<>();
    /**
     * Backs the category spinner; when categories are cached, position 0 is "Aucune", which maps
     * to id 0.
     */
    private final ArrayList<String> mCategoryList = new ArrayList<>();
    /**
     * Each title list is index-aligned with its id list, and both start with an empty entry. A
     * spinner position therefore indexes the id list directly, and position 0 stands for no
     * choice.
     */
    private final ArrayList<String> mModuleList = new ArrayList<>();
    private final ArrayList<String> mModuleIdList = new ArrayList<>();
    private final ArrayList<String> mParcoursList = new ArrayList<>();
    private final ArrayList<String> mParcoursIdList = new ArrayList<>();
    private final ArrayList<String> mMatiereList = new ArrayList<>();
    private final ArrayList<String> mMatiereIdList = new ArrayList<>();
    private final static char SEPARATOR = ';';

    /**
     * Stays null until one of the four tab buttons is clicked; afterwards it holds "favorites",
     * "activity", "new" or "popular".
     */
    private String mFilterTab;

    private Spinner mSpinnerCategory;
    private Spinner mSpinnerParcours;
    private Spinner mSpinnerMatiere;
    private Spinner mSpinnerModule;
    private SearchView mSearchView;
    private RadioGroup mRadioGroup_validated;
    private RadioGroup mRadioGroupCertified;
    private TextView mTagsSelectected;

    private AutoCompleteTextView mAutoCompleteTextViewFilterByTag;
    private ArrayAdapter mCompletionTagAdapter;

    private Button mButtonFilterFav;
    private Button mButtonFilterMyMessages;
    private Button mButtonFilterNew;
    private Button mButtonFilterPopular;
    //Adapter
    private ArrayAdapter mSpinnerAdapterCategory;
    private ArrayAdapter mSpinnerAdapterMatiere;
    private ArrayAdapter mSpinnerAdapterModule;
    private ArrayAdapter mSpinnerAdapterParcours;

    private static final String SAVE_INSTANCE_AUTOCOMPLETE = "save_auto";

    /**
     * @param savedInstanceState Bundle de instance
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so it is in force when the views are
        // inflated. The toolbar is then installed as the support action bar.
        if ("portrait".equals(getResources().getString(R.string.device_orientation))) {
            setTheme(R.style.AppTheme_NoActionBar);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.forum_filter_activity);
        // Sizes the window to fill the screen in both directions.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // Task 131 fetches the list of forum tags
        new ObservableTaskForum(this.getApplicationContext(), ObservableTaskForum.GET_FORUM_TAGS, "", null, null).addObserver(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Filtres de recherche");
        }
        // getAllViews runs first because every later step uses the view fields it assigns.
        // initListTag fills mTagList before the autocomplete adapter is built on it. setSpinner
        // binds adapters to lists that initSpinners has already filled.
        getAllViews();
        initListTag();
        initSpinners();
        setSpinner();
        mCompletionTagAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.simple_lone_text_view, mTagList);
        mCompletionTagAdapter.setNotifyOnChange(true);
        mAutoCompleteTextViewFilterByTag.setAdapter(mCompletionTagAdapter);
        mAutoCompleteTextViewFilterByTag.setDropDownAnchor(R.id.bar_layout);
        // With a threshold of 1, suggestions appear after the first typed character.
        mAutoCompleteTextViewFilterByTag.setThreshold(1);
    }



    private void getAllViews(){
        mSpinnerCategory = findViewById(R.id.forum_filter_by_category_spinner);
        mSpinnerParcours = findViewById(R.id.forum_filter_by_parcours);
        mSpinnerMatiere = findViewById(R.id.forum_filter_by_matiere);
        mSpinnerModule = findViewById(R.id.forum_filter_by_module);
        mSearchView = findViewById(R.id.forum_search_item);

        /*Starting spinner listeners*/
        mSpinnerParcours.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // The position indexes mParcoursIdList, which is aligned with mParcoursList. Picking
            // the empty first entry passes the id "".
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                initSpinnerMatiere((mParcoursIdList.get(position)));
            }
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        mSpinnerMatiere.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // The bounds check stops a position from indexing past mMatiereIdList after that
                // list has been rebuilt shorter.
                if (position < mMatiereIdList.size()) {
                    initSpinnerModule((mMatiereIdList.get(position)));
                }
            }
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        /*Starting radio group of validated*/
        mRadioGroup_validated = findViewById(R.id.forum_filter_by_accepted_group);
        mRadioGroupCertified = findViewById(R.id.forum_filter_by_certified_group);
        mAutoCompleteTextViewFilterByTag = findViewById(R.id.forum_filter_by_tag);
        HorizontalScrollView hsv = findViewById(R.id.forum_filter_container_filter_tabs);
        mTagsSelectected = findViewById(R.id.tv_forum_filter_tags);
        mAutoCompleteTextViewFilterByTag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Appends the picked label plus a trailing space, so the view holds
                // space-separated labels such as "java sql ". getListTagSelected later splits that
                // text on spaces.
                mTagsSelectected.setText(mTagsSelectected.getText() + mAutoCompleteTextViewFilterByTag.getAdapter().getItem(position).toString() + " ");
                mAutoCompleteTextViewFilterByTag.setVisibility(View.GONE);
                mTagsSelectected.setVisibility(View.VISIBLE);
                mAutoCompleteTextViewFilterByTag.setText("");
            }
        });

        ImageView showAutoCompleteTv = findViewById(R.id.iv_forum_filter_show_auto_complete_tv);
        showAutoCompleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the input with its suggestion list already open. The chosen tags become
                // INVISIBLE rather than GONE, so they keep their place in the layout.
                mAutoCompleteTextViewFilterByTag.setVisibility(View.VISIBLE);
                mAutoCompleteTextViewFilterByTag.showDropDown();
                mTagsSelectected.setVisibility(View.INVISIBLE);

            }
        });

        // Clicking the selected tags removes the last one
        mTagsSelectected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds the text from every word except the last. For "java sql ", split gives
                // ["java","sql"] because trailing empty strings are dropped, so the loop runs once
                // and leaves "java ".
                StringBuilder tags = new StringBuilder();
                for (int i = 0; i < mTagsSelectected.getText().toString().split(" ").length-1; i++) {
                     tags.append(mTagsSelectected.getText().toString().split(" ")[i]).append(' ');
                }
                mTagsSelectected.setText(tags.toString());
                // Once the last tag is removed, the suggestion list is opened again.
                if (mTagsSelectected.getText().toString().isEmpty()) {
                    mAutoCompleteTextViewFilterByTag.showDropDown();
                }
            }
        });
        /*Tabs*/
        mButtonFilterFav = findViewById(R.id.filter_my_fav);
        mButtonFilterMyMessages = findViewById(R.id.filter_my_messages);
        mButtonFilterNew = findViewById(R.id.filter_new);
        mButtonFilterPopular = findViewById(R.id.filter_pop);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked tab is drawn in the secondary color and the other three in the hint
                // color, and mFilterTab records which tab was chosen.
                int selectedColor = ContextCompat.getColor(getApplicationContext(),R.color.secondaryColor);
                int defaultColor = ContextCompat.getColor(getApplicationContext(),R.color.formularTextHintColor);
                int viewId = v.getId();
                if (viewId == R.id.filter_my_fav) {
                    mButtonFilterFav.setTextColor(selectedColor);
                    mButtonFilterMyMessages.setTextColor(defaultColor);
                    mButtonFilterNew.setTextColor(defaultColor);
                    mButtonFilterPopular.setTextColor(defaultColor);
                    mFilterTab = "favorites";
                } else if (viewId == R.id.filter_my_messages) {
                    mButtonFilterFav.setTextColor(defaultColor);
                    mButtonFilterMyMessages.setTextColor(selectedColor);
                    mButtonFilterNew.setTextColor(defaultColor);
                    mButtonFilterPopular.setTextColor(defaultColor);
                    mFilterTab = "activity";
                } else if (viewId == R.id.filter_new) {
                    mButtonFilterFav.setTextColor(defaultColor);
                    mButtonFilterMyMessages.setTextColor(defaultColor);
                    mButtonFilterNew.setTextColor(selectedColor);
                    mButtonFilterPopular.setTextColor(defaultColor);
                    mFilterTab = "new";
                } else if (viewId == R.id.filter_pop) {
                    mButtonFilterFav.setTextColor(defaultColor);
                    mButtonFilterMyMessages.setTextColor(defaultColor);
                    mButtonFilterNew.setTextColor(defaultColor);
                    mButtonFilterPopular.setTextColor(selectedColor);
                    mFilterTab = "popular";
                }
            }
        };

        mButtonFilterFav.setOnClickListener(listener);
        mButtonFilterMyMessages.setOnClickListener(listener);
        mButtonFilterNew.setOnClickListener(listener);
        mButtonFilterPopular.setOnClickListener(listener);
    }

    private void initListTag() {
        // The cached value is a JSON array of objects with "libelle" and "id", written by
        // update(). The empty default means nothing is cached yet, so the list is left as it is.
        String tagListString = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getString("shared_pref_tags_forum", "");
        if (!tagListString.isEmpty()) {
            JsonParser parser = new JsonParser();
            JsonArray jsonArray= parser.parse(tagListString).getAsJsonArray();
            // The list is cleared so that a reload after the tags task does not duplicate entries.
            // The map is not cleared, and put overwrites any existing key.
            mTagList.clear();
            for (JsonElement tagItem : jsonArray) {
                mMapTagsIdName.put(tagItem.getAsJsonObject().get("libelle").getAsString(),
                        tagItem.getAsJsonObject().get("id").getAsInt());
                mTagList.add(tagItem.getAsJsonObject().get("libelle").getAsString());
            }

        }
    }

    /**
     * Categories come from shared preferences and parcours from the content provider. Matiere and
     * module lists are filled later by the selection listeners.
     */
    public void initSpinners() {
        initSpinnerCategory();
        initSpinnerParcours();
    }

    /**
     * Each adapter wraps the list field itself. The init methods change those lists directly, so
     * they must call notifyDataSetChanged; setNotifyOnChange only covers changes made through the
     * adapter's own methods.
     */
    public void setSpinner(){
        mSpinnerAdapterCategory = new ArrayAdapter<>(this, R.layout.spinner_item, mCategoryList);
        mSpinnerAdapterCategory.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mSpinnerAdapterCategory.setNotifyOnChange(true);
        mSpinnerCategory.setAdapter(mSpinnerAdapterCategory);

        mSpinnerAdapterParcours = new ArrayAdapter<>(this, R.layout.spinner_item, mParcoursList);
        mSpinnerAdapterParcours.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mSpinnerAdapterParcours.setNotifyOnChange(true);
        mSpinnerParcours.setAdapter(mSpinnerAdapterParcours);

        mSpinnerAdapterMatiere = new ArrayAdapter<>(this, R.layout.spinner_item, mMatiereList);
        mSpinnerAdapterMatiere.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mSpinnerAdapterMatiere.setNotifyOnChange(true);
        mSpinnerMatiere.setAdapter(mSpinnerAdapterMatiere);

        mSpinnerAdapterModule = new ArrayAdapter<>(this, R.layout.spinner_item, mModuleList);
        mSpinnerAdapterModule.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mSpinnerAdapterModule.setNotifyOnChange(true);
        mSpinnerModule.setAdapter(mSpinnerAdapterModule);
    }

    /**
     * A null id leaves the lists unchanged but still notifies. Example: a parcours with matieres A
     * and B gives list ["","A","B"], ids ["",idA,idB], and map A→codeA, B→codeB.
     */
    private void initSpinnerMatiere(String idParcours){
        if(idParcours != null){
            mMatiereList.clear();
            mMatiereIdList.clear();
            mMapMatiereCodeName.clear();
            mMatiereList.add("");
            mMatiereIdList.add("");
            Cursor curMatieres = Matiere.Matieres.getCursorFromParent(getApplicationContext(),idParcours);
            if (curMatieres.moveToFirst()){
                do{
                    mMapMatiereCodeName.put(curMatieres.getString(curMatieres.getColumnIndex("matiere_title"))
                            ,curMatieres.getString(curMatieres.getColumnIndex("matiere_code")));
                    mMatiereList.add(curMatieres.getString(curMatieres.getColumnIndex("matiere_title")));
                    mMatiereIdList.add(curMatieres.getString(curMatieres.getColumnIndex("_id")));
                }while(curMatieres.moveToNext());
            }
            curMatieres.close();
        }
        mSpinnerAdapterMatiere.notifyDataSetChanged();
    }

    /**
     * Rebuilds the module list as an empty entry followed by the children of the given matiere.
     * The cursor is closed before the adapter is notified.
     */
    private void initSpinnerModule(String idMatiere){
        mModuleList.clear();
        mModuleIdList.clear();
        mMapModuleCodeName.clear();
        mModuleList.add("");
        mModuleIdList.add("");
        Cursor curModules = com.draledex.lib.data.provider.Module.Modules.getCursorFromParent(getApplicationContext(),idMatiere);
        if (curModules.moveToFirst()){
            do{
                mMapModuleCodeName.put(curModules.getString(curModules.getColumnIndex("module_title"))
                        ,curModules.getString(curModules.getColumnIndex("module_code")));
                mModuleList.add(curModules.getString(curModules.getColumnIndex("module_title")));
                mModuleIdList.add(curModules.getString(curModules.getColumnIndex("_id")));
            }while(curModules.moveToNext());
        }
        curModules.close();
        mSpinnerAdapterModule.notifyDataSetChanged();
    }

    /**
     * When nothing is cached, the category list stays empty. The map is not cleared, so earlier
     * entries remain and are overwritten by key.
     */
    private void initSpinnerCategory(){
        String categoryListString = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getString("shared_pref_category_forum", "");
        if (!categoryListString.isEmpty()) {
            JsonParser parser = new JsonParser();
            JsonArray jsonArray= parser.parse(categoryListString).getAsJsonArray();
            mCategoryList.clear();
            mCategoryList.add("Aucune");
            mMapCategoryIdName.put("Aucune",0);
            for (JsonElement tagItem : jsonArray) {
                mMapCategoryIdName.put(tagItem.getAsJsonObject().get("libelle").getAsString(), tagItem.getAsJsonObject().get("id").getAsInt());
                mCategoryList.add(tagItem.getAsJsonObject().get("libelle").getAsString());
            }
        }
    }

    /**
     * Queries every parcours row, then loads each full Parcours by its _id to get its title, code
     * and database id.
     */
    private void initSpinnerParcours(){
        mParcoursList.clear();
        mParcoursIdList.clear();
        mMapParcoursCodeName.clear();
        mParcoursIdList.add("");
        mParcoursList.add("");
        Cursor curParcours = getContentResolver().query(Parcours.ParcoursM.CONTENT_URI,null,null,null,null,null);
        if(curParcours != null){
            // When the provider returns at most one row, hideSpinnerParcours is called.
            if (1 >= curParcours.getCount()) {
                hideSpinnerParcours();
            }
            if (curParcours.moveToFirst()){
                do{
                    Parcours parc = Parcours.ParcoursM.getParcoursFromDBId(getApplicationContext(),
                            curParcours.getString(curParcours.getColumnIndex("_id")));
                    mMapParcoursCodeName.put(parc.mTitle,parc.mCode);
                    mParcoursList.add(parc.mTitle);
                    mParcoursIdList.add(parc.mDbId);
                }while(curParcours.moveToNext());
            }
            curParcours.close();
        }
    }

    @Override
    public String getPageNameForAnalytics() {
        return getString(R.string.GA_SCREEN_FORUM_FILTRES);
    }


    @Override
    public void onBackPressed() {
       // While the tag input is visible, back closes it and shows the chosen tags again instead of
       // leaving the screen.
       if (mAutoCompleteTextViewFilterByTag.getVisibility() == View.VISIBLE){
           mAutoCompleteTextViewFilterByTag.dismissDropDown();
           mAutoCompleteTextViewFilterByTag.setText("");
           mAutoCompleteTextViewFilterByTag.setVisibility(View.GONE);
           mTagsSelectected.setVisibility(View.VISIBLE);
       } else {
           super.onBackPressed();
       }
    }

    /**
     * @param observable the finished forum task
     * @param data content the task code
     */
    @Override
    public void update(final Observable observable, Object data) {
        // The task can finish after the activity has begun closing, so its result is dropped then.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        /*Check if we have the list of tags*/
        int taskCode = (Integer) data;
        if (ObservableTaskForum.GET_FORUM_TAGS == taskCode) {
            ObservableTaskForum observableTaskForumGetTags = (ObservableTaskForum) observable;
            // A result starting with {"ERROR": is treated as a failure and not cached. On success
            // the JSON is stored first, and updateAutocompleteTv then rereads it from preferences.
            if (!observableTaskForumGetTags.getmResult().startsWith("{\"ERROR\":")) {
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                        .putString("shared_pref_tags_forum", observableTaskForumGetTags.getmResult()).apply();
                updateAutocompleteTv();
            }
        } else if (ObservableTaskForum.GET_FORUM_CATEGORY == taskCode) {
            ObservableTaskForum observableTaskForumGetCategory = (ObservableTaskForum) observable;
            if (!observableTaskForumGetCategory.getmResult().startsWith("{\"ERROR\":")) {
                updateSpinner();
            }
        }
    }

    private void updateAutocompleteTv(){
        initListTag();
        mCompletionTagAdapter.notifyDataSetChanged();
    }

    private void updateSpinner(){
        initSpinnerCategory();
        mSpinnerAdapterCategory.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.filter_forum, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow finishes without setting a result, so the caller receives RESULT_CANCELED.
        if (android.R.id.home == id) {
            finish();
            return true;
        }
        if (id == R.id.action_filter) {
            filterNow();
        }
        return false;
    }

    private void filterNow(){
        Intent intent = new Intent();
        ArrayList<String> templListTag = new ArrayList<>();
        StringBuilder builderListTag = getListTagSelected();
        // Maps the selected spinner row's text back to its code through the title map. The empty
        // entry has no mapping and yields null.
        String parcoursCode = mMapParcoursCodeName.get(((TextView)mSpinnerParcours.getSelectedView()).getText().toString());
        Cursor curParcours = getContentResolver().query(Parcours.ParcoursM.CONTENT_URI,null,null,null,null,null);
        if(curParcours != null){
            if ((1 >= curParcours.getCount())) {
                hideSpinnerParcours();
            }
            // When exactly one parcours exists, its "parcours_code" is read straight from the
            // provider and replaces the spinner-derived code.
            if (1 == curParcours.getCount()) {
                curParcours.moveToFirst();
                parcoursCode = curParcours.getString(curParcours.getColumnIndex("parcours_code"));
            }
            curParcours.close();
        }
        String matiereCode = mMapMatiereCodeName.get(((TextView)mSpinnerMatiere.getSelectedView()).getText().toString());
        String moduleCode = mMapModuleCodeName.get(((TextView)mSpinnerModule.getSelectedView()).getText().toString());
        // Missing codes are sent as "" rather than null.
        if(parcoursCode == null){
            parcoursCode = "";
        }
        if(matiereCode == null){
            matiereCode = "";
        }
        if(moduleCode == null){
            moduleCode = "";
        }

        // The category id comes from the selected row's text; "Aucune" gives 0. Text absent from
        // the map gives null, which String.valueOf turns into "null".
        Integer filterIdCategory = mMapCategoryIdName.get(((TextView) mSpinnerCategory.getSelectedView()).getText().toString());
        // "true" or "false" follows the checked button; the value stays null when neither is
        // checked.
        String filterValidate = null;
        int validated = mRadioGroup_validated.getCheckedRadioButtonId();
        if(validated == R.id.forum_filter_by_accepted_yes){
            filterValidate = "true";
        } else if (validated == R.id.forum_filter_by_accepted_no){
            filterValidate = "false";
        }

        // Like the accepted filter, this ends as null when neither certified button is checked.
        String filterCertif = "false";
        int certif = mRadioGroupCertified.getCheckedRadioButtonId();
        if(certif == R.id.forum_filter_by_certified_yes){
            filterCertif = "true";
        } else if (certif == R.id.forum_filter_by_certified_no){
            filterCertif = "false";
        } else {
            filterCertif = null;
        }

        intent.putExtra(CATEGORY,String.valueOf(filterIdCategory));
        intent.putStringArrayListExtra(LIST_TAG,templListTag);
        // LIST_TAG is sent as a bracketed id string such as "[3,7]" built by getListTagSelected.
        intent.putExtra(LIST_TAG,builderListTag.toString());
        intent.putExtra(ACCEPTED,filterValidate);
        intent.putExtra(CERTIFIED,filterCertif);
        intent.putExtra(FILTER_TAB,mFilterTab);
        intent.putExtra(FILTER_PARCOURS,parcoursCode);
        intent.putExtra(FILTER_MATIERE,matiereCode);
        intent.putExtra(FILTER_MODULE,moduleCode);
        intent.putExtra(FILTER_KEY_WORD, mSearchView.getQuery().toString());
        // When the activity is embedded in a parent, the result is set on the parent instead.
        if (getParent() == null) {
            setResult(RESULT_OK, intent);
        } else {
            getParent().setResult(RESULT_OK, intent);
        }
        finish();

    }

    private StringBuilder getListTagSelected(){
        // Example: text "java sql " with java→3 and sql→7 builds "[3,7,", the trailing comma is
        // cut, and "]" gives "[3,7]". With no tags the builder holds only "[", which is not
        // trimmed, so the result is "[]". A label missing from the map appends "null".
        StringBuilder builderListTag = new StringBuilder("[");



        for (String tv: mTagsSelectected.getText().toString().split(" ")) {
            if (!tv.isEmpty()) {
                builderListTag.append(mMapTagsIdName.get(tv)).append(',');
            }
        }
        // Remove last comma
        if(1 < builderListTag.length()) {
            builderListTag = new StringBuilder(builderListTag.substring(0, builderListTag.length() - 1));
        }
        builderListTag.append(']');
        return builderListTag;
    }


    private void hideSpinnerParcours() {
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is shown every time it is prepared.
        return true;
    }

}
