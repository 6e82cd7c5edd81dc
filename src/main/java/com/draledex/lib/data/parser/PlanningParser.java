/*
 * Parses a planning JSON string into a tree of parcours, matieres, modules, themes, resources and
 * downloadable documents, writes each level to the database in bulk, then deletes stored rows that
 * the new planning no longer contains. parseParcours drives everything: Gson decodes each parcours
 * into nested maps, nested loops walk the levels, and the private get helpers build one entity per
 * map. Each child's mDbId is its parent's mDbId plus "_" and its own id, so the same server id
 * under two parents yields two distinct keys. Parents collect counts and the lowest theme date
 * during the walk. After the inserts, a preference-gated pass copies download state onto documents
 * whose key changed, and only then does cleanDataBase remove stale rows, because those old rows
 * are still needed until the copy is done.
 */
package com.draledex.lib.data.parser;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.draledex.R;
import com.draledex.lib.data.profile.UserLMS;
import com.draledex.lib.data.provider.Matiere;
import com.draledex.lib.data.provider.Module;
import com.draledex.lib.data.provider.Parcours;
import com.draledex.lib.data.provider.Resource;
import com.draledex.lib.data.provider.Theme;
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument;
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocumentBuilder;
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocumentResolver;
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocumentResolverImpl;
import com.draledex.lib.data.provider.downloadableDocument.JwPlayerDownloadableDocument;
import com.draledex.lib.data.provider.downloadableDocument.factories.DownloadableDocumentFactory;
import com.draledex.lib.utils.UtilDate;
import com.draledex.module_features_base.utils.MyLogs;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class PlanningParser {

    /**
     * Appended to a matiere key when the server marks it optional, so an optional and a
     * non-optional matiere with the same id in one parcours get different keys; parcours key
     * "12PromoA" and optional matiere 5 give "12PromoA_542".
     */
    public static String OPTIONNAL_SUFFIX_MATIERE_IDENTIFIER = "42";

    /***
     * Parse a jsonString object ( parcours level )
     * Save Parcours,Matiere,Module,Theme,Ressource in DB and remove the entries no longer in the planning
     * @param context the process context
     * @param jsonString the jsonString object to parse
     */
    public static void parseParcours(Context context, String jsonString) {
        MyLogs.e("Start parsing planning");
        ArrayList<Parcours> parcoursList = new ArrayList<>();
        ArrayList<Matiere> matieresList = new ArrayList<>();
        ArrayList<Module> modulesList = new ArrayList<>();
        ArrayList<Theme> themesList = new ArrayList<>();
        ArrayList<Resource> ressourcesList = new ArrayList<>();
        // Flat list of every document in the planning, whatever its depth, so it can be inserted
        // in one bulk call and used as the keep-list during cleaning.
        ArrayList<DownloadableDocument> ressourcesObjectList = new ArrayList<>();
        // One factory instance is reused for every document in the planning.
        DownloadableDocumentFactory documentFactory = new DownloadableDocumentFactory();
        Gson gson = new Gson();
        // The payload must be a JSON object holding "services" and "parcours"; if either key is
        // absent, get returns null and the chained call throws before anything is written.
        JsonObject jsonObject = new JsonParser().parse(jsonString).getAsJsonObject();
        JsonObject services = jsonObject.get("services").getAsJsonObject();

        // The services object is stored as raw JSON text before any parcours is parsed; apply
        // writes the preference asynchronously.
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("mediatheque_service", services.toString())
                .apply();

        JsonArray jArrayParcours = jsonObject.get("parcours").getAsJsonArray();
        int indexParcours, indexMatiere, indexModule, indexTheme, indexRessource, indexRessourceObject;
        // Decoding into Map<String, Object> makes Gson return nested arrays as lists of maps and
        // every JSON number as a Double, which is why the code below casts lists to ArrayList and
        // reads numbers through Double.
        Type planningType = new TypeToken<Map<String, Object>>() {
        }.getType();
        Map<String, Object> myParcoursMap;
        Parcours parcours;
        Matiere matiere;
        Module module = null;
        Theme theme;
        Resource resource;
        DownloadableDocument ressourceObject;
        ArrayList<Map<String, Object>> myMatieresMap;
        ArrayList<Map<String, Object>> myModulesMap;
        ArrayList<Map<String, Object>> myThemesMap;
        ArrayList<Map<String, Object>> myRessourcesMap;
        ArrayList<Map<String, Object>> myRessourcesObjectMap;

        // LOOP ON PARCOURS
        for (indexParcours = 0; indexParcours < jArrayParcours.size(); indexParcours++) {
            // Each parcours element is decoded on its own into a map; the nested levels stay
            // inside that map as lists.
            myParcoursMap = gson.fromJson(jArrayParcours.get(indexParcours).getAsJsonObject(), planningType);
            parcours = getParcours(myParcoursMap, context, indexParcours);
            // The "matieres" key must be present, otherwise the cast gives null and size() throws
            // on the next line.
            myMatieresMap = (ArrayList<Map<String, Object>>) myParcoursMap.get("matieres");
            // Only the direct matiere count is set here; the module total on the parcours is
            // accumulated in the loop below.
            parcours.mNumberOfMatiere = myMatieresMap.size();

            // LOOP ON MATIERES
            for (indexMatiere = 0; indexMatiere < myMatieresMap.size(); indexMatiere++) {
                Map<String, Object> myMatiereMap = myMatieresMap.get(indexMatiere);
                // The parcours key is passed down so the matiere key is built from it, and the
                // parcours index is stored on the matiere as its parcours order.
                matiere = getMatiere(parcours.mDbId, myMatiereMap, indexParcours);
                myModulesMap = (ArrayList<Map<String, Object>>) myMatiereMap.get("modules");
                matiere.mNumberOfModules = myModulesMap.size();
                // The parcours module total is the sum of all its matieres' module counts; two
                // matieres with 3 and 4 modules give 7.
                parcours.mNumberOfModules += matiere.mNumberOfModules;

                // LOOP ON MODULES
                for (indexModule = 0; indexModule < myModulesMap.size(); indexModule++) {
                    Map<String, Object> myModuleMap = myModulesMap.get(indexModule);
                    // The module key is built from matiere.mDbId, which already carries the
                    // optional suffix when the matiere is optional.
                    module = getModule(matiere, myModuleMap, context);
                    myThemesMap = (ArrayList<Map<String, Object>>) myModuleMap.get("themes");
                    module.mNumberOfThemes = myThemesMap.size();

                    // LOOP ON THEMES
                    for (indexTheme = 0; indexTheme < myThemesMap.size(); indexTheme++) {
                        Map<String, Object> myThemeMap = myThemesMap.get(indexTheme);
                        theme = getTheme(module, myThemeMap, context);
                        myRessourcesMap = (ArrayList<Map<String, Object>>) myThemeMap.get("ressources");
                        // mNumberOfDocs counts resources in the theme, not the documents inside
                        // those resources.
                        theme.mNumberOfDocs = myRessourcesMap.size();
                        // The module total sums resource counts across all its themes; themes with
                        // 2 and 5 resources give a module count of 7.
                        module.mResourceCount += theme.mNumberOfDocs;

                        // LOOP ON RESSOURCES
                        for (indexRessource = 0; indexRessource < myRessourcesMap.size(); indexRessource++) {
                            Map<String, Object> myRessourceMap = myRessourcesMap.get(indexRessource);
                            resource = getResource(theme, myRessourceMap, context);
                            myRessourcesObjectMap = (ArrayList<Map<String, Object>>) myRessourceMap.get("ressourceObjects");

                            // LOOP ON RESSOURCE OBJECTS
                            for (indexRessourceObject = 0; indexRessourceObject < myRessourcesObjectMap.size(); indexRessourceObject++) {
                                Map<String, Object> myRessourceObjectMap = myRessourcesObjectMap.get(indexRessourceObject);
                                // Documents get keys and parent links from the module, theme and
                                // resource built in the enclosing loops.
                                ressourceObject = getDownloadableDocument(context, module, theme, resource, myRessourceObjectMap, documentFactory);
                                ressourcesObjectList.add(ressourceObject);
                            }

                            // Added after its documents have been built, but every level is
                            // collected before any insert happens.
                            ressourcesList.add(resource);
                        }
                        // Only themes with at least one resource can lower the module's earliest
                        // availability date; with themes dated 200 (two resources) and 100 (no
                        // resources), only 200 is compared against the module's current value.
                        if (theme.mNumberOfDocs != 0) {
                            if (theme.mAvailabilityDate < module.mLowestThemeAvailabilityDate)
                                module.mLowestThemeAvailabilityDate = theme.mAvailabilityDate;
                        }

                        // Empty themes are still stored, even though they do not affect the module
                        // date.
                        themesList.add(theme);
                    }

                    modulesList.add(module);
                }
                matieresList.add(matiere);
            }
            parcoursList.add(parcours);
        }
        Log.e("Studi", "Finished parsing planning");
        //Bulk inserts
        Parcours.ParcoursM.bulkInsert(context, parcoursList);
        Matiere.Matieres.bulkInsert(context, matieresList);
        Module.Modules.bulkInsert(context, modulesList);
        Theme.Themes.bulkInsert(context, themesList);
        Resource.Resources.bulkInsert(context, ressourcesList);
        DownloadableDocument.DownloadableDocuments.bulkInsert(context.getContentResolver(), ressourcesObjectList);
        Log.e("Studi", "Finished inserting planning data in DB");
        // A non-empty planning runs the key migration and then the cleaning; an empty one clears
        // the parcours table instead.
        if (parcoursList.size() > 0) {
            //FIX RESSOURCE OBJET FILEPATH IF NOT DONE ALREADY
            boolean isParcoursIdFixed = PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("isParcoursIdFixed", false);
            // The timing includes the migration only when it actually runs.
            long startTime = System.currentTimeMillis();
            if (!isParcoursIdFixed) {
                DownloadableDocumentResolver docResolver = new DownloadableDocumentResolverImpl(new DownloadableDocumentBuilder());
                // Documents that the resolver reports as downloaded or started; these carry the
                // file state that has to be moved.
                List<DownloadableDocument> oldUnresolvedDocs = docResolver.getAllDownloadedOrStartedDocuments(context.getContentResolver());
                // The keys of this map are used as document db ids and its values are compared
                // with a document's mId, so it links each stored row to its server object id.
                HashMap<String, String> hashMapParcours = DownloadableDocument.DownloadableDocuments.getAllDocumentsId(context.getContentResolver());
                // Every old document is checked against every stored entry. When an entry has the
                // same mId but a different mDbId, the row under the new key gets the old row's
                // download state. For example, an old row keyed "A_..._9" and a new row keyed
                // "B_..._9" share mId "9", so the B row takes the A row's file path and progress.
                for (DownloadableDocument oldDoc : oldUnresolvedDocs) {
                    for (String keyDbId : hashMapParcours.keySet()) {
                        if (hashMapParcours.get(keyDbId).equals(oldDoc.mId)) {
                            if (!oldDoc.mDbId.equals(keyDbId)) {
                                // The row under the new key is read back so that only its
                                // download-related fields are overwritten; its planning fields
                                // stay as just inserted.
                                DownloadableDocument correctNewDoc = docResolver.getDocumentWithDbId(context.getContentResolver(), keyDbId);
                                correctNewDoc.mSizeInMo = oldDoc.mSizeInMo;
                                correctNewDoc.mLastScore = oldDoc.mLastScore;
                                correctNewDoc.mDownloadStatus = oldDoc.mDownloadStatus;
                                correctNewDoc.mDownloaded = oldDoc.mDownloaded;
                                correctNewDoc.mDownloadProgress = oldDoc.mDownloadProgress;
                                correctNewDoc.mDownloadUrl = oldDoc.mDownloadUrl;
                                correctNewDoc.mFilePath = oldDoc.mFilePath;
                                correctNewDoc.mTmpDownloadFilePath = oldDoc.mTmpDownloadFilePath;
                                // Player-specific fields are copied only when both the old and the
                                // new document are player documents.
                                if (correctNewDoc instanceof JwPlayerDownloadableDocument && oldDoc instanceof JwPlayerDownloadableDocument) {
                                    JwPlayerDownloadableDocument videoDoc = (JwPlayerDownloadableDocument) correctNewDoc;
                                    JwPlayerDownloadableDocument videoOld = (JwPlayerDownloadableDocument) oldDoc;
                                    videoDoc.mJwPlayerVideoHeight = videoOld.mJwPlayerVideoHeight;
                                    videoDoc.mJwPlayerResourceId = videoOld.mJwPlayerResourceId;
                                    videoDoc.mJwPlayerMediaType = videoOld.mJwPlayerMediaType;
                                    videoDoc.mJwPlayerPosterUrl = videoOld.mJwPlayerPosterUrl;
                                }
                                // Writes the merged document back under its new key.
                                DownloadableDocument.DownloadableDocuments.globalUpdate(context.getContentResolver(), correctNewDoc);
                            }
                        }
                    }
                }
                // The flag is set after the pass even if no document matched, so the scan is not
                // repeated on later parses.
                PreferenceManager.getDefaultSharedPreferences(context)
                        .edit()
                        .putBoolean("isParcoursIdFixed", true)
                        .apply();
            }
            MyLogs.e("UPDATE DOCS DONE IN " + (System.currentTimeMillis() - startTime) + "ms");
            //CLEAN NON USED ENTITIES FROM PREVIOUS PLANNING AND ORPHANS
            cleanDataBase(context, parcoursList, matieresList, modulesList, themesList, ressourcesList, ressourcesObjectList);
            // Sets the in-memory flag on the shared user instance; only the empty-planning branch
            // below calls saveUserData.
            UserLMS.getInstance(context).mHasParcours = true;

        } else {
            // A null selection deletes every parcours row; this call clears only the parcours
            // table.
            context.getContentResolver().delete(Parcours.ParcoursM.CONTENT_URI, null, null);
            UserLMS.getInstance(context).mHasParcours = false;
            // Persists the cleared flag so the user data records that there is no parcours.
            UserLMS.getInstance(context).saveUserData(context);
        }
    }

    /**
     * Clean the documents from the database, only keeping the data still in the planning.
     * @param context The context from where the method is called
     * @param parcours The planning parcours
     * @param matieres The planning matieres
     * @param modules The planning modules
     * @param themes The planning themes
     * @param ressources The planning ressources
     * @param documents The planning downloadable documents
     */
    private static void cleanDataBase(Context context, ArrayList<Parcours> parcours, ArrayList<Matiere> matieres, ArrayList<Module> modules,
                                      ArrayList<Theme> themes, ArrayList<Resource> ressources, ArrayList<DownloadableDocument> documents) {
        //Parcours
        Log.e("Studi", "Start parsing Parcours");

        // Reused by all six table scans below.
        String currentId;
        ArrayList<String> parcoursToDelete = new ArrayList<>();
        // Only the _id column is read; its values are compared with the mDbId keys of the new
        // planning, so this column is expected to hold those keys.
        Cursor cursorParcours = context.getContentResolver().query(Parcours.ParcoursM.CONTENT_URI,
                new String[]{"_id"}, null, null, null, null);

        int columnIndexId = cursorParcours.getColumnIndex("_id");

        // The do-while loop needs at least one row, so an empty table skips the scan entirely.
        if (cursorParcours.getCount() > 0) {
            HashSet<String> currentParcoursIds = new HashSet<>();

            // A set of the new keys gives constant-time lookups while scanning rows that may
            // include old ones.
            for (int k = 0; k < parcours.size(); k++)
                currentParcoursIds.add(parcours.get(k).mDbId);

            cursorParcours.moveToFirst();
            do {
                currentId = cursorParcours.getString(columnIndexId);
                // Any stored id missing from the new planning is queued; nothing is deleted until
                // all six tables have been scanned and their cursors closed.
                if (!currentParcoursIds.contains(currentId))
                    parcoursToDelete.add(currentId);
            } while (cursorParcours.moveToNext());
        }
        cursorParcours.close();

        //Matiere
        Log.e("Studi", "Start parsing Matiere");
        // Same scan as for parcours, applied to the matiere keys, including optional-suffixed
        // ones.
        ArrayList<String> matiereToDelete = new ArrayList<>();
        Cursor cursorMatiere = context.getContentResolver().query(Matiere.Matieres.CONTENT_URI,
                new String[]{"_id"}, null, null, null, null);
        columnIndexId = cursorMatiere.getColumnIndex("_id");

        if (cursorMatiere.getCount() > 0) {
            HashSet<String> currentMatiereIds = new HashSet<>();

            for (int k = 0; k < matieres.size(); k++)
                currentMatiereIds.add(matieres.get(k).mDbId);

            cursorMatiere.moveToFirst();
            do {
                currentId = cursorMatiere.getString(columnIndexId);
                if (!currentMatiereIds.contains(currentId))
                    matiereToDelete.add(currentId);
            } while (cursorMatiere.moveToNext());
        }
        cursorMatiere.close();

        //Module
        Log.e("Studi", "Start parsing Modules");
        // Same scan for modules; their keys contain the matiere key, so a renamed matiere key
        // leaves all its modules stale.
        ArrayList<String> modulesToDelete = new ArrayList<>();
        Cursor cursorModule = context.getContentResolver().query(Module.Modules.CONTENT_URI,
                new String[]{"_id"}, null, null, null, null);
        columnIndexId = cursorModule.getColumnIndex("_id");

        if (cursorModule.getCount() > 0) {
            HashSet<String> currentModuleIds = new HashSet<>();

            for (int k = 0; k < modules.size(); k++)
                currentModuleIds.add(modules.get(k).mDbId);

            cursorModule.moveToFirst();
            do {
                currentId = cursorModule.getString(columnIndexId);
                if (!currentModuleIds.contains(currentId))
                    modulesToDelete.add(currentId);
            } while (cursorModule.moveToNext());
        }
        cursorModule.close();

        //Themes
        ArrayList<String> themeToDelete = new ArrayList<>();
        // Same scan for themes, including empty themes, which were also kept in the new list.
        Cursor cursorTheme = context.getContentResolver().query(Theme.Themes.CONTENT_URI,
                new String[]{"_id"}, null, null, null, null);
        columnIndexId = cursorTheme.getColumnIndex("_id");

        if (cursorTheme.getCount() > 0) {
            HashSet<String> currentThemesIds = new HashSet<>();

            for (int k = 0; k < themes.size(); k++)
                currentThemesIds.add(themes.get(k).mDbId);

            cursorTheme.moveToFirst();
            do {
                currentId = cursorTheme.getString(columnIndexId);
                if (!currentThemesIds.contains(currentId))
                    themeToDelete.add(currentId);

            } while (cursorTheme.moveToNext());
        }
        cursorTheme.close();

        //Ressources
        ArrayList<String> ressourceToDelete = new ArrayList<>();
        // Same scan for resources.
        Cursor cursorRessource = context.getContentResolver().query(Resource.Resources.CONTENT_URI,
                new String[]{"_id"}, null, null, null, null);
        columnIndexId = cursorRessource.getColumnIndex("_id");

        if (cursorRessource.getCount() > 0) {
            HashSet<String> currentRessourceIds = new HashSet<>();

            for (int k = 0; k < ressources.size(); k++)
                currentRessourceIds.add(ressources.get(k).mDbId);

            cursorRessource.moveToFirst();
            do {
                currentId = cursorRessource.getString(columnIndexId);
                if (!currentRessourceIds.contains(currentId))
                    ressourceToDelete.add(currentId);
            } while (cursorRessource.moveToNext());
        }
        cursorRessource.close();

        //Documents
        Log.e("Studi", "Start parsing Documents");
        // Same scan for documents; rows left under old keys after the migration are found here.
        ArrayList<String> documentToDelete = new ArrayList<>();
        Cursor cursorDocument = context.getContentResolver().query(DownloadableDocument.DownloadableDocuments.CONTENT_URI,
                new String[]{"_id"}, null, null, null, null);
        columnIndexId = cursorDocument.getColumnIndex("_id");

        if (cursorDocument.getCount() > 0) {
            HashSet<String> currentDocumentsIds = new HashSet<>();

            for (int k = 0; k < documents.size(); k++)
                currentDocumentsIds.add(documents.get(k).mDbId);

            cursorDocument.moveToFirst();
            do {
                currentId = cursorDocument.getString(columnIndexId);
                if (!currentDocumentsIds.contains(currentId))
                    documentToDelete.add(currentId);
            } while (cursorDocument.moveToNext());
        }
        cursorDocument.close();

        //Cleaning
        Log.e("Studi", "Start Deleting ");
        // Deletion runs from the deepest level up to parcours, so children are removed before
        // their parents.
        for (int i = 0; i < documentToDelete.size(); i++)
            DownloadableDocument.DownloadableDocuments.deleteDocumentFromDb(context.getContentResolver(), documentToDelete.get(i));
        for (int i = 0; i < ressourceToDelete.size(); i++)
            Resource.Resources.deleteResourceFromDb(context.getContentResolver(), ressourceToDelete.get(i));
        for (int i = 0; i < themeToDelete.size(); i++)
            Theme.Themes.deleteThemeFromDb(context, themeToDelete.get(i));
        for (int i = 0; i < modulesToDelete.size(); i++)
            Module.Modules.deleteModuleFromDb(context, modulesToDelete.get(i));
        for (int i = 0; i < matiereToDelete.size(); i++)
            Matiere.Matieres.deleteMatiereFromDb(context, matiereToDelete.get(i));
        for (int i = 0; i < parcoursToDelete.size(); i++)
            Parcours.ParcoursM.deleteParcoursFromDb(context, parcoursToDelete.get(i));

        // Counts are logged after deletion, so each reflects what was queued for that table.
        Log.e("Studi", "clean db finish");
        Log.e("Studi", documentToDelete.size() + " Documents deleted");
        Log.e("Studi", ressourceToDelete.size() + " Resources deleted");
        Log.e("Studi", themeToDelete.size() + " Themes deleted");
        Log.e("Studi", modulesToDelete.size() + " Module deleted");
        Log.e("Studi", matiereToDelete.size() + " Matière deleted");
        Log.e("Studi", parcoursToDelete.size() + " Parcours deleted");
    }

    /**
     * Creation of a Parcours object from a parcours map (planning)
     *
     * @param map     parcours parsed map
     * @param c       the context used for the date conversion
     * @param order   the order of the parcours in the planning
     * @return a parcours object from the map
     */
    private static Parcours getParcours(Map<String, Object> map, Context c, int order) {
        // Reads the top-level fields of one parcours map; numeric fields come from Gson as Double
        // and are cast before conversion.
        Parcours parcours = new Parcours();

        // UtilDate turns the server date string into a timestamp string, which is then parsed; an
        // absent or non-numeric result throws.
        parcours.mBegenningDate = Long.parseLong(UtilDate.getTimeStampStringFromIsoServer((String) map.get("startDate"), c));
        parcours.mEndingDate = Long.parseLong(UtilDate.getTimeStampStringFromIsoServer((String) map.get("endDate"), c));
        // The Double id loses its fraction through intValue, so 12.0 becomes "12".
        parcours.mId = "" + ((Double) map.get("parcoursId")).intValue();
        parcours.mTitle = (String) map.get("name");
        parcours.mCode = (String) map.get("code");
        parcours.mPromo = (String) map.get("promotionName");
        // Progress is kept as a long, truncating any fractional part.
        parcours.mProgress = ((Double) map.get("progress")).longValue();
        parcours.mPromoId = "" + ((Double) map.get("promotionId")).intValue();
        parcours.mNbFavorites = ((Double) map.get("favoritesCount")).intValue();

        // Forum is enabled when the server does not say otherwise
        Object forumActive = map.get("hasForum");
        if (forumActive == null) {
            parcours.mForumEnabled = true;
        } else {
            parcours.mForumEnabled = (Boolean) forumActive;
        }

        // The key joins the numeric id and the promotion name with no separator, so id 12 and
        // promotion "PromoA" give "12PromoA"; every child key starts with it.
        parcours.mDbId = ((Double) map.get("parcoursId")).intValue() + parcours.mPromo;

        // The position of the parcours in the server array is used as its display order.
        parcours.mParcoursOrder = order;
        return parcours;
    }

    /**
     * Creation of a matiere object from a matiere map (planning)
     *
     * @param parcoursId    parcours id
     * @param myMatiereMap  matiere parsed map
     * @param parcoursOrder the order of the parcours (used to display the parcours ordered in an array)
     * @return a matiere from the map
     */
    private static Matiere getMatiere(String parcoursId, Map<String, Object> myMatiereMap, int parcoursOrder) {
        // Builds one matiere; the parcours key passed in prefixes its key and is also stored as
        // its parcours id.
        Matiere matiere = new Matiere();

        matiere.mId = "" + ((Double) myMatiereMap.get("matiereId")).intValue();
        // Default key, for example "12PromoA_5"; it is replaced below when the optional flag is
        // present.
        matiere.mDbId = parcoursId + "_" + matiere.mId;
        matiere.mTitle = (String) myMatiereMap.get("name");
        matiere.mCode = (String) myMatiereMap.get("code");
        matiere.mParcoursOrder = parcoursOrder;
        // The description is set only when present, so an absent one keeps the field's default.
        if (myMatiereMap.get("description") != null) matiere.mDescription = (String) myMatiereMap.get("description");
        matiere.mOrder = ((Double) myMatiereMap.get("order")).intValue();
        // The Double goes through its string form into a Float, so 1.5 becomes "1.5" and then
        // 1.5f.
        matiere.mDuration = Float.valueOf("" + ((Double) myMatiereMap.get("duration")).doubleValue());
        matiere.mProgress = ((Double) myMatiereMap.get("progress")).intValue();
        matiere.mNbFavorites = ((Double) myMatiereMap.get("favoritesCount")).intValue();
        matiere.mUrlImg = (String) myMatiereMap.get("imageUrl");
        matiere.mParcoursId = parcoursId;
        matiere.mOpened = (Boolean) myMatiereMap.get("isPlanningOpen");
        // With the flag present, the key is rebuilt with the suffix when true and without it when
        // false; with the flag absent, the key from above stays and mIsOptional keeps its default.
        if (myMatiereMap.get("isOptional") != null) {
            if ((Boolean) myMatiereMap.get("isOptional"))
                matiere.mDbId = parcoursId + "_" + matiere.mId + OPTIONNAL_SUFFIX_MATIERE_IDENTIFIER;
            else matiere.mDbId = parcoursId + "_" + matiere.mId;
            matiere.mIsOptional = (Boolean) myMatiereMap.get("isOptional");
        }
        return matiere;
    }

    /**
     * Creation of a module object from a module map (planning)
     *
     * @param matiere     matiere parsed
     * @param myModuleMap module parsed map
     * @param c           the context used for the date conversion
     * @return a module from the map
     */
    private static Module getModule(Matiere matiere, Map<String, Object> myModuleMap, Context c) {
        // Builds one module whose key is the matiere key plus "_" and the module id, for example
        // "12PromoA_5_7".
        Module module = new Module();

        module.mId = "" + ((Double) myModuleMap.get("moduleId")).intValue();
        module.mMatiereId = matiere.mDbId;
        module.mDbId = matiere.mDbId + "_" + module.mId;
        module.mTitle = (String) myModuleMap.get("name");
        module.mCode = (String) myModuleMap.get("code");
        module.mOrder = ((Double) myModuleMap.get("order")).intValue();
        // Duration is stored as text of its integer part, so 90.0 becomes "90".
        module.mDuration = "" + ((Double) myModuleMap.get("duration")).intValue();
        module.mProgress = ((Double) myModuleMap.get("progress")).intValue();
        module.mNbFavorites = ((Double) myModuleMap.get("favoritesCount")).intValue();
        if (myModuleMap.get("description") != null) module.mDescription = (String) myModuleMap.get("description");
        // Missing start or end dates become 0 rather than a parsed timestamp.
        module.mBeginingDate = myModuleMap.get("startDate") != null
                ? Long.parseLong(UtilDate.getTimeStampStringFromIsoServer((String) myModuleMap.get("startDate"), c)) : 0;
        module.mEndingDate = myModuleMap.get("endDate") != null
                ? Long.parseLong(UtilDate.getTimeStampStringFromIsoServer((String) myModuleMap.get("endDate"), c)) : 0;
        // The matiere title is copied onto the module for display without a join.
        module.mMatiereName = matiere.mTitle;
        // A missing image URL becomes an empty string.
        module.mUrlImg = myModuleMap.get("imageUrl") != null ? (String) myModuleMap.get("imageUrl") : "";
        return module;
    }

    /**
     * Creation of a theme object from a theme map (planning)
     *
     * @param module     module parsed
     * @param myThemeMap theme parsed map
     * @param c          the context used for the date conversion
     * @return a theme object from the map
     */
    private static Theme getTheme(Module module, Map<String, Object> myThemeMap, Context c) {
        // Builds one theme keyed by the module key plus "_" and the theme id.
        Theme theme = new Theme();

        theme.mId = "" + ((Double) myThemeMap.get("themeId")).intValue();
        theme.mDbId = module.mDbId + "_" + theme.mId;
        theme.mModuleId = module.mDbId;
        theme.mTitle = (String) myThemeMap.get("name");
        theme.mCode = (String) myThemeMap.get("code");
        theme.mGoal = (String) myThemeMap.get("description");
        // Both a missing description and the literal text "null" become an empty goal.
        if (theme.mGoal == null) theme.mGoal = "";
        else if (theme.mGoal.equals("null")) theme.mGoal = "";

        theme.mOrder = ((Double) myThemeMap.get("order")).intValue();
        theme.mProgress = ((Double) myThemeMap.get("progress")).intValue();
        theme.mNbFavorites = ((Double) myThemeMap.get("favoritesCount")).intValue();
        // The availability date is required here; it is the value compared when lowering the
        // module's earliest theme date.
        theme.mAvailabilityDate = Long.parseLong(UtilDate.getTimeStampStringFromIsoServer((String) myThemeMap.get("availabilityDate"), c));
        // A missing image URL becomes an empty string.
        theme.mUrlImage = myThemeMap.get("imageUrl") != null ? (String) myThemeMap.get("imageUrl") : "";
        return theme;
    }

    /**
     * Creation of a resource object from a resource map (planning)
     *
     * @param theme             theme parsed
     * @param myRessourcesMap   resources parsed map
     * @param c                 the context used for the date conversion
     * @return a resource object from the map
     */
    private static Resource getResource(Theme theme, Map<String, Object> myRessourcesMap, Context c) {
        // Builds one resource keyed by the theme key plus "_" and the resource id; the theme key
        // also becomes its parent link.
        Resource resource = new Resource();

        resource.mId = "" + ((Double) myRessourcesMap.get("ressourceId")).intValue();
        resource.mDbId = theme.mDbId + "_" + resource.mId;
        resource.mCode = (String) myRessourcesMap.get("code");
        resource.mTitle = (String) myRessourcesMap.get("name");
        resource.mThemeId = theme.mDbId;
        // The server "type" is stored as the category code, which each of the resource's documents
        // later copies into its own mCode.
        resource.mCategoryCode = (String) myRessourcesMap.get("type");

        if (myRessourcesMap.get("description") != null) {
            resource.mDescription = (String) myRessourcesMap.get("description");
        }
        if (myRessourcesMap.get("lastOpenDate") != null) {
            // The last open date is converted only when present; otherwise the field keeps its
            // default.
            resource.mLastOpenDate = Long.valueOf(UtilDate.getTimeStampStringFromIsoServer((String) myRessourcesMap.get("lastOpenDate"), c));
        }

        // A missing order becomes 0.
        resource.mOrder = myRessourcesMap.get("order") == null ? 0 : ((Double) myRessourcesMap.get("order")).intValue();
        resource.mProgress = ((Double) myRessourcesMap.get("progress")).intValue();
        resource.mVersionId = String.valueOf(((Double) myRessourcesMap.get("ressourceVersionId")).intValue());
        resource.mDuration = ((Double) myRessourcesMap.get("duree")).intValue();
        resource.mDifficulty = ((Double) myRessourcesMap.get("difficulty")).intValue();
        resource.mPriority = (String) myRessourcesMap.get("priority");

        // An absent user rating stays null, while an absent average rating becomes an empty
        // string.
        if (myRessourcesMap.get("userRating") == null) resource.mUserRating = null;
        else resource.mUserRating = ((Double) myRessourcesMap.get("userRating")).intValue();
        if (myRessourcesMap.get("averageRating") == null) resource.mAverageRating = "";
        else resource.mAverageRating = myRessourcesMap.get("averageRating").toString();

        resource.mIsFavorited = (Boolean) myRessourcesMap.get("favorited");
        // uniqueId must be present; a numeric value arrives as a Double, so 123 becomes "123.0".
        resource.mUniqueId = myRessourcesMap.get("uniqueId").toString();

        return resource;
    }

    /**
     * Creation of a downloadable document object from a map of a ressource object
     *
     * @param module                       the module on which the resource object is
     * @param theme                        the theme of the resource
     * @param resource                     the resource on which the object it
     * @param myRessourceObjectMap         ressource object map
     * @param downloadableDocumentFactory  the factory creating the document matching the object type
     * @return a downloadable document object from the map
     */
    private static DownloadableDocument getDownloadableDocument(final Context context, final Module module, final Theme theme, final Resource resource, final Map<String, Object> myRessourceObjectMap, final DownloadableDocumentFactory downloadableDocumentFactory) {
        // The factory chooses the document subclass from the raw server type, before the switch
        // below may rewrite mType.
        DownloadableDocument ressourceObject = downloadableDocumentFactory.get((String) myRessourceObjectMap.get("type"));

        // The key appends the object id to the resource key, giving one key per object per
        // resource path.
        ressourceObject.mDbId = resource.mDbId + "_" + ((Double) myRessourceObjectMap.get("ressourceObjectId")).intValue();
        ressourceObject.mName = (String) myRessourceObjectMap.get("name");
        ressourceObject.mType = (String) myRessourceObjectMap.get("type");
        ressourceObject.mOrder = ((Double) myRessourceObjectMap.get("order")).intValue();
        // mId is only the server object id, without any parent keys; the migration in
        // parseParcours matches documents across keys by it.
        ressourceObject.mId = "" + ((Double) myRessourceObjectMap.get("ressourceObjectId")).intValue();

        ressourceObject.mRessourceDbId = resource.mDbId;
        // Theme and module links use the parent keys, so a document can be found by theme or
        // module without going through its resource.
        ressourceObject.mThemeId = resource.mThemeId;
        ressourceObject.mModuleId = module.mDbId;
        ressourceObject.mThemeName = theme.mTitle;
        ressourceObject.mCode = resource.mCategoryCode;

        String urlObject = (String) myRessourceObjectMap.get("url");
        // A missing URL becomes an empty string so the string operations below work on it.
        if (urlObject == null) urlObject = "";

        //Modify the url according to the type
        switch (ressourceObject.mType) {
            case "scholarvox":
                // The URL field holds a document id, optionally followed by a comma and a page:
                // "123,45" becomes the LMS prefix plus
                // "scholarvox/getressourcelink?docid=123&page=45".
                String[] args = urlObject.split(",");
                if (args.length >= 1) {
                    urlObject = context.getString(R.string.PREFIX_LMS_URL) + "scholarvox/getressourcelink?docid=" + args[0];
                    if (args.length >= 2) {
                        urlObject += "&page=" + args[1];
                    }
                }
                break;
            case "opale":
                // Points the URL at the archive inside the folder, adding a slash only when one is
                // missing: ".../course" and ".../course/" both end in "/course/opale.zip".
                urlObject += (urlObject.endsWith("/") ? "opale.zip" : "/opale.zip");
                break;
            case "documentation":
                // The type is renamed to "pdf" after the factory has already picked the class for
                // "documentation"; being the last case, it needs no break.
                ressourceObject.mType = "pdf";
        }

        // The download URL keeps any rewrite made by the switch above.
        ressourceObject.mDownloadUrl = urlObject;
        // The filename is the text after the last slash, or the whole URL when there is none;
        // ".../course/opale.zip" gives "opale.zip".
        String filename = urlObject.substring(urlObject.lastIndexOf('/') + 1);

        // The document derives its local download paths from this filename.
        ressourceObject.generateDownloadFilePaths(filename, context);

        return ressourceObject;
    }
}
