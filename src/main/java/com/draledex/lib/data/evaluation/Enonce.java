package com.draledex.lib.data.evaluation;

import java.io.Serializable;

/**
 * A statement of an evaluation. Kept only as part of the evaluation it belongs to.
 */
public class Enonce implements Serializable {
}
