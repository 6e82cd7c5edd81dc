package com.draledex.lib.data.profile;

/**
 * Read by Gson as part of the profile; none of its values are used.
 */
public class PhoneNumber {
}
