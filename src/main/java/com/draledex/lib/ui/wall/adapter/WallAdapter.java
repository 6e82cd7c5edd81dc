/*
 * Shows a WallContent whose Items object, post list and user list are made non-null at
 * construction. Each bind reads the post at its position, may ask the listener for an older page,
 * and fills in author, date, pinned flag, body, attachments, likes, comments, pin and delete.
 * Authors are looked up in mUserMap, filled through updateUserMap. Clicks go to
 * WallAdapterInterface or start CommentsActivity, ViewPagerActivity or a viewer for files. Paging
 * depends on mHasNextPage, which the caller sets, and on the listener saying no load is running.
 */
package com.draledex.lib.ui.wall.adapter;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.draledex.lib.abstracts.MyAbstractActivity;
import com.draledex.lib.data.profile.UserLMS;
import com.draledex.lib.data.provider.User;
import com.draledex.lib.data.wall.Items;
import com.draledex.lib.data.wall.Post;
import com.draledex.lib.data.wall.WallAttachment;
import com.draledex.lib.data.wall.WallContent;
import com.draledex.lib.ui.fullscreenViewer.ViewPagerActivity;
import com.draledex.lib.ui.profile.ProfilePopup;
import com.draledex.lib.ui.wall.CommentsActivity;
import com.draledex.lib.ui.wall.PostListFragment;
import com.draledex.lib.utils.StringUtils;
import com.draledex.lib.utils.UtilDate;
import com.studilib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter of the wall and team wall feeds: one row per post, with its author, body,
 * attachments, likes and comment count. Actions go back to the fragment through
 * WallAdapterInterface; comments open in CommentsActivity.
 */
public class WallAdapter extends RecyclerView.Adapter<WallAdapter.WallPostHolder> {

	/**
	 * Posts shown by the adapter, in mItems.mPosts. The callers edit that list directly.
	 */
	public WallContent mListOfWallPosts;

	/**
	 * Maps user ids to authors for the rows. Entries are only added or replaced, never removed,
	 * and a copy goes into each CommentsActivity intent.
	 */
	private final HashMap<Integer, User> mUserMap = new HashMap<>();
	private final MyAbstractActivity mActivity;
	private final WallAdapterInterface mListener;
	private final LayoutInflater mInflater;
	private final DisplayMetrics mMetrics;
	/**
	 * Passed both to ProfilePopup and as the "isWorkGroup" extra of the comments screen.
	 */
	private final int mWallContentType;
	@LayoutRes
	private final int mCellLayout;
	/**
	 * Stays false until setHasNextPage(true); while false, binding never asks for more posts.
	 */
	private boolean mHasNextPage;

	/**
	 * The default user icon is shown while the profile picture loads and when loading fails.
	 */
	private final RequestOptions mProfileOptions = new RequestOptions()
			.diskCacheStrategy(DiskCacheStrategy.ALL)
			.placeholder(R.drawable.ic_user_default)
			.error(R.drawable.ic_user_default);

	/**
	 * Attachment images show a preview drawable while loading and a no-image drawable on failure.
	 */
	private final RequestOptions mImageOptions = new RequestOptions()
			.diskCacheStrategy(DiskCacheStrategy.ALL)
			.placeholder(R.drawable.img_preview_image)
			.error(R.drawable.img_no_image);

	public WallAdapter(WallContent content, int wallContentType, @LayoutRes int cellLayout, MyAbstractActivity activity, WallAdapterInterface listener) {
		// The caller's content object is edited in place: any null Items, posts or users is
		// replaced by an empty one.
		mListOfWallPosts = content;
		if (mListOfWallPosts.mItems == null) {
			mListOfWallPosts.mItems = new Items();
		}
		if (mListOfWallPosts.mItems.mPosts == null) {
			mListOfWallPosts.mItems.mPosts = new ArrayList<>();
		}
		if (mListOfWallPosts.mItems.mUsers == null) {
			mListOfWallPosts.mItems.mUsers = new ArrayList<>();
		}
		mWallContentType = wallContentType;
		mCellLayout = cellLayout;
		mActivity = activity;
		mListener = listener;
		mInflater = LayoutInflater.from(activity);
		mMetrics = activity.getResources().getDisplayMetrics();
	}

	public void updateUserMap(HashMap<Integer, User> userMap) {
		// Entries for users missing from userMap are kept, and ids already present take the new
		// User.
		mUserMap.putAll(userMap);
	}

	public void setHasNextPage(boolean hasNextPage) {
		mHasNextPage = hasNextPage;
	}

	public void setmListOfWallPosts(List<Post> posts) {
		// Only swaps the list; no RecyclerView notify call is made here.
		mListOfWallPosts.mItems.mPosts = posts;
	}

	/**
	 * Returns null when no shown post has this id.
	 */
	public Post getPostWithId(String postId) {
		// Compares the decimal text of each id, so id 42 matches "42" but not "042". The first
		// match wins.
		for (Post post : mListOfWallPosts.mItems.mPosts) {
			if (String.valueOf(post.mId).equals(postId)) {
				return post;
			}
		}
		return null;
	}

	@Override
	public WallPostHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Every row uses the same cell layout; viewType is not used.
		return new WallPostHolder(mInflater.inflate(mCellLayout, parent, false));
	}

	@Override
	public void onBindViewHolder(final WallPostHolder holder, int position) {
		final Post post = mListOfWallPosts.mItems.mPosts.get(position);
		// Null when the author is not in the map yet; the row then shows no name and the default
		// photo.
		final User user = mUserMap.get(post.mUserId);
		final UserLMS me = UserLMS.getInstance(mActivity);

		// Asks for the next page once only a few posts remain below this one.
		if (mHasNextPage && getItemCount() - position <= PostListFragment.INVISIBLE_POST_REMAINED_TO_TO_LAUNCH_RETREIVE_TASK
				&& !mListener.isCurrentlyRetreivingData()) {
			// With 20 posts, binding position p asks for more once 20 - p is at most the constant;
			// binding the last row, 20 - 19 = 1, asks whenever the constant is at least 1. The
			// isCurrentlyRetreivingData check stops repeated requests while a load is running.
			mListener.retreiveData(PostListFragment.OLD_PAGE);
		}

		if (user != null) {
			setDesignStaffMember(holder.mAuthor, user);
			Glide.with(mActivity)
					.load(StringUtils.getSmallImageUrl(user.mUrlProfileImg))
					.apply(mProfileOptions)
					.into(holder.mPhoto);
		} else {
			// Holders are recycled, so the name and photo must be cleared, or a row with an
			// unknown author would keep the previous post's author.
			holder.mAuthor.setText("");
			holder.mPhoto.setImageResource(R.drawable.ic_user_default);
		}
		// One listener serves both the name and the photo, and does nothing when the author is
		// unknown. The popup is sized 300 by 100 dp through the density; for example, density 2.0
		// gives 600 by 200 px.
		View.OnClickListener profileClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (user == null) {
					return;
				}
				View popupView = mInflater.inflate(R.layout.popup_users_infos, null);
				new ProfilePopup(mActivity, mWallContentType, popupView, (int) (mMetrics.density * 300), (int) (mMetrics.density * 100), user, v);
			}
		};
		holder.mAuthor.setOnClickListener(profileClick);
		holder.mPhoto.setOnClickListener(profileClick);

		// The server's ISO date is turned into a timestamp string, parsed as a long and then
		// formatted for display.
		holder.mDate.setText(UtilDate.getFormattedDate(Long.valueOf(UtilDate.getTimeStampStringFromIsoServer(post.mDateCreated, mActivity)), mActivity));
		holder.mPinned.setVisibility(post.mIsPinned ? View.VISIBLE : View.GONE);
		holder.mBody.setText(post.mBody);
		holder.mBody.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the body opens the comments at the top, while a tap on the comment
				// count scrolls them to the bottom.
				openComments(post, false);
			}
		});

		bindAttachments(holder.mAttachments, post.mAttachments);

		// Captured at bind time, so a tap sends like or unlike based on the state shown by the
		// last bind.
		final boolean isLiked = post.mIsLiked;
		// A null likers list counts as 0; the count and the icon token fill the format of the like
		// or unlike text.
		int nbLikers = post.mLikers == null ? 0 : post.mLikers.size();
		holder.mLike.setText(String.format(mActivity.getString(isLiked ? R.string.not_like_anymore : R.string.like), nbLikers, " {fa-thumbs-o-up} "));
		holder.mLike.setTextColor(ContextCompat.getColor(mActivity, isLiked ? R.color.secondaryColor : R.color.grey2));
		holder.mLike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isLiked) {
					mListener.undoLikePost(String.valueOf(post.mId));
				} else {
					mListener.likePost(String.valueOf(post.mId));
				}
			}
		});

		// A null comment list counts as 0 comments.
		int nbComments = post.mCommentList == null ? 0 : post.mCommentList.size();
		holder.mComments.setText(String.format(mActivity.getString(R.string.nbr_comment_wal), nbComments, " {fa-comments} "));
		holder.mComments.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openComments(post, true);
			}
		});

		// Staff pin posts; a post can be deleted by its author or by staff.
		final boolean isStaff = Boolean.TRUE.equals(me.mIsInterne);
		// Boolean.TRUE.equals treats a null mIsInterne as not staff.
		if (isStaff) {
			holder.mPin.setVisibility(View.VISIBLE);
			holder.mPin.setText(post.mIsPinned ? R.string.wall_post_unpin : R.string.wall_post_pin);
			holder.mPin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unlike the like button, the pin state is read when the tap happens, not when
					// the row is bound.
					if (post.mIsPinned) {
						mListener.undoPinPost(String.valueOf(post.mId));
					} else {
						mListener.pinPost(String.valueOf(post.mId));
					}
				}
			});
		} else {
			// Set to GONE so a recycled row from a staff view does not keep the pin button.
			holder.mPin.setVisibility(View.GONE);
		}

		// A post's author sees delete when their own id equals the post's user id; a missing own
		// id never matches.
		if (isStaff || (me.mId != null && me.mId == post.mUserId)) {
			holder.mDelete.setVisibility(View.VISIBLE);
			holder.mDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// deletePost is called only from the positive button; cancel just closes the
					// dialog.
					new MaterialAlertDialogBuilder(mActivity)
							.setMessage(R.string.dialog_message_wall_delete_post)
							.setPositiveButton(R.string.wall_post_delete, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									mListener.deletePost(String.valueOf(post.mId));
								}
							})
							.setNegativeButton(android.R.string.cancel, null)
							.show();
				}
			});
		} else {
			holder.mDelete.setVisibility(View.GONE);
		}
	}

	@Override
	public int getItemCount() {
		// A null post list counts as no rows.
		return mListOfWallPosts.mItems.mPosts == null ? 0 : mListOfWallPosts.mItems.mPosts.size();
	}

	private void openComments(Post post, boolean scrollToBottom) {
		Intent intent = new Intent(mActivity, CommentsActivity.class);
		intent.putExtra(PostListFragment.INTENT_WALLPOST_COMMENTS, post);
		// The map is copied, so the intent holds the users known at the moment of the tap.
		intent.putExtra("userMap", new HashMap<>(mUserMap));
		intent.putExtra("isWorkGroup", mWallContentType);
		intent.putExtra("scrollToBottom", scrollToBottom);
		intent.putExtra(CommentsActivity.ARG_POST_ID, String.valueOf(post.mId));
		mActivity.startActivity(intent);
	}

	/**
	 * Images are shown one under the other and open the full screen viewer; other files get a
	 * download row opened with ACTION_VIEW.
	 */
	private void bindAttachments(LinearLayout container, List<WallAttachment> attachments) {
		// The container is reused across binds, so old attachment views must go before new ones
		// are added.
		container.removeAllViews();
		if (attachments == null || attachments.isEmpty()) {
			container.setVisibility(View.GONE);
			return;
		}
		container.setVisibility(View.VISIBLE);

		// The first pass collects every image of the post, so the full-screen viewer can page
		// through all of them. The second pass's indexOf gives the position to open; two identical
		// filenames both open at the first one's position.
		final ArrayList<String> imageUrls = new ArrayList<>();
		for (WallAttachment attachment : attachments) {
			if (isImage(attachment.mFilename)) {
				imageUrls.add(StringUtils.getTheBiggestImageUrl(attachment.mFilename));
			}
		}

		for (final WallAttachment attachment : attachments) {
			if (isImage(attachment.mFilename)) {
				final int imagePosition = imageUrls.indexOf(StringUtils.getTheBiggestImageUrl(attachment.mFilename));
				View imageView = mInflater.inflate(R.layout.attached_image_document, container, false);
				ImageView image = imageView.findViewById(R.id.iv_attached_image);
				Glide.with(mActivity)
						.load(StringUtils.getWallImageUrl(StringUtils.getTheBiggestImageUrl(attachment.mFilename)))
						.apply(mImageOptions)
						.into(image);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity, ViewPagerActivity.class);
						intent.putStringArrayListExtra("url_img", imageUrls);
						intent.putExtra("position_photo", imagePosition);
						mActivity.startActivity(intent);
					}
				});
				container.addView(imageView);
			} else {
				View docView = mInflater.inflate(R.layout.attached_document_no_preview, container, false);
				ImageView icon = docView.findViewById(R.id.attached_document_icon);
				TextView name = docView.findViewById(R.id.tv_attached_document_name);
				icon.setImageResource(R.drawable.ic_file_download);
				name.setText(attachment.mLabel);
				name.setTextColor(ContextCompat.getColor(mActivity, R.color.blue));
				docView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// The filename itself is used as the URI. When no app handles it, the
							// exception is caught and the tap does nothing.
							mActivity.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(attachment.mFilename)));
						} catch (ActivityNotFoundException e) {
							// No installed app can open this attachment.
						}
					}
				});
				container.addView(docView);
			}
		}
	}

	private static boolean isImage(String filename) {
		// Null names and names without a dot are not images.
		if (filename == null || !filename.contains(".")) {
			return false;
		}
		// Uses the part from the last dot, lowercased; for example, "Photo.JPG" gives ".jpg", an
		// image, and "a.tar.gz" gives ".gz", not an image.
		String extension = filename.substring(filename.lastIndexOf(".")).toLowerCase();
		return extension.equals(".png") || extension.equals(".gif") || extension.equals(".jpg") || extension.equals(".jpeg");
	}

	/**
	 * Same labels and colours as CommentAdapter.setDesignStaffMenber.
	 */
	private void setDesignStaffMember(TextView tv, User u) {
		// Checks run in order: staff first, then trainer, then prospect, then the plain pseudo. A
		// user whose type and type code are both null falls into the trainer case.
		if (u.mIsInterne) {
			tv.setText(String.format("%s %s %s", u.mPseudo, " {fa-star} ", mActivity.getString(R.string.offical)));
			tv.setTextColor(ContextCompat.getColor(mActivity, R.color.secondaryColor));
		} else if ((u.mUserType != null && "FORMATEUR".equals(u.mUserType.mCode)) || (u.mUserTypeCode != null && u.mUserTypeCode.equals("FORMATEUR")) || (u.mUserType == null && u.mUserTypeCode == null)) {
			tv.setText(String.format("%s %s", u.mPseudo, mActivity.getString(R.string.formateur)));
			tv.setTextColor(ContextCompat.getColor(mActivity, R.color.secondaryColor));
		} else if ((u.mUserType != null && "PROSPECT".equals(u.mUserType.mCode)) || (u.mUserTypeCode != null && u.mUserTypeCode.equals("PROSPECT"))) {
			tv.setText(String.format("%s %s", u.mPseudo, mActivity.getString(R.string.invite)));
			tv.setTextColor(ContextCompat.getColor(mActivity, R.color.blue));
		} else {
			tv.setText(u.mPseudo);
			tv.setTextColor(ContextCompat.getColor(mActivity, R.color.blue));
		}
	}

	/**
	 * Implemented by the fragments that show a wall.
	 */
	public interface WallAdapterInterface {
		boolean isCurrentlyRetreivingData();

		/**
		 * Called from binding with PostListFragment.OLD_PAGE once the list nears its end.
		 */
		void retreiveData(boolean oldPage);

		void deletePost(String postId);

		void likePost(String postId);

		void undoLikePost(String postId);

		void pinPost(String postId);

		void undoPinPost(String postId);
	}

	public static class WallPostHolder extends RecyclerView.ViewHolder {
		final ImageView mPhoto;
		final TextView mAuthor;
		final TextView mDate;
		final TextView mPinned;
		final TextView mBody;
		final LinearLayout mAttachments;
		final TextView mLike;
		final TextView mComments;
		final TextView mPin;
		final TextView mDelete;

		/**
		 * The views are looked up once per holder and reused on each bind.
		 */
		public WallPostHolder(View itemView) {
			super(itemView);
			mPhoto = itemView.findViewById(R.id.iv_wall_post_photo);
			mAuthor = itemView.findViewById(R.id.tv_wall_post_author);
			mDate = itemView.findViewById(R.id.tv_wall_post_date);
			mPinned = itemView.findViewById(R.id.tv_wall_post_pinned);
			mBody = itemView.findViewById(R.id.tv_wall_post_content);
			mAttachments = itemView.findViewById(R.id.ll_wall_post_attachments);
			mLike = itemView.findViewById(R.id.tv_wall_post_like);
			mComments = itemView.findViewById(R.id.tv_wall_post_comments);
			mPin = itemView.findViewById(R.id.tv_wall_post_pin);
			mDelete = itemView.findViewById(R.id.tv_wall_post_delete);
		}
	}
}
