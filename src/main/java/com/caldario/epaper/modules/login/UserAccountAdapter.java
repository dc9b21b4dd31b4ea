/*
 * Lists saved accounts on the login screen, one row per UserAccountInfo with an avatar, an
 * identifier and a delete button. A row shows the phone number for phone logins and the numeric
 * user ID otherwise, and an empty avatar URL falls back to a bundled drawable. A delete tap passes
 * the backing list and row position to the AccountDeleteListener, which decides what to remove, so
 * setListener must be called before any row's delete button is tapped.
 */
package com.caldario.epaper.modules.login;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.bean.UserAccountInfo;
import com.caldario.mobilelib.utils.DisplayOptionsFactory;
import com.caldario.mobilelib.utils.ViewHolderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class UserAccountAdapter extends BaseAdapter {
    private List<UserAccountInfo> accounts;
    private Context context;
    private AccountDeleteListener listener;

    public void setListener(AccountDeleteListener listener) {
        this.listener = listener;
    }

    /**
     * The list is kept by reference, so addAccounts and clear edit the caller's list, and both do
     * nothing when it is null.
     */
    public UserAccountAdapter(Context context, List<UserAccountInfo> accounts) {
        this.accounts = accounts;
        this.context = context;
    }

    @Override
    public int getCount() {
        return accounts == null ? 0 : accounts.size();
    }

    @Override
    public Object getItem(int position) {
        if (accounts != null) {
            if (!accounts.isEmpty()) {
                return accounts.get(position);
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when there is no recycled view, and child views are then
            // found through ViewHolderUtils.get.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_login_account, parent, false);
        }

        ImageView avatar = ViewHolderUtils.get(convertView, R.id.login_avatar);
        TextView account = ViewHolderUtils.get(convertView, R.id.login_account);
        ImageView delete = ViewHolderUtils.get(convertView, R.id.login_delete);
        UserAccountInfo userAccountInfo = (UserAccountInfo) getItem(position);
        String url = userAccountInfo.getAvatar();
        if (TextUtils.isEmpty(url)) {
            url = "drawable://" + R.drawable.about_icon;
        }
        ImageLoader.getInstance().displayImage(url, avatar, DisplayOptionsFactory.getAvatarOptions());
        if (userAccountInfo.getPhonelogin()) {
            account.setText(userAccountInfo.getPhoneNumber());
        } else {
            account.setText(String.valueOf(userAccountInfo.getUserId()));
        }

        // A new listener is set on every bind, so a recycled row always reports the position it
        // currently shows.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets the live list, and nothing in this adapter refreshes the
                // widget after a removal, so that refresh has to come from the listener's side.
                listener.onDeleteAccount(accounts, position);
            }
        });

        return convertView;
    }

    public void addAccounts(List<UserAccountInfo> accounts) {
        if (this.accounts != null) {
            this.accounts.addAll(accounts);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        if (accounts != null) {
            accounts.clear();
            notifyDataSetChanged();
        }
    }

}
