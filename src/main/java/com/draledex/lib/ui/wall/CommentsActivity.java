/*
 * Hosts a CommentsFragment for a single wall post and feeds it data from the launching intent.
 * onCreate reads the user map, wall type and scroll flag, then passes them to the fragment. The
 * fragment calls back through the InterfaceWall methods to get the post and its id, which are read
 * from the same intent.
 */
package com.draledex.lib.ui.wall;

import android.os.Bundle;

import com.draledex.lib.abstracts.MyAbstractActivity;
import com.draledex.lib.data.provider.User;
import com.draledex.lib.data.wall.Post;
import com.studilib.R;

import java.util.HashMap;

public class CommentsActivity extends MyAbstractActivity implements
        CommentsFragment.InterfaceWall
{
    private static final String LOG_TAG = "CommentsActivity";
    public static final String ARG_POST_ID = "arg_post_id";

    public HashMap<Integer, User> mUserMap;

    public int mWallType;

    private boolean scrollToBottom=true;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wall_comments_activity);
        // Absent extras fall back to defaults: wall type -1 and scrollToBottom true; the user map
        // stays null if the userMap extra is missing.
        mUserMap = (HashMap<Integer, User>) getIntent().getSerializableExtra("userMap");
        mWallType = getIntent().getIntExtra("isWorkGroup",-1);
        scrollToBottom=getIntent().getBooleanExtra("scrollToBottom", true);
        // The fragment is added only on first creation, because after recreation the
        // FragmentManager restores the existing fragment under the same tag.
        if( null == savedInstanceState )
        {
            getSupportFragmentManager().beginTransaction().replace(
                    R.id.container_comments,
                    CommentsFragment.newInstance(
                            mWallType,
                            mUserMap,
                            scrollToBottom
                    ),
                    "CommentsFragment"
                                                                  )
                               .commit();
        }
    }


    @Override
    public void isConnected()
    {
    }

    @Override
    public void notConnected()
    {
    }

    @Override
    public void userDataUpdated()
    {

    }

    @Override
    public String getPageNameForAnalytics()
    {
        return null;
    }

    @Override
    public Post getCommentsList()
    {
        // The post is read from the intent on every call rather than cached, so each caller gets
        // whatever the WallPostComments extra holds, or null when it is absent.
        return (Post) getIntent().getSerializableExtra("WallPostComments");
    }

    @Override
    public String getPostId()
    {
        return (String) getIntent().getSerializableExtra(ARG_POST_ID);
    }
}
