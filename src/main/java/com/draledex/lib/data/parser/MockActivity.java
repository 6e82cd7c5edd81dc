/*
 * An Activity that only calls the superclass onCreate and sets up no view or state of its own.
 */
package com.draledex.lib.data.parser;

import android.app.Activity;
import android.os.Bundle;

public class MockActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
