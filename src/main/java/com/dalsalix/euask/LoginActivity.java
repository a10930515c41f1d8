package com.dalsalix.euask;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.dalsalix.compont.HttpData;
import com.dalsalix.compont.WaitingWindow;
import com.dalsalix.views.CustomLayout;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * One screen for sign-in, sign-up and password reset, switched by mType. All three requests report
 * to onHttpCompleted, which picks its branch by mType.
 */
public class LoginActivity extends WiseActivity implements HttpData.HttpCompleted<JSONObject>, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Intent extra that holds the starting mode: SIGN_IN, SIGN_UP or SIGN_FORGOT.
     */
    public static final String MTYPE = "mtype";
    /**
     * Request code used by OpenActivity. Callers match it in onActivityResult.
     */
    public static final int ACTIVITY_RET=2306;

    public static final int SIGN_IN=0;
    public static final int SIGN_UP=1;
    public static final int SIGN_FORGOT=2;

    private EditText editUsername;
    private EditText editPassword;
    private EditText editEmail;
    private TextView textCaption;
    private CheckBox ckPriv;
    private CheckBox ckTerm;
    private TextView textRegister;
    private TextView textForgot;
    private TextView textPrivacy;
    private TextView textTerms;
    private CustomLayout layEmail;
    private CustomLayout layPSS;
    private Button btnLogin;
    private View linearBottom;
    private int mType=SIGN_IN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_login);
        textCaption=(TextView)findViewById(R.id.textView_logon_caption);
        textRegister= (TextView)findViewById(R.id.textView_register);
        textRegister.setOnClickListener(this);
        textForgot= (TextView)findViewById(R.id.textView_forgot);
        textForgot.setOnClickListener(this);
        textPrivacy=(TextView)findViewById(R.id.text_l_perivacy);
        textPrivacy.setOnClickListener(this);
        // Wraps the layout's label in <u> so it renders underlined like a link.
        textPrivacy.setText(Html.fromHtml(String.format("<u>%s</u>",textPrivacy.getText())));
        textTerms=(TextView)findViewById(R.id.text_l_terms);
        textTerms.setText(Html.fromHtml(String.format("<u>%s</u>",textTerms.getText())));
        textTerms.setOnClickListener(this);

        editEmail =(EditText) findViewById(R.id.edit_login_email);
        editPassword=(EditText) findViewById(R.id.edit_password);
        editUsername=(EditText) findViewById(R.id.edit_username);
        ckPriv=(CheckBox)findViewById(R.id.checkBox_l_priv);
        ckPriv.setOnCheckedChangeListener(this);
        ckTerm=(CheckBox)findViewById(R.id.checkBox_l_term);
        ckTerm.setOnCheckedChangeListener(this);

        btnLogin=(Button)findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);
        layEmail=(CustomLayout)findViewById(R.id.layout_l_email);
        layPSS=(CustomLayout)findViewById(R.id.layout_l_password);
        linearBottom=findViewById(R.id.linear_l_bottom);
        // A missing extra starts the screen in SIGN_IN.
        setViewType(getIntent().getIntExtra(MTYPE,SIGN_IN));
    }

    /**
     * Only the listed views change per mode, so SIGN_FORGOT leaves textRegister as the previous
     * mode set it. The username field stays in every mode because all three requests send it.
     */
    public void setViewType(int type)
    {
        mType=type;
        switch (mType)
        {
            case SIGN_IN:
                editUsername.requestFocus();
                layEmail.setVisibility(View.GONE);
                layPSS.setVisibility(View.VISIBLE);
                btnLogin.setText(R.string.text_login);
                textForgot.setVisibility(View.VISIBLE);
                textForgot.setText(R.string.text_forgot);
                textRegister.setVisibility(View.VISIBLE);
                textCaption.setText(R.string.text_login);
                textRegister.setText(R.string.text_register);
                textForgot.setVisibility(View.VISIBLE);
                linearBottom.setVisibility(View.GONE);
                btnLogin.setEnabled(true);
                break;
            case SIGN_UP:
                editEmail.requestFocus();
                layEmail.setVisibility(View.VISIBLE);
                layPSS.setVisibility(View.VISIBLE);
                btnLogin.setText(R.string.text_register);
                // INVISIBLE rather than GONE keeps the link's space in the sign-up layout.
                textForgot.setVisibility(View.INVISIBLE);
                textRegister.setVisibility(View.VISIBLE);
                textCaption.setText(R.string.text_register);
                textRegister.setText(R.string.text_login);
                linearBottom.setVisibility(View.VISIBLE);
                break;
            case SIGN_FORGOT:
                editEmail.requestFocus();
                layEmail.setVisibility(View.VISIBLE);
                layPSS.setVisibility(View.GONE);
                btnLogin.setText(R.string.text_submit);
                textForgot.setVisibility(View.GONE);
                textCaption.setText(R.string.text_forgot);
                linearBottom.setVisibility(View.GONE);
                btnLogin.setEnabled(true);
                break;
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()){
            case R.id.btn_l_back:
                finish();
                break;
            case R.id.textView_register:
                // The register link toggles: from sign-in or reset it goes to sign-up, and from
                // sign-up back to sign-in.
                switch (mType){
                    case SIGN_FORGOT:
                    case SIGN_IN:
                        setViewType(SIGN_UP);
                        break;
                    case SIGN_UP:
                        setViewType(SIGN_IN);
                        break;
                }
                break;
            case R.id.textView_forgot:
                setViewType(SIGN_FORGOT);
                break;
            case R.id.text_l_perivacy:
                WebActivity.OpenActivity(this,EuConst.URL_Privacy,textPrivacy.getText().toString());
                break;
            case R.id.text_l_terms:
                WebActivity.OpenActivity(this,EuConst.URL_Terms,R.string.text_regTerms);
                break;
            case R.id.btn_login:
                switch(mType){
                    // A break inside these blocks leaves the mode switch, so a missing field stops
                    // the request once its message is shown.
                    case SIGN_FORGOT:
                        {
                            String email=editEmail.getText().toString();
                            if (email==null ||email.equals(""))
                            {
                                EuaskApp.showMessage(this,R.string.msg_inputemail);
                                break;
                            }
                            // Only the username is trimmed. Email and password are sent as typed.
                            String username=editUsername.getText().toString().trim();
                            if (username==null ||username.equals(""))
                            {
                               EuaskApp.showMessage(this,R.string.msg_inputusername);
                               break;
                            }
                            doForgot(username,email);
                        }
                        break;
                    case SIGN_UP:
                        // Rechecked here because the button's enabled state changes only when a
                        // box is toggled, not on entering sign-up. With either box unchecked, the
                        // click does nothing.
                        if(ckPriv.isChecked() && ckTerm.isChecked())
                        {
                            String email=editEmail.getText().toString();
                            if (email==null ||email.equals(""))
                            {
                                EuaskApp.showMessage(this,R.string.msg_inputemail);
                                break;
                            }
                            String username=editUsername.getText().toString().trim();
                            if (username==null ||username.equals(""))
                            {
                                EuaskApp.showMessage(this,R.string.msg_inputusername);
                                break;
                            }
                            String password=editPassword.getText().toString();
                            if (password==null ||password.equals(""))
                            {
                                EuaskApp.showMessage(this,R.string.msg_inputpassword);
                                break;
                            }
                            doRegister(username,password,email);
                        }
                        break;
                    case SIGN_IN:
                        {
                            String username=editUsername.getText().toString().trim();
                            if (username==null ||username.equals(""))
                            {
                                EuaskApp.showMessage(this,R.string.msg_inputusername);
                                break;
                            }
                            String password=editPassword.getText().toString();
                            if (password==null ||password.equals(""))
                            {
                                EuaskApp.showMessage(this,R.string.msg_inputpassword);
                                break;
                            }
                            doLogin(username,password);
                        }
                        break;
                }
                break;
        }
    }

    private void doRegister(String username,String password,String email)
    {
        HashMap<String,String> data=new HashMap<String,String>();
        data.put("username",username);
        data.put("password",password);
        data.put("email",email);

        // The waiting window stays up until onHttpCompleted hides it, on success or error.
        WaitingWindow.showWaiting(this,null, R.drawable.big_progress);
        HttpData.asyncPostUrl(EuConst.URL_Signup, data, this);
    }

    private void doForgot(String username,String email)
    {
        HashMap<String,String> data=new HashMap<String,String>();
        data.put("username",username);
        data.put("email",email);

        WaitingWindow.showWaiting(this,null, R.drawable.big_progress);
        HttpData.asyncPostUrl(EuConst.URL_Forgot, data, this);
    }

    private void doLogin(String username,String password)
    {
        HashMap<String,String> data=new HashMap<String,String>();
        // One field carries either value, so sign-in accepts a username or an email.
        data.put("email_or_username",username);
        data.put("password",password);

        WaitingWindow.showWaiting(this,null, R.drawable.big_progress);
        HttpData.asyncPostUrl(EuConst.URL_Login, data, this);
    }

    @Override
    public void onHttpCompleted(JSONObject json,String url)
    {
        // The callback may arrive off the UI thread, so view work is posted with runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                WaitingWindow.hideWaiting(LoginActivity.this,null);
            }
        });
        // A null result keeps the generic error. With JSON, optString gives "" for a missing
        // "err", so only an absent or empty "err" counts as success.
        String err= getResources().getString(R.string.err_unknow);
        if (json!=null) err=json.optString("err");
        if(!"".equals(err))
        {
            final String tmp=err;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EuaskApp.showMessage(LoginActivity.this,tmp);
                }
            });
        }else{
            // mType is read when the reply arrives, so it must still be the mode of the request
            // that was sent.
            switch (mType)
            {
                case SIGN_IN:
                    // optString yields "" when accessToken is missing. The token is saved before
                    // the user info is fetched, and the screen closes only once that fetch calls
                    // back.
                    EuConfig.getConfig(this).setToken(json.optString("accessToken"));
                    EuConfig.getConfig(this).save();
                    setResult(Activity.RESULT_OK,null);
                    EuUser.updateUserInfo(this,new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                    break;
                case SIGN_UP:
                    // Registration succeeded: log in right away with the same credentials
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // mType is switched first so the sign-in reply takes the SIGN_IN
                            // branch. The fields are read on the UI thread and reused unchanged,
                            // while the layout stays in sign-up form.
                            mType=SIGN_IN;
                            String username=editUsername.getText().toString().trim();
                            String password=editPassword.getText().toString();
                            doLogin(username,password);
                        }
                    });
                    break;
                case SIGN_FORGOT:
                    final String s=json.optString("meg");
                    // A reset does not log the user in, so the caller gets RESULT_CANCELED. The
                    // server's "meg" text is shown before the screen closes.
                    setResult(Activity.RESULT_CANCELED);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EuaskApp.showMessage(LoginActivity.this,s);
                            finish();
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Results come back to from's onActivityResult with ACTIVITY_RET. mType is the starting mode.
     */
    public static void OpenActivity(Activity from,int mType)
    {
        Intent intent=new Intent(from,LoginActivity.class);
        intent.putExtra(MTYPE,mType);
        from.startActivityForResult(intent,ACTIVITY_RET);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The button is enabled only while both boxes are checked. The boxes show only in
        // sign-up; the other modes enable the button again.
        btnLogin.setEnabled(ckPriv.isChecked() && ckTerm.isChecked());
    }
}
