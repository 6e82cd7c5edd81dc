package com.draledex.lib.ui.wall.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.draledex.lib.abstracts.MyAbstractActivity;
import com.draledex.lib.data.provider.User;
import com.draledex.lib.data.wall.Comment;
import com.draledex.lib.data.wall.Post;
import com.draledex.lib.data.wall.WallAttachment;
import com.draledex.lib.ui.fullscreenViewer.ViewPagerActivity;
import com.draledex.lib.ui.profile.ProfilePopup;
import com.draledex.lib.utils.StringUtils;
import com.draledex.lib.utils.UtilDate;
import com.studilib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter used in the Post detailed context (the replies)
 *
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.WallCommentHolder> {

	// User map containing all the users which are added in the post/or the comments
	private HashMap<Integer, User> mUserMap = new HashMap<>();

	// RecyclerView for the image (nesting)
	private ImageAdapter mRecyclerImageAdapter;

	// Context of the activity
	private final Context mContext;

	// Post to be displayed
	private Post mPost;

	// Inflater
	public LayoutInflater mInflater;

	// Maximum number of columns for the number recycler view
	private final int mNumberColomn;

	// Metrics
	DisplayMetrics metrics;

	// Fragment interface used to handle the like/unlike a comment/post callback
	private CommentAdapterInterface mFragmentInterface;

	/**
	 * Universal activity class required for the profile popup
	 */
	private MyAbstractActivity mAbstracActivity;

	/*
	 * Identify which Activity/Fragment is the one using this adapter
	 * In order to choose the right behaviour for the profile popup
	 */
	private int mTypeWall;

	public Post getmPost() { return mPost; }

	public void setmPost(Post mPost) {this.mPost = mPost;}

	/**
	 * The column count comes from the device_size resource string: "small" gives 2, "small-land",
	 * "medium" and "large" give 3, and any other value gives 4.
	 */
	public CommentAdapter(HashMap<Integer, User> userMap, Post post, int fragmentId, MyAbstractActivity activity, CommentAdapterInterface fragment) {
		mContext = activity.getBaseContext();
		mPost = post;
		// The caller's map is kept as the same object, not a copy, so updateUserMap also changes
		// the caller's map.
		mUserMap = userMap;
		mFragmentInterface = (CommentAdapterInterface) fragment;
		mAbstracActivity = activity;
		metrics = mContext.getResources().getDisplayMetrics();
		if (mInflater == null) {
			mInflater = LayoutInflater.from(activity);
		}
		String devicesize = mContext.getResources().getString(R.string.device_size);
        if( devicesize.equals("small") ){
			mNumberColomn = 2;
		} else  if( devicesize.equals("small-land") || devicesize.equals("medium") || devicesize.equals("large")){
			mNumberColomn = 3;
		}else {
			mNumberColomn = 4;
		}
		mTypeWall = fragmentId;
	}

	@Override
	public WallCommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = mInflater.inflate(R.layout.cellule_adapter_wall_post_detailed, parent, false);
		return new WallCommentHolder(view);
	}

	/**
	 * Bind the posts to the corresponding views
	 */
	@Override
	public void onBindViewHolder(WallCommentHolder holder, final int position) {
		// Position 0 is always the post. Position n (n ≥ 1) is comment n - 1, so position 3 binds
		// mCommentList.get(2).
		if (position == 0) {
			/*
			 *  Binding the view with the post
			 */
			bindViews(holder, mUserMap.get(mPost.mUserId), mPost.mBody, UtilDate.getFormattedDate(Long.valueOf(UtilDate.getTimeStampStringFromIsoServer(mPost.mDateCreated, mContext)), mContext),
					mPost.mLikers.size(), mPost.mIsLiked, mPost.mCommentList == null ? 0 : mPost.mCommentList.size(), mPost.mAttachments,
					String.valueOf(mPost.mId));
		} else { // Others positions are comments
			/*
			 * Binding the views with the comments
			 */
			bindViews(
					holder,
					mUserMap.get(mPost.mCommentList.get(position - 1).mUser),
					mPost.mCommentList.get(position - 1).mBody,
					UtilDate.getFormattedDate(Long.valueOf(UtilDate.getTimeStampStringFromIsoServer(mPost.mCommentList.get(position - 1).mDateCreated, mContext)), mContext),
					mPost.mCommentList.get(position - 1).mLikers.size(),
					mPost.mCommentList.get(position - 1).mLiked,
					-1,
					mPost.mCommentList.get(position - 1).mAttachments,
					String.valueOf(mPost.mCommentList.get(position - 1).mId));
		}
	}

	/**
	 * Bind the values to the view
	 *
	 * @param holder: holder of the view
	 * @param user : User : the post author
	 * @param body : String : text of the post
	 * @param date : String : formated date
	 * @param nbrLikers : int
	 * @param isLiked : Boolean : is the content liked by the current user
	 * @param nbComments : Number of comments, negative for a comment
	 * @param attachmentsList : List<WallAttachemnt> : list of document attached to the content
	 * @param id : String : id of the content
	 */
	private void bindViews(
			final WallCommentHolder holder, final User user, String body, String date,
			int nbrLikers, final Boolean isLiked, int nbComments, List<WallAttachment> attachmentsList, 
			final String id) {
		holder.mTextViewBody.setText(body);

		// The format receives the like count and an icon token. isLiked picks which string wraps
		// them.
		holder.mTextViewButtonLike.setText(String.format(
				(isLiked ? mContext.getString(R.string.not_like_anymore) : mContext.getString(R.string.like)),
				nbrLikers, " {fa-thumbs-o-up} "));

		holder.mTextViewButtonLike.setTextColor(mContext.getResources().getColor(isLiked ? R.color.secondaryColor : R.color.grey2));

		/*
		 * The profile picture and the author are only filled when the user data is known
		 */
		if (user != null) {

			RequestOptions options = new RequestOptions()
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.placeholder( R.drawable.ic_user_default )
					.error( R.drawable.ic_user_default );

			Glide.with(mContext)
					.load(StringUtils.getSmallImageUrl( user.mUrlProfileImg ))
					.apply( options )
					.into(holder.mPhotoProfil);

			setDesignStaffMenber(holder.mTextViewAuthorPost, user);

		} else {
			Glide.with(mContext).clear(holder.mPhotoProfil);
			holder.mPhotoProfil.setImageResource(R.drawable.ic_user_default);
			holder.mTextViewAuthorPost.setText("");
		}

		handleAtachments(holder, attachmentsList);

		/*
		 * In the case of a comment (and not the post)
		 * We don't set the number of comments and we change the date text to an icon and the body position of the views
		 */

		if (nbComments < 0) {
			// Comments are indented by 24dp converted to pixels. At density 2.0 that is 48 px.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins((int) (metrics.density * 24), 0, 0, 0);
			holder.mContainer.setLayoutParams(layoutParams);

			holder.mTextViewDate.setVisibility(View.GONE);
			holder.mNumberComments.setText(String.format("%s %s", " {fa-clock-o} ", date));

			// The listener captures isLiked and id at bind time. After a like or unlike, the row
			// must be rebound, or the next tap repeats the same action.
			holder.mTextViewButtonLike.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (isLiked) {
						mFragmentInterface.undoLikeComment(id);
					} else {
						mFragmentInterface.likeComment(id);
					}
				}
			});
		} else {

			/*
			 * Reset the position of the contents for comments and display the date as a text
			 */
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Holders are recycled between the post row and comment rows, so the margin, date
			// visibility and listener are all set again here. Otherwise a former comment row would
			// keep its 24dp indent.
			layoutParams.setMargins((int) (0), 0, 0, 0);
			holder.mContainer.setLayoutParams(layoutParams);

			holder.mTextViewDate.setVisibility(View.VISIBLE);
			holder.mTextViewDate.setText(" {fa-clock-o}  " + date);
			// The count is read from mPost, not from nbComments, which only tells a post (≥ 0)
			// from a comment (< 0).
			holder.mNumberComments.setText(String.format(mContext.getString(R.string.nbr_comment_wal), mPost.mCommentList == null ? 0 : mPost.mCommentList.size(), " {fa-comments} "));
			holder.mTextViewButtonLike.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isLiked) {
						mFragmentInterface.undoLikePost(id);
					} else {
						mFragmentInterface.likePost(id);
					}
				}
			});
		}

		holder.mTextViewAuthorPost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (user == null) {
					return;
				}
				View popupWrapperView = mInflater.inflate(R.layout.popup_users_infos, null);

				// The popup is 300dp by 100dp, converted to pixels with the screen density.
				new ProfilePopup(mAbstracActivity, mTypeWall, popupWrapperView, (int) (metrics.density * 300), (int) (metrics.density * 100), user, v);
			}
		});
	}

	/**
	 * Handle the attached binary files
	 * Check if the attachment is an image or an attached document
	 *
	 * @param holder ViewHolder attached to the attachment
	 */
	public void handleAtachments(WallCommentHolder holder, final List<WallAttachment> attachments) {

		/** clear views **/
		holder.mLinearLayoutDocumentsContainer.removeAllViews();
		// The container is cleared and hidden before each bind, because a recycled holder would
		// otherwise keep the previous row's document views.
		holder.mLinearLayoutDocumentsContainer.setVisibility(View.GONE);

		ArrayList<String> urlImgs = new ArrayList<>();

		// Handling images and docs attachments
		if (attachments != null && attachments.size() > 0) {

			/*
			 * Setting LayoutManager
			 * Depending on the nubmer of image attached to adapt the number of images per line
			 */
			holder.mRecyclerViewImageTop.setLayoutManager(holder.mGridLayoutManager);
			// The managers are set again on every bind, because a single-image bind switches the
			// top list to the linear manager.
			holder.mRecyclerViewImageBot.setLayoutManager(holder.mGridLayoutManagerBot);

			// Handle image attachments
			final List<WallAttachment> attachedDocs = new ArrayList<>();

			for (final WallAttachment doc : attachments) {

				/*
				 *  Checks if the file is an image.
				 *  If yes it's displayed
				 *  If no then it's displayed as an attached document thanks to the no_preview layout
				 */
				String extension = doc.mFilename.lastIndexOf(".") < 0 ? "" : doc.mFilename.substring(doc.mFilename.lastIndexOf("."), doc.mFilename.length()).toLowerCase();

				// Only png, gif, jpg and jpeg count as images, in any letter case. All other files
				// go to the document list.
				if (extension.equals(".png") || extension.equals(".gif") || extension.equals(".jpg") || extension.equals(".jpeg")) {
						/*
						 * Fill the list of the image urls
						 */
						urlImgs.add(StringUtils.getTheBiggestImageUrl(doc.mFilename));
				} else {

					/*
					 * If the post or the comment contains other kinds of file
					 */
					attachedDocs.add(doc);
				}
			}

			/*
			 * Case of a single image attached
			 */
			if (urlImgs.size() == 1) {

				/*
				 * Replace the image url by its biggest version
				 */
				urlImgs.add(StringUtils.getTheBiggestImageUrl(urlImgs.get(0)));
				// After add then remove(0), the list holds exactly one URL, produced by a second
				// pass through getTheBiggestImageUrl.
				urlImgs.remove(0);

				/*
				 * Managing the design to display the image properly
				 */
				holder.mRecyclerViewImageBot.setVisibility(View.GONE);
				// A lone image uses the linear manager so that its cell can span the full width.
				holder.mRecyclerViewImageTop.setLayoutManager(holder.mLinearLayoutManager);

				/*
				 * Set the adapter for the display of the image
				 */
				holder.mRecyclerViewImageTop.setAdapter(new ImageAdapter(urlImgs));
			} else if (urlImgs.size() <= 4) { // case of 0,2,3,4 images attached => only one line
				holder.mRecyclerViewImageBot.setVisibility(View.GONE); // don't display the second line
				holder.mRecyclerViewImageTop.setAdapter(new ImageAdapter(urlImgs, urlImgs, 0));
			} else if (urlImgs.size() > 4) { // Case of 5 or more images
				// With 5 or more images, the top row gets images 0 and 1, and the bottom row gets
				// images 2 to 4. nbDeleted ends as 1 plus the number of images past the fifth. For
				// 7 images, 2 are removed, so nbDeleted is 3 and the badge reads "+2". For exactly
				// 5, nbDeleted is 1 and no badge shows.
				int nbDeleted = 1;
				ArrayList<String> imgTop = new ArrayList<String>(urlImgs);
				ArrayList<String> imgBot = new ArrayList<String>(urlImgs);

				if (urlImgs.size() > 2) {
					while (2 < imgTop.size()) {
						imgTop.remove(2);
					}

					for (int j = 0; j < 2; j++) {
						imgBot.remove(0);
					}
					while (3 < imgBot.size()) {
						imgBot.remove(3);
						nbDeleted++;
					}
					holder.mRecyclerViewImageBot.setVisibility(View.VISIBLE);
					holder.mRecyclerViewImageBot.setAdapter(new ImageAdapter(urlImgs, imgBot, nbDeleted));
				}
				// The assignment passes 0, so the top row never shows a badge and always uses the
				// wide cell layout.
				holder.mRecyclerViewImageTop.setAdapter(new ImageAdapter(urlImgs, imgTop, nbDeleted = 0));
			}
			holder.mRecyclerViewImageTop.setVisibility(View.VISIBLE);

			// Handle document attached
			if (!attachedDocs.isEmpty()) {
				holder.mLinearLayoutDocumentsContainer.setVisibility(View.VISIBLE);
			}

			// Setting the number of attached files
			View viewHeader = mInflater.inflate(R.layout.cellule_adapter_simple_textview, null);
			TextView numberOfAttachedDocuments_tv = viewHeader.findViewById(R.id.textView);
			// The header is added even with zero documents. In that case it stays hidden, because
			// the container is only shown when attachedDocs is non-empty.
			numberOfAttachedDocuments_tv.setText(mContext.getResources().getQuantityString(R.plurals.downloadable_document, attachedDocs.size(), attachedDocs.size()));
			holder.mLinearLayoutDocumentsContainer.addView(viewHeader);

			/*
			 * Displaying each attached file with the bind texte/icon
			 */
			for (final WallAttachment document : attachedDocs) {
				View viewDoc = mInflater.inflate(R.layout.attached_document_no_preview, null);
				ImageView ivAttachedDocument = (ImageView) viewDoc.findViewById(R.id.attached_document_icon);
				TextView tvAttachedDocumentName = (TextView) viewDoc.findViewById(R.id.tv_attached_document_name);
				ivAttachedDocument.setImageResource(R.drawable.ic_file_download);
				tvAttachedDocumentName.setText(document.mLabel);
				tvAttachedDocumentName.setTextColor(ContextCompat.getColor(mContext, R.color.blue));
				viewDoc.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// The stored filename is opened as a URI with ACTION_VIEW. If no installed
						// app handles it, the tap does nothing.
						Intent browserIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(document.mFilename));
						try {
							mAbstracActivity.startActivity(browserIntent);
						} catch (ActivityNotFoundException e) {
							// No installed app can open this attachment.
						}
					}
				});
				holder.mLinearLayoutDocumentsContainer.addView(viewDoc);
			}
		} else {
			holder.mRecyclerViewImageTop.setVisibility(View.GONE);
			holder.mRecyclerViewImageBot.setVisibility(View.GONE);
		}
	}

	/**
	 * Set the design of the status (if invited, formateur..)
	 * 
	 * @param tv textView
	 * @param u user
	 */
	public void setDesignStaffMenber(TextView tv, User u) {

		/*
		 * Setting the design depending on the user type
		 * The type is read either from mUserType or from mUserTypeCode
		 */
		if (u.mIsInterne) {
			// The checks run in order. mIsInterne wins over any type code.
			tv.setText(String.format("%s %s %s", u.mPseudo, " {fa-star} ", mContext.getString(R.string.offical)));
			tv.setTextColor(ContextCompat.getColor(mContext, R.color.secondaryColor));
		} else if ((u.mUserType != null && u.mUserType.mCode.equals("FORMATEUR")) || (u.mUserTypeCode != null && u.mUserTypeCode.equals("FORMATEUR")) || (u.mUserType == null && u.mUserTypeCode == null)) {
			tv.setText(String.format("%s %s", u.mPseudo, mContext.getString(R.string.formateur)));
			tv.setTextColor(ContextCompat.getColor(mContext, R.color.secondaryColor));
		} else if ((u.mUserType != null && u.mUserType.mCode.equals("PROSPECT")) || (u.mUserTypeCode != null && u.mUserTypeCode.equals("PROSPECT"))) {
			tv.setText(String.format("%s %s", u.mPseudo, mContext.getString(R.string.invite)));
			tv.setTextColor(ContextCompat.getColor(mContext, R.color.blue));
		} else {
			tv.setTextColor(ContextCompat.getColor(mContext, R.color.blue));
			tv.setText(u.mPseudo);
		}
	}

	/**
	 * Update the user list with a new richer version
	 * @param userMap
	 */
	public void updateUserMap(HashMap<Integer, User> userMap) {
		if (mUserMap == null) {
			mUserMap = new HashMap<Integer, User>();
		}
		// putAll overwrites users that have the same id. No notify is sent here, so the caller
		// must refresh the rows.
		mUserMap.putAll(userMap);
	}

	/**
	 * Updating the post being display
	 * @param p
	 */
	public void setPost (Post p){
		// No notify is sent here. The caller must refresh the list.
		mPost = p;
	}

	/**
	 * Adding a comment on refresh
	 * @param c
	 */
	public void addOneComment(Comment c){
		// The new comment lands at adapter position mCommentList.size() after the add, because of
		// the post row at 0. With 3 comments before the add, it lands at position 4. No notify is
		// sent.
		mPost.mCommentList.add(c);
	}

	@Override
	public int getItemCount() {
		if (mPost != null && mPost.mCommentList != null) {
			// One row for the post plus one row per comment. A null comment list counts as the
			// post alone, and a null post gives no rows.
			return mPost.mCommentList.size() + 1;
		} else if (mPost != null) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Interface callback for connecting between the Fragment like/unlike and using it in the adapter
	 * Using an interface because we want to call the parent method from the inside an adapter
	 *
	 */
	public interface CommentAdapterInterface {
		void likePost(String id);
		void likeComment(String id);
		void undoLikePost(String id);
		void undoLikeComment(String id);
	}

	// ViewHolder representing an attached image
	private class ImageViewHolder extends RecyclerView.ViewHolder {
		private View mFrame, mLayout;
		private ImageView mImgView;
		private TextView mText;

		public ImageViewHolder(View view) {
			super(view);
			mFrame = (View) view.findViewById(R.id.frame_container);
			mLayout = (View) view.findViewById(R.id.attached_number_doc);
			mText = (TextView) view.findViewById(R.id.attached_number_doc_text);
			mImgView = (ImageView) view.findViewById(R.id.attached_document_icon);
			// The grey background is what shows until Glide fills the image.
			mImgView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.background_grey));
		}
	}

	// Adapter to display images
	private class ImageAdapter extends RecyclerView.Adapter<ImageViewHolder> {
		private ArrayList<String> mSaveListImg; // Image initial list
		private ArrayList<String> mListUrlImg; // Image list to display
		private RequestOptions requestOptions = new RequestOptions();
		private int mNbDeleted;

		/*
		 * Constructor for adapter without more documents
		 * Example : 3 images attached, displaying 3
		 */
		public ImageAdapter(ArrayList<String> listUrlImg) {
			super();

			mSaveListImg = listUrlImg;
			mListUrlImg = listUrlImg;
			requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
		}

		/*
		 * Constructor with more documents
		 * Exemple : 7 images at posted
		 * The last displayed image shows the number of non printed documents
		 */
		public ImageAdapter(ArrayList<String> listSaveUrlImg, ArrayList<String> listUrlImg, int nbDeleted) {
			super();

			mSaveListImg = listSaveUrlImg;
			mListUrlImg = listUrlImg;
			mNbDeleted = nbDeleted;
			requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
		}

		@Override
		public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			/*
			 * Inflating different wrappings for images
			 * Depending if we have more than 4 images or not
			 */
			View viewDisplayWithNumber = mInflater.inflate(R.layout.cellule_adapter_attached_image_comment_wide, parent, false);

			// Bottom-row adapters (nbDeleted ≥ 1) use the narrow cell layout. Top-row and
			// single-image adapters use the wide one.
			if (mNbDeleted > 0) {
				View viewDisplayNoNumber = mInflater.inflate(R.layout.cellule_adapter_attached_image_comment, parent, false);
				return new ImageViewHolder(viewDisplayNoNumber);
			}
			return new ImageViewHolder(viewDisplayWithNumber);
		}

		@Override
		public void onBindViewHolder(ImageViewHolder imageViewHolder, final int position) {

			/*
			 * Depending of the position of images
			 * First line: 2 per line, width = 50%
			 * Second line : 3 per line, width = 33%
			 * When only one image is posted, we set its width to full screen
			 */
			if (mListUrlImg.size() == 1 && mNbDeleted == 0) {
				Glide.with(mContext)
						.load(mListUrlImg.get(position))
						.apply(requestOptions)
						.into(imageViewHolder.mImgView);

				imageViewHolder.mFrame.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
				imageViewHolder.mImgView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
				// The height is 300dp using the system density. At density 3.0 that is 900 px.
				imageViewHolder.mImgView.getLayoutParams().height = (int) (300 * Resources.getSystem().getDisplayMetrics().density);
				imageViewHolder.mImgView.invalidate();
				imageViewHolder.mFrame.invalidate();
			} else {
				Glide.with(mContext)
						.load(mListUrlImg.get(position))
						.apply(requestOptions)
						.into(imageViewHolder.mImgView);
			}

			/*
			 * If more images are hidden, we display their number on the last one
			 */
			if (position == mListUrlImg.size() - 1 && mNbDeleted - 1 > 0) {
				imageViewHolder.mLayout.setVisibility(View.VISIBLE);
				imageViewHolder.mText.setText("+" + (mNbDeleted - 1));
			} else {
				imageViewHolder.mLayout.setVisibility(View.GONE);
			}

			/*
			 * Display the image in the light box
			 */
			imageViewHolder.mImgView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					ArrayList<String> listBigUrl = new ArrayList<>();
					// The viewer always receives every image of the attachment, not just this
					// row's images.
					for (String imgTop : mSaveListImg) {
						listBigUrl.add(StringUtils.getTheBiggestImageUrl(imgTop));
					}

					final Intent fullActivity = new Intent(mAbstracActivity, ViewPagerActivity.class);
					fullActivity.putStringArrayListExtra("url_img", listBigUrl);

					if (mNbDeleted > 0) {
						// A bottom-row cell at position 0 is overall image 2, because the top row
						// holds images 0 and 1.
						fullActivity.putExtra("position_photo", position + 2);
					} else {
						fullActivity.putExtra("position_photo", position);
					}
					mAbstracActivity.startActivity(fullActivity);
				}
			});
		}

		@Override
		public int getItemCount() {
			return mListUrlImg.size();
		}
	}

	/**
	 * ViewHolder for a post/comment
	 * mContainer : container including every views from 0,1,2
	 * 0 (left): profile picture (mPhotoProfil)
	 * 1 : upper left : author
	 * 2 : upper middle : author of the post => OnClick to display a ProfilePopup
	 * 3 : upper right / below position 2 : nbr comments or date
	 * 4 : Middle : text body
	 * 5 : Bot frame : documents included with a ImageAdapter in the main recycler adapter
	 * 6 : Footer: like
	 */
	public class WallCommentHolder extends RecyclerView.ViewHolder {
		public TextView mTextViewAuthor; // Position 1
		public TextView mTextViewAuthorPost; // Position 2
		public TextView mTextViewDate; // Position 3 Comments.. or Hours
		public TextView mTextViewBody; // 4
		public TextView mNumberComments; // 3 : Dates
		public TextView mTextViewButtonLike; // 6
		public ImageView mPhotoProfil; // 0

		private LinearLayout mLinearLayoutDocumentsContainer; // Contener of the documents layout
		private RecyclerView mRecyclerViewImageTop; // Displays images in the line proper line 1
		private RecyclerView mRecyclerViewImageBot;// Displays images in the line proper line 2
		public RelativeLayout mContainer; // Container of the contents at right 
		private GridLayoutManager mGridLayoutManager; // for the display of the images
		private GridLayoutManager mGridLayoutManagerBot; // for the display of the images
		private LinearLayoutManager mLinearLayoutManager; // Layout of One cell image comment

		public WallCommentHolder(View itemView) {
			super(itemView);
			mTextViewAuthor = (TextView) itemView.findViewById(R.id.author);
			mTextViewAuthorPost = (TextView) itemView.findViewById(R.id.author_post);
			mNumberComments = (TextView) itemView.findViewById(R.id.numberOfComments);
			mTextViewButtonLike = (TextView) itemView.findViewById(R.id.buttonLikeComment_post);
			mTextViewDate = (TextView) itemView.findViewById(R.id.sinceDate_post);
			mTextViewBody = (TextView) itemView.findViewById(R.id.tv_wall_post_content);
			mPhotoProfil = (ImageView) itemView.findViewById(R.id.photo_profil_cell_adapter_wall_comment_post);
			mLinearLayoutDocumentsContainer = (LinearLayout) itemView.findViewById(R.id.ll_container_attached_not_image_documents_comments_post);
			mContainer = (RelativeLayout) itemView.findViewById(R.id.rl_cellule_adapter_post_detailed_container);
			mRecyclerViewImageTop = (RecyclerView) itemView.findViewById(R.id.recycler_attached_documents_comment_post_top);
			mRecyclerViewImageBot = (RecyclerView) itemView.findViewById(R.id.recycler_attached_documents_comment_post_bot);
			// Each holder owns its own managers, because a LayoutManager can be attached to only
			// one RecyclerView at a time.
			mGridLayoutManager = new GridLayoutManager(mContext, 2, RecyclerView.VERTICAL, false);
			mGridLayoutManagerBot = new GridLayoutManager(mContext, 3, RecyclerView.VERTICAL, false);
			mLinearLayoutManager = new LinearLayoutManager(mContext); // Layout for one cell image comment
		}
	}
}
