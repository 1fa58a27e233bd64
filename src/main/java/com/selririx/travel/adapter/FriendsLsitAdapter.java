/*
 * Binds Friend entries into contact rows for ContactsFragment and implements SectionIndexer, so an
 * alphabet index can jump to the first friend whose sort letter matches. A row for an entry with
 * an id shows the avatar and nickname, and tapping the avatar opens UserInfoActivity with that
 * friend's user id as "targetUserId". An entry with no id gets a separate title layout that is
 * hidden. updataData replaces the list and addMoreData appends to it.
 */
package com.selririx.travel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.selririx.travel.Engine;
import com.selririx.travel.R;
import com.selririx.travel.activity.UserInfoActivity;
import com.selririx.travel.fragment.ContactsFragment;
import com.selririx.travel.vo.Friend;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FriendsLsitAdapter extends BaseAdapter implements SectionIndexer {

    ImageLoader imageLoader;
    ContactsFragment mContext;
    Engine engine;
    LayoutInflater mInflater;

    /**
     * Starts empty, so a null constructor argument leaves the count at 0 instead of failing.
     */
    public ArrayList<Friend> friendsList = new ArrayList<Friend>();

    public FriendsLsitAdapter(ContactsFragment context,
                              ArrayList<Friend> friendsList) {
        mContext = context;
        if (friendsList != null) {
            this.friendsList = friendsList;
        }
        engine = Engine.getInstance();
        // The inflater comes from the fragment's activity, so the adapter has to be built while
        // the fragment is attached.
        mInflater = (LayoutInflater) mContext.getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return friendsList.size();
    }

    @Override
    public Friend getItem(int position) {
        return friendsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void addMoreData(List<Friend> beans) {
        friendsList.addAll(beans);
        notifyDataSetChanged();
    }

    /**
     * A null argument is ignored and the current list and display stay as they are.
     */
    public void updataData(ArrayList<Friend> friends) {
        if (friends != null) {
            this.friendsList = friends;
            notifyDataSetChanged();
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        Friend friend = friendsList.get(position);
        ViewHolder holder = null;
        View view = null;
        // Title rows carry no tag, so a recycled title row fails this check and a fresh friend
        // layout is inflated rather than casting a null holder.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();

            view = mInflater.inflate(R.layout.layout_friend_item, null);

            holder.ivHead = (ImageView) view.findViewById(R.id.ivHead);
            holder.tvName = (TextView) view.findViewById(R.id.tvNickName);
            holder.rlItem = (RelativeLayout) view.findViewById(R.id.rl_Item);

            view.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        String id = friend.getId();
        if (id != null) {

            imageLoader.displayImage(friend.getHeadImg(), holder.ivHead);
            // The user id is stored on the avatar, and the click handler reads it back from the
            // view, so the id always matches the row as it was last bound.
            holder.ivHead.setTag(friend.getUserId());
            holder.ivHead.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String idString = (String) v.getTag();

                    Intent intent = new Intent(mContext.getActivity(),
                            UserInfoActivity.class);
                    intent.putExtra("targetUserId", idString);
                    mContext.getActivity().startActivity(intent);

                }
            });
            holder.tvName.setText(friend.getNickName());
            // The whole Friend is stored on the item layout so that code holding the view can
            // recover the entry.
            holder.rlItem.setTag(friend);
        } else {
            // Entries without an id get a hidden title row
            view = mInflater.inflate(R.layout.layout_friend_item_title, null);
            view.setVisibility(View.GONE);
        }

        return view;
    }

    static class ViewHolder {
        ImageView ivHead;
        TextView tvName;
        RelativeLayout rlItem;
    }

    @Override
    public int getPositionForSection(int section) {

        // Returns -1 when no item starts with the section letter
        for (int i = 0; i < getCount(); i++) {
            String sortStr = friendsList.get(i).getSortLetters();
            // The first sort letter is upper-cased before it is compared with the section's
            // character code; for example, "a…" becomes 'A' (65) and matches section 65.
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the character code of the first sort letter as stored; for example, "B…" yields
        // 66.
        return friendsList.get(position).getSortLetters().charAt(0);
    }

    @Override
    public Object[] getSections() {
        return null;
    }
}
