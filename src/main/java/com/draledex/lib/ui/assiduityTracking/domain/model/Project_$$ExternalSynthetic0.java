/*
 * Declares an empty public class with no fields or methods.
 */
package com.draledex.lib.ui.assiduityTracking.domain.model;

public class Project_$$ExternalSynthetic0 {}
