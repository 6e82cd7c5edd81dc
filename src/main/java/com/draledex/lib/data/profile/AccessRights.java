package com.draledex.lib.data.profile;

/**
 * Rights listed in the profile's "accessRights" array, read by Gson from their names.
 */
public enum AccessRights {
    TEAMS
}
