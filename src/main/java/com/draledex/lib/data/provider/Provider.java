/*
 * Stores the app's local data in one SQLite file and exposes it to the rest of the program as an
 * Android ContentProvider, addressed by AUTHORITY plus a table or view name as the URI path. A
 * static initializer registers the URI paths with one UriMatcher and fills a column projection map
 * for most tables; query, insert, bulkInsert, update, delete and getType then switch on the match
 * code to choose the table, the SQL and the change notifications to send. The nested
 * DatabaseHelper builds the schema: a parcours, matieres, modules, themes, resources chain joined
 * by cascading foreign keys, plus users, promotions, conversations with their messages,
 * notifications, evaluations and downloadable documents. DatabaseHelper also migrates older
 * database files one version step at a time. onCreate must run before anything else, because it
 * alone sets the static helper that every data method and the static rawQuery read.
 */
package com.draledex.lib.data.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.provider.BaseColumns;

import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument;
import com.draledex.module_features_base.utils.MyLogs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The framework creates provider instances, but the helper each one builds goes into a static
 * field, so every instance and the static rawQuery share whichever helper was built last and
 * therefore one database file.
 */
public class Provider extends ContentProvider {
	/**
	 * Each URI this provider handles carries this authority; the matcher paths below are appended
	 * to it, so a content URI with this authority and the path table_parcours resolves to
	 * MATCH_CODE_PARCOURS.
	 */
	public static final String AUTHORITY = "com.draledex.schoolapp.data.Provider";
	/**
	 * Null until onCreate runs; every data method and rawQuery dereference it without a check, so
	 * a call made before onCreate fails with a NullPointerException.
	 */
	private static DatabaseHelper mDbHelper;
	/**
	 * These names are used both as SQL table names in the CREATE and INSERT statements and, for
	 * most tables, as the URI path registered with the matcher, so renaming one changes both the
	 * stored schema and the URI that callers must use.
	 */
	public static final String TABLE_NAME_CONVERSATIONS = "table_conversations"; //Table conversations
	public static final String TABLE_NAME_MESSAGES = "table_messages"; //Table message
	public static final String TABLE_NAME_USERS = "table_users";//Table user
	public static final String TABLE_NAME_PROMOTIONS = "table_promotions";//Table promotions
	public static final String TABLE_NAME_PARCOURS = "table_parcours"; //TABLE PARCOURS
	public static final String TABLE_NAME_MATIERES = "table_matieres"; // TABLE MATIERES
	public static final String TABLE_NAME_MODULES = "table_modules"; //TABLE MODULES
	public static final String TABLE_NAME_THEMES = "table_themes";//TABLE THEMES
	public static final String TABLE_NAME_RESOURCES = "table_resources"; //TABLE RESOURCES
	public static final String TABLE_NAME_DOWNLOADABLE_DOCS = "table_downloadable_docs";
	public static final String TABLE_NAME_UPLOADABLE_DOCS = "table_uploadable_docs";
	public static final String TABLE_NAME_NOTIFICATION = "table_notifications"; //TABLE NOTIFICATIONS
	public static final String TABLE_NAME_EVALUATION = "table_evaluations"; //TABLE EVALUATIONS
	public static final String TABLE_NAME_EVALUATION_RES_OBJ = "table_evaluations_res_obj"; //TABLE EVALUATIONS RESSOURCES OBJ
	public static final String TABLE_JOIN_THEMES_RES_DOCS = "table_themes_res_docs";
	public static final String TABLE_NAME_USER_TYPE = "table_themes";
	
	/**
	 * The first two are registered below as matcher paths whose query results come from
	 * hand-written joins in query() rather than from a stored table, so no insert, update or
	 * delete branch handles them.
	 */
	public static final String PROJECTION_PARCOURS_VIEW = "projection_parcours_view";
	public static final String PROJECTION_MODULE_COUNT = "projection_module_count";
	public static final String PROJECTION_CONVERSATION_VIEW = "projection_conversations_view";
	
	/**
	 * The short prefixes match the table aliases that the join statements in query() write out
	 * literally (Pa, Ma, Mo); changing a constant here does not change those statements.
	 */
	private static final String PARCOURS_PREFIX = "Pa";
	private static final String PARCOURS_PREFIX_FULL = PARCOURS_PREFIX + ".";
	private static final String MATIERE_PREFIX = "Ma";
	private static final String MATIERE_PREFIX_FULL = MATIERE_PREFIX + ".";
	private static final String MODULE_PREFIX = "Mo";
	private static final String MODULE_PREFIX_FULL = MODULE_PREFIX + ".";
	private static final String THEME_PREFIX = "Th";
	private static final String THEME_PREFIX_FULL = THEME_PREFIX + ".";

	/**
	 * Database name
	 */
	private static final String DATABASE_NAME = "androidApp.db";
	/**
	 * Declared above the static block because Java runs static initializers in textual order and
	 * the block calls addURI on it; NO_MATCH makes match() return -1 for any unregistered path,
	 * which every switch below sends to its default branch.
	 */
	private static final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	/**
	 * Database version.
	 */
	private static final int DATABASE_VERSION = 21;
	// /////////////////////
	// URI matchers
	// Matcher codes
	private static final int MATCH_CODE_CONVERSATIONS = 1; //table_conversations
	/**
	 * Codes are only compared for equality in the switch statements, so they need to be distinct
	 * from each other and from UriMatcher.NO_MATCH; several paths may share one code, as the
	 * downloadable document paths do, and 18 is not assigned.
	 */
	private static final int MATCH_CODE_MESSAGES = 2; //table_messages
	private static final int MATCH_CODE_USERS = 3; //table_users
	private static final int MATCH_CODE_PARCOURS = 4; //table_parcours
	private static final int MATCH_CODE_MATIERES = 5; //table_matieres
	private static final int MATCH_CODE_MODULES = 6; //table_modules
	private static final int MATCH_CODE_THEMES = 7; //table_themes
	private static final int MATCH_CODE_RESOURCES = 8; //table_resources	
	private static final int MATCH_CODE_PARCOURS_VIEW = 9; //view parcours
	private static final int MATCH_CODE_DOWNLOADABLE_DOCS = 10; //table_downloadable_docs
	private static final int MATCH_CODE_UPLOADABLE_DOCS = 11; //table_uploadable_docs
	private static final int MATCH_CODE_CONV_ID_LAST_MSG = 12; //last message of a conversation for its id
	private static final int MATCH_CODE_MODULE_COUNT = 13; //Count all modules of a parcours
	private static final int MATCH_CODE_NOTIFICATIONS = 14; //table_notification
	private static final int MATCH_CODE_PROMOTIONS = 15;
	private static final int MATCH_CODE_EVALUATION = 16;
	private static final int MATCH_CODE_EVALUATION_RES_OBJ = 17;
	private static final int MATCH_CODE_THEMES_RES_DOCS = 19;
	
	/**
	 * Cursor loader IDs
	 */
	public static final int CURSOR_LOADER_NOTIFICATION_ID = 0;
	/**
	 * Each loader id is the previous one plus one, starting at 0: notification 0, document 1,
	 * matiere 2, resource 3, theme 4, module 5, conversation 6, message 7, user 8, modules begin 9
	 * and modules matiere 10.
	 */
	public static final int CURSOR_LOADER_DOCUMENT_ID = CURSOR_LOADER_NOTIFICATION_ID + 1;
	public static final int CURSOR_LOADER_MATIERE_ID = CURSOR_LOADER_DOCUMENT_ID + 1;
	public static final int CURSOR_LOADER_RESOURCE_ID = CURSOR_LOADER_MATIERE_ID + 1;
	public static final int CURSOR_LOADER_THEME_ID = CURSOR_LOADER_RESOURCE_ID + 1;
	public static final int CURSOR_LOADER_MODULE_ID = CURSOR_LOADER_THEME_ID + 1;
	public static final int CURSOR_LOADER_CONVERSATION_ID = CURSOR_LOADER_MODULE_ID + 1;
	public static final int CURSOR_LOADER_MESSAGE_ID = CURSOR_LOADER_CONVERSATION_ID + 1;
	public static final int CURSOR_LOADER_USER_ID = CURSOR_LOADER_MESSAGE_ID + 1;
	public static final int CURSOR_LOADER_MODULES_BEGIN_ID = CURSOR_LOADER_USER_ID + 1;
	public static final int CURSOR_LOADER_MODULES_MATIERE_ID = CURSOR_LOADER_MODULES_BEGIN_ID + 1;
	/**
	 * Set directly rather than chained from the previous id, so inserting a new id into the chain
	 * above can reach 11 without colliding, but a chain longer than that would reach 12 and clash
	 * with this one.
	 */
	public static final int CURSOR_LOADER_THEME_RESOURCE_DOC_ID = 12;

	// ///////////////////////////////////////////////////
	// ////////////////HASH MAP/////////////////////////
	// ///////////////////////////////////////////////////
	private static final HashMap<String, String> mParcoursMap;
	/**
	 * Each map is handed to SQLiteQueryBuilder.setProjectionMap in query(); a requested column
	 * must be a key here or the builder rejects it, and a null projection selects the map's
	 * values, so these maps decide which columns callers can read.
	 */
	private static final HashMap<String, String> mMatieresMap;
	private static final HashMap<String, String> mModulesMap;
	private static final HashMap<String, String> mThemeMap;
	private static final HashMap<String, String> mResourceMap;
	private static final HashMap<String, String> mDownloadableDocProjectionMap;
	private static final HashMap<String, String> mUploadableDocProjectionMap;
	private static final HashMap<String, String> mConversationsMap;
	private static final HashMap<String, String> mMessagesMap;
	private static final HashMap<String, String> mUsersMap;
	private static final HashMap<String, String> mPromoMap;
	private static final HashMap<String, String> mNotifMap;
	private static final HashMap<String, String> mEvalMap;
	private static final HashMap<String, String> mEvalResObjMap;
    private static HashMap<String, String> mConvIdMap;

	static {

        /*
         ***************** table_downloadable_docs - Begin
         */
		mUriMatcher.addURI(AUTHORITY,
				DownloadableDocument.DownloadableDocuments.TABLE_NAME, MATCH_CODE_DOWNLOADABLE_DOCS);
		// Both the plain table name and the name with a service suffix resolve to the same code,
		// so every provider method treats a request on either URI identically; only the
		// notification URIs sent differ.
		mUriMatcher.addURI(AUTHORITY,
				TABLE_NAME_UPLOADABLE_DOCS,
				MATCH_CODE_UPLOADABLE_DOCS);
		// The suffix URI lets a caller observe or write the same downloadable document rows
		// through a second URI; update() notifies
		// DownloadableDocuments.CONTENT_URI_FOR_DOWNLOAD_SERVICE only when asked through a marker
		// key.
		mUriMatcher
				.addURI(AUTHORITY,
						DownloadableDocument.DownloadableDocuments.TABLE_NAME
						+ DownloadableDocument.DownloadableDocuments.URI_SUFFIX_FROM_SERVICE,
						MATCH_CODE_DOWNLOADABLE_DOCS);
		// The uploadable documents table gets a matching path built from its name plus the literal
		// suffix _service, again sharing the plain path's code.
		mUriMatcher
				.addURI(AUTHORITY,
						TABLE_NAME_UPLOADABLE_DOCS
						+ "_service",
						MATCH_CODE_UPLOADABLE_DOCS);
        /*
         ******************** table_downloadable_docs - End
         */
		/*
		 * ********************* table_parcours - Begin
		 */
		mUriMatcher.addURI(AUTHORITY, Parcours.ParcoursM.TABLE_NAME,
				MATCH_CODE_PARCOURS);
		// Keys and values are identical, so requested names pass through unchanged; the map works
		// purely as the list of names query() accepts for table_parcours, and a column added to
		// the table needs an entry here before it can be named in a projection.
		mParcoursMap = new HashMap<String, String>();
		mParcoursMap.put(BaseColumns._ID, BaseColumns._ID);
		mParcoursMap.put(Parcours.ParcoursM.PARCOURS_CHAMP_1,
				Parcours.ParcoursM.PARCOURS_CHAMP_1);
		mParcoursMap.put(Parcours.ParcoursM.PARCOURS_CHAMP_2,
				Parcours.ParcoursM.PARCOURS_CHAMP_2);
		mParcoursMap.put(Parcours.ParcoursM.PARCOURS_CODE,
				Parcours.ParcoursM.PARCOURS_CODE);
		mParcoursMap.put(Parcours.ParcoursM.PARCOURS_TITLE,
				Parcours.ParcoursM.PARCOURS_TITLE);
		mParcoursMap.put(Parcours.ParcoursM.PARCOURS_XML_FILE,
				Parcours.ParcoursM.PARCOURS_XML_FILE);
		mParcoursMap.put(Parcours.ParcoursM.PARCOURS_URL_IMG,
				Parcours.ParcoursM.PARCOURS_URL_IMG);
		mParcoursMap.put(Parcours.ParcoursM.PARCOURS_BEGINNING_DATE,
				Parcours.ParcoursM.PARCOURS_BEGINNING_DATE);
		mParcoursMap.put(Parcours.ParcoursM.PARCOURS_ENDING_DATE,
				Parcours.ParcoursM.PARCOURS_ENDING_DATE);
		mParcoursMap.put(Parcours.ParcoursM.PARCOURS_DEMO,
				Parcours.ParcoursM.PARCOURS_DEMO);
		mParcoursMap.put(Parcours.ParcoursM.PARCOURS_PROMO,
				Parcours.ParcoursM.PARCOURS_PROMO);
		mParcoursMap.put(Parcours.ParcoursM.PARCOURS_PROMO_ID,
				Parcours.ParcoursM.PARCOURS_PROMO_ID);
		mParcoursMap.put(Parcours.ParcoursM.PARCOURS_COMPLETION,
				Parcours.ParcoursM.PARCOURS_COMPLETION);
		mParcoursMap.put(Parcours.ParcoursM.PARCOURS_NMBR_MATIERES,
				Parcours.ParcoursM.PARCOURS_NMBR_MATIERES);
		mParcoursMap.put(Parcours.ParcoursM.PARCOURS_NMBR_MODULES,
				Parcours.ParcoursM.PARCOURS_NMBR_MODULES);
		mParcoursMap.put(Parcours.ParcoursM.PARCOURS_NB_FAV,
				Parcours.ParcoursM.PARCOURS_NB_FAV);
		mParcoursMap.put(Parcours.ParcoursM.PARCOURS_FORUM_ENABLED,
				Parcours.ParcoursM.PARCOURS_FORUM_ENABLED);
		/*
		 * ******************* table_parcours - End
		 */

		/*
		 * ******************* table_matieres - Begin
		 */
		mUriMatcher.addURI(AUTHORITY, Matiere.Matieres.TABLE_NAME,
				MATCH_CODE_MATIERES);
		// Only the names put here can appear in a query() projection on table_matieres; onCreate
		// also creates COLOR, COMPLETION and CHAMP_3 in that table, and with a null projection the
		// cursor holds exactly the columns listed here.
		mMatieresMap = new HashMap<String, String>();
		mMatieresMap.put(Matiere.Matieres._ID, Matiere.Matieres._ID);
		mMatieresMap.put(Matiere.Matieres.MATIERES_ID,
				Matiere.Matieres.MATIERES_ID);
		mMatieresMap.put(Matiere.Matieres.PARCOURS_ID,
				Matiere.Matieres.PARCOURS_ID);
		mMatieresMap.put(Matiere.Matieres.CODE, Matiere.Matieres.CODE);
		mMatieresMap.put(Matiere.Matieres.TITLE, Matiere.Matieres.TITLE);
		mMatieresMap.put(Matiere.Matieres.DURATION,
				Matiere.Matieres.DURATION);
		mMatieresMap.put(Matiere.Matieres.URL_IMG, Matiere.Matieres.URL_IMG);
		mMatieresMap.put(Matiere.Matieres.NBR_MODULES,
				Matiere.Matieres.NBR_MODULES);
		mMatieresMap.put(Matiere.Matieres.BEGINNING, Matiere.Matieres.BEGINNING);
		mMatieresMap.put(Matiere.Matieres.OPENED, Matiere.Matieres.OPENED);
		mMatieresMap.put(Matiere.Matieres.OPTIONAL, Matiere.Matieres.OPTIONAL);
		mMatieresMap.put(Matiere.Matieres.AUTHOR, Matiere.Matieres.AUTHOR);
		mMatieresMap.put(Matiere.Matieres.VERSION, Matiere.Matieres.VERSION);
		mMatieresMap.put(Matiere.Matieres.MATIERES_ORDER,
				Matiere.Matieres.MATIERES_ORDER);
		mMatieresMap.put(Matiere.Matieres.CHAMP_1, Matiere.Matieres.CHAMP_1);
		mMatieresMap.put(Matiere.Matieres.PROGRESS, Matiere.Matieres.PROGRESS);
		mMatieresMap.put(Matiere.Matieres.NB_FAV,
				Matiere.Matieres.NB_FAV);
		mMatieresMap.put(Matiere.Matieres.DESCRIPTION, Matiere.Matieres.DESCRIPTION);

		/*
		 * ******************** table_matieres - End
		 */
		/*
		 * ******************** table_modules - Begin
		 */
		mUriMatcher.addURI(AUTHORITY, Module.Modules.TABLE_NAME,
				MATCH_CODE_MODULES);
		// Mirrors the modules columns that callers may read, including MODULE_RESOURCE_COUNT,
		// which was added by the version 21 upgrade step and is written by the modules branch of
		// bulkInsert.
		mModulesMap = new HashMap<String, String>();
		mModulesMap.put(Module.Modules._ID, Module.Modules._ID);
		mModulesMap.put(Module.Modules.MODULE_ID, Module.Modules.MODULE_ID);
		mModulesMap.put(Module.Modules.MATIERE_ID,
				Module.Modules.MATIERE_ID);
		mModulesMap.put(Module.Modules.CODE, Module.Modules.CODE);
		mModulesMap.put(Module.Modules.TITLE, Module.Modules.TITLE);
		mModulesMap.put(Module.Modules.DURATION, Module.Modules.DURATION);
		mModulesMap.put(Module.Modules.BEGINNING_DATE,
				Module.Modules.BEGINNING_DATE);
		mModulesMap.put(Module.Modules.ENDING_DATE,
				Module.Modules.ENDING_DATE);
		mModulesMap.put(Module.Modules.URL_IMG, Module.Modules.URL_IMG);
		mModulesMap.put(Module.Modules.MATIERE_NAME, Module.Modules.MATIERE_NAME);
		mModulesMap.put(Module.Modules.NBR_THEMES, Module.Modules.NBR_THEMES);
		mModulesMap.put(Module.Modules.AUTEUR, Module.Modules.AUTEUR);
		mModulesMap.put(Module.Modules.VERSION, Module.Modules.VERSION);
		mModulesMap.put(Module.Modules.ORDER, Module.Modules.ORDER);
		mModulesMap.put(Module.Modules.CHAMP_1, Module.Modules.CHAMP_1);
		mModulesMap.put(Module.Modules.COMPLETION, Module.Modules.COMPLETION);
		mModulesMap.put(Module.Modules.NB_FAV, Module.Modules.NB_FAV);
		mModulesMap.put(Module.Modules.DESCRIPTION, Module.Modules.DESCRIPTION);
		mModulesMap.put(Module.Modules.MODULE_RESOURCE_COUNT, Module.Modules.MODULE_RESOURCE_COUNT);

		/*
		 * ********************** table_modules - End
		 */

		/*
		 * *********************** table_themes - Begin
		 */
		mUriMatcher.addURI(AUTHORITY, Theme.Themes.TABLE_NAME,
				MATCH_CODE_THEMES);
		// The join path gets its own code and no projection map, so query() passes its projection
		// straight to SQL; that is what lets callers name columns of all three joined tables.
		mUriMatcher.addURI(AUTHORITY, Theme.Themes.TABLE_NAME_JOIN,
				MATCH_CODE_THEMES_RES_DOCS);
		// Lists the theme columns callers may read; CHAMP_3 exists in the table but is not a key
		// here, so it cannot be named in a themes projection.
		mThemeMap = new HashMap<String, String>();
		mThemeMap.put(Theme.Themes._ID, Theme.Themes._ID);
		mThemeMap.put(Theme.Themes.THEME_ID, Theme.Themes.THEME_ID);
		mThemeMap.put(Theme.Themes.MODULE_ID, Theme.Themes.MODULE_ID);
		mThemeMap.put(Theme.Themes.THEME_CODE, Theme.Themes.THEME_CODE);
		mThemeMap.put(Theme.Themes.THEME_TITLE, Theme.Themes.THEME_TITLE);
		mThemeMap.put(Theme.Themes.THEME_DURATION,
				Theme.Themes.THEME_DURATION);
		mThemeMap.put(Theme.Themes.THEME_VERSION, Theme.Themes.THEME_VERSION);
		mThemeMap.put(Theme.Themes.THEME_GOAL, Theme.Themes.THEME_GOAL);
		mThemeMap.put(Theme.Themes.THEME_AUTHOR, Theme.Themes.THEME_AUTHOR);
		mThemeMap.put(Theme.Themes.CHAMP_1, Theme.Themes.CHAMP_1);
		mThemeMap.put(Theme.Themes.URL_IMG, Theme.Themes.URL_IMG);
		mThemeMap.put(Theme.Themes.NUMBER_DOCS,
				Theme.Themes.NUMBER_DOCS);
		mThemeMap.put(Theme.Themes.OBJECTIFS, Theme.Themes.OBJECTIFS);
		mThemeMap.put(Theme.Themes.ORDER, Theme.Themes.ORDER);
		mThemeMap.put(Theme.Themes.COMPLETION, Theme.Themes.COMPLETION);
		mThemeMap.put(Theme.Themes.NB_FAV, Theme.Themes.NB_FAV);

		/*
		 * ********************** table_themes - End
		 */
		/*
		 * ********************** table_resources - Begin
		 */
		mUriMatcher.addURI(AUTHORITY, Resource.Resources.TABLE_NAME,
				MATCH_CODE_RESOURCES);
		// Includes the rating, favorite and unique id columns added by the version 15 and 20
		// upgrades, so they can be projected whether the file was created fresh or upgraded.
		mResourceMap = new HashMap<String, String>();
		mResourceMap.put(Resource.Resources._ID, Resource.Resources._ID);
		mResourceMap.put(Resource.Resources.RESOURCE_ID,
				Resource.Resources.RESOURCE_ID);
		mResourceMap.put(Resource.Resources.RESOURCE_THEME_ID,
				Resource.Resources.RESOURCE_THEME_ID);
		mResourceMap.put(Resource.Resources.CODE, Resource.Resources.CODE);
		mResourceMap.put(Resource.Resources.TITLE, Resource.Resources.TITLE);
		mResourceMap.put(Resource.Resources.VERSION, Resource.Resources.VERSION);
		mResourceMap.put(Resource.Resources.CATEGORY_CODE,
				Resource.Resources.CATEGORY_CODE);
		mResourceMap.put(Resource.Resources.RESOURCE_ORDER,
				Resource.Resources.RESOURCE_ORDER);
		mResourceMap.put(Resource.Resources.LAST_OPEN,
				Resource.Resources.LAST_OPEN);
		mResourceMap.put(Resource.Resources.CHAMP_1,
				Resource.Resources.CHAMP_1);
		mResourceMap.put(Resource.Resources.COMPLETION,
				Resource.Resources.COMPLETION);
		mResourceMap.put(Resource.Resources.CHAMP_2,
				Resource.Resources.CHAMP_2);
		mResourceMap.put(Resource.Resources.DURATION, Resource.Resources.DURATION);
		mResourceMap.put(Resource.Resources.DIFFICULTY, Resource.Resources.DIFFICULTY);
		mResourceMap.put(Resource.Resources.PRIORITY, Resource.Resources.PRIORITY);
		mResourceMap.put(Resource.Resources.AVERAGE_RATING, Resource.Resources.AVERAGE_RATING);
		mResourceMap.put(Resource.Resources.USER_RATING, Resource.Resources.USER_RATING);
		mResourceMap.put(Resource.Resources.FAVORITED, Resource.Resources.FAVORITED);
		mResourceMap.put(Resource.Resources.UNIQUE_ID, Resource.Resources.UNIQUE_ID);

		/*
		 * ************************* table_resources - End
		 */
		/*
		 * ************************* table_downloadable_docs - Begin
		 */
		mUriMatcher
				.addURI(AUTHORITY,
						DownloadableDocument.DownloadableDocuments.TABLE_NAME,
						MATCH_CODE_DOWNLOADABLE_DOCS);
		// Holds every column that onCreate gives table_downloadable_docs, including the four JWP
		// columns added at version 20, so any column of that table can be named in a projection.
		mDownloadableDocProjectionMap = new HashMap<String, String>();
		mDownloadableDocProjectionMap.put(BaseColumns._ID, BaseColumns._ID);
		mDownloadableDocProjectionMap.put(
				DownloadableDocument.DownloadableDocuments.NAME,
				DownloadableDocument.DownloadableDocuments.NAME);
		mDownloadableDocProjectionMap.put(
				DownloadableDocument.DownloadableDocuments.PROGRESS,
				DownloadableDocument.DownloadableDocuments.PROGRESS);
		mDownloadableDocProjectionMap.put(
				DownloadableDocument.DownloadableDocuments.STATUS,
				DownloadableDocument.DownloadableDocuments.STATUS);
		mDownloadableDocProjectionMap.put(
				DownloadableDocument.DownloadableDocuments.QUEUE_ID,
				DownloadableDocument.DownloadableDocuments.QUEUE_ID);
		mDownloadableDocProjectionMap.put(
				DownloadableDocument.DownloadableDocuments.FILE_PATH,
				DownloadableDocument.DownloadableDocuments.FILE_PATH);
		mDownloadableDocProjectionMap.put(
				DownloadableDocument.DownloadableDocuments.RESOURCE_ID,
				DownloadableDocument.DownloadableDocuments.RESOURCE_ID);
		mDownloadableDocProjectionMap
				.put(DownloadableDocument.DownloadableDocuments.RES_CREA_DATE,
						DownloadableDocument.DownloadableDocuments.RES_CREA_DATE);
		mDownloadableDocProjectionMap.put(
				DownloadableDocument.DownloadableDocuments.TMP_PATH,
				DownloadableDocument.DownloadableDocuments.TMP_PATH);
		mDownloadableDocProjectionMap.put(
				DownloadableDocument.DownloadableDocuments.UPDATE_AVAILABLE,
				DownloadableDocument.DownloadableDocuments.UPDATE_AVAILABLE);
		mDownloadableDocProjectionMap.put(
				DownloadableDocument.DownloadableDocuments.URL,
				DownloadableDocument.DownloadableDocuments.URL);
		mDownloadableDocProjectionMap.put(
				DownloadableDocument.DownloadableDocuments.DOWNLOADED,
				DownloadableDocument.DownloadableDocuments.DOWNLOADED);
		mDownloadableDocProjectionMap.put(
				DownloadableDocument.DownloadableDocuments.THEME_ID,
				DownloadableDocument.DownloadableDocuments.THEME_ID);
		mDownloadableDocProjectionMap.put(
				DownloadableDocument.DownloadableDocuments.THEME_NAME,
				DownloadableDocument.DownloadableDocuments.THEME_NAME);
		mDownloadableDocProjectionMap.put(
				DownloadableDocument.DownloadableDocuments.MODULE_ID,
				DownloadableDocument.DownloadableDocuments.MODULE_ID);
		mDownloadableDocProjectionMap.put(
				DownloadableDocument.DownloadableDocuments.LINKED_TO_LESSON,
				DownloadableDocument.DownloadableDocuments.LINKED_TO_LESSON);
		mDownloadableDocProjectionMap
				.put(DownloadableDocument.DownloadableDocuments.DOWNLOADABLE_ID,
						DownloadableDocument.DownloadableDocuments.DOWNLOADABLE_ID);
		mDownloadableDocProjectionMap.put(
				DownloadableDocument.DownloadableDocuments.ATTEMPT_COUNT,
				DownloadableDocument.DownloadableDocuments.ATTEMPT_COUNT);
		mDownloadableDocProjectionMap.put(
				DownloadableDocument.DownloadableDocuments.TYPE,
				DownloadableDocument.DownloadableDocuments.TYPE);
		mDownloadableDocProjectionMap.put(
				DownloadableDocument.DownloadableDocuments.CODE,
				DownloadableDocument.DownloadableDocuments.CODE);
		mDownloadableDocProjectionMap.put(
				DownloadableDocument.DownloadableDocuments.SCORE,
				DownloadableDocument.DownloadableDocuments.SCORE);
		mDownloadableDocProjectionMap.put(
				DownloadableDocument.DownloadableDocuments.DATE,
				DownloadableDocument.DownloadableDocuments.DATE);
		mDownloadableDocProjectionMap.put(
				DownloadableDocument.DownloadableDocuments.SIZE_NEW,
				DownloadableDocument.DownloadableDocuments.SIZE_NEW);
		mDownloadableDocProjectionMap.put(
				DownloadableDocument.DownloadableDocuments.ORDER,
				DownloadableDocument.DownloadableDocuments.ORDER);
		mDownloadableDocProjectionMap.put(
				DownloadableDocument.DownloadableDocuments.LAST_OPENED_PAGE,
				DownloadableDocument.DownloadableDocuments.LAST_OPENED_PAGE);
		mDownloadableDocProjectionMap.put(
				DownloadableDocument.DownloadableDocuments.JWP_POSTER_URL,
				DownloadableDocument.DownloadableDocuments.JWP_POSTER_URL);
		mDownloadableDocProjectionMap.put(
				DownloadableDocument.DownloadableDocuments.JWP_RESOURCE_ID,
				DownloadableDocument.DownloadableDocuments.JWP_RESOURCE_ID);
		mDownloadableDocProjectionMap.put(
				DownloadableDocument.DownloadableDocuments.JWP_MEDIA_TYPE_VALUE,
				DownloadableDocument.DownloadableDocuments.JWP_MEDIA_TYPE_VALUE);
		mDownloadableDocProjectionMap
				.put(DownloadableDocument.DownloadableDocuments.JWP_VIDEO_HEIGHT,
						DownloadableDocument.DownloadableDocuments.JWP_VIDEO_HEIGHT);
		/*
		 * **************************** table_downloadable_docs - End
		 */
		/*
		 * **************************** table_uploadable_docs - Begin
		 */
		mUriMatcher.addURI(AUTHORITY, TABLE_NAME_UPLOADABLE_DOCS,
				MATCH_CODE_UPLOADABLE_DOCS);
		mUploadableDocProjectionMap = new HashMap<String, String>();

		/*
		 * **************************** table_uploadable_docs - End
		 */
		/*
		 * **************************** view parcours - Begin
		 */
		mUriMatcher.addURI(AUTHORITY, PROJECTION_PARCOURS_VIEW,
				MATCH_CODE_PARCOURS_VIEW);

		/*
		 * **************************** view parcours - End
		 */
		/*
		 * **************************** view module count - Begin
		 */
		mUriMatcher.addURI(AUTHORITY, PROJECTION_MODULE_COUNT,
				MATCH_CODE_MODULE_COUNT);

		/*
		 * **************************** view module count - End
		 */

		/* CONVERSATION */
		mUriMatcher.addURI(AUTHORITY, TABLE_NAME_CONVERSATIONS,
				MATCH_CODE_CONVERSATIONS);
		// Lists every column of table_conversations; the integer _ID is included, so cursors from
		// this table carry the _id column.
		mConversationsMap = new HashMap<String, String>();
		mConversationsMap.put(Conversation.Conversations._ID, Conversation.Conversations._ID);
		mConversationsMap.put(Conversation.Conversations.CONVERSATION_ID,
				Conversation.Conversations.CONVERSATION_ID);
		mConversationsMap.put(Conversation.Conversations.CONVERSATION_USER_ID,
				Conversation.Conversations.CONVERSATION_USER_ID);
		mConversationsMap.put(Conversation.Conversations.CONVERSATION_USER_PSEUDO,
				Conversation.Conversations.CONVERSATION_USER_PSEUDO);
		mConversationsMap.put(Conversation.Conversations.CONVERSATION_DATE,
				Conversation.Conversations.CONVERSATION_DATE);
		mConversationsMap.put(Conversation.Conversations.CONVERSATION_LAST_MESSAGE_READ,
				Conversation.Conversations.CONVERSATION_LAST_MESSAGE_READ);
		mConversationsMap.put(Conversation.Conversations.CONVERSATION_SUBJECT,
				Conversation.Conversations.CONVERSATION_SUBJECT);
		mConversationsMap.put(Conversation.Conversations.CONVERSATION_PRIORITY,
				Conversation.Conversations.CONVERSATION_PRIORITY);
		mConversationsMap.put(Conversation.Conversations.URL,
				Conversation.Conversations.URL);


        /* MESSAGE */
		mUriMatcher.addURI(AUTHORITY, TABLE_NAME_MESSAGES, MATCH_CODE_MESSAGES);
		// Lists all eight columns of table_messages, so a null projection returns each of them.
		mMessagesMap = new HashMap<String, String>();
		mMessagesMap.put(Message.Messages._ID, Message.Messages._ID);
		mMessagesMap.put(Message.Messages.MESSAGE_ID,
				Message.Messages.MESSAGE_ID);
		mMessagesMap.put(Message.Messages.MESSAGE_CONVERSATION_ID,
				Message.Messages.MESSAGE_CONVERSATION_ID);
		mMessagesMap.put(Message.Messages.MESSAGE_CONTENT,
				Message.Messages.MESSAGE_CONTENT);
		mMessagesMap.put(Message.Messages.MESSAGE_SENDER_ID,
				Message.Messages.MESSAGE_SENDER_ID);
		mMessagesMap.put(Message.Messages.MESSAGE_DATE,
				Message.Messages.MESSAGE_DATE);
		mMessagesMap.put(Message.Messages.ATTACHED_DOCUMENT,
				Message.Messages.ATTACHED_DOCUMENT);
		mMessagesMap.put(Message.Messages.URL_PHOTO_SENDER,
				Message.Messages.URL_PHOTO_SENDER);


        /* USER */
		mUriMatcher.addURI(AUTHORITY, TABLE_NAME_USERS, MATCH_CODE_USERS);
		// Lists all nine columns of table_users, matching both the onCreate statement and the
		// table recreated by the version 14 upgrade.
		mUsersMap = new HashMap<String, String>();
		mUsersMap.put(User.Users._ID, User.Users._ID);
		mUsersMap.put(User.Users.USER_PSEUDO, User.Users.USER_PSEUDO);
		mUsersMap.put(User.Users.USER_URL_IMG, User.Users.USER_URL_IMG);
		mUsersMap.put(User.Users.USER_URL_IMG_COVER, User.Users.USER_URL_IMG_COVER);
		mUsersMap.put(User.Users.USER_TYPE_ID, User.Users.USER_TYPE_ID);
		mUsersMap.put(User.Users.USER_TYPE_CODE, User.Users.USER_TYPE_CODE);
		mUsersMap.put(User.Users.USER_IS_INTERNE, User.Users.USER_IS_INTERNE);
		mUsersMap.put(User.Users.USER_PROMOTIONS_IDS, User.Users.USER_PROMOTIONS_IDS);
		mUsersMap.put(User.Users.USER_FROM_MESSENGER, User.Users.USER_FROM_MESSENGER);

		//Table promotions
		mUriMatcher.addURI(AUTHORITY, TABLE_NAME_PROMOTIONS, MATCH_CODE_PROMOTIONS);
		// Only these five names are accepted in a promotions projection, and a null projection
		// selects exactly these five; the table's autoincrement _ID is not among them.
		mPromoMap = new HashMap<String, String>();
		mPromoMap.put(Promotion.Promotions.PROMO_ID,
				Promotion.Promotions.PROMO_ID);
		mPromoMap.put(Promotion.Promotions.PROMO_NAME, Promotion.Promotions.PROMO_NAME);
		mPromoMap.put(Promotion.Promotions.PROMO_PARCOURS_NAME, Promotion.Promotions.PROMO_PARCOURS_NAME);
		mPromoMap.put(Promotion.Promotions.PROMO_CODE_PARCOURS, Promotion.Promotions.PROMO_CODE_PARCOURS);
		mPromoMap.put(Promotion.Promotions.PROMO_SESSION, Promotion.Promotions.PROMO_SESSION);

		/*
		* NOTIFICATIONS
		*/
		mUriMatcher.addURI(AUTHORITY, TABLE_NAME_NOTIFICATION, MATCH_CODE_NOTIFICATIONS);
		// Lists all nine notification columns, so the read flag and date can be selected and
		// sorted on through query().
		mNotifMap = new HashMap<String, String>();
		mNotifMap.put(Notification.Notifications._ID, Notification.Notifications._ID);
		mNotifMap.put(Notification.Notifications.NOTIF_ID,
				Notification.Notifications.NOTIF_ID);
		mNotifMap.put(Notification.Notifications.NOTIF_TITRE, Notification.Notifications.NOTIF_TITRE);
		mNotifMap.put(Notification.Notifications.NOTIF_SENDER_ID, Notification.Notifications.NOTIF_SENDER_ID);
		mNotifMap.put(Notification.Notifications.NOTIF_TYPE, Notification.Notifications.NOTIF_TYPE);
		mNotifMap.put(Notification.Notifications.NOTIF_TARGET_ID, Notification.Notifications.NOTIF_TARGET_ID);
		mNotifMap.put(Notification.Notifications.NOTIF_READ, Notification.Notifications.NOTIF_READ);
		mNotifMap.put(Notification.Notifications.NOTIF_DATE, Notification.Notifications.NOTIF_DATE);
		mNotifMap.put(Notification.Notifications.NOTIF_MESSAGE, Notification.Notifications.NOTIF_MESSAGE);


        /*
		* EVALUATIONS
		*/
		mUriMatcher.addURI(AUTHORITY, TABLE_NAME_EVALUATION, MATCH_CODE_EVALUATION);
		// Lists the fifteen evaluation columns, both _ID and ID; bulkInsert fills both from the
		// same ID value.
		mEvalMap = new HashMap<String, String>();
		mEvalMap.put(EvaluationDetailed.EvaluationDetaileds._ID, EvaluationDetailed.EvaluationDetaileds._ID);
		mEvalMap.put(EvaluationDetailed.EvaluationDetaileds.ID,
                EvaluationDetailed.EvaluationDetaileds.ID);
		mEvalMap.put(EvaluationDetailed.EvaluationDetaileds.RES_OBJECT_IDS, EvaluationDetailed.EvaluationDetaileds.RES_OBJECT_IDS);
		mEvalMap.put(EvaluationDetailed.EvaluationDetaileds.TITLE, EvaluationDetailed.EvaluationDetaileds.TITLE);
		mEvalMap.put(EvaluationDetailed.EvaluationDetaileds.DESCRIPTION, EvaluationDetailed.EvaluationDetaileds.DESCRIPTION);
		mEvalMap.put(EvaluationDetailed.EvaluationDetaileds.MARK, EvaluationDetailed.EvaluationDetaileds.MARK);
		mEvalMap.put(EvaluationDetailed.EvaluationDetaileds.MARK_DESCRIPTION, EvaluationDetailed.EvaluationDetaileds.MARK_DESCRIPTION);
		mEvalMap.put(EvaluationDetailed.EvaluationDetaileds.MODULES_TO_WORK, EvaluationDetailed.EvaluationDetaileds.MODULES_TO_WORK);
		mEvalMap.put(EvaluationDetailed.EvaluationDetaileds.LAST_TRACE_DEBUT, EvaluationDetailed.EvaluationDetaileds.LAST_TRACE_DEBUT);
		mEvalMap.put(EvaluationDetailed.EvaluationDetaileds.LAST_TRACE_END, EvaluationDetailed.EvaluationDetaileds.LAST_TRACE_END);
		mEvalMap.put(EvaluationDetailed.EvaluationDetaileds.MODULE_DATE_ACCESS, EvaluationDetailed.EvaluationDetaileds.MODULE_DATE_ACCESS);
		mEvalMap.put(EvaluationDetailed.EvaluationDetaileds.END_DATE, EvaluationDetailed.EvaluationDetaileds.END_DATE);
		mEvalMap.put(EvaluationDetailed.EvaluationDetaileds.COPY_REF, EvaluationDetailed.EvaluationDetaileds.COPY_REF);
		mEvalMap.put(EvaluationDetailed.EvaluationDetaileds.STATUT_CODE, EvaluationDetailed.EvaluationDetaileds.STATUT_CODE);
		mEvalMap.put(EvaluationDetailed.EvaluationDetaileds.CONSTRAINT, EvaluationDetailed.EvaluationDetaileds.CONSTRAINT);

        /*
		* EVALUATIONS RESSOURCES OBJ
		*/
		mUriMatcher.addURI(AUTHORITY, TABLE_NAME_EVALUATION_RES_OBJ, MATCH_CODE_EVALUATION_RES_OBJ);
		// Lists all eleven columns of the evaluation resource object table; as with evaluations,
		// bulkInsert fills _ID and ID from one value.
		mEvalResObjMap = new HashMap<String, String>();
		mEvalResObjMap.put(EvaluationRessourceObject.EvaluationRessourceObjects._ID, EvaluationRessourceObject.EvaluationRessourceObjects._ID);
		mEvalResObjMap.put(EvaluationRessourceObject.EvaluationRessourceObjects.ID,
				EvaluationRessourceObject.EvaluationRessourceObjects.ID);
		mEvalResObjMap.put(EvaluationRessourceObject.EvaluationRessourceObjects.FILENAME, EvaluationRessourceObject.EvaluationRessourceObjects.FILENAME);
		mEvalResObjMap.put(EvaluationRessourceObject.EvaluationRessourceObjects.ORDRE, EvaluationRessourceObject.EvaluationRessourceObjects.ORDRE);
		mEvalResObjMap.put(EvaluationRessourceObject.EvaluationRessourceObjects.TITLE, EvaluationRessourceObject.EvaluationRessourceObjects.TITLE);
		mEvalResObjMap.put(EvaluationRessourceObject.EvaluationRessourceObjects.CODE, EvaluationRessourceObject.EvaluationRessourceObjects.CODE);
		mEvalResObjMap.put(EvaluationRessourceObject.EvaluationRessourceObjects.MARK, EvaluationRessourceObject.EvaluationRessourceObjects.MARK);
		mEvalResObjMap.put(EvaluationRessourceObject.EvaluationRessourceObjects.TRACE_DEBUT, EvaluationRessourceObject.EvaluationRessourceObjects.TRACE_DEBUT);
		mEvalResObjMap.put(EvaluationRessourceObject.EvaluationRessourceObjects.TRACE_END, EvaluationRessourceObject.EvaluationRessourceObjects.TRACE_END);
		mEvalResObjMap.put(EvaluationRessourceObject.EvaluationRessourceObjects.MOTIF_REJET, EvaluationRessourceObject.EvaluationRessourceObjects.MOTIF_REJET);
		mEvalResObjMap.put(EvaluationRessourceObject.EvaluationRessourceObjects.URL, EvaluationRessourceObject.EvaluationRessourceObjects.URL);
	}
	
	/**
	 * Helper class for opening, creating, and managing database version control.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * Passes the fixed file name and DATABASE_VERSION with no cursor factory; on the first
		 * open SQLiteOpenHelper compares that version with the one stored in the file and calls
		 * onCreate for a new file or onUpgrade for an older one.
		 */
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Builds all tables for a new file in parent-before-child order, since each FOREIGN KEY
		 * names a table created earlier here: matieres to parcours, modules to matieres, themes to
		 * modules, resources to themes and messages to conversations. A column added here also
		 * needs an ALTER step in onUpgrade so that upgraded files end up with the same columns.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("PRAGMA foreign_keys=ON");
			// _id is TEXT, so parcours rows are keyed by a string id supplied by the caller;
			// SQLite still keeps a hidden integer rowid per row, which is what db.insert returns
			// and what insert() appends to the URI it returns.
			String table = "CREATE TABLE " + TABLE_NAME_PARCOURS + " ("
					+ "_id TEXT PRIMARY KEY" + ", "
					+ Parcours.ParcoursM.PARCOURS_CODE
					+ " TEXT NOT NULL" + ", "
					+ Parcours.ParcoursM.PARCOURS_TITLE
					+ " TEXT NOT NULL" + ", "
					+ Parcours.ParcoursM.PARCOURS_PROMO
					+ " TEXT NOT NULL" + ", "
					+ Parcours.ParcoursM.PARCOURS_PROMO_ID
					+ " TEXT NOT NULL" + ", "
					+ Parcours.ParcoursM.PARCOURS_XML_FILE
					+ " TEXT NULL" + ", "
					+ Parcours.ParcoursM.PARCOURS_URL_IMG
					+ " TEXT NULL" + ", "
					+ Parcours.ParcoursM.PARCOURS_BEGINNING_DATE
					+ " INTEGER DEFAULT 0" + ", "
					+ Parcours.ParcoursM.PARCOURS_ENDING_DATE
					+ " INTEGER DEFAULT 0" + ", "
					+ Parcours.ParcoursM.PARCOURS_DEMO
					+ " INTEGER DEFAULT 0" + ", "
					+ Parcours.ParcoursM.PARCOURS_NMBR_MATIERES
					+ " INTEGER DEFAULT 0" + ", "
					+ Parcours.ParcoursM.PARCOURS_COMPLETION
					+ " REAL DEFAULT 0" + ", "
					+ Parcours.ParcoursM.PARCOURS_CHAMP_1
					+ " TEXT NULL" + ", "
					+ Parcours.ParcoursM.PARCOURS_CHAMP_2
					+ " TEXT NULL" + ", "
					+ Parcours.ParcoursM.PARCOURS_NB_FAV
					+ " INTEGER DEFAULT 0" + ", "
					+ Parcours.ParcoursM.PARCOURS_NMBR_MODULES
					+ " INTEGER DEFAULT 0" + ", "
					+ Parcours.ParcoursM.PARCOURS_FORUM_ENABLED
					+ " INTEGER DEFAULT 0" + " );";

			db.execSQL(table);

			// PARCOURS_ID must equal the _id of an existing parcours row while enforcement is on,
			// and deleting that parcours removes its matieres through the cascade; NBR_MODULES is
			// stored as TEXT although the parcours counts are INTEGER.
			table = "CREATE TABLE " + TABLE_NAME_MATIERES + " ("
					+ "_id TEXT PRIMARY KEY" + ", "
					+ Matiere.Matieres.MATIERES_ID
					+ " TEXT NOT NULL" + ", "
					+ Matiere.Matieres.PARCOURS_ID
					+ " TEXT NOT NULL" + ", "
					+ Matiere.Matieres.CODE
					+ " TEXT NOT NULL" + ", "
					+ Matiere.Matieres.TITLE
					+ " TEXT NOT NULL" + ", "
					+ Matiere.Matieres.DURATION
					+ " INTEGER DEFAULT 0" + ", "
					+ Matiere.Matieres.URL_IMG
					+ " TEXT NULL" + ", "
					+ Matiere.Matieres.NBR_MODULES + " TEXT NULL" + ", "
					+ Matiere.Matieres.BEGINNING
					+ "  INTEGER DEFAULT 0" + ", "
					+ Matiere.Matieres.OPENED
					+ " INTEGER DEFAULT 0" + ", "
					+ Matiere.Matieres.OPTIONAL
					+ " INTEGER DEFAULT 0" + ", "
					+ Matiere.Matieres.MATIERES_ORDER
					+ " INTEGER DEFAULT 0" + ", "
					+ Matiere.Matieres.AUTHOR
					+ " TEXT NULL" + ", "
					+ Matiere.Matieres.VERSION
					+ " TEXT NULL" + ", "
					+ Matiere.Matieres.COMPLETION + " REAL NULL" + ", "
					+ Matiere.Matieres.COLOR
					+ " TEXT NULL" + ", "
					+ Matiere.Matieres.PROGRESS
					+ "  INTEGER DEFAULT 0" + ", "
					+ Matiere.Matieres.DESCRIPTION
					+ " TEXT NULL" + ", "
					+ Matiere.Matieres.CHAMP_1
					+ " TEXT NULL" + ", "
					+ Matiere.Matieres.NB_FAV
					+ " INTEGER DEFAULT 0" + ", "
					+ Matiere.Matieres.CHAMP_3
					+ " TEXT NULL" + ", " + "FOREIGN KEY("
					+ Matiere.Matieres.PARCOURS_ID
					+ ") REFERENCES " + TABLE_NAME_PARCOURS
					+ "(" + BaseColumns._ID
					+ ") ON DELETE CASCADE);";

			db.execSQL(table);

			// Modules hang off matieres by MATIERE_ID; with cascades on, deleting one parcours
			// removes its matieres, then their modules, their themes and their resources, five
			// tables in one delete call.
			table = "CREATE TABLE "
					+ TABLE_NAME_MODULES
					+ " ("
					+ BaseColumns._ID + " TEXT PRIMARY KEY" + ", "
					+ Module.Modules.MODULE_ID
					+ " TEXT NOT NULL" + ", "
					+ Module.Modules.MATIERE_ID
					+ " TEXT NOT NULL" + ", "
					+ Module.Modules.MATIERE_NAME
					+ " TEXT NOT NULL" + ", "
					+ Module.Modules.CODE
					+ " TEXT NOT NULL" + ", "
					+ Module.Modules.TITLE
					+ " TEXT NOT NULL" + ", "
					+ Module.Modules.DURATION
					+ " INTEGER DEFAULT 0" + ", "
					+ Module.Modules.BEGINNING_DATE
					+ " INTEGER DEFAULT 0" + ", "
					+ Module.Modules.ENDING_DATE
					+ " INTEGER DEFAULT 0" + ", "
					+ Module.Modules.URL_IMG
					+ " TEXT NULL" + " , "
					+ Module.Modules.AUTEUR
					+ " TEXT NULL" + " , "
					+ Module.Modules.VERSION
					+ " TEXT NULL" + " , "
					+ Module.Modules.ORDER
					+ " INTEGER DEFAULT 0" + ", "
					+ Module.Modules.NBR_THEMES
					+ " INTEGER DEFAULT 0" + ", "
					+ Module.Modules.COMPLETION + " REAL NULL" + ", "
					+ Module.Modules.DESCRIPTION
					+ " TEXT NULL" + ", "
					+ Module.Modules.CHAMP_1
					+ " TEXT NULL" + ", "
					+ Module.Modules.NB_FAV
					+ " INTEGER DEFAULT 0" + ", "
					+ Module.Modules.CHAMP_3
					+ " TEXT NULL" + ", "
					+ Module.Modules.MODULE_RESOURCE_COUNT
					+ " INTEGER DEFAULT 0"
					+ ", " + "FOREIGN KEY("
					+ Module.Modules.MATIERE_ID
					+ ") REFERENCES " + TABLE_NAME_MATIERES
					+ "(" + BaseColumns._ID
					+ ") ON DELETE CASCADE);";

			db.execSQL(table);
			
			// Themes reference modules by MODULE_ID; NUMBER_DOCS is TEXT here, and the join in
			// query() links this table's _id to resources.resource_theme_id.
			table = "CREATE TABLE " + 
					TABLE_NAME_THEMES + 
					" (" + 
					BaseColumns._ID + " TEXT PRIMARY KEY" + ", " + 
					Theme.Themes.THEME_ID + " TEXT NOT NULL" + ", " +
					Theme.Themes.MODULE_ID + " TEXT NOT NULL" + ", " +
					Theme.Themes.THEME_CODE + " TEXT NOT NULL" + ", " +
					Theme.Themes.THEME_TITLE + " TEXT NOT NULL" + ", " +
					Theme.Themes.THEME_DURATION + " INTEGER DEFAULT 0" + ", " +
					Theme.Themes.THEME_VERSION + " TEXT NULL" + ", " +
					Theme.Themes.THEME_GOAL + " TEXT NULL" + ", " +
					Theme.Themes.THEME_AUTHOR + " TEXT NULL" + ", " +
					Theme.Themes.ORDER + " INTEGER DEFAULT 0" + ", " +
					Theme.Themes.URL_IMG + " TEXT NULL" + ", " + 
					Theme.Themes.NUMBER_DOCS + " TEXT NULL" + ", " +
					Theme.Themes.OBJECTIFS + " TEXT NULL" + ", " +
					Theme.Themes.COMPLETION + " REAL NULL" + ", " +
					Theme.Themes.CHAMP_1 + " TEXT NULL" + ", " +
					Theme.Themes.NB_FAV + " INTEGER DEFAULT 0" + ", " +
					Theme.Themes.CHAMP_3 + " TEXT NULL" + ", " +
					"FOREIGN KEY(" + Theme.Themes.MODULE_ID + 
					") REFERENCES " + TABLE_NAME_MODULES + 
					"(" + BaseColumns._ID +
					") ON DELETE CASCADE);"; 
			
			db.execSQL(table);
						
			// RESOURCE_THEME_ID ties each resource to a theme _id and drives the cascade from
			// themes; AVERAGE_RATING and USER_RATING accept NULL, which the resources branch of
			// bulkInsert relies on when a row lacks them, while UNIQUE_ID is NOT NULL in a table
			// created here.
			table = "CREATE TABLE " + 
					TABLE_NAME_RESOURCES + 
					" (" + 
					BaseColumns._ID + " TEXT PRIMARY KEY" + ", " + 
					Resource.Resources.RESOURCE_ID + " TEXT NOT NULL" + ", " +
					Resource.Resources.RESOURCE_THEME_ID + " TEXT NOT NULL" + ", " +
					Resource.Resources.CODE + " TEXT NOT NULL" + ", " +
					Resource.Resources.TITLE + " TEXT NOT NULL" + ", " + 
					Resource.Resources.CATEGORY_CODE + " TEXT NOT NULL" + ", " +
					Resource.Resources.RESOURCE_ORDER + " INTEGER DEFAULT 0" + ", " +
					Resource.Resources.LAST_OPEN + " INTEGER DEFAULT 0" + ", " + 
					Resource.Resources.VERSION + " TEXT NULL" + ", " +
					Resource.Resources.COMPLETION + " REAL NULL" + ", " + 
					Resource.Resources.CHAMP_1 + " TEXT NULL" + ", " + 
					Resource.Resources.CHAMP_2 + " TEXT NULL" + ", " + 
					Resource.Resources.DURATION + " INTEGER DEFAULT 0" + ", " + 
					Resource.Resources.DIFFICULTY + " INTEGER DEFAULT 0" + ", " + 
					Resource.Resources.PRIORITY + " TEXT NULL" + ", " + 
					Resource.Resources.AVERAGE_RATING + " TEXT NULL" + ", " + 
					Resource.Resources.USER_RATING + " INTEGER NULL" + ", " + 
					Resource.Resources.FAVORITED + " INTEGER DEFAULT 0" + ", "
					+ Resource.Resources.UNIQUE_ID + " TEXT NOT NULL" + ", " +
					"FOREIGN KEY("
					+ Resource.Resources.RESOURCE_THEME_ID 
					+ ") REFERENCES " + TABLE_NAME_THEMES 
					+ "(" + BaseColumns._ID
					+ ") ON DELETE CASCADE);"; 

			db.execSQL(table);
			
			// Every column defaults to NULL except LAST_OPENED_PAGE and the two JWP text columns,
			// which default to an empty string; the join in query() matches RESOURCE_ID here
			// against resources._id.
			table = "CREATE TABLE " + 
					TABLE_NAME_DOWNLOADABLE_DOCS + 
					" (" + 
					BaseColumns._ID + " TEXT DEFAULT NULL PRIMARY KEY" + ", " + 
					DownloadableDocument.DownloadableDocuments.NAME + " TEXT DEFAULT NULL" + ", " +
					DownloadableDocument.DownloadableDocuments.THEME_ID + " TEXT DEFAULT NULL" + ", " +
					DownloadableDocument.DownloadableDocuments.THEME_NAME + " TEXT DEFAULT NULL" + ", " + 
					DownloadableDocument.DownloadableDocuments.MODULE_ID + " TEXT DEFAULT NULL" + ", " +
					DownloadableDocument.DownloadableDocuments.LINKED_TO_LESSON + " TEXT DEFAULT NULL" + ", " +
					DownloadableDocument.DownloadableDocuments.URL + " TEXT DEFAULT NULL" + ", " +
					DownloadableDocument.DownloadableDocuments.PROGRESS + " INTEGER DEFAULT NULL" + ", " +
					DownloadableDocument.DownloadableDocuments.STATUS + " INTEGER DEFAULT NULL" + ", " +
					DownloadableDocument.DownloadableDocuments.QUEUE_ID + " INTEGER DEFAULT NULL" + ", " +
					DownloadableDocument.DownloadableDocuments.DOWNLOADED + " INTEGER DEFAULT NULL" + ", " +
					DownloadableDocument.DownloadableDocuments.UPDATE_AVAILABLE + " INTEGER DEFAULT NULL" + ", " +
					DownloadableDocument.DownloadableDocuments.FILE_PATH + " TEXT DEFAULT NULL" + ", "  +
					DownloadableDocument.DownloadableDocuments.DOWNLOADABLE_ID + " TEXT DEFAULT NULL" + ", " +
					DownloadableDocument.DownloadableDocuments.ATTEMPT_COUNT + " TEXT DEFAULT NULL" + ", " +
					DownloadableDocument.DownloadableDocuments.TYPE + " TEXT DEFAULT NULL" + ", " +
					DownloadableDocument.DownloadableDocuments.CODE + " TEXT DEFAULT NULL" + ", " + 
					DownloadableDocument.DownloadableDocuments.RESOURCE_ID + " TEXT DEFAULT NULL" + ", " +
					DownloadableDocument.DownloadableDocuments.RES_CREA_DATE + " TEXT DEFAULT NULL" + ", " +
					DownloadableDocument.DownloadableDocuments.SCORE + " TEXT DEFAULT NULL" + ", " +
					DownloadableDocument.DownloadableDocuments.DATE + " TEXT DEFAULT NULL" + ", " +
					DownloadableDocument.DownloadableDocuments.SIZE_NEW + " TEXT DEFAULT NULL" + ", " +
					DownloadableDocument.DownloadableDocuments.ORDER + " INTEGER DEFAULT NULL" + ", " +
                    DownloadableDocument.DownloadableDocuments.TMP_PATH + " TEXT DEFAULT NULL" + "," +
                    DownloadableDocument.DownloadableDocuments.LAST_OPENED_PAGE + " TEXT DEFAULT ''" + "," +
                    DownloadableDocument.DownloadableDocuments.JWP_POSTER_URL + " TEXT DEFAULT ''"+ "," +
                    DownloadableDocument.DownloadableDocuments.JWP_RESOURCE_ID + " TEXT DEFAULT ''"+ "," +
                    DownloadableDocument.DownloadableDocuments.JWP_MEDIA_TYPE_VALUE + " INTEGER DEFAULT NULL"+ "," +
                    DownloadableDocument.DownloadableDocuments.JWP_VIDEO_HEIGHT + " INTEGER DEFAULT NULL" +
					");";

			db.execSQL(table);
			
			// _id is a caller-supplied string and the primary key, which is what CONFLICT_REPLACE
			// in insert() keys on: inserting a user whose _id already exists replaces that row.
			table = "CREATE TABLE " + 
					TABLE_NAME_USERS + 
					" (" + 
					User.Users._ID + " TEXT NOT NULL PRIMARY KEY" + ", " + 
					User.Users.USER_PSEUDO + " TEXT NOT NULL" + ", " +
					User.Users.USER_PROMOTIONS_IDS + " TEXT NOT NULL" + ", " +
					User.Users.USER_FROM_MESSENGER + " INTEGER DEFAULT 1" + ", " +
					User.Users.USER_TYPE_ID + " INTEGER DEFAULT 0" + ", " +
					User.Users.USER_TYPE_CODE + " TEXT" + ", " +
					User.Users.USER_IS_INTERNE + " INTEGER DEFAULT 0" + ", " +
					User.Users.USER_URL_IMG + " TEXT" + ", " +
					User.Users.USER_URL_IMG_COVER + " TEXT" +
					
					" );"; 
			
			db.execSQL(table);

			// PROMO_ID is UNIQUE beside the autoincrement _ID, so INSERT OR REPLACE and
			// CONFLICT_REPLACE both resolve on PROMO_ID: writing promotion P1 twice deletes the
			// first row and inserts a new one with the next _ID, leaving one P1 row.
			table = "CREATE TABLE " +
					Provider.TABLE_NAME_PROMOTIONS +
					" (" +
					Promotion.Promotions._ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", " +
					Promotion.Promotions.PROMO_ID + " TEXT NOT NULL UNIQUE" + "," +
					Promotion.Promotions.PROMO_NAME + " TEXT NOT NULL" + ", " +
					Promotion.Promotions.PROMO_PARCOURS_NAME + " TEXT" + ", " +
	                Promotion.Promotions.PROMO_CODE_PARCOURS + " TEXT NULL" + ", " +
					Promotion.Promotions.PROMO_SESSION + " TEXT" +
					" );";

			db.execSQL(table);

			// CONVERSATION_ID carries UNIQUE because messages use it as their foreign key parent,
			// and SQLite requires a parent key to be a primary key or have a unique index; it also
			// makes INSERT OR REPLACE in bulkInsert key on that id.
			table = "CREATE TABLE " + 
					Provider.TABLE_NAME_CONVERSATIONS + 
					" (" + 
					Conversation.Conversations._ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", " + 
					Conversation.Conversations.CONVERSATION_ID + " TEXT NOT NULL UNIQUE" + ", " +
					Conversation.Conversations.CONVERSATION_USER_ID + " TEXT NOT NULL" + ", " +
					Conversation.Conversations.CONVERSATION_USER_PSEUDO + " TEXT NOT NULL" + ", " +
					Conversation.Conversations.CONVERSATION_DATE + " INTEGER NOT NULL" + ", " +
					Conversation.Conversations.CONVERSATION_LAST_MESSAGE_READ + " INTEGER DEFAULT 0" + ", " +
					Conversation.Conversations.CONVERSATION_SUBJECT + " TEXT NULL" + ", " +
					Conversation.Conversations.CONVERSATION_PRIORITY + " TEXT NULL" + ", " +
					Conversation.Conversations.URL + " TEXT NULL" +
					" );"; 
			
			db.execSQL(table);
			
			// While enforcement is on, a message whose conversation id matches no conversation
			// fails to insert, and deleting a conversation removes its messages through the
			// cascade.
			table = "CREATE TABLE " + 
					Provider.TABLE_NAME_MESSAGES + 
					" (" + 
					Message.Messages._ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", " + 
					Message.Messages.MESSAGE_ID + " TEXT NOT NULL UNIQUE" + ", " +
					Message.Messages.MESSAGE_CONVERSATION_ID + " TEXT NOT NULL" + ", " +
					Message.Messages.MESSAGE_CONTENT + " TEXT" + ", " +
					Message.Messages.ATTACHED_DOCUMENT + " TEXT" + ", " +
					Message.Messages.MESSAGE_SENDER_ID + " TEXT NOT NULL" + ", " +
					Message.Messages.MESSAGE_DATE + " INTEGER NOT NULL" + ", " +
					Message.Messages.URL_PHOTO_SENDER + " TEXT NOT NULL" + ", " +
					"FOREIGN KEY(" + Message.Messages.MESSAGE_CONVERSATION_ID + ") REFERENCES " + TABLE_NAME_CONVERSATIONS + "(" + Conversation.Conversations.CONVERSATION_ID + ") ON DELETE CASCADE" +
					" );"; 
			
			db.execSQL(table);

			// NOTIF_ID is UNIQUE, so a repeated notification id replaces the earlier row in
			// bulkInsert, including its NOTIF_READ value, which is rebound from the input each
			// time.
			table = "CREATE TABLE " +
					Provider.TABLE_NAME_NOTIFICATION +
					" (" +
					Notification.Notifications._ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", " +
					Notification.Notifications.NOTIF_ID + " TEXT NOT NULL UNIQUE" + ", " +
					Notification.Notifications.NOTIF_TYPE + " TEXT NULL" + ", " +
					Notification.Notifications.NOTIF_TARGET_ID + " TEXT NULL" + ", " +
					Notification.Notifications.NOTIF_TITRE + " TEXT NULL" + ", " +
					Notification.Notifications.NOTIF_MESSAGE + " TEXT NULL" + ", " +
					Notification.Notifications.NOTIF_SENDER_ID + " TEXT NULL" + ", " +
					Notification.Notifications.NOTIF_READ + " INTEGER DEFAULT 0" + ", " +
					Notification.Notifications.NOTIF_DATE + " TEXT NULL" +
					");";

			db.execSQL(table);

			// _ID is a TEXT primary key rather than an autoincrement integer; bulkInsert fills it
			// with the ID value, so INSERT OR REPLACE keys evaluations by that ID.
			table = "CREATE TABLE " +
					Provider.TABLE_NAME_EVALUATION +
					" (" +
					EvaluationDetailed.EvaluationDetaileds._ID + " TEXT PRIMARY KEY" + ", " +
					EvaluationDetailed.EvaluationDetaileds.ID + " TEXT NULL" + ", " +
					EvaluationDetailed.EvaluationDetaileds.RES_OBJECT_IDS + " TEXT NOT NULL" + ", " +
					EvaluationDetailed.EvaluationDetaileds.TITLE + " TEXT NOT NULL" + ", " +
					EvaluationDetailed.EvaluationDetaileds.DESCRIPTION + " TEXT NULL" + ", " +
					EvaluationDetailed.EvaluationDetaileds.MARK + " INTEGER DEFAULT 0" + ", " +
					EvaluationDetailed.EvaluationDetaileds.MARK_DESCRIPTION + " TEXT NULL" + ", " +
					EvaluationDetailed.EvaluationDetaileds.MODULES_TO_WORK + " TEXT NULL" + ", " +
					EvaluationDetailed.EvaluationDetaileds.LAST_TRACE_DEBUT + " TEXT NULL" + ", " +
					EvaluationDetailed.EvaluationDetaileds.LAST_TRACE_END + " TEXT NULL" + ", " +
					EvaluationDetailed.EvaluationDetaileds.MODULE_DATE_ACCESS + " TEXT NULL" + ", " +
					EvaluationDetailed.EvaluationDetaileds.END_DATE + " TEXT NULL" + ", " +
					EvaluationDetailed.EvaluationDetaileds.COPY_REF + " TEXT NULL" + ", " +
					EvaluationDetailed.EvaluationDetaileds.STATUT_CODE + " TEXT NULL" + ", " +
					EvaluationDetailed.EvaluationDetaileds.CONSTRAINT + " TEXT NULL" +
					" );";

			db.execSQL(table);

			// Same layout rule as evaluations: the TEXT _ID gets the ID value in bulkInsert, so
			// rewriting an object with the same ID replaces it instead of adding a row.
			table = "CREATE TABLE " +
					Provider.TABLE_NAME_EVALUATION_RES_OBJ +
					" (" +
					EvaluationRessourceObject.EvaluationRessourceObjects._ID + " TEXT PRIMARY KEY" + ", " +
					EvaluationRessourceObject.EvaluationRessourceObjects.ID + " TEXT NOT NULL" + ", " +
					EvaluationRessourceObject.EvaluationRessourceObjects.FILENAME + " TEXT NULL" + ", " +
					EvaluationRessourceObject.EvaluationRessourceObjects.ORDRE + " INTEGER DEFAULT 0" + ", " +
					EvaluationRessourceObject.EvaluationRessourceObjects.TITLE + " TEXT NULL" + ", " +
					EvaluationRessourceObject.EvaluationRessourceObjects.CODE + " TEXT NULL" + ", " +
					EvaluationRessourceObject.EvaluationRessourceObjects.MARK + " INTEGER DEFAULT 0" + ", " +
					EvaluationRessourceObject.EvaluationRessourceObjects.TRACE_DEBUT + " TEXT NULL" + ", " +
					EvaluationRessourceObject.EvaluationRessourceObjects.TRACE_END + " TEXT NULL" + ", " +
					EvaluationRessourceObject.EvaluationRessourceObjects.MOTIF_REJET + " TEXT NULL" + ", " +
					EvaluationRessourceObject.EvaluationRessourceObjects.URL + " TEXT NULL" +
					" );";

			db.execSQL(table);
	
		}
		
		/**
		 * Steps are cumulative and checked in ascending order, so a file at version 15 opened by
		 * version 21 runs the steps for 16, 17, 18, 19, 20 and 21, while a file at 11 runs all of
		 * them; a new step must use the next number and DATABASE_VERSION must be raised to match.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			// One try wraps every step, so the first failing statement skips all later steps,
			// including steps of later versions.
			try {
				if (oldVersion < 12) {
					// The default is written as the number 0 on a TEXT column, so existing rows
					// get that value stored as text.
					db.execSQL("ALTER TABLE " + TABLE_NAME_DOWNLOADABLE_DOCS + " ADD COLUMN "
							+ DownloadableDocument.DownloadableDocuments.SIZE_NEW
							+ " TEXT DEFAULT 0 ");

				}
				if (oldVersion < 13) {
					db.execSQL("ALTER TABLE " + TABLE_NAME_RESOURCES + " ADD COLUMN "
							+ Resource.Resources.DURATION + " INTEGER DEFAULT 0 ");
					db.execSQL("ALTER TABLE " + TABLE_NAME_RESOURCES + " ADD COLUMN "
							+ Resource.Resources.DIFFICULTY + " INTEGER DEFAULT 0 ");
					db.execSQL("ALTER TABLE " + TABLE_NAME_RESOURCES + " ADD COLUMN "
							+ Resource.Resources.PRIORITY + " TEXT ");
				}
				if (oldVersion < 14) {
					// Drops the users table with all its rows and recreates it with the same
					// definition onCreate uses; users must be fetched again after this step.
					db.execSQL("DROP TABLE " + TABLE_NAME_USERS + ";");
					/* USER */
					String table = ("CREATE TABLE "
							+ TABLE_NAME_USERS + " (" +
							User.Users._ID + " TEXT NOT NULL PRIMARY KEY" + ", " +
							User.Users.USER_PSEUDO + " TEXT NOT NULL" + ", " +
							User.Users.USER_PROMOTIONS_IDS + " TEXT NOT NULL" + ", " +
							User.Users.USER_FROM_MESSENGER + " INTEGER DEFAULT 1" + ", " +
							User.Users.USER_TYPE_ID + " INTEGER DEFAULT 0" + ", " +
							User.Users.USER_TYPE_CODE + " TEXT" + ", " +
							User.Users.USER_IS_INTERNE + " INTEGER DEFAULT 0" + ", " +
							User.Users.USER_URL_IMG + " TEXT" + ", " +
							User.Users.USER_URL_IMG_COVER + " TEXT" +
							" );");

					db.execSQL(table);

				}
				if (oldVersion < 15) {
					db.execSQL("ALTER TABLE " + TABLE_NAME_RESOURCES + " ADD COLUMN "
							+ Resource.Resources.AVERAGE_RATING + " TEXT ");
					db.execSQL("ALTER TABLE " + TABLE_NAME_RESOURCES + " ADD COLUMN "
							+ Resource.Resources.USER_RATING + " INTEGER DEFAULT NULL ");
					db.execSQL("ALTER TABLE " + TABLE_NAME_RESOURCES + " ADD COLUMN "
							+ Resource.Resources.FAVORITED + " INTEGER DEFAULT 0 ");
					// On upgraded files this column is added without NOT NULL, so old parcours
					// rows hold NULL there until bulkInsert replaces them.
					db.execSQL("ALTER TABLE " + TABLE_NAME_PARCOURS + " ADD COLUMN "
							+ Parcours.ParcoursM.PARCOURS_PROMO_ID + " TEXT ");
				}
				if (oldVersion < 16) {
					db.execSQL("ALTER TABLE " + TABLE_NAME_MATIERES + " ADD COLUMN "
							+ Matiere.Matieres.DESCRIPTION + " TEXT ");
					db.execSQL("ALTER TABLE " + TABLE_NAME_MODULES + " ADD COLUMN "
							+ Module.Modules.DESCRIPTION + " TEXT ");
				}
				if (oldVersion < 17) {
					db.execSQL("ALTER TABLE " + TABLE_NAME_MATIERES + " ADD COLUMN "
							+ Matiere.Matieres.NB_FAV + " INTEGER DEFAULT 0 ");
					db.execSQL("ALTER TABLE " + TABLE_NAME_PARCOURS + " ADD COLUMN "
							+ Parcours.ParcoursM.PARCOURS_NB_FAV + " INTEGER DEFAULT 0 ");
					db.execSQL("ALTER TABLE " + TABLE_NAME_MODULES + " ADD COLUMN "
							+ Module.Modules.NB_FAV + " INTEGER DEFAULT 0 ");
					db.execSQL("ALTER TABLE " + TABLE_NAME_THEMES + " ADD COLUMN "
							+ Theme.Themes.NB_FAV + " INTEGER DEFAULT 0 ");
				}
				if (oldVersion < 18) {
					db.execSQL("ALTER TABLE " + TABLE_NAME_DOWNLOADABLE_DOCS + " ADD COLUMN "
							+ DownloadableDocument.DownloadableDocuments.LAST_OPENED_PAGE
							+ " TEXT DEFAULT '' ");
				}
				if (oldVersion < 19) {
					db.execSQL("ALTER TABLE " + TABLE_NAME_PARCOURS + " ADD COLUMN "
							+ Parcours.ParcoursM.PARCOURS_FORUM_ENABLED + " INTEGER DEFAULT 0 ");
				}
				if (oldVersion < 20) {
					// Adds UNIQUE_ID to resources and the four JWP columns to downloadable docs;
					// the 29-key insert and 20-key update paths of bulkInsert write those JWP
					// columns.
					db.execSQL("ALTER TABLE " + TABLE_NAME_RESOURCES + " ADD COLUMN "
							+ Resource.Resources.UNIQUE_ID + " TEXT ");

                    db.execSQL("ALTER TABLE " + TABLE_NAME_DOWNLOADABLE_DOCS + " ADD COLUMN "
                            + DownloadableDocument.DownloadableDocuments.JWP_POSTER_URL
                            + " TEXT DEFAULT ''");
                    db.execSQL("ALTER TABLE " + TABLE_NAME_DOWNLOADABLE_DOCS + " ADD COLUMN "
                            + DownloadableDocument.DownloadableDocuments.JWP_RESOURCE_ID
                            + " TEXT DEFAULT ''");
                    db.execSQL("ALTER TABLE " + TABLE_NAME_DOWNLOADABLE_DOCS + " ADD COLUMN "
                            + DownloadableDocument.DownloadableDocuments.JWP_MEDIA_TYPE_VALUE
                            + " INTEGER DEFAULT NULL");
                    db.execSQL("ALTER TABLE " + TABLE_NAME_DOWNLOADABLE_DOCS + " ADD COLUMN "
                            + DownloadableDocument.DownloadableDocuments.JWP_VIDEO_HEIGHT
                            + " INTEGER DEFAULT NULL");

				}
				if (oldVersion < 21) {
					// Existing module rows get 0 resources until the modules branch of bulkInsert
					// rewrites them with a real count.
					db.execSQL("ALTER TABLE " + TABLE_NAME_MODULES + " ADD COLUMN "
							+ Module.Modules.MODULE_RESOURCE_COUNT + " INTEGER DEFAULT 0 ");
				}
			}

			catch(Exception e) {
				// Because the exception is caught, onUpgrade returns normally and SQLiteOpenHelper
				// records the new version anyway, so steps skipped by a failure are not retried on
				// the next open.
				MyLogs.e(e.toString());
			}
		}
	}

	/**
	 * Runs caller-built SQL with no bind arguments on the shared writable database and returns the
	 * cursor without a notification URI, so it does not refresh on provider changes and the caller
	 * must close it; it only works after onCreate has set the helper.
	 */
	public static Cursor rawQuery(String rq) {
		Cursor cursor = null;
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		cursor = db.rawQuery(rq, null);
		return cursor;
	}

	/**
	 * Return type
	 */
	@Override
	public String getType(Uri uri) {
		// Every type starts with vnd.android.cursor.dir, the Android form for a set of rows; view
		// codes reuse the type of their main table, and any code without a case here, including a
		// failed match, reaches the default and throws.
		switch (mUriMatcher.match(uri)) {
			case MATCH_CODE_CONVERSATIONS:
				return "vnd.android.cursor.dir/vnd.jwei512.conversations";
			case MATCH_CODE_MESSAGES:
				return "vnd.android.cursor.dir/vnd.jwei512.Messages";
			case MATCH_CODE_USERS:
				return "vnd.android.cursor.dir/vnd.jwei512.Users";
			case MATCH_CODE_NOTIFICATIONS:
				return "vnd.android.cursor.dir/vnd.jwei512.notifications";
			case MATCH_CODE_PARCOURS:
			case MATCH_CODE_PARCOURS_VIEW:
				return "vnd.android.cursor.dir/vnd.jwei512.parcours";
			case MATCH_CODE_MATIERES:
				return "vnd.android.cursor.dir/vnd.jwei512.matieres";
			case MATCH_CODE_MODULES:
			case MATCH_CODE_MODULE_COUNT:
				return "vnd.android.cursor.dir/vnd.jwei512.modules";
			case MATCH_CODE_RESOURCES:
				return "vnd.android.cursor.dir/vnd.jwei512.resources";
			case MATCH_CODE_THEMES:
				return "vnd.android.cursor.dir/vnd.jwei512.themes";
			case MATCH_CODE_DOWNLOADABLE_DOCS:
				return "vnd.android.cursor.dir/vnd.jwei512.downloadable_docs";
			case MATCH_CODE_CONV_ID_LAST_MSG:
				return "vnd.android.cursor.dir/vnd.jwei512.LastMessageConvId";
			case MATCH_CODE_EVALUATION:
				return "vnd.android.cursor.dir/vnd.jwei512.evaluations";
			case MATCH_CODE_EVALUATION_RES_OBJ:
				return "vnd.android.cursor.dir/vnd.jwei512.evaluationsressourcesobject";
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}
	
	/**
	 * Deletion
	 */
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		// Getting the writable database may be the first open, which is where the helper's
		// onCreate or onUpgrade runs.
		SQLiteDatabase db = mDbHelper.getWritableDatabase();

		// Re-enables enforcement on this connection before each delete so that deleting a parent
		// row cascades to children in the linked tables.
		db.execSQL("PRAGMA foreign_keys=ON");

		int count = 0;
		Uri notification = null;
		// Without a context nothing is deleted and 0 is returned, and an unknown URI is only
		// rejected when a context exists.
		if (getContext() != null) {
			switch (mUriMatcher.match(uri)) {

				case MATCH_CODE_CONVERSATIONS:
					// where and whereArgs go to SQLite unchanged; a null where deletes every row
					// of the table.
					count = db.delete(TABLE_NAME_CONVERSATIONS, where, whereArgs);

					if (count > 0) {
						// The notified URI is the table's content URI with the number of deleted
						// rows appended as its id segment, and no notification is sent when
						// nothing matched.
						notification = ContentUris.withAppendedId(Conversation.Conversations.CONTENT_URI, count);
						getContext().getContentResolver().notifyChange(notification, null);
					}
					break;

				case MATCH_CODE_MESSAGES:
					count = db.delete(TABLE_NAME_MESSAGES, where, whereArgs);

					if (count > 0) {
						notification = ContentUris.withAppendedId(Message.Messages.CONTENT_URI, count);
						getContext().getContentResolver().notifyChange(notification, null);
					}
					break;

				case MATCH_CODE_USERS :
					count = db.delete(TABLE_NAME_USERS, where, whereArgs);

					if (count > 0) {
						notification = ContentUris.withAppendedId(User.Users.CONTENT_URI, count);
						getContext().getContentResolver().notifyChange(notification, null);
					}
					break;

				case MATCH_CODE_PARCOURS:
					count = db.delete(TABLE_NAME_PARCOURS, where, whereArgs);

					if (count > 0) {
						notification = ContentUris.withAppendedId(
								Parcours.ParcoursM.CONTENT_URI, count);
						getContext().getContentResolver().notifyChange(notification, null);
					}
					break;

				case MATCH_CODE_MATIERES:
					count = db.delete(Matiere.Matieres.TABLE_NAME, where, whereArgs);

					if (count > 0) {
						notification = ContentUris.withAppendedId(
								Matiere.Matieres.CONTENT_URI, count);
						getContext().getContentResolver().notifyChange(notification, null);
					}
					break;

				case MATCH_CODE_MODULES:
					count = db.delete(TABLE_NAME_MODULES, where, whereArgs);

					if (count > 0) {
						notification = ContentUris.withAppendedId(
								Module.Modules.CONTENT_URI, count);
						getContext().getContentResolver().notifyChange(notification, null);
					}
					break;

				case MATCH_CODE_THEMES:
					count = db.delete(Theme.Themes.TABLE_NAME, where, whereArgs);

					if (count > 0) {
						notification = ContentUris.withAppendedId(
								Theme.Themes.CONTENT_URI, count);
						getContext().getContentResolver().notifyChange(notification, null);
					}
					break;

				case MATCH_CODE_RESOURCES:
					count = db.delete(Resource.Resources.TABLE_NAME, where, whereArgs);

					if (count > 0) {
						notification = ContentUris.withAppendedId(
								Resource.Resources.CONTENT_URI, count);
						getContext().getContentResolver().notifyChange(notification, null);
					}
					break;
					
				// Unlike the other tables, this branch notifies the URI the caller used, so
				// observers of the plain path and of the service-suffix path only hear about
				// deletes made through their own URI.
				case MATCH_CODE_DOWNLOADABLE_DOCS:
					count = db.delete(DownloadableDocument.DownloadableDocuments.TABLE_NAME, where,
							whereArgs);

					if (count > 0) {
						getContext().getContentResolver().notifyChange(uri, null);
					}
					break;

				case MATCH_CODE_UPLOADABLE_DOCS :
					count = db.delete(TABLE_NAME_UPLOADABLE_DOCS, where,
							whereArgs);

					if (count > 0) {
						getContext().getContentResolver().notifyChange(uri, null);
					}
					break;
					
				case MATCH_CODE_NOTIFICATIONS:
					count = db.delete(Notification.Notifications.TABLE_NAME, where, whereArgs);
					
					if (count > 0) {
						notification = ContentUris.withAppendedId(
								Notification.Notifications.CONTENT_URI, count);
						getContext().getContentResolver().notifyChange(notification, null);
					}
					break;

				case MATCH_CODE_PROMOTIONS:
					count = db.delete(Promotion.Promotions.TABLE_NAME, where, whereArgs);

					if (count > 0) {
						notification = ContentUris.withAppendedId(Promotion.Promotions.CONTENT_URI, count);
						getContext().getContentResolver().notifyChange(notification, null);
					}
					break;

                case MATCH_CODE_EVALUATION:
                    count = db.delete(EvaluationDetailed.EvaluationDetaileds.TABLE_NAME, where, whereArgs);

                    if (count > 0) {
                        notification = ContentUris.withAppendedId(
                                EvaluationDetailed.EvaluationDetaileds.CONTENT_URI, count);
                        getContext().getContentResolver().notifyChange(notification, null);
                    }
                    break;

                case MATCH_CODE_EVALUATION_RES_OBJ:
                    count = db.delete(EvaluationRessourceObject.EvaluationRessourceObjects.TABLE_NAME, where, whereArgs);

                    if (count > 0) {
                        notification = ContentUris.withAppendedId(
                                EvaluationRessourceObject.EvaluationRessourceObjects.CONTENT_URI, count);
                        getContext().getContentResolver().notifyChange(notification, null);
                    }
                    break;

                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }
        }

		return count;
	}

	@Override
	public boolean onCreate() {
		// Constructing the helper does not open the file; the database is opened on the first
		// getWritableDatabase or getReadableDatabase call, so returning true here reports a loaded
		// provider without any disk work.
		mDbHelper = new DatabaseHelper(getContext());
		return true;
	}

	/**
	 * Insertion
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {

		// rowId is the value SQLite returns: the new row's integer rowid on success or -1 on
		// failure, which is why each branch tests rowId > 0.
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		long rowId = 0;
		Uri notification;

		switch (mUriMatcher.match(uri)) {
			case MATCH_CODE_CONVERSATIONS:

				// A plain insert that breaks a UNIQUE or NOT NULL rule returns -1 and leads to the
				// SQLException below; no existing row is changed.
				rowId = db.insert(TABLE_NAME_CONVERSATIONS, null, values);

				if (rowId > 0) {
					notification = ContentUris.withAppendedId(
							Conversation.Conversations.CONTENT_URI,
							rowId);

					getContext().getContentResolver().notifyChange(notification, null);
					return notification;
				}
				throw new SQLException("Failed to insert row into " + uri);

			case MATCH_CODE_MESSAGES:

				rowId = db.insert(TABLE_NAME_MESSAGES, null, values);

				if (rowId > 0) {
					notification = ContentUris.withAppendedId(
							Message.Messages.CONTENT_URI, rowId);

					getContext().getContentResolver().notifyChange(notification, null);
					return notification;
				}
				throw new SQLException("Failed to insert row into " + uri);

			case MATCH_CODE_USERS:
				// CONFLICT_REPLACE makes a user with an existing _id replace the stored row, so
				// inserting the same user twice leaves one row with the second set of values.
				rowId = db.insertWithOnConflict(TABLE_NAME_USERS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
				if(rowId > 0) {
					notification = ContentUris.withAppendedId(
							User.Users.CONTENT_URI,
							rowId
					);

					getContext().getContentResolver().notifyChange(notification, null);
					return notification;
				}
				throw new SQLException("Failed to insert row into " + uri);

			case MATCH_CODE_PARCOURS :
				rowId = db.insert(TABLE_NAME_PARCOURS, null, values);

				if (rowId > 0) {
					notification = ContentUris.withAppendedId(
							Parcours.ParcoursM.CONTENT_URI, rowId);

					getContext().getContentResolver().notifyChange(notification, null);
					return notification;
				}
				throw new SQLException("Failed to insert row into " + uri);

			case MATCH_CODE_MATIERES:
				rowId = db.insert(Matiere.Matieres.TABLE_NAME, null, values);

				if (rowId > 0) {
					notification = ContentUris.withAppendedId(
							Matiere.Matieres.CONTENT_URI, rowId);

					getContext().getContentResolver().notifyChange(notification, null);
					return notification;
				}
				throw new SQLException("Failed to insert row into " + uri);

			case MATCH_CODE_MODULES :

				rowId = db.insert(TABLE_NAME_MODULES, null, values);

				if (rowId > 0) {
					notification = ContentUris.withAppendedId(
							Module.Modules.CONTENT_URI,
							rowId
					);

					getContext().getContentResolver().notifyChange(notification, null);
					return notification;
				}
				throw new SQLException("Failed to insert row into " + uri);

			case MATCH_CODE_THEMES :
				rowId = db.insert(Theme.Themes.TABLE_NAME, null, values);

				if (rowId > 0) {
					notification = ContentUris.withAppendedId(
							Theme.Themes.CONTENT_URI,
							rowId
					);

					getContext().getContentResolver().notifyChange(notification, null);
					return notification;
				}
				throw new SQLException("Failed to insert row into " + uri);

			case MATCH_CODE_RESOURCES:
				rowId = db.insert(Resource.Resources.TABLE_NAME, null, values);

				if (rowId > 0) {
					notification = ContentUris.withAppendedId(
							Resource.Resources.CONTENT_URI,
							rowId
					);

					getContext().getContentResolver().notifyChange(notification, null);
					return notification;
				}
				throw new SQLException("Failed to insert row into " + uri);

			// The returned URI is built on DownloadableDocuments.CONTENT_URI while the
			// notification goes to the URI the caller passed, so the two can differ when the
			// service-suffix path was used.
			case MATCH_CODE_DOWNLOADABLE_DOCS:
				rowId = db.insert(DownloadableDocument.DownloadableDocuments.TABLE_NAME, null, values);

				if (rowId > 0) {
					getContext().getContentResolver().notifyChange(uri, null);
					return ContentUris
							.withAppendedId(
									DownloadableDocument.DownloadableDocuments.CONTENT_URI,
									rowId);
				}
				throw new SQLException("Failed to insert row into : " + uri);

			case MATCH_CODE_NOTIFICATIONS :
				rowId = db.insert(Notification.Notifications.TABLE_NAME, null, values);

				if (rowId > 0) {
					notification = ContentUris.withAppendedId(
							Notification.Notifications.CONTENT_URI,
							rowId
					);

					getContext().getContentResolver().notifyChange(notification, null);
					return notification;
				}

				// For notifications, evaluations and evaluation resource objects a failed insert
				// breaks out of the switch and ends in the IllegalArgumentException below instead
				// of an SQLException.
				break;

			case MATCH_CODE_PROMOTIONS:
				rowId = db.insertWithOnConflict(Promotion.Promotions.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
				if(rowId > 0) {
					notification = ContentUris.withAppendedId(
							Promotion.Promotions.CONTENT_URI,
							rowId
					);

					getContext().getContentResolver().notifyChange(notification, null);
					return notification;
				}
				throw new SQLException("Failed to insert row into " + uri);

            case MATCH_CODE_EVALUATION:
                rowId = db.insert(EvaluationDetailed.EvaluationDetaileds.TABLE_NAME, null, values);

                if (rowId > 0) {
                    notification = ContentUris.withAppendedId(
                            EvaluationDetailed.EvaluationDetaileds.CONTENT_URI,
                            rowId
                    );

                    getContext().getContentResolver().notifyChange(notification, null);
                    return notification;
                }

                break;

            case MATCH_CODE_EVALUATION_RES_OBJ:
                rowId = db.insert(EvaluationRessourceObject.EvaluationRessourceObjects.TABLE_NAME, null, values);

                if (rowId > 0) {
                    notification = ContentUris.withAppendedId(
                            EvaluationRessourceObject.EvaluationRessourceObjects.CONTENT_URI,
                            rowId
                    );

                    getContext().getContentResolver().notifyChange(notification, null);
                    return notification;
                }

                break;

            default:

                break;
        }
        // Reached by unregistered URIs, by URIs such as the views that have no insert branch, and
        // by the failed inserts that break out of the switch above.
        throw new IllegalArgumentException("Unknown URI " + uri);
	}

	/**
	 * Bulk Insertion
     */

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		// Most branches share one shape: compile one statement, bind every position for each
		// ContentValues, execute, then commit once, so a batch is written entirely or not at all.
		SQLiteDatabase db = mDbHelper.getWritableDatabase();

		// Holds the number of rows reported back; it only becomes values.length after a commit, so
		// a rolled-back batch returns 0.
		int rowId = 0;

		switch (mUriMatcher.match(uri)) {

		case MATCH_CODE_CONVERSATIONS:
			// One transaction around the loop makes all rows commit together and avoids a disk
			// sync per row.
			db.beginTransaction();

			try{
				String sqlInsertCmd = "INSERT OR REPLACE INTO " + TABLE_NAME_CONVERSATIONS+"(" +
						Conversation.Conversations.CONVERSATION_ID + "," +
						Conversation.Conversations.CONVERSATION_USER_ID + "," +
						Conversation.Conversations.CONVERSATION_USER_PSEUDO+","+
						Conversation.Conversations.CONVERSATION_DATE+","+
	                    Conversation.Conversations.CONVERSATION_LAST_MESSAGE_READ+","+
						Conversation.Conversations.CONVERSATION_SUBJECT+","+
						Conversation.Conversations.URL+","+
						Conversation.Conversations.CONVERSATION_PRIORITY+
						") values (?,?,?,?,?,?,?,?)";

						// Compiled once and reused; bindings stay on the statement between
						// executions, which is safe here only because every position is bound
						// again for each row.
						SQLiteStatement statement = db.compileStatement(sqlInsertCmd);
				        for(ContentValues contentValue : values){
				        	// bindString rejects a null value, so a row missing any of these keys
				        	// throws, the catch below skips setTransactionSuccessful, and the
				        	// whole batch is rolled back.
				        	statement.bindString(1, contentValue.getAsString(Conversation.Conversations.CONVERSATION_ID));
				        	statement.bindString(2, contentValue.getAsString(Conversation.Conversations.CONVERSATION_USER_ID));
				        	statement.bindString(3, contentValue.getAsString(Conversation.Conversations.CONVERSATION_USER_PSEUDO));
				        	statement.bindString(4, contentValue.getAsString(Conversation.Conversations.CONVERSATION_DATE));
				        	statement.bindString(5, contentValue.getAsString(Conversation.Conversations.CONVERSATION_LAST_MESSAGE_READ));
				        	statement.bindString(6, contentValue.getAsString(Conversation.Conversations.CONVERSATION_SUBJECT));
							statement.bindString(7, contentValue.getAsString(Conversation.Conversations.URL));
							statement.bindString(8, contentValue.getAsString(Conversation.Conversations.CONVERSATION_PRIORITY));
				        	statement.execute();
				        }
				        // Marks the transaction for commit; endTransaction in the finally block
				        // commits only if this line was reached, otherwise it rolls back.
				        db.setTransactionSuccessful();
				        rowId = values.length;
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					// Runs on success and failure alike, so the transaction opened above is always
					// closed before the method continues.
					db.endTransaction();
				}

				break;

		case MATCH_CODE_MESSAGES:
			db.beginTransaction();

			try{
				// INSERT OR REPLACE resolves on MESSAGE_ID's UNIQUE constraint, so resending a
				// message overwrites it; each message must name a conversation that exists while
				// foreign keys are enforced on this connection.
				String sqlInsertCmd = "INSERT OR REPLACE INTO " + TABLE_NAME_MESSAGES+"(" +
						Message.Messages.MESSAGE_ID + "," +
						Message.Messages.MESSAGE_CONVERSATION_ID + "," +
						Message.Messages.MESSAGE_CONTENT+","+ 
						Message.Messages.MESSAGE_SENDER_ID+","+
	                    Message.Messages.ATTACHED_DOCUMENT+","+
						Message.Messages.URL_PHOTO_SENDER+","+
	                    Message.Messages.MESSAGE_DATE+
						") values (?,?,?,?,?,?,?)";

						SQLiteStatement statement = db.compileStatement(sqlInsertCmd);
				        for(ContentValues contentValue : values){
				        	statement.bindString(1, contentValue.getAsString(Message.Messages.MESSAGE_ID));
				        	statement.bindString(2, contentValue.getAsString(Message.Messages.MESSAGE_CONVERSATION_ID));
				        	statement.bindString(3, contentValue.getAsString(Message.Messages.MESSAGE_CONTENT));
				        	statement.bindString(4, contentValue.getAsString(Message.Messages.MESSAGE_SENDER_ID));
				        	statement.bindString(5, contentValue.getAsString(Message.Messages.ATTACHED_DOCUMENT));
				        	statement.bindString(6, contentValue.getAsString(Message.Messages.URL_PHOTO_SENDER));
				        	statement.bindString(7, contentValue.getAsString(Message.Messages.MESSAGE_DATE));
				        	statement.execute();
				        }
				        db.setTransactionSuccessful();
				        rowId = values.length;
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					db.endTransaction();
				}

				break;

				case MATCH_CODE_USERS:
					db.beginTransaction();

					// The whole batch takes one of three paths chosen from values[0] alone: nine
					// keys means a plain INSERT of complete users, eight keys carrying
					// USER_FROM_MESSENGER means an update including that flag, and anything else
					// means an update including the promotions ids.
					if(values.length > 0 && values[0].size() == 9) {
						try{
							// Plain INSERT, not OR REPLACE: one user whose _id is already stored
							// breaks the primary key, rolls back the whole batch and leaves the
							// count at 0.
							String sqlInsertCmd = "INSERT INTO " + TABLE_NAME_USERS+"("+
									User.Users._ID + "," +
									User.Users.USER_PSEUDO + "," +
									User.Users.USER_TYPE_ID + "," +
									User.Users.USER_TYPE_CODE + "," +
	                                User.Users.USER_IS_INTERNE + ","+
	                                User.Users.USER_PROMOTIONS_IDS + ","+
									User.Users.USER_URL_IMG_COVER + ","+
	                                User.Users.USER_FROM_MESSENGER + ","+
	                                User.Users.USER_URL_IMG +
									") values (?,?,?,?,?,?,?,?,?)";

							SQLiteStatement statement = db.compileStatement(sqlInsertCmd);
							for(ContentValues contentValue : values){
								statement.bindString(1, contentValue.getAsString(User.Users._ID));
								statement.bindString(2, contentValue.getAsString(User.Users.USER_PSEUDO));
								statement.bindString(3, contentValue.getAsString(User.Users.USER_TYPE_ID));
								statement.bindString(4, contentValue.getAsString(User.Users.USER_TYPE_CODE));
								statement.bindString(5, contentValue.getAsString(User.Users.USER_IS_INTERNE));
	                            statement.bindString(6, contentValue.getAsString(User.Users.USER_PROMOTIONS_IDS));
								statement.bindString(7, contentValue.getAsString(User.Users.USER_URL_IMG_COVER));
	                            statement.bindString(8, contentValue.getAsString(User.Users.USER_FROM_MESSENGER));
	                            statement.bindString(9, contentValue.getAsString(User.Users.USER_URL_IMG));
								statement.execute();
							}
							db.setTransactionSuccessful();
							rowId = values.length;
						}catch(Exception e){
							e.printStackTrace();
						}finally{
							db.endTransaction();
						}
					} else {
						boolean canUpdate = true;

						// The messenger update only applies to 8-field rows carrying the messenger flag
						if(values.length == 0 || values[0].size() != 8 || values[0].getAsString(User.Users.USER_FROM_MESSENGER) == null) {
							// An empty array also lands here, and the third path then commits an
							// empty batch and reports 0.
							canUpdate = false;
						}

						if(canUpdate) {
							try{
								// Updates only rows whose _id matches; _id is set to the same
								// value it is matched on, so the key never changes, and users not
								// yet stored are left absent.
								String sqlInsertCmd = "UPDATE " + TABLE_NAME_USERS+" SET " +
										User.Users._ID + " = ?, " +
	                                    User.Users.USER_PSEUDO + " = ?, " +
										User.Users.USER_TYPE_CODE + " = ?, " +
										User.Users.USER_TYPE_ID+ " = ?, "+
										User.Users.USER_IS_INTERNE+ " = ?, "+
										User.Users.USER_FROM_MESSENGER+ " = ?, "+
										User.Users.USER_URL_IMG+ " = ?, "+
										User.Users.USER_URL_IMG_COVER+ " = ? "+
										" WHERE "+
										User.Users._ID+ " = ?";

								SQLiteStatement statement = db.compileStatement(sqlInsertCmd);
								for(ContentValues contentValue : values){
									// Positions 3 and 4 take TYPE_CODE then TYPE_ID, the reverse
									// of the insert above, to follow the SET order of this
									// statement.
									statement.bindString(1, contentValue.getAsString(User.Users._ID));
									statement.bindString(2, contentValue.getAsString(User.Users.USER_PSEUDO));
									statement.bindString(3, contentValue.getAsString(User.Users.USER_TYPE_CODE));
									statement.bindString(4, contentValue.getAsString(User.Users.USER_TYPE_ID));
									statement.bindString(5, contentValue.getAsString(User.Users.USER_IS_INTERNE));
									statement.bindString(6, contentValue.getAsString(User.Users.USER_FROM_MESSENGER));
									statement.bindString(7, contentValue.getAsString(User.Users.USER_URL_IMG));
									statement.bindString(8, contentValue.getAsString(User.Users.USER_URL_IMG_COVER));
									statement.bindString(9, contentValue.getAsString(User.Users._ID));


									statement.execute();
								}
								db.setTransactionSuccessful();
								rowId = values.length;
							}catch(Exception e){
								e.printStackTrace();
							}finally{
								db.endTransaction();
							}

						} else {


							// Writes USER_PROMOTIONS_IDS instead of USER_FROM_MESSENGER, so the
							// messenger flag stays as stored while the promotions list is
							// replaced.
							try {
								String sqlInsertCmd = "UPDATE " + TABLE_NAME_USERS+" SET " +
										User.Users._ID + " = ?, " +
										User.Users.USER_PSEUDO + " = ?, " +
										User.Users.USER_TYPE_ID + " = ?, " +
										User.Users.USER_TYPE_CODE + " = ?, " +
										User.Users.USER_IS_INTERNE+ " = ?, "+
										User.Users.USER_PROMOTIONS_IDS+ " = ?, "+
										User.Users.USER_URL_IMG_COVER+ " = ?, "+
										User.Users.USER_URL_IMG+ " = ? "+
										" WHERE "+
										User.Users._ID+ " = ?";

								SQLiteStatement statement = db.compileStatement(sqlInsertCmd);

								//Skip null entries
								List<ContentValues> valuesList = new ArrayList<>();

								// Null entries are dropped before binding, so a batch such as [u1,
								// null, u2] updates two users and reports 2.
								for(ContentValues value : values) {
									if(value != null) {
										valuesList.add(value);
									}
								}
								ContentValues[] validValues = valuesList.toArray(new ContentValues[valuesList.size()]);

								for(ContentValues contentValue : validValues){
									statement.bindString(1, contentValue.getAsString(User.Users._ID));
		                            statement.bindString(2, contentValue.getAsString(User.Users.USER_PSEUDO));
									statement.bindString(3, contentValue.getAsString(User.Users.USER_TYPE_ID));
									statement.bindString(4, contentValue.getAsString(User.Users.USER_TYPE_CODE));
									statement.bindString(5, contentValue.getAsString(User.Users.USER_IS_INTERNE));
									statement.bindString(6, contentValue.getAsString(User.Users.USER_PROMOTIONS_IDS));
									statement.bindString(7, contentValue.getAsString(User.Users.USER_URL_IMG_COVER));
									statement.bindString(8, contentValue.getAsString(User.Users.USER_URL_IMG));
									statement.bindString(9, contentValue.getAsString(User.Users._ID));

									statement.execute();
								}
								db.setTransactionSuccessful();
								rowId = validValues.length;
							}catch(Exception e){
								e.printStackTrace();
							}finally{
								db.endTransaction();
							}

						}
					}
					break;

			case MATCH_CODE_PARCOURS:
				db.beginTransaction();

				try{
					// Keyed on the TEXT _id, so rewriting a parcours replaces its whole row; every
					// one of the seventeen values must be present, or bindString throws and the
					// batch rolls back.
					String sqlInsertCmd = "INSERT OR REPLACE INTO " + TABLE_NAME_PARCOURS+"(" +
							BaseColumns._ID + "," + 
							Parcours.ParcoursM.PARCOURS_CODE + "," + 
							Parcours.ParcoursM.PARCOURS_TITLE+","+ 
							Parcours.ParcoursM.PARCOURS_PROMO+","+
							Parcours.ParcoursM.PARCOURS_PROMO_ID+","+							
							Parcours.ParcoursM.PARCOURS_XML_FILE+","+
							Parcours.ParcoursM.PARCOURS_URL_IMG+","+  
							Parcours.ParcoursM.PARCOURS_BEGINNING_DATE + "," + 
							Parcours.ParcoursM.PARCOURS_ENDING_DATE + "," + 
							Parcours.ParcoursM.PARCOURS_NMBR_MATIERES+","+ 
							Parcours.ParcoursM.PARCOURS_NMBR_MODULES+","+
							Parcours.ParcoursM.PARCOURS_CHAMP_1+ ","+  
							Parcours.ParcoursM.PARCOURS_CHAMP_2+ ","+  
							Parcours.ParcoursM.PARCOURS_COMPLETION+ ","+
							Parcours.ParcoursM.PARCOURS_DEMO +","+
							Parcours.ParcoursM.PARCOURS_NB_FAV +","+
							Parcours.ParcoursM.PARCOURS_FORUM_ENABLED +
							") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

							SQLiteStatement statement = db.compileStatement(sqlInsertCmd);
					        for(ContentValues contentValue : values){
					        	statement.bindString(1, contentValue.getAsString(BaseColumns._ID));
					        	statement.bindString(2, contentValue.getAsString(Parcours.ParcoursM.PARCOURS_CODE));
					        	statement.bindString(3, contentValue.getAsString(Parcours.ParcoursM.PARCOURS_TITLE));
					        	statement.bindString(4, contentValue.getAsString(Parcours.ParcoursM.PARCOURS_PROMO));
					        	statement.bindString(5, contentValue.getAsString(Parcours.ParcoursM.PARCOURS_PROMO_ID));
					        	statement.bindString(6, contentValue.getAsString(Parcours.ParcoursM.PARCOURS_XML_FILE));
					        	statement.bindString(7, contentValue.getAsString(Parcours.ParcoursM.PARCOURS_URL_IMG));
					        	statement.bindString(8, contentValue.getAsString(Parcours.ParcoursM.PARCOURS_BEGINNING_DATE));
					        	statement.bindString(9, contentValue.getAsString(Parcours.ParcoursM.PARCOURS_ENDING_DATE));
					        	statement.bindString(10, contentValue.getAsString(Parcours.ParcoursM.PARCOURS_NMBR_MATIERES));
					        	statement.bindString(11, contentValue.getAsString(Parcours.ParcoursM.PARCOURS_NMBR_MODULES));
					        	statement.bindString(12, contentValue.getAsString(Parcours.ParcoursM.PARCOURS_CHAMP_1));
					        	statement.bindString(13, contentValue.getAsString(Parcours.ParcoursM.PARCOURS_CHAMP_2));
					        	statement.bindString(14, contentValue.getAsString(Parcours.ParcoursM.PARCOURS_COMPLETION));
					        	statement.bindString(15, contentValue.getAsString(Parcours.ParcoursM.PARCOURS_DEMO));
					        	statement.bindString(16, contentValue.getAsString(Parcours.ParcoursM.PARCOURS_NB_FAV));
					        	statement.bindString(17, contentValue.getAsString(Parcours.ParcoursM.PARCOURS_FORUM_ENABLED));
					        	statement.execute();
					        }
					        db.setTransactionSuccessful();
					        rowId = values.length;
					}catch(Exception e){
						e.printStackTrace();
					}finally{
						db.endTransaction();
					}

				break;

			case MATCH_CODE_MATIERES:
				db.beginTransaction();

				try{
					// _id is the sixth column here, so its placeholder is the sixth one; the list
					// order and the binding positions below must change together.
					String sqlInsertCmd = "INSERT OR REPLACE INTO " + TABLE_NAME_MATIERES + "(" +
							Matiere.Matieres.MATIERES_ID + "," +
							Matiere.Matieres.PARCOURS_ID + "," +
							Matiere.Matieres.CODE + "," +
							Matiere.Matieres.TITLE + "," +
							Matiere.Matieres.URL_IMG + "," +
							BaseColumns._ID + "," +
							Matiere.Matieres.NBR_MODULES + "," +
							Matiere.Matieres.BEGINNING + "," +
							Matiere.Matieres.OPENED + "," +
							Matiere.Matieres.OPTIONAL + "," +
							Matiere.Matieres.AUTHOR + "," +
							Matiere.Matieres.VERSION + "," +
							Matiere.Matieres.MATIERES_ORDER + "," +
							Matiere.Matieres.CHAMP_1 + "," +
							Matiere.Matieres.PROGRESS + "," +
							Matiere.Matieres.DESCRIPTION + "," +
							Matiere.Matieres.DURATION + "," +
							Matiere.Matieres.NB_FAV +
							") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

							SQLiteStatement statement = db.compileStatement(sqlInsertCmd);
					        for(ContentValues contentValue : values){
					        	statement.bindString(1, contentValue.getAsString(Matiere.Matieres.MATIERES_ID));
					        	statement.bindString(2, contentValue.getAsString(Matiere.Matieres.PARCOURS_ID));
					        	statement.bindString(3, contentValue.getAsString(Matiere.Matieres.CODE));
					        	statement.bindString(4, contentValue.getAsString(Matiere.Matieres.TITLE));
					        	statement.bindString(5, contentValue.getAsString(Matiere.Matieres.URL_IMG));
					        	statement.bindString(6, contentValue.getAsString(Matiere.Matieres._ID));
					        	statement.bindString(7, contentValue.getAsString(Matiere.Matieres.NBR_MODULES));
					        	statement.bindString(8, contentValue.getAsString(Matiere.Matieres.BEGINNING));
					        	statement.bindString(9, contentValue.getAsString(Matiere.Matieres.OPENED));
					        	statement.bindString(10, contentValue.getAsString(Matiere.Matieres.OPTIONAL));
					        	statement.bindString(11, contentValue.getAsString(Matiere.Matieres.AUTHOR));
					        	statement.bindString(12, contentValue.getAsString(Matiere.Matieres.VERSION));
					        	statement.bindString(13, contentValue.getAsString(Matiere.Matieres.MATIERES_ORDER));
					        	statement.bindString(14, contentValue.getAsString(Matiere.Matieres.CHAMP_1));
					        	statement.bindString(15, contentValue.getAsString(Matiere.Matieres.PROGRESS));
					        	statement.bindString(16, contentValue.getAsString(Matiere.Matieres.DESCRIPTION));
					        	statement.bindString(17, contentValue.getAsString(Matiere.Matieres.DURATION));
					        	statement.bindString(18, contentValue.getAsString(Matiere.Matieres.NB_FAV));
					        	statement.execute();
					        }
					        db.setTransactionSuccessful();
					        rowId = values.length;
					}catch(Exception e){
						e.printStackTrace();
					}finally{
						db.endTransaction();
					}


				break;

			case MATCH_CODE_MODULES :
				db.beginTransaction();

				try{
					// MODULE_RESOURCE_COUNT at position 18 is the column the version 21 upgrade
					// adds, so this statement needs a file at version 21 or newer.
					String sqlInsertCmd = "INSERT OR REPLACE INTO " + TABLE_NAME_MODULES+"(" +
							Module.Modules.MODULE_ID + "," +
								Module.Modules.MATIERE_ID + "," +
								Module.Modules.CODE + "," +
								Module.Modules.TITLE + "," +
								Module.Modules.DURATION + "," +
								Module.Modules.URL_IMG + "," +
								BaseColumns._ID+ "," +
								Module.Modules.MATIERE_NAME+ ","+
								Module.Modules.ENDING_DATE + ","+
								Module.Modules.NBR_THEMES + ","+
								Module.Modules.BEGINNING_DATE + ","+
								Module.Modules.COMPLETION + ","+
								Module.Modules.DESCRIPTION + ","+
								Module.Modules.ORDER + ","+
								Module.Modules.VERSION + ","+
								Module.Modules.CHAMP_1 +","+
								Module.Modules.NB_FAV+ "," +
								Module.Modules.MODULE_RESOURCE_COUNT +
								") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

							SQLiteStatement statement = db.compileStatement(sqlInsertCmd);
					        for(ContentValues contentValue : values){
					        	statement.bindString(1, contentValue.getAsString(Module.Modules.MODULE_ID));
					        	statement.bindString(2, contentValue.getAsString(Module.Modules.MATIERE_ID));
					        	statement.bindString(3, contentValue.getAsString(Module.Modules.CODE));
					        	statement.bindString(4, contentValue.getAsString(Module.Modules.TITLE));
					        	statement.bindString(5, contentValue.getAsString(Module.Modules.DURATION));
					        	statement.bindString(6, contentValue.getAsString(Module.Modules.URL_IMG));
					        	statement.bindString(7, contentValue.getAsString(Module.Modules._ID));
					        	statement.bindString(8, contentValue.getAsString(Module.Modules.MATIERE_NAME));
					        	statement.bindString(9, contentValue.getAsString(Module.Modules.ENDING_DATE));
					        	statement.bindString(10, contentValue.getAsString(Module.Modules.NBR_THEMES));
					        	statement.bindString(11, contentValue.getAsString(Module.Modules.BEGINNING_DATE));
					        	statement.bindString(12, contentValue.getAsString(Module.Modules.COMPLETION));
					        	statement.bindString(13, contentValue.getAsString(Module.Modules.DESCRIPTION));
					        	statement.bindString(14, contentValue.getAsString(Module.Modules.ORDER));
					        	statement.bindString(15, contentValue.getAsString(Module.Modules.VERSION));
					        	statement.bindString(16, contentValue.getAsString(Module.Modules.CHAMP_1));
					        	statement.bindString(17, contentValue.getAsString(Module.Modules.NB_FAV));
					        	statement.bindString(18, contentValue.getAsString(Module.Modules.MODULE_RESOURCE_COUNT));
					        	statement.execute();
					        }
					        db.setTransactionSuccessful();
					        rowId = values.length;
					}catch(Exception e){
						e.printStackTrace();
					}finally{
						db.endTransaction();
					}


				break;

			case MATCH_CODE_THEMES:
				db.beginTransaction();

				try{
					// Fifteen columns bound by position; CHAMP_3 is not written, so a replaced
					// theme row gets that column's NULL default back.
					String sqlInsertCmd = "INSERT OR REPLACE INTO " + TABLE_NAME_THEMES + "(" +
							Theme.Themes.THEME_ID + "," +
								Theme.Themes.MODULE_ID + "," +
								Theme.Themes.THEME_CODE + "," +
								Theme.Themes.THEME_TITLE + "," +
								Theme.Themes.THEME_DURATION + "," +
								Theme.Themes.THEME_VERSION + "," +
								Theme.Themes.THEME_GOAL+ "," +
								Theme.Themes.URL_IMG + "," +
								BaseColumns._ID+ "," +
								Theme.Themes.NUMBER_DOCS +","+
								Theme.Themes.ORDER + ","+
								Theme.Themes.THEME_AUTHOR + ","+
								Theme.Themes.COMPLETION + "," +
								Theme.Themes.CHAMP_1 + "," +
								Theme.Themes.NB_FAV+
								") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

							SQLiteStatement statement = db.compileStatement(sqlInsertCmd);
					        for(ContentValues contentValue : values){
					        	statement.bindString(1, contentValue.getAsString(Theme.Themes.THEME_ID));
					        	statement.bindString(2, contentValue.getAsString(Theme.Themes.MODULE_ID));
					        	statement.bindString(3, contentValue.getAsString(Theme.Themes.THEME_CODE));
					        	statement.bindString(4, contentValue.getAsString(Theme.Themes.THEME_TITLE));
					        	statement.bindString(5, contentValue.getAsString(Theme.Themes.THEME_DURATION));
					        	statement.bindString(6, contentValue.getAsString(Theme.Themes.THEME_VERSION));
					        	statement.bindString(7, contentValue.getAsString(Theme.Themes.THEME_GOAL));
					        	statement.bindString(8, contentValue.getAsString(Theme.Themes.URL_IMG));
					        	statement.bindString(9, contentValue.getAsString(Theme.Themes._ID));
					        	statement.bindString(10, contentValue.getAsString(Theme.Themes.NUMBER_DOCS));
					        	statement.bindString(11, contentValue.getAsString(Theme.Themes.ORDER));
					        	statement.bindString(12, contentValue.getAsString(Theme.Themes.THEME_AUTHOR));
					        	statement.bindString(13, contentValue.getAsString(Theme.Themes.COMPLETION));
					        	statement.bindString(14, contentValue.getAsString(Theme.Themes.CHAMP_1));
					        	statement.bindString(15, contentValue.getAsString(Theme.Themes.NB_FAV));
					        	statement.execute();
					        }
					        db.setTransactionSuccessful();
					        rowId = values.length;
					}catch(Exception e){
						e.printStackTrace();
					}finally{
						db.endTransaction();
					}


				break;

			case MATCH_CODE_RESOURCES:
				db.beginTransaction();

				try{
					// Nineteen columns; AVERAGE_RATING, USER_RATING and UNIQUE_ID may be missing
					// from a row and get NULL through bindNull, while every other key is still
					// required.
					String sqlInsertCmd = "INSERT OR REPLACE INTO " + TABLE_NAME_RESOURCES + "(" +
								Resource.Resources.RESOURCE_ID+ "," +
								BaseColumns._ID+ "," +
								Resource.Resources.RESOURCE_THEME_ID + "," +
								Resource.Resources.CODE + "," +
								Resource.Resources.TITLE + "," +
								Resource.Resources.CATEGORY_CODE + "," +
								Resource.Resources.RESOURCE_ORDER + "," +
								Resource.Resources.LAST_OPEN + "," +
								Resource.Resources.COMPLETION + "," +
								Resource.Resources.CHAMP_1 + "," +
								Resource.Resources.DURATION + "," +
								Resource.Resources.DIFFICULTY + "," +
								Resource.Resources.PRIORITY + "," +
								Resource.Resources.AVERAGE_RATING + "," +
								Resource.Resources.USER_RATING + "," +
								Resource.Resources.FAVORITED + "," +
								Resource.Resources.CHAMP_2 + "," +
								Resource.Resources.VERSION + "," +
								Resource.Resources.UNIQUE_ID +
								") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

						SQLiteStatement statement = db.compileStatement(sqlInsertCmd);
						for(ContentValues contentValue : values){
							statement.bindString(1, contentValue.getAsString(Resource.Resources.RESOURCE_ID));
							statement.bindString(2, contentValue.getAsString(Resource.Resources._ID));
							statement.bindString(3, contentValue.getAsString(Resource.Resources.RESOURCE_THEME_ID));
							statement.bindString(4, contentValue.getAsString(Resource.Resources.CODE));
							statement.bindString(5, contentValue.getAsString(Resource.Resources.TITLE));
							statement.bindString(6, contentValue.getAsString(Resource.Resources.CATEGORY_CODE));
							statement.bindString(7, contentValue.getAsString(Resource.Resources.RESOURCE_ORDER));
							statement.bindString(8, contentValue.getAsString(Resource.Resources.LAST_OPEN));
							statement.bindString(9, contentValue.getAsString(Resource.Resources.COMPLETION));
							statement.bindString(10, contentValue.getAsString(Resource.Resources.CHAMP_1));
							statement.bindString(11, contentValue.getAsString(Resource.Resources.DURATION));
							statement.bindString(12, contentValue.getAsString(Resource.Resources.DIFFICULTY));
							statement.bindString(13, contentValue.getAsString(Resource.Resources.PRIORITY));

							//Will be empty for some resources
							if(contentValue.getAsString(Resource.Resources.AVERAGE_RATING) != null) {
								statement.bindString(14, contentValue.getAsString(Resource.Resources.AVERAGE_RATING));
							} else {
								statement.bindNull(14);
							}
							// bindNull is used because bindString would throw on a missing rating;
							// a resource with no user rating is stored with NULL in that column.
							if(contentValue.getAsString(Resource.Resources.USER_RATING) != null) {
								statement.bindString(15, contentValue.getAsString(Resource.Resources.USER_RATING));
							} else {
								statement.bindNull(15);
							}
							statement.bindString(16, contentValue.getAsString(Resource.Resources.FAVORITED));
							statement.bindString(17, contentValue.getAsString(Resource.Resources.CHAMP_2));
							statement.bindString(18, contentValue.getAsString(Resource.Resources.VERSION));
							// A NULL here satisfies a file whose column came from the version 20
							// ALTER, but a file built by onCreate declares UNIQUE_ID NOT NULL,
							// where such a row fails and the batch rolls back.
							if(contentValue.getAsString(Resource.Resources.UNIQUE_ID) != null) {
								statement.bindString(19, contentValue.getAsString(Resource.Resources.UNIQUE_ID));
							} else {
								statement.bindNull(19);
							}
							statement.execute();
						}
						db.setTransactionSuccessful();

						rowId = values.length;
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					db.endTransaction();
				}

				// Sent after the transaction even when it rolled back, on the themes content URI
				// with the reported count appended as the id segment, so theme observers hear
				// about resource changes.
				getContext().getContentResolver().notifyChange(
						ContentUris.withAppendedId(Theme.Themes.CONTENT_URI,
								rowId), null);

				break;

			case MATCH_CODE_DOWNLOADABLE_DOCS :
				// Set before the loop and reset to 0 in the catch, so the count is either the
				// whole batch or 0.
				rowId = values.length;

				db.beginTransaction();

				try {

					// Each row picks its statement from its own key count, so one batch may mix
					// inserts and updates; the statement is compiled again for every row.
					for (ContentValues contentValues : values) {

						String sqlQueryCmd;
						SQLiteStatement statement;

						// Twenty-five keys match the twenty-five columns of this insert, which
						// omits the JWP columns, so a replaced row gets their defaults back: empty
						// strings and NULL.
						if(contentValues.size() == 25){
							sqlQueryCmd = "INSERT OR REPLACE INTO "
									+ TABLE_NAME_DOWNLOADABLE_DOCS
									+ "("
									+ BaseColumns._ID + ","
									+ DownloadableDocument.DownloadableDocuments.NAME + ","
									+ DownloadableDocument.DownloadableDocuments.PROGRESS + ","
									+ DownloadableDocument.DownloadableDocuments.STATUS + ","
									+ DownloadableDocument.DownloadableDocuments.QUEUE_ID + ","
									+ DownloadableDocument.DownloadableDocuments.DOWNLOADED + ","
						        	+ DownloadableDocument.DownloadableDocuments.TMP_PATH + ","
						        	+ DownloadableDocument.DownloadableDocuments.UPDATE_AVAILABLE + ","
									+ DownloadableDocument.DownloadableDocuments.URL + ","
									+ DownloadableDocument.DownloadableDocuments.THEME_ID + ","
									+ DownloadableDocument.DownloadableDocuments.THEME_NAME + ","
									+ DownloadableDocument.DownloadableDocuments.MODULE_ID + ","
									+ DownloadableDocument.DownloadableDocuments.LINKED_TO_LESSON + ","
									+ DownloadableDocument.DownloadableDocuments.DOWNLOADABLE_ID + ","
									+ DownloadableDocument.DownloadableDocuments.ATTEMPT_COUNT + ","
									+ DownloadableDocument.DownloadableDocuments.TYPE + ","
									+ DownloadableDocument.DownloadableDocuments.FILE_PATH + ","
									+ DownloadableDocument.DownloadableDocuments.RESOURCE_ID + ","
									+ DownloadableDocument.DownloadableDocuments.SCORE + ","
									+ DownloadableDocument.DownloadableDocuments.DATE + ","
									+ DownloadableDocument.DownloadableDocuments.RES_CREA_DATE+ ","
									+ DownloadableDocument.DownloadableDocuments.SIZE_NEW+ ","
									+ DownloadableDocument.DownloadableDocuments.CODE+ ","
									+ DownloadableDocument.DownloadableDocuments.ORDER+ ","
									+ DownloadableDocument.DownloadableDocuments.LAST_OPENED_PAGE
									+ ") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

							statement = db.compileStatement(sqlQueryCmd);
							statement.bindString(1, contentValues.getAsString(BaseColumns._ID));
							statement.bindString(2, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.NAME));
							statement.bindString(3, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.PROGRESS));
							statement.bindString(4, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.STATUS));
							statement.bindString(5, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.QUEUE_ID));
							statement.bindString(6, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.DOWNLOADED));
				        	statement.bindString(7, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.TMP_PATH));
				        	statement.bindString(8, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.UPDATE_AVAILABLE));
							statement.bindString(9, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.URL));
							statement.bindString(10, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.THEME_ID));
							statement.bindString(11, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.THEME_NAME));
							statement.bindString(12, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.MODULE_ID));
							statement.bindString(13, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.LINKED_TO_LESSON));
							statement.bindString(14, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.DOWNLOADABLE_ID));
							statement.bindString(15, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.ATTEMPT_COUNT));
							statement.bindString(16, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.TYPE));
							statement.bindString(17, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.FILE_PATH));
							statement.bindString(18, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.RESOURCE_ID));
							statement.bindString(19, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.SCORE));
							statement.bindString(20, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.DATE));
							statement.bindString(21, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.RES_CREA_DATE));
							statement.bindString(22, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.SIZE_NEW));
							statement.bindString(23, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.CODE));
							statement.bindString(24, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.ORDER));
							statement.bindString(25, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.LAST_OPENED_PAGE));
							statement.execute();

						} else if( contentValues.size() == 29) {
							// Twenty-nine keys add the four JWP values to the twenty-five columns
							// above; the JWP media type and height are bound as strings into
							// INTEGER columns.
							sqlQueryCmd = "INSERT OR REPLACE INTO "
									+ TABLE_NAME_DOWNLOADABLE_DOCS
									+ "("
									+ BaseColumns._ID + ","
									+ DownloadableDocument.DownloadableDocuments.NAME + ","
									+ DownloadableDocument.DownloadableDocuments.PROGRESS + ","
									+ DownloadableDocument.DownloadableDocuments.STATUS + ","
									+ DownloadableDocument.DownloadableDocuments.QUEUE_ID + ","
									+ DownloadableDocument.DownloadableDocuments.DOWNLOADED + ","
						        	+ DownloadableDocument.DownloadableDocuments.TMP_PATH + ","
						        	+ DownloadableDocument.DownloadableDocuments.UPDATE_AVAILABLE + ","
									+ DownloadableDocument.DownloadableDocuments.URL + ","
									+ DownloadableDocument.DownloadableDocuments.THEME_ID + ","
									+ DownloadableDocument.DownloadableDocuments.THEME_NAME + ","
									+ DownloadableDocument.DownloadableDocuments.MODULE_ID + ","
									+ DownloadableDocument.DownloadableDocuments.LINKED_TO_LESSON + ","
									+ DownloadableDocument.DownloadableDocuments.DOWNLOADABLE_ID + ","
									+ DownloadableDocument.DownloadableDocuments.ATTEMPT_COUNT + ","
									+ DownloadableDocument.DownloadableDocuments.TYPE + ","
									+ DownloadableDocument.DownloadableDocuments.FILE_PATH + ","
									+ DownloadableDocument.DownloadableDocuments.RESOURCE_ID + ","
									+ DownloadableDocument.DownloadableDocuments.SCORE + ","
									+ DownloadableDocument.DownloadableDocuments.DATE + ","
									+ DownloadableDocument.DownloadableDocuments.RES_CREA_DATE+ ","
									+ DownloadableDocument.DownloadableDocuments.SIZE_NEW+ ","
									+ DownloadableDocument.DownloadableDocuments.CODE+ ","
									+ DownloadableDocument.DownloadableDocuments.ORDER+ ","
									+ DownloadableDocument.DownloadableDocuments.LAST_OPENED_PAGE+ ","
									+ DownloadableDocument.DownloadableDocuments.JWP_POSTER_URL + ","
		                            + DownloadableDocument.DownloadableDocuments.JWP_RESOURCE_ID + ","
		                            + DownloadableDocument.DownloadableDocuments.JWP_MEDIA_TYPE_VALUE + ","
		                            + DownloadableDocument.DownloadableDocuments.JWP_VIDEO_HEIGHT
									+ ") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

							statement = db.compileStatement(sqlQueryCmd);
							statement.bindString(1, contentValues.getAsString(BaseColumns._ID));
							statement.bindString(2, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.NAME));
							statement.bindString(3, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.PROGRESS));
							statement.bindString(4, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.STATUS));
							statement.bindString(5, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.QUEUE_ID));
							statement.bindString(6, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.DOWNLOADED));
				        	statement.bindString(7, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.TMP_PATH));
				        	statement.bindString(8, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.UPDATE_AVAILABLE));
							statement.bindString(9, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.URL));
							statement.bindString(10, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.THEME_ID));
							statement.bindString(11, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.THEME_NAME));
							statement.bindString(12, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.MODULE_ID));
							statement.bindString(13, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.LINKED_TO_LESSON));
							statement.bindString(14, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.DOWNLOADABLE_ID));
							statement.bindString(15, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.ATTEMPT_COUNT));
							statement.bindString(16, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.TYPE));
							statement.bindString(17, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.FILE_PATH));
							statement.bindString(18, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.RESOURCE_ID));
							statement.bindString(19, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.SCORE));
							statement.bindString(20, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.DATE));
							statement.bindString(21, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.RES_CREA_DATE));
							statement.bindString(22, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.SIZE_NEW));
							statement.bindString(23, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.CODE));
							statement.bindString(24, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.ORDER));
							statement.bindString(25, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.LAST_OPENED_PAGE));
		                    statement.bindString(26, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.JWP_POSTER_URL));
		                    statement.bindString(27, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.JWP_RESOURCE_ID));
		                    statement.bindString(28, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.JWP_MEDIA_TYPE_VALUE));
		                    statement.bindString(29, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.JWP_VIDEO_HEIGHT));

							statement.execute();

						} else if(contentValues.size() == 20) {

							// Twenty keys mean an update of metadata plus JWP fields for an
							// existing _id; progress, status, queue id, paths, downloaded flag and
							// last page are left as stored, and no row is created when the _id is
							// absent.
							sqlQueryCmd = "UPDATE " + TABLE_NAME_DOWNLOADABLE_DOCS + " SET "
									+ DownloadableDocument.DownloadableDocuments.DOWNLOADABLE_ID + " = ?, "
									+ DownloadableDocument.DownloadableDocuments.NAME + " = ?, "
									+ DownloadableDocument.DownloadableDocuments.URL + " = ?, "
									+ DownloadableDocument.DownloadableDocuments.THEME_ID + " = ?, "
									+ DownloadableDocument.DownloadableDocuments.THEME_NAME + " = ?, "
									+ DownloadableDocument.DownloadableDocuments.MODULE_ID + " = ?, "
									+ DownloadableDocument.DownloadableDocuments.LINKED_TO_LESSON + " = ?, "
									+ DownloadableDocument.DownloadableDocuments.ATTEMPT_COUNT + " = ?, "
									+ DownloadableDocument.DownloadableDocuments.TYPE + " = ?, "
									+ DownloadableDocument.DownloadableDocuments.CODE + " = ?, "
									+ DownloadableDocument.DownloadableDocuments.RESOURCE_ID + " = ?, "
									+ DownloadableDocument.DownloadableDocuments.RES_CREA_DATE + " = ?, "
									+ DownloadableDocument.DownloadableDocuments.SCORE + " = ?, "
									+ DownloadableDocument.DownloadableDocuments.DATE + " = ?, "
									+ DownloadableDocument.DownloadableDocuments.ORDER + " = ? "
									+ ","+DownloadableDocument.DownloadableDocuments.JWP_POSTER_URL + " = ?, "
			                        + DownloadableDocument.DownloadableDocuments.JWP_RESOURCE_ID + " = ?, "
			                        + DownloadableDocument.DownloadableDocuments.JWP_MEDIA_TYPE_VALUE + " = ?, "
			                        + DownloadableDocument.DownloadableDocuments.JWP_VIDEO_HEIGHT + " = ? "
									+ " WHERE "
									+ BaseColumns._ID
									+ " = ?";

							statement = db.compileStatement(sqlQueryCmd);

							statement.bindString(1, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.DOWNLOADABLE_ID));
							statement.bindString(2, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.NAME));
							statement.bindString(3, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.URL));
							statement.bindString(4, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.THEME_ID));
							statement.bindString(5, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.THEME_NAME));
							statement.bindString(6, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.MODULE_ID));
							statement.bindString(7, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.LINKED_TO_LESSON));
							statement.bindString(8, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.ATTEMPT_COUNT));
							statement.bindString(9, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.TYPE));
							statement.bindString(10, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.CODE));
							statement.bindString(11, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.RESOURCE_ID));
							statement.bindString(12, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.RES_CREA_DATE));
							statement.bindString(13, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.SCORE));
							statement.bindString(14, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.DATE));
							statement.bindString(15, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.ORDER));
		                    statement.bindString(16, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.JWP_POSTER_URL));
		                    statement.bindString(17, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.JWP_RESOURCE_ID));
		                    statement.bindString(18, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.JWP_MEDIA_TYPE_VALUE));
		                    statement.bindString(19, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.JWP_VIDEO_HEIGHT));
							statement.bindString(20, contentValues.getAsString(BaseColumns._ID));

							statement.execute();

						} else {
							// Any other key count uses the fifteen metadata columns matched on
							// _id; a row lacking one of these sixteen keys throws in bindString
							// and rolls back the whole batch.
							sqlQueryCmd = "UPDATE " + TABLE_NAME_DOWNLOADABLE_DOCS + " SET "
									+ DownloadableDocument.DownloadableDocuments.DOWNLOADABLE_ID + " = ?, "
									+ DownloadableDocument.DownloadableDocuments.NAME + " = ?, "
									+ DownloadableDocument.DownloadableDocuments.URL + " = ?, "
									+ DownloadableDocument.DownloadableDocuments.THEME_ID + " = ?, "
									+ DownloadableDocument.DownloadableDocuments.THEME_NAME + " = ?, "
									+ DownloadableDocument.DownloadableDocuments.MODULE_ID + " = ?, "
									+ DownloadableDocument.DownloadableDocuments.LINKED_TO_LESSON + " = ?, "
									+ DownloadableDocument.DownloadableDocuments.ATTEMPT_COUNT + " = ?, "
									+ DownloadableDocument.DownloadableDocuments.TYPE + " = ?, "
									+ DownloadableDocument.DownloadableDocuments.CODE + " = ?, "
									+ DownloadableDocument.DownloadableDocuments.RESOURCE_ID + " = ?, "
									+ DownloadableDocument.DownloadableDocuments.RES_CREA_DATE + " = ?, "
									+ DownloadableDocument.DownloadableDocuments.SCORE + " = ?, "
									+ DownloadableDocument.DownloadableDocuments.DATE + " = ?, "
									+ DownloadableDocument.DownloadableDocuments.ORDER + " = ? "
									+ " WHERE "
									+ BaseColumns._ID
									+ " = ?";

							statement = db.compileStatement(sqlQueryCmd);

							statement.bindString(1, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.DOWNLOADABLE_ID));
							statement.bindString(2, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.NAME));
							statement.bindString(3, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.URL));
							statement.bindString(4, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.THEME_ID));
							statement.bindString(5, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.THEME_NAME));
							statement.bindString(6, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.MODULE_ID));
							statement.bindString(7, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.LINKED_TO_LESSON));
							statement.bindString(8, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.ATTEMPT_COUNT));
							statement.bindString(9, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.TYPE));
							statement.bindString(10, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.CODE));
							statement.bindString(11, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.RESOURCE_ID));
							statement.bindString(12, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.RES_CREA_DATE));
							statement.bindString(13, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.SCORE));
							statement.bindString(14, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.DATE));
							statement.bindString(15, contentValues.getAsString(DownloadableDocument.DownloadableDocuments.ORDER));
							statement.bindString(16, contentValues.getAsString(BaseColumns._ID));

							statement.execute();
						}
					}
					db.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
					// Resetting to 0 keeps the returned count consistent with the rollback,
					// because rowId was set to values.length before the loop.
					rowId = 0;
				} finally {
					db.endTransaction();
				}

				break;

			case MATCH_CODE_NOTIFICATIONS:
				db.beginTransaction();

				try{
					// Keyed by the UNIQUE NOTIF_ID, so replacing a notification also assigns it a
					// new autoincrement _ID and overwrites NOTIF_READ with the value passed in.
					String sqlInsertCmd = "INSERT OR REPLACE INTO "+TABLE_NAME_NOTIFICATION+"("+
							Notification.Notifications.NOTIF_TITRE + ","+
								Notification.Notifications.NOTIF_ID + ","+
								Notification.Notifications.NOTIF_TYPE + ","+
								Notification.Notifications.NOTIF_DATE + ","+
								Notification.Notifications.NOTIF_MESSAGE + ","+
								Notification.Notifications.NOTIF_READ + ","+
								Notification.Notifications.NOTIF_SENDER_ID + "," +
								Notification.Notifications.NOTIF_TARGET_ID +
								") values (?,?,?,?,?,?,?,?)";

							SQLiteStatement statement = db.compileStatement(sqlInsertCmd);
					        for (ContentValues contentValue : values) {
					        	statement.bindString(1, contentValue.getAsString(Notification.Notifications.NOTIF_TITRE));
					        	statement.bindString(2, contentValue.getAsString(Notification.Notifications.NOTIF_ID));
					        	statement.bindString(3, contentValue.getAsString(Notification.Notifications.NOTIF_TYPE));
					        	statement.bindString(4, contentValue.getAsString(Notification.Notifications.NOTIF_DATE));
					        	statement.bindString(5, contentValue.getAsString(Notification.Notifications.NOTIF_MESSAGE));
					        	statement.bindString(6, contentValue.getAsString(Notification.Notifications.NOTIF_READ));
					        	statement.bindString(7, contentValue.getAsString(Notification.Notifications.NOTIF_SENDER_ID));
					        	statement.bindString(8, contentValue.getAsString(Notification.Notifications.NOTIF_TARGET_ID));
					        	statement.execute();
					        }
					        db.setTransactionSuccessful();
					        rowId = values.length;
					}catch(Exception e){
						e.printStackTrace();
					}finally{
						db.endTransaction();
					}

				break;

			case MATCH_CODE_PROMOTIONS :
				db.beginTransaction();

				try {

					// Resolves on PROMO_ID's UNIQUE constraint; all five keys are required,
					// including PROMO_PARCOURS_NAME and PROMO_SESSION, which the table itself
					// allows to be NULL.
					String sqlInsertCmd = "INSERT OR REPLACE INTO " + TABLE_NAME_PROMOTIONS + "(" +
							Promotion.Promotions.PROMO_ID + "," +
							Promotion.Promotions.PROMO_NAME + "," +
							Promotion.Promotions.PROMO_PARCOURS_NAME + "," +
							Promotion.Promotions.PROMO_CODE_PARCOURS + "," +
							Promotion.Promotions.PROMO_SESSION +
							") values (?,?,?,?,?)";

					SQLiteStatement statement = db.compileStatement(sqlInsertCmd);
					for (ContentValues contentValue : values) {
						statement.bindString(1, contentValue.getAsString(Promotion.Promotions.PROMO_ID));
						statement.bindString(2, contentValue.getAsString(Promotion.Promotions.PROMO_NAME));
						statement.bindString(3, contentValue.getAsString(Promotion.Promotions.PROMO_PARCOURS_NAME));
						statement.bindString(4, contentValue.getAsString(Promotion.Promotions.PROMO_CODE_PARCOURS));
						statement.bindString(5, contentValue.getAsString(Promotion.Promotions.PROMO_SESSION));
						statement.execute();
					}
					db.setTransactionSuccessful();
					rowId = values.length;

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
				}

				break;

            case MATCH_CODE_EVALUATION:
                db.beginTransaction();

                try{
					// _ID is listed last and is bound from the ID value, so the TEXT primary key
					// equals the evaluation ID and a repeated ID replaces the earlier row.
					String sqlInsertCmd = "INSERT OR REPLACE INTO " + TABLE_NAME_EVALUATION + "(" +
							EvaluationDetailed.EvaluationDetaileds.ID + "," +
							EvaluationDetailed.EvaluationDetaileds.RES_OBJECT_IDS + "," +
							EvaluationDetailed.EvaluationDetaileds.TITLE + "," +
							EvaluationDetailed.EvaluationDetaileds.DESCRIPTION + "," +
							EvaluationDetailed.EvaluationDetaileds.MARK + "," +
							EvaluationDetailed.EvaluationDetaileds.MARK_DESCRIPTION + "," +
							EvaluationDetailed.EvaluationDetaileds.MODULES_TO_WORK + "," +
							EvaluationDetailed.EvaluationDetaileds.LAST_TRACE_DEBUT + "," +
							EvaluationDetailed.EvaluationDetaileds.LAST_TRACE_END + "," +
							EvaluationDetailed.EvaluationDetaileds.MODULE_DATE_ACCESS + "," +
							EvaluationDetailed.EvaluationDetaileds.END_DATE + "," +
							EvaluationDetailed.EvaluationDetaileds.COPY_REF + "," +
							EvaluationDetailed.EvaluationDetaileds.STATUT_CODE + "," +
							EvaluationDetailed.EvaluationDetaileds.CONSTRAINT + "," +
							EvaluationDetailed.EvaluationDetaileds._ID +
							") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

                    SQLiteStatement statement = db.compileStatement(sqlInsertCmd);
                    for(ContentValues contentValue : values){
                        statement.bindString(1, contentValue.getAsString(EvaluationDetailed.EvaluationDetaileds.ID));
                        statement.bindString(2, contentValue.getAsString(EvaluationDetailed.EvaluationDetaileds.RES_OBJECT_IDS));
                        statement.bindString(3, contentValue.getAsString(EvaluationDetailed.EvaluationDetaileds.TITLE));
                        statement.bindString(4, contentValue.getAsString(EvaluationDetailed.EvaluationDetaileds.DESCRIPTION));
                        statement.bindString(5, contentValue.getAsString(EvaluationDetailed.EvaluationDetaileds.MARK));
                        statement.bindString(6, contentValue.getAsString(EvaluationDetailed.EvaluationDetaileds.MARK_DESCRIPTION));
                        statement.bindString(7, contentValue.getAsString(EvaluationDetailed.EvaluationDetaileds.MODULES_TO_WORK));
                        statement.bindString(8, contentValue.getAsString(EvaluationDetailed.EvaluationDetaileds.LAST_TRACE_DEBUT));
                        statement.bindString(9, contentValue.getAsString(EvaluationDetailed.EvaluationDetaileds.LAST_TRACE_END));
                        statement.bindString(10, contentValue.getAsString(EvaluationDetailed.EvaluationDetaileds.MODULE_DATE_ACCESS));
                        statement.bindString(11, contentValue.getAsString(EvaluationDetailed.EvaluationDetaileds.END_DATE));
                        statement.bindString(12, contentValue.getAsString(EvaluationDetailed.EvaluationDetaileds.COPY_REF));
                        statement.bindString(13, contentValue.getAsString(EvaluationDetailed.EvaluationDetaileds.STATUT_CODE));
                        statement.bindString(14, contentValue.getAsString(EvaluationDetailed.EvaluationDetaileds.CONSTRAINT));
                        // Same key as position 1: for an evaluation with ID E7 both ID and _ID
                        // hold E7.
                        statement.bindString(15, contentValue.getAsString(EvaluationDetailed.EvaluationDetaileds.ID));
                        statement.execute();
                    }
                    db.setTransactionSuccessful();
                    rowId = values.length;
                }catch(Exception e){
                    e.printStackTrace();
                }finally{
                    db.endTransaction();
                }
                break;

            case MATCH_CODE_EVALUATION_RES_OBJ:
                db.beginTransaction();

                try{
					// Eleven columns with the same _ID-from-ID rule as evaluations, so these
					// objects are keyed by their ID too.
					String sqlInsertCmd = "INSERT OR REPLACE INTO " + TABLE_NAME_EVALUATION_RES_OBJ + "(" +
							EvaluationRessourceObject.EvaluationRessourceObjects.ID + "," +
							EvaluationRessourceObject.EvaluationRessourceObjects.FILENAME + "," +
							EvaluationRessourceObject.EvaluationRessourceObjects.ORDRE + "," +
							EvaluationRessourceObject.EvaluationRessourceObjects.TITLE + "," +
							EvaluationRessourceObject.EvaluationRessourceObjects.CODE + "," +
							EvaluationRessourceObject.EvaluationRessourceObjects.MARK + "," +
							EvaluationRessourceObject.EvaluationRessourceObjects.TRACE_DEBUT + "," +
							EvaluationRessourceObject.EvaluationRessourceObjects.TRACE_END + "," +
							EvaluationRessourceObject.EvaluationRessourceObjects.MOTIF_REJET + "," +
							EvaluationRessourceObject.EvaluationRessourceObjects.URL + "," +
							EvaluationRessourceObject.EvaluationRessourceObjects._ID +
							") values (?,?,?,?,?,?,?,?,?,?,?)";

                    SQLiteStatement statement = db.compileStatement(sqlInsertCmd);
                    for(ContentValues contentValue : values){
                        statement.bindString(1, contentValue.getAsString(EvaluationRessourceObject.EvaluationRessourceObjects.ID));
                        statement.bindString(2, contentValue.getAsString(EvaluationRessourceObject.EvaluationRessourceObjects.FILENAME));
                        statement.bindString(3, contentValue.getAsString(EvaluationRessourceObject.EvaluationRessourceObjects.ORDRE));
                        statement.bindString(4, contentValue.getAsString(EvaluationRessourceObject.EvaluationRessourceObjects.TITLE));
                        statement.bindString(5, contentValue.getAsString(EvaluationRessourceObject.EvaluationRessourceObjects.CODE));
                        statement.bindString(6, contentValue.getAsString(EvaluationRessourceObject.EvaluationRessourceObjects.MARK));
                        statement.bindString(7, contentValue.getAsString(EvaluationRessourceObject.EvaluationRessourceObjects.TRACE_DEBUT));
                        statement.bindString(8, contentValue.getAsString(EvaluationRessourceObject.EvaluationRessourceObjects.TRACE_END));
                        statement.bindString(9, contentValue.getAsString(EvaluationRessourceObject.EvaluationRessourceObjects.MOTIF_REJET));
                        statement.bindString(10, contentValue.getAsString(EvaluationRessourceObject.EvaluationRessourceObjects.URL));
                        statement.bindString(11, contentValue.getAsString(EvaluationRessourceObject.EvaluationRessourceObjects.ID));
                        statement.execute();
                    }
                    db.setTransactionSuccessful();
                    rowId = values.length;
                }catch(Exception e){
                    e.printStackTrace();
                }finally{
                    db.endTransaction();
                }
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Sent for every matched URI after the switch, even when the batch rolled back and 0 is
        // returned; getContext() is not null-checked here.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowId;
    }


    /**
     * Query
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // The readable database is normally the same connection as the writable one; a cursor
        // returned below stays tied to it until the caller closes it.
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        // A fresh builder per call, because setTables and setProjectionMap change its state and
        // must not carry over between queries.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        Cursor c = null;

        switch (mUriMatcher.match(uri)) {
            case MATCH_CODE_CONVERSATIONS :
                qb.setTables(TABLE_NAME_CONVERSATIONS);
                qb.setProjectionMap(mConversationsMap);
                // groupBy and having are always null, so callers cannot aggregate through these
                // table URIs; selection and sortOrder go to SQL unchanged.
                c = qb.query(db, projection, selection, selectionArgs, null,
                        null, sortOrder);
                break;

            case MATCH_CODE_MESSAGES :
                qb.setTables(TABLE_NAME_MESSAGES);
                qb.setProjectionMap(mMessagesMap);
                c = qb.query(db, projection, selection, selectionArgs, null,
                        null, sortOrder);
                break;

            case MATCH_CODE_USERS :
                qb.setTables(TABLE_NAME_USERS);
                qb.setProjectionMap(mUsersMap);
                c = qb.query(db, projection, selection, selectionArgs, null,
                        null, sortOrder);
                break;

            case MATCH_CODE_NOTIFICATIONS :
                qb.setTables(TABLE_NAME_NOTIFICATION);
                qb.setProjectionMap(mNotifMap);
                c = qb.query(db, projection, selection, selectionArgs, null,
                        null, sortOrder);
                break;

            case MATCH_CODE_PARCOURS :
                qb.setTables(TABLE_NAME_PARCOURS);
                qb.setProjectionMap(mParcoursMap);
                c = qb.query(db, projection, selection, selectionArgs, null,
                        null, sortOrder);
                break;

            case MATCH_CODE_MATIERES :
                qb.setTables(Matiere.Matieres.TABLE_NAME);
                qb.setProjectionMap(mMatieresMap);
                c = qb.query(db, projection, selection, selectionArgs, null,
                        null, sortOrder);
                break;

            case MATCH_CODE_MODULES :
                qb.setTables(TABLE_NAME_MODULES);
                qb.setProjectionMap(mModulesMap);
                c = qb.query(db, projection, selection, selectionArgs, null,
                        null, sortOrder);
                break;

            case MATCH_CODE_THEMES :
                qb.setTables(Theme.Themes.TABLE_NAME);
                qb.setProjectionMap(mThemeMap);
                c = qb.query(db, projection, selection, selectionArgs, null,
                        null, sortOrder);
                break;
                
            case MATCH_CODE_RESOURCES :
                qb.setTables(Resource.Resources.TABLE_NAME);
                qb.setProjectionMap(mResourceMap);
                c = qb.query(db, projection, selection, selectionArgs, null,
                        null, sortOrder);
                break;
                
            case MATCH_CODE_PARCOURS_VIEW :

                // Ignores projection, selection, selectionArgs and sortOrder and returns every
                // distinct combination of parcours, matiere and module row joined by their foreign
                // keys; parcours without a matiere or module are left out by the inner join.
                c = db.rawQuery("SELECT DISTINCT * FROM " + TABLE_NAME_PARCOURS + " Pa"
                                + " , " + TABLE_NAME_MATIERES + " Ma" + " , "
                                + TABLE_NAME_MODULES + " Mo"
                                + " WHERE Pa._id = Ma." + Matiere.Matieres.PARCOURS_ID
                                + " AND Ma._id = Mo." + Module.Modules.MATIERE_ID,
                        null);

                break;

            case MATCH_CODE_DOWNLOADABLE_DOCS :
                qb.setTables(TABLE_NAME_DOWNLOADABLE_DOCS);
                qb.setProjectionMap(mDownloadableDocProjectionMap);
                c = qb.query(db, projection, selection, selectionArgs, null,
                        null, sortOrder);
                break;

            case MATCH_CODE_UPLOADABLE_DOCS :
                qb.setTables(TABLE_NAME_UPLOADABLE_DOCS);
                qb.setProjectionMap(mUploadableDocProjectionMap);
                c = qb.query(db, projection, selection, selectionArgs, null,
                        null, sortOrder);
                break;

                case MATCH_CODE_THEMES_RES_DOCS :
                    // LEFT JOINs keep themes with no resources and resources with no documents,
                    // filling the missing columns with NULL; since all three tables have an _id,
                    // projections and selections need the aliases themes, resources or docs to
                    // name such columns.
                    qb.setTables(TABLE_NAME_THEMES+" themes"+
                                    " LEFT JOIN "+TABLE_NAME_RESOURCES+" resources"+
                                    " ON themes._id = resources.resource_theme_id"+
                                    " LEFT JOIN "+TABLE_NAME_DOWNLOADABLE_DOCS+" docs"+
                                    " ON resources._id = docs."+DownloadableDocument.DownloadableDocuments.RESOURCE_ID
                    );
                    c = qb.query(db, projection, selection, selectionArgs, null,
                                    null, sortOrder);
                    break;

            case MATCH_CODE_MODULE_COUNT:
                // Counts distinct module _ids under the one parcours whose _id is
                // selectionArgs[0]; for a parcours with two matieres of three modules each the
                // single row holds 6. projection, selection and sortOrder are ignored, and a null
                // or empty selectionArgs throws.
                c = db.rawQuery("SELECT COUNT( DISTINCT mo"
                                + "._id ) FROM "
                                + TABLE_NAME_PARCOURS + " Pa" + " , "
                                + TABLE_NAME_MATIERES + " Ma" + " , "
                                + TABLE_NAME_MODULES
                                + " Mo" + " WHERE " + "Pa._id" + " = "
                                + "Ma." + Matiere.Matieres.PARCOURS_ID
                                + " AND " + "Pa._id" + " = "
                                + "?" + " AND " + "Ma._id"
                                + " = Mo." + Module.Modules.MATIERE_ID,
                        new String[] { selectionArgs[0] });
                break;

            case MATCH_CODE_PROMOTIONS :
                qb.setTables(TABLE_NAME_PROMOTIONS);
                qb.setProjectionMap(mPromoMap);
                c = qb.query(db, projection, selection, selectionArgs, null,
                        null, sortOrder);
                break;

            case MATCH_CODE_EVALUATION :
                qb.setTables(TABLE_NAME_EVALUATION);
                qb.setProjectionMap(mEvalMap);
                c = qb.query(db, projection, selection, selectionArgs, null,
                        null, sortOrder);
                break;

            case MATCH_CODE_EVALUATION_RES_OBJ:
                qb.setTables(TABLE_NAME_EVALUATION_RES_OBJ);
                qb.setProjectionMap(mEvalResObjMap);
                c = qb.query(db, projection, selection, selectionArgs, null,
                        null, sortOrder);
                break;

            default :
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Registering the request URI means any later notifyChange on that URI, such as the one
        // update() sends at its end, tells the cursor's observers that the data changed.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }


    /**
     * Update
     */
    @Override
    public int update(Uri uri, ContentValues values, String where,
                      String[] whereArgs) {
        // The boolean records whether the caller asked, through a marker key, for the download
        // service URI to be notified.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int count = 0;
        boolean notifyDownloadService = false;

        // Without a context no row is updated and count stays 0.
        if (getContext() != null) {
            switch (mUriMatcher.match(uri)) {

                case MATCH_CODE_CONVERSATIONS:
                    count = db
                            .update(TABLE_NAME_CONVERSATIONS, values, where,
                                    whereArgs);

                    break;

                case MATCH_CODE_MESSAGES:
                    count = db.update(TABLE_NAME_MESSAGES, values, where,
                            whereArgs);

                    break;

                case MATCH_CODE_USERS:
                    count = db.update(TABLE_NAME_USERS,
                            values, where, whereArgs);

                    break;

                case MATCH_CODE_NOTIFICATIONS:
                    count = db.update(TABLE_NAME_NOTIFICATION, values, where, whereArgs);

                    break;

                case MATCH_CODE_PARCOURS:
                    count = db.update(TABLE_NAME_PARCOURS, values, where,
                            whereArgs);

                    break;

                case MATCH_CODE_MATIERES:
                    count = db.update(Matiere.Matieres.TABLE_NAME,
                            values, where, whereArgs);

                    break;

                case MATCH_CODE_MODULES:
                    count = db.update(TABLE_NAME_MODULES, values, where,
                            whereArgs);

                    break;

                case MATCH_CODE_THEMES:
                    count = db.update(Theme.Themes.TABLE_NAME, values,
                            where, whereArgs);
                    // Theme changes also reach observers of the themes, resources and documents
                    // join URI, since that query reads this table.
                    getContext().getContentResolver().notifyChange(Theme.Themes.CONTENT_URI_JOIN, null);
                    break;

                case MATCH_CODE_RESOURCES:
                    count = db.update(Resource.Resources.TABLE_NAME,
                            values, where, whereArgs);
                    // A resource update alters rows shown by the themes join, so its observers are
                    // notified too.
                    getContext().getContentResolver().notifyChange(Theme.Themes.CONTENT_URI_JOIN, null);
                    break;

                case MATCH_CODE_DOWNLOADABLE_DOCS:
                    // Marker key only used to decide whether the download service must be notified
                    if (values
                            .containsKey("notify_download_service")) {
                        notifyDownloadService = true;
                        values.remove("notify_download_service");
                    }

                    count = db.update(
                            DownloadableDocument.DownloadableDocuments.TABLE_NAME,
                            values, where, whereArgs);

                    // Document changes are sent to the plain themes URI and to the join URI as
                    // well, so theme screens and the join query refresh after a document update.
                    getContext()
                            .getContentResolver()
                            .notifyChange(Theme.Themes.CONTENT_URI, null);
                    getContext()
                            .getContentResolver()
                            .notifyChange(Theme.Themes.CONTENT_URI_JOIN, null);

                    // Sent only when the marker key was present, so routine progress updates do
                    // not wake observers of the download service URI unless the caller asks.
                    if (notifyDownloadService) {
                        getContext()
                                .getContentResolver()
                                .notifyChange(
                                        DownloadableDocument.DownloadableDocuments.CONTENT_URI_FOR_DOWNLOAD_SERVICE,
                                        null);
                    }
                    break;

                case MATCH_CODE_PROMOTIONS:
                    count = db.update(TABLE_NAME_PROMOTIONS, values, where, whereArgs);

                    break;

                case MATCH_CODE_EVALUATION:
                    count = db.update(TABLE_NAME_EVALUATION, values, where, whereArgs);

                    break;

                case MATCH_CODE_EVALUATION_RES_OBJ:
                    count = db.update(TABLE_NAME_EVALUATION_RES_OBJ, values, where, whereArgs);

                    break;


                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }
        }

        // Sent for every handled URI regardless of count, so observers registered through query()
        // refresh even when no row matched.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
