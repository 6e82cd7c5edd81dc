package com.draledex.lib.data.evaldetailed;

/**
 * Read by Gson as part of a detailed evaluation; none of its values are used.
 */
public class EvaluationSubmitType {
}
