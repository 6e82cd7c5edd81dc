package com.draledex.lib.ui.messagerie;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.studilib.R;

/**
 * Ce Fragment contient soit la liste des conversations et la liste des messages ou que la liste des conversations.
 */
public class MessagerieFragment extends Fragment {


    public static MessagerieFragment newInstance() {
        return new MessagerieFragment();
    }

    public MessagerieFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.messagerie_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Whether recycler_msg exists in the inflated layout decides between showing both lists
        // and showing the conversation list only. Which layout variant is inflated depends on the
        // current configuration. Both branches pass the selected conversation from this fragment's
        // arguments, or -1 when there are none.
        if (view.findViewById(R.id.recycler_msg) != null) {
            //si liste des messages est visible on ne transfère pas d'arguments
            if (getChildFragmentManager().findFragmentById(R.id.recycler_msg) == null) {
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.container_conversation_list, ConversationsListFragment.newInstance(getArguments() != null ? getArguments().getInt(ConversationsListFragment.ARG_SELECTED_CONVERSATION) : -1))
                        .replace(R.id.recycler_msg, MessagesListFragment.newInstance(null, null, null, null), "MessagesListFragment")
                        .commit();
            }
        } else { // si la liste de message n'est pas visible on n'affiche que la liste des conversations
            if (getChildFragmentManager().findFragmentById(R.id.container_conversation_list) == null) {
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.container_conversation_list, ConversationsListFragment.newInstance(getArguments() != null ? getArguments().getInt(ConversationsListFragment.ARG_SELECTED_CONVERSATION) : -1))
                        .commit();
            }
        }

    }

}
