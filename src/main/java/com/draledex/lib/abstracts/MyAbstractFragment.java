/*
 * Base fragment that wires three pieces into the fragment lifecycle. A FragmentInheritanceHelper
 * handles setup, title and screen analytics. A MonthlyFormComponent is started on creation and
 * then resumed, paused and destroyed with the fragment. Connection callbacks become the subclass
 * hooks isConnected and notConnected. Subclasses supply the title, the analytics page name and the
 * view lookup, and mContext holds an application context taken in onAttach and set again in
 * onCreate.
 */
package com.draledex.lib.abstracts;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.draledex.lib.ui.monthlyForm.MonthlyFormComponent;
import com.draledex.lib.ui.monthlyForm.MonthlyFormFragmentComponent;

public abstract class MyAbstractFragment extends Fragment implements FragmentInheritanceHelper.OnUserConnectionListener {
    public Context mContext;
    protected FragmentInheritanceHelper mFragmentInheritanceHelper;
    private MonthlyFormComponent mMonthlyFormComponent = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            // onAttach has already run, so this overwrites its value with the application context
            // obtained through the activity.
            mContext = getActivity().getApplicationContext();
        }
        mFragmentInheritanceHelper = new FragmentInheritanceHelper();
        mFragmentInheritanceHelper.onCreate(mContext, savedInstanceState);
        setHasOptionsMenu(true);
        // requireContext throws IllegalStateException if the fragment is not attached; initialize
        // is called before startAsync.
        mMonthlyFormComponent = new MonthlyFormFragmentComponent(requireContext(), getParentFragmentManager());
        mMonthlyFormComponent.initialize();
        mMonthlyFormComponent.startAsync();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host activity to be an AppCompatActivity.
        mFragmentInheritanceHelper.onActivityCreated(getTitle(), savedInstanceState, (AppCompatActivity) getActivity());
    }

    protected abstract String getTitle();

    @Override
    public void onResume() {
        super.onResume();
        mMonthlyFormComponent.onResume();
        mFragmentInheritanceHelper.sendScreenViewAnalytics(getPageNameForAnalytics(), getActivity());
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Filled only while still empty, so a value set earlier is kept.
        if (mContext == null) {
            mContext = context.getApplicationContext();
        }
    }

    @Override
    public void onPause() {
        // The component is paused before super.onPause, the reverse of the order in onResume.
        mMonthlyFormComponent.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mMonthlyFormComponent.onDestroy();
        // Cleared once destroyed; onResume or onPause would throw NullPointerException if called
        // after this.
        mMonthlyFormComponent = null;
        mFragmentInheritanceHelper.onDestroy();
        super.onDestroy();
    }

    protected boolean isSomeoneConnected() {
        return mFragmentInheritanceHelper.isUserConnected();
    }

    /**
     * Forwarded unchanged to the subclass hook isConnected; onUserNotConnected likewise goes to
     * notConnected.
     */
    @Override
    public void onUserConnected() {
        isConnected();
    }

    @Override
    public void onUserNotConnected() {
        notConnected();
    }

    protected abstract void isConnected();

    protected abstract void notConnected();

    protected abstract String getPageNameForAnalytics();

    public abstract void getAllViews(View rootView);
}
