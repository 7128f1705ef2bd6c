/*
 * Supplies login service rows to a list widget; each row has a FontAwesome icon, a title from a
 * string resource and an enter icon. Rows are recycled through a ViewHolder kept in the view's
 * tag. Layout changes depend on the service's icon name and on the current user's mobile and
 * upUserName values taken from AccountManager.
 */
package com.lannoria.sdk.common;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannoria.sdk.R;
import com.lannoria.sdk.account.AccountManager;
import com.lannoria.sdk.account.ZenUserInfo;
import com.lannoria.sdk.widget.androidbootstrap.FontAwesomeText;

import java.util.ArrayList;

public class LoginServiceAdapter extends BaseAdapter {

    private ArrayList<LoginService> services;

    public LoginServiceAdapter(ArrayList<LoginService> services) {
        this.services = services;
    }
    public LoginService getService(int position) {
        // A null list counts as empty, so getCount returns 0 and getService returns null.
        if (services != null) {
            return services.get(position);
        } else {
            return null;
        }
    }
    @Override
    public int getCount() {
        return services == null ? 0 : services.size();
    }

    @Override
    public Object getItem(int position) {
        return getService(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its holder in its tag, which avoids repeating the
        // findViewById lookups.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            // Inflating with no parent means the root layout_ attributes of the row layout are not
            // applied.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cysdk_layout_login_tool_item, null);
            holder = new ViewHolder();
            holder.icon = (FontAwesomeText) convertView.findViewById(R.id.fa_login_tool_logo);
            holder.title = (TextView) convertView.findViewById(R.id.tv_login_tool_title);
            holder.enterIcon = (FontAwesomeText) convertView.findViewById(R.id.fa_login_tool_enter);
            convertView.setTag(holder);
        }
        LoginService loginService = services.get(position);
        holder.icon.setIcon(loginService.getFaIcon());
        ZenUserInfo userInfo= AccountManager.getInstance().getUserInfo();
        if(loginService.getFaIcon().equals("fa-mobile")){
            // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the icon is drawn at 28 sp.
            holder.icon.setTextSize(2, 28);
            holder.icon.setPadding(5,0,0,0);
            // The enter icon is hidden once a mobile number is set; an empty value and "0" both
            // count as no number.
            if(userInfo!=null && !TextUtils.isEmpty(userInfo.getMobile()) && !userInfo.getMobile().equals("0")){
                holder.enterIcon.setVisibility(View.INVISIBLE);
            }


        }else if(loginService.getFaIcon().equals("fa-edit")){
            holder.icon.setPadding(0,5,0,0);

        }else if(loginService.getFaIcon().equals("fa-thumbs-o-up")){
            // The icon grows to 21 sp when the user has no mobile, or when the mobile is "0" and
            // upUserName is 1; separately, the enter icon is hidden whenever upUserName is 1.
            if(userInfo!=null && (TextUtils.isEmpty(userInfo.getMobile()) || (userInfo.getMobile().equals("0") && userInfo.getUpUserName()==1))){

                holder.icon.setTextSize(2, 21);
                holder.icon.setPadding(0,10,10,5);
            }
            if(userInfo!=null && userInfo.getUpUserName()==1){
                holder.enterIcon.setVisibility(View.INVISIBLE);
            }

        }

        holder.title.setText(parent.getContext().getText(loginService.getTitleResId()));
        return convertView;
    }

    static class ViewHolder {

        FontAwesomeText icon;
        TextView title;
        FontAwesomeText enterIcon;
    }
}
