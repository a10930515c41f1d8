package com.dalsalix.euask;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsalix.things.Utils;
import com.dalsalix.views.ListViewAdapter;

import java.util.LinkedHashMap;

/**
 * "More" tab: a menu whose rows are string resource ids. Each id serves as both the row label and
 * the key for what a click opens.
 */
public class FragmentMore extends Fragment implements ListViewAdapter.ListViewAdapterHandler<Integer>, AdapterView.OnItemClickListener {

    private View mView = null;
    private ListViewAdapter<Integer> mAdapter;
    private ListView mList;
    /**
     * Rows shown only to a logged-in user. Insertion order is kept, and it fixes the order in
     * which those rows are added. Values are either web pages or keys handed to TopicListActivity.
     */
    private static LinkedHashMap<Integer,String> UrlMap=null;

    static
    {
        UrlMap=new LinkedHashMap<Integer,String>();
        UrlMap.put(R.string.text_notlogin,EuConst.URL_Userinfo);
        UrlMap.put(R.string.text_u_points,EuConst.URL_Integral);
        UrlMap.put(R.string.text_u_rewards,EuConst.URL_Rewards);
        UrlMap.put(R.string.text_u_transfer,EuConst.URL_Transfer);
        UrlMap.put(R.string.text_u_gfit,EuConst.URL_DoGift);
        UrlMap.put(R.string.text_u_gfits,EuConst.URL_Gift);
        UrlMap.put(R.string.text_u_checking,"in-checking");
        UrlMap.put(R.string.text_u_payment,"waiting-for-payment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.fram_more_page, null);
            mAdapter = new ListViewAdapter<Integer>(this);
            // These two rows are always present. When logged out, the logout row doubles as a
            // login row.
            mAdapter.addData(R.string.text_app_settings,-1);
            mAdapter.addData(R.string.text_logout,-1);
            addUserMenu();
            mList = (ListView) mView.findViewById(R.id.list_u_menu);
            mList.setAdapter(mAdapter);
            mList.setOnItemClickListener(this);
        }
        return mView;
    }

    /**
     * Also called from onResume, so rows appear after a login done in another screen.
     */
    public void updateUserInfo()
    {
        addUserMenu();
        mAdapter.notifyDataSetChanged();
    }

    private void doLogout()
    {
        EuaskApp.Confirm(getActivity(), R.string.msg_logout_comfirm, new EuaskApp.ConfirmListener() {
            @Override
            public void onResult(boolean success)
            {
                if (success){
                    // Logout clears the saved token and the cached user, then removes every
                    // login-only row.
                    EuConfig.getConfig(getContext()).setToken("");
                    EuConfig.getConfig(getContext()).save();
                    EuUser.UserInfo=null;
                    for (Integer res:UrlMap.keySet())
                    {
                        // res must stay an Integer. An int would select a List's remove(int) and
                        // drop rows by index.
                        mAdapter.getData().remove(res);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void addUserMenu()
    {
        // With only the two fixed rows the count is 2, so the rows are added. Afterwards it is 10
        // (2 + 8), so later calls, such as each onResume, add nothing twice.
        if(mAdapter.getCount()<=3 && EuConfig.getConfig(getContext()).IsLogined()) {
            int idx=0;
            for (Integer res: UrlMap.keySet())
            {
                mAdapter.addData(res,idx++);
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        updateUserInfo();
    }

    @SuppressLint("NewApi")
	@Override
    public View getView(int pos, Integer arg, View convertView, ViewGroup parent) {
        View v=convertView;
        if (v==null)
            v=Utils.createView(getContext(),R.layout.control_more_item,null);
        TextView txtCap=(TextView) v.findViewById(R.id.TextView_cm_caption);
        Drawable avt=null;
        if (arg==R.string.text_notlogin){
            if (EuConfig.getConfig(getContext()).IsLogined())
            {
                // Relies on EuUser.UserInfo being set whenever IsLogined() is true.
                txtCap.setText(EuUser.UserInfo.getUserName());
                avt=new BitmapDrawable(EuUser.UserInfo.getLogo());
            }else{
                txtCap.setText(arg);
                avt=getResources().getDrawable(R.drawable.blank_avatar);
            }
        }else if (arg==R.string.text_logout && !EuConfig.getConfig(getContext()).IsLogined())
        {
            txtCap.setText(R.string.text_login);
        }else{
            txtCap.setText(arg);
        }
        // setCompoundDrawables needs explicit bounds. Passing null otherwise clears an avatar left
        // on a recycled row.
        if (avt!=null){
            avt.setBounds(0, 0, avt.getMinimumWidth(), avt.getMinimumHeight());
        }
        txtCap.setCompoundDrawables(avt,null, null,null);
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id)
    {
        Integer res=mAdapter.getItem(pos);
        switch (res){
            case R.string.text_app_settings:
                Intent intent=new Intent(this.getActivity(),SettingsActivity.class);
                // Started on the activity, so the result with SETTINGS_RET reaches the activity,
                // not this fragment.
                getActivity().startActivityForResult(intent, SettingsActivity.SETTINGS_RET);
                break;
            case R.string.text_logout:
                if (!EuConfig.getConfig(getContext()).IsLogined())
                    LoginActivity.OpenActivity(getActivity(),LoginActivity.SIGN_IN);
                else
                    doLogout();
                 break;
            default:
                // Every row other than settings and login/logout requires a login.
                if(!EuConfig.getConfig(getContext()).IsLogined())
                {
                    EuaskApp.showMessage(getActivity(),R.string.msg_notlogin);
                }else{
                    switch (res){
                        case R.string.text_u_checking:
                        case R.string.text_u_payment:
                            // These rows open a topic list, with the map value as its key and the
                            // row label as its title.
                            TopicListActivity.OpenActivity(getActivity(),UrlMap.get(res),getString(res));
                            break;
                        case R.string.text_notlogin:
                            // The profile row uses the user's own URL rather than its map entry.
                            WebActivity.OpenActivity(getActivity(),EuUser.UserInfo.getUserurl(),res);
                            break;
                        case R.string.text_u_settings:
                        case R.string.text_u_points:
                        case R.string.text_u_gfits:
                        case R.string.text_u_rewards:
                        case R.string.text_u_gfit:
                        case R.string.text_u_transfer:
                            WebActivity.OpenActivity(getActivity(),UrlMap.get(res),res);
                            break;
                    }
                }
                break;
        }
    }

}
