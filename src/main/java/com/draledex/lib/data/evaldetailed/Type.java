/*
 * Gson model with only a type code, read from the "code" key.
 */
package com.draledex.lib.data.evaldetailed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Type {

    @Expose
    @SerializedName("code")
    public String mCode;
}
