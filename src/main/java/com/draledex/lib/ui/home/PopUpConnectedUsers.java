/*
 * Popup anchored to a view that lists connected users in a RecyclerView, sorted by pseudo. The
 * constructor builds the adapter and shows the popup at once, and updateConnectedUsers swaps in a
 * new list and redraws. Each row shows a name and a photo, plus the parcours names for
 * non-internal users. Tapping the name opens the user's profile, and the message icon, when shown,
 * opens a new conversation; both actions close the popup.
 */
package com.draledex.lib.ui.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.draledex.lib.abstracts.MyAbstractActivity;
import com.draledex.lib.analytics.Send_Ga_Timing;
import com.draledex.lib.data.profile.UserLMS;
import com.draledex.lib.data.provider.Promotion;
import com.draledex.lib.data.provider.User;
import com.draledex.lib.ui.messagerie.NewConversationActivity;
import com.draledex.lib.ui.profile.ProfileActivity;
import com.draledex.lib.utils.StringUtils;
import com.studilib.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PopUpConnectedUsers extends PopupWindow{
	
	/**
	 * Application context, so the adapter holds no reference to the activity; activities started
	 * from it need FLAG_ACTIVITY_NEW_TASK.
	 */
	private final Context mContext ;
	private final RecyclerView mRecyclerView ;
	private final UsersAdapter mAdapter ;
	
	public PopUpConnectedUsers(MyAbstractActivity ctx, View popupView, int sizeX, int sizeY, ArrayList<User> connectedUsersList, View anchor) {
		super(popupView, sizeX, sizeY, true);
		
		// A background drawable together with outside-touchable lets a tap outside the window
		// close the popup.
		setBackgroundDrawable( new BitmapDrawable(ctx.getResources(), "" ) );
		setOutsideTouchable(true);
		mContext = ctx.getApplicationContext();
		mRecyclerView = (RecyclerView) popupView.findViewById(R.id.recycler_view_connected_user);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
		mRecyclerView.setHasFixedSize(true);
		mAdapter = new UsersAdapter(ctx, connectedUsersList );
		mRecyclerView.setAdapter( mAdapter );
		showAsDropDown(anchor, 0, 0, Gravity.END);
		
	}
	
	/**
	 * Sorts the passed list in place, makes it the adapter's data, then redraws every row.
	 */
	public void updateConnectedUsers(ArrayList<User> connectedUsersList) {
		
		((UsersAdapter) mRecyclerView.getAdapter() ).initUserList( connectedUsersList );
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Adapter gérant la liste des utlisateur connecté
	 */
	public class UsersAdapter extends RecyclerView.Adapter<UserHolder> {
		private ArrayList<User> mListUsers ;

		final RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(
				DiskCacheStrategy.ALL);
		
		public UsersAdapter(Context context, ArrayList<User> connectedUsersList) {
			
			initUserList( connectedUsersList );
			
		}
		
		/**
		 * The stored reference and the sorted list are the same object, so the caller's list is
		 * reordered too. String.compareTo is case-sensitive: "Bob" sorts before "alice" because
		 * uppercase letters come first.
		 */
		public void initUserList( ArrayList<User> connectedUsersList ){
			mListUsers = connectedUsersList;

			// tri dans l'ordre alphabétique
			Collections.sort(connectedUsersList, new Comparator<User>() {
				@Override
				public int compare(User u1, User u2) {
					return u1.mPseudo.compareTo( u2.mPseudo );
				}
			});
		}

		@Override
		public UserHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			final View v = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.cellule_adapter_popup_users_connected, parent, false);
			return new UserHolder(v);
		}

		@Override
		public void onBindViewHolder(UserHolder holder, int position) {

			final User user = mListUsers.get( position );
			// Internal users get the secondary color, a star marker and the "official" label, and
			// their parcours line is hidden.
			if ( user.mIsInterne ){
				holder.firstName.setTextColor( ContextCompat.getColor( mContext, R.color.secondaryColor ) );
				holder.firstName.setText( user.mPseudo+"  {fa-star} "+mContext.getString(R.string.offical) );
				holder.parcoursInfo.setVisibility(View.GONE);

			} else {
				holder.parcoursInfo.setVisibility(View.VISIBLE);
				holder.firstName.setTextColor( ContextCompat.getColor( mContext, R.color.blue ) );
				holder.firstName.setText( user.mPseudo );
				StringBuilder result = new StringBuilder();
				// Joins parcours names with commas: promotions named A and B give "A, B", and no
				// promotions leave the line empty.
				for(Promotion p:user.mPromotions){
					if(result.length()>0){
						result.append(", ");
					}
					result.append(p.mParcoursName);
				}

				holder.parcoursInfo.setText(result.toString());
			}

			//si l'utilisateur a le droit d'interragir via messagerie on affiche l'icon message (peut être que pour les eleves/étudiants)
			if ( UserLMS.getInstance(mContext).mIsInterne || UserLMS.getInstance(mContext).mUserType != null && !(UserLMS.getInstance(mContext).mUserType.mCode.equals("ELEVE") || UserLMS.getInstance(mContext).mUserType.mCode.equals("PROSPECT"))
					|| !user.mIsInterne && user.mUserType != null
					&& (user.mUserType.mCode.equals("ELEVE") || user.mUserType.mCode.equals("PROSPECT"))){
				// && binds tighter than ||. The icon shows when the viewer is internal, or the
				// viewer's type is neither ELEVE nor PROSPECT, or the listed user is non-internal
				// with type ELEVE or PROSPECT. For example, an ELEVE viewing another ELEVE sees
				// it, but an ELEVE viewing an internal user does not.
				holder.buttonContact.setVisibility(View.VISIBLE);
				holder.buttonContact.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Send_Ga_Timing.sendEvent(mContext, mContext.getString(R.string.GA_CATEGORY_SOCIAL), mContext.getString(R.string.GA_ACTION_MESSAGING), mContext.getString(R.string.GA_EVENT_OPEN_CONNECTED));
						Intent intent = new Intent(mContext, NewConversationActivity.class);
						// idUser is read at click time, so it uses the id written by the latest
						// bind of this holder.
						intent.putExtra("ProfileId", holder.idUser);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
						dismiss();
					}
				});
				
			} else {
				// Rows are recycled, so the icon must be hidden explicitly when the rule fails.
				holder.buttonContact.setVisibility(View.GONE);
			}
			
			// Set on every bind, so both click listeners, which read it later, target the row's
			// current user.
			holder.idUser = user.mId;
			Glide.with(mContext).load(StringUtils.getSmallImageUrl(user.mUrlProfileImg)).apply(requestOptions).into(holder.photo);
			holder.firstName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent profIntent = new Intent(mContext, ProfileActivity.class);
					profIntent.putExtra("arg_profileId", String.valueOf(holder.idUser));
					profIntent.putExtra("arg_user", user );
					profIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(profIntent);
					dismiss();
				}
			});
		}

		@Override
		public int getItemCount() {
			return mListUsers.size() ;
		}
	}

	/**
	 * Caches the row's views; idUser is the only state rewritten on each bind.
	 */
	public static class UserHolder extends RecyclerView.ViewHolder {

		public final TextView firstName ;
		public final TextView parcoursInfo;
		public final ImageView buttonContact ;
		public final ImageView photo ;
		public TextView pseudo ;
		public int idUser ;

		public UserHolder(View itemView) {
			super(itemView);

			buttonContact = (ImageView) itemView.findViewById(R.id.button_popup_profile_contact);
			firstName = (TextView) itemView.findViewById(R.id.tv_popup_profile_info_firstname) ;
			photo = (ImageView) itemView.findViewById( R.id.iv_popup_profile_info_photo );
			parcoursInfo = (TextView) itemView.findViewById(R.id.tv_popup_profile_info_parcours);
		}

	}
}
