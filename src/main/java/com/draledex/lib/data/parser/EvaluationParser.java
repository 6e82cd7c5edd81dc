/*
 * Refreshes stored evaluation details from a JSON payload, keeping only evaluations whose ids are
 * already in the local store. It first reads the existing ids from a cursor. It then parses the
 * JSON with Gson into containers of blocs of evaluations and wraps each evaluation with a known id
 * in an EvaluationDetailed. Finally it bulk inserts the resulting list; evaluations with ids
 * unknown locally are dropped.
 */
package com.draledex.lib.data.parser;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draledex.lib.data.evaluation.BlocEvaluation;
import com.draledex.lib.data.evaluation.Evaluation;
import com.draledex.lib.data.evaluation.EvaluationContainer;
import com.draledex.lib.data.provider.EvaluationDetailed;

import java.util.ArrayList;
import java.util.HashMap;

public class EvaluationParser {

    public static void parseAndSaveEval(final Context context, final String jsonString) {

        //-- PASS 1) get a list of evaluation_id that we need
        HashMap<String, Boolean> activeEvaluationsIds = new HashMap<>();

        // Ids are read as strings so that they can be matched against String.valueOf of each
        // parsed evaluation id.
        Cursor cursorEval = EvaluationDetailed.EvaluationDetaileds.getAllEval(context);
        if (cursorEval.moveToFirst()) {
            do {
                final String eId = cursorEval.getString(cursorEval.getColumnIndex("evaluation_id"));
                // The map is used as a set: only the presence of a key matters, and duplicate ids
                // collapse into one entry.
                activeEvaluationsIds.put(eId, true);
            } while (cursorEval.moveToNext());
        }
        cursorEval.close();

        //-- PASS 2) Parse JSON and set only evaluations that we need
        ArrayList<EvaluationDetailed> evaluationList = new ArrayList<>();

        Gson gson = new Gson();

        // The TypeToken keeps the generic list type, which a plain class literal would lose to
        // erasure.
        ArrayList<EvaluationContainer> evaluationPrivateSpaceList = gson.fromJson(jsonString, new TypeToken<ArrayList<EvaluationContainer>>() {
        }.getType());
        for (EvaluationContainer eval : evaluationPrivateSpaceList) {
            for (BlocEvaluation bloc_eval : eval.mEvaluationBlocsList) {
                for (Evaluation evaluation : bloc_eval.mEvaluationList) {
                    // get returns null for absent keys; for example, stored ids {"12","40"} and
                    // parsed ids 12, 13 and 40 keep 12 and 40.
                    if (activeEvaluationsIds.get(String.valueOf(evaluation.mEvaluationId)) != null) {
                        EvaluationDetailed eval_detailed = new EvaluationDetailed(evaluation);
                        evaluationList.add(eval_detailed);
                    }
                }
            }
        }

        //PASS 3) Save to DB
        EvaluationDetailed.EvaluationDetaileds.bulkInsert(context, evaluationList);
    }
}
