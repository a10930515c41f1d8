package com.dalsalix.euask;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.json.JSONObject;

/**
 * Home tab: a topic list filtered by one category id, with a search box that a vertical swipe
 * collapses or restores. As the adapter's handler it supplies the request URL and parameters for
 * each page.
 */
public class FragmentHome extends Fragment implements View.OnClickListener, TopicListAdapter.TopicListViewAdapterHandler, CategroyView.OnCategroySelected
{

    private View mView=null;
    private CategroyView categoryWin=null;
    private String categroys=null;
    private TopicListAdapter mAdapter;
    private TextView mCaption;
    private EditText  mEditKey;
    private ListView mListView;
    private SwipeRefreshLayout srl;
    private boolean InMove;
    private boolean IsSearchViewHide=false;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The view is built once and cached. Later calls reuse it, so the listeners are attached
        // and the first load runs only once.
        if (mView==null)
        {
            mView= inflater.inflate(R.layout.fram_home_page,null);
            categroys= EuConfig.getConfig(getActivity()).getDefaultCategroys();
            srl = (SwipeRefreshLayout) mView.findViewById(R.id.srl_h_refresh);
            srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
            {
                @Override
                public void onRefresh()
                {
                    // The spinner is cleared as soon as LoadData() returns, not when any data
                    // arrives.
                    mAdapter.LoadData();
                    srl.setRefreshing(false);
                }
            });
            initTitle();
            initTopicList();
        }
        // Runs on every call, including when the cached view is returned, so the list rather than
        // the search box gets focus.
        mListView.requestFocus();
        return mView;
    }

    private void initTitle()
    {
        mCaption =(TextView) mView.findViewById(R.id.textView_h_categroys);
        mCaption.setOnClickListener(this);
        mEditKey=(EditText) mView.findViewById(R.id.edit_h_search);
        mEditKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String key = mEditKey.getText().toString();
                // An empty key does nothing, but true is still returned, so the editor action is
                // always consumed.
                if (!key.isEmpty()) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mEditKey.getWindowToken(), 0);
                    SearchActivity.OpenActivity(getActivity(), key);
                    mEditKey.setText(null);
                }
                return true;
            }
        });
        Button btn = (Button)mView.findViewById(R.id.btn_h_ask);
        btn.setOnClickListener(EuMainActivity.MainActivity);
    }

    private void initTopicList()
    {
        mListView=(ListView) mView.findViewById(R.id.listView_h_topicList);
        // A vertical swipe on the list hides (up) or shows (down) the search box
        mListView.setOnTouchListener(new View.OnTouchListener() {
            private float y;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the search box is animating, gestures are not tracked. Returning false
                // here and below leaves scrolling and clicks to the list.
                if (InMove) return false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        y = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Positive when the finger moved up. For example, down at y=300 and up at
                        // y=250 gives 50, which is past the 20-pixel threshold and hides the box.
                        // A negative value of the same size shows it.
                        float dy = y - event.getY();
                        if (Math.abs( dy) > 20) {
                            HideSearchView(dy > 0);
                            y = event.getY();
                        }
                        break;
                }
                return false;
            }
        });

        mAdapter=new TopicListAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mAdapter);
        mListView.setOnScrollListener(mAdapter);
        mListView.requestFocus();
        mAdapter.LoadData();
    }

    protected void HideSearchView(boolean Hide)
    {
        // A call that asks for the current state does nothing, so repeated swipes in one direction
        // do not restart the animation.
        if (IsSearchViewHide!=Hide)
        {
            ScaleAnimation a;
            IsSearchViewHide=Hide;
            if (IsSearchViewHide)
            {
                // Only the height scales, down to 10%, around the default top-left pivot.
                a=new ScaleAnimation(1,1, 1,0.1f);
            }else{
                a=new ScaleAnimation(1,1, 0.1f,1);
            }
            a.setDuration(200);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    InMove=true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The hide path ends in GONE so the list takes over the box's space. During
                    // the animation the box is INVISIBLE, which keeps its layout space.
                    if (IsSearchViewHide)
                    {
                        mEditKey.setVisibility(View.GONE);
                    }
                    InMove=false;
                }
            });
            mEditKey.setAnimation(a);
            if (IsSearchViewHide)
            {
                mEditKey.setVisibility(View.INVISIBLE);
            }else{
                mEditKey.setVisibility(View.VISIBLE);
            }
        }
    }

    public View getView()
    {
        return mView;
    }

    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId()){
            case R.id.textView_h_categroys:
                // The popup opens only when Categorys.LoadCategroys().loading is 2. In any other
                // state the click is ignored.
                if (Categorys.LoadCategroys().loading==2)
                {
                    // The popup is created once and reused, and the current id is pushed into it
                    // before each show.
                    if (categoryWin==null)
                    {
                        createPopupMenu();
                    }
                    categoryWin.setSelectedId(categroys);
                    categoryWin.showAsDropDown(v);
                }
                break;
        }
    }

    private void createPopupMenu()
    {
        categoryWin=new CategroyView(getActivity());
        categoryWin.setListener(this);
    }

    @Override
    public String getUrl(int page, Map<String, String> params)
    {
        params.put("page",String.valueOf(page));
        params.put("type","all");
        // A null, empty or "0" id sends no category_id, so the request is unfiltered.
        if (categroys!=null&&!categroys.equals("")&&!categroys.equals("0"))
            params.put("category_id",categroys);
        return EuConst.URL_Topics;
    }

    public void onCategroySelected(Categorys.CategoryItem cat)
    {
        // The popup is dismissed before the list reloads with the new id.
        categroys=String.valueOf(cat.id);
        categoryWin.dismiss();
        RefreshList();
    }

    public void updatePage()
    {
        mAdapter.notifyDataSetInvalidated();
    }

    @Override
    public void onDone()
    {
        // Takes whatever id the popup holds as the new filter.
        categroys=categoryWin.getSelectedId();
        RefreshList();
    }

    public void reloadPage()
    {
        // Drops the user's selection and returns to the configured default.
        categroys= EuConfig.getConfig(getActivity()).getDefaultCategroys();
        RefreshList();
    }

    public void RefreshList()
    {
        mAdapter.LoadData();
    }

    public void addTopic(JSONObject item)
    {
        mAdapter.addData(item,0);
    }
}
