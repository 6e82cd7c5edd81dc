/*
 * Shows one forum post: it inflates a generic container layout, installs its toolbar as the action
 * bar with an up arrow and a fixed title, keeps the screen awake, and on first creation hosts a
 * ForumPostDetailFragment built from the launching intent's extras.
 */
package com.draledex.lib.ui.forum.presentation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.draledex.lib.abstracts.MyAbstractForumActivity;
import com.studilib.R;

public class ForumPostDetailActivity extends MyAbstractForumActivity {

    /**
     * Intent extra key for the post id, which is read as an int; a missing extra yields 0.
     */
    public static final String ARG_POST_ID = "id_question";
    private static final String ARG_POST_TITLE = "Question du forum";

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        LayoutInflater factory = getLayoutInflater();
        View v = factory.inflate(R.layout.activity_container, null);

        setContentView(v);

        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(ARG_POST_TITLE);
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Only runs on first creation, because after recreation the fragment manager restores the
        // fragment already in the container, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container_mctivity_module,
                        ForumPostDetailFragment.newinstance(getIntent().getIntExtra(ARG_POST_ID, 0), false,getIntent().getBooleanExtra("isForumFormateur", false)))
                .commit();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Nullable
    @Override
    protected String getPageNameForAnalytics() {
        return null;
    }
}
