/*
 * Shows the module list screen for one subject. It sets up the toolbar with an up arrow that
 * simply finishes the activity. On first creation it adds a ModuleListFragment built from the
 * launching intent's subject id, module count and subject name.
 */
package com.draledex.lib.ui.mediastore;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.draledex.lib.abstracts.MyAbstractActivity;
import com.studilib.R;

public class ModuleListActivity extends MyAbstractActivity {

    /**
     * @inheritDoc
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_container);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only on a fresh start: after recreation the fragment manager restores the fragment that
        // was already added, so adding it again would stack a second list in the container.
        if (savedInstanceState == null) {
            // A missing module-count extra becomes 0, which the fragment then shows in its header
            // as "0 Modules".
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container_mctivity_module, ModuleListFragment.newInstance(
                            getIntent().getStringExtra(ModuleListFragment.ARG_MATIERE_ID),
                            getIntent().getIntExtra(ModuleListFragment.ARG_NBR_MODULES, 0),
                            getIntent().getStringExtra(ModuleListFragment.ARG_MATIERE_NAME)))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void isConnected() {

    }

    @Override
    public void notConnected() {

    }

    @Override
    public void userDataUpdated() {
    }

    @Override
    public String getPageNameForAnalytics() {
        return null;
    }
}
