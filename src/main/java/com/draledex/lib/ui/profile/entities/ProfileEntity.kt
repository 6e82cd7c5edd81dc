/*
 * Maps the JSON field body onto the guuid string property.
 */
package com.draledex.lib.ui.profile.entities

import com.google.gson.annotations.SerializedName

data class ProfileEntity(@SerializedName("body") val guuid: String) {
}
