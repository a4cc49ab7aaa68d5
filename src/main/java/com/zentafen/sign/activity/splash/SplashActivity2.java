/*
 * Entry screen that clears the stored user and sends taps to the login or register route through
 * ARouter. It also turns the service-agreement and privacy-policy phrases inside the agreement
 * text into tappable links. Each link wraps its title and URL in a WebInfo, serializes it with
 * Gson into a deep-link URI built from the app's process name, and opens it with an ACTION_VIEW
 * intent.
 */
package com.zentafen.sign.activity.splash;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.zentafen.library.activity.BaseActivity;
import com.zentafen.library.entity.WebInfo;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.sign.R;

import java.util.Locale;

@Route(path = "/sign/SplashActivity2")
public class SplashActivity2 extends BaseActivity {
    private View signUpEmailView;
    private TextView userAgreementTv;
    private TextView loginTv;

    @Override
    protected boolean onMyCreate(final Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_splash2);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSystemBarTint();
    }

    @Override
    protected void initViews() {
        loginTv = super.findViewById(R.id.activity_splash_login_tv);
        signUpEmailView = super.findViewById(R.id.activity_splash_sign_up_email_view);
        userAgreementTv = super.findViewById(R.id.activity_splash_user_agreement_tv);
        int txtColor = ContextCompat.getColor(this, R.color.colorC5C5C5);
        // setFlags replaces all paint flags, which drops anti-aliasing; the setAntiAlias call
        // below turns it back on.
        loginTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        initAgreement(userAgreementTv, txtColor);
        // The user manager is given null every time this screen builds its views.
        AppUserManager.Instance().setUserInfo(null);
        loginTv.getPaint().setAntiAlias(true);

    }

    @Override
    protected void initListener() {
        signUpEmailView.setOnClickListener(new ClickListener());
        loginTv.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View view) {
        if (view.getId() == R.id.activity_splash_login_tv) {
            ARouter.getInstance().build("/app/LoginActivity").navigation();
        } else if (view.getId() == R.id.activity_splash_sign_up_email_view) {
            ARouter.getInstance().build("/app/RegisterActivity").navigation();
        }
    }

    /**
     * 设置服务协议
     *
     * @param textView 协议文本控件
     * @param txtColor 协议链接文字颜色
     */
    public void initAgreement(TextView textView, int txtColor) {
        // Both phrases must appear in the view's text. If one is missing, indexOf returns -1 and
        // setSpan throws. Only the first occurrence of each phrase is linked.
        String content = textView.getText().toString();
        SpannableString style = new SpannableString(content);
        String privacyPolicyTxt = UIHelper.getString(R.string.privacy_policy);
        String serviceAgreementTxt = UIHelper.getString(R.string.service_agreement);
        String serviceAgreementUrl = Tools.getCompleteUrl("terms");

        TxtClickListener serviceAgreeTxtClick = new TxtClickListener(serviceAgreementTxt, serviceAgreementUrl);

        style.setSpan(new Clickable(serviceAgreeTxtClick, txtColor), content.indexOf(serviceAgreementTxt), (content.indexOf(serviceAgreementTxt) + serviceAgreementTxt.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        String privacyUrl = Tools.getCompleteUrl("privacy");
        TxtClickListener privacyTxtClick = new TxtClickListener(privacyPolicyTxt, privacyUrl);

        style.setSpan(new Clickable(privacyTxtClick, txtColor), content.indexOf(privacyPolicyTxt), (content.indexOf(privacyPolicyTxt) + privacyPolicyTxt.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(style);
        // LinkMovementMethod is what routes taps to the spans. The transparent highlight removes
        // the coloured flash when a link is pressed.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * A link span that forwards taps to a click listener and draws its text underlined in the
     * given colour.
     */
    public static class Clickable extends ClickableSpan {
        private final View.OnClickListener mListener;
        private int color;

        public Clickable(View.OnClickListener l, int color) {
            mListener = l;
            this.color = color;
        }

        /**
         * 重写父类点击事件
         */
        @Override
        public void onClick(View view) {
            mListener.onClick(view);
        }

        /**
         * 重写父类updateDrawState
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            // The base call applies the default link style, and the two lines after it override
            // the underline and colour.
            super.updateDrawState(ds);
            ds.setUnderlineText(true);
            ds.setColor(color);
        }
    }

    /**
     * Non-static so it can use the activity's getApplicationInfo and startActivity. Each instance
     * holds one link's title and target URL.
     */
    public class TxtClickListener extends NoDoubleClickListener {
        public String title;
        public String webUrl;

        public TxtClickListener(String title, String webUrl) {
            this.title = title;
            this.webUrl = webUrl;
        }

        @Override
        public void onNoDoubleClick(View v) {
            WebInfo webInfo = new WebInfo(title, webUrl);
            Uri uri = Uri.parse("stis" + "://" + getApplicationInfo().processName).buildUpon().appendPath("NetWeb").appendPath("params".toLowerCase(Locale.US)).appendQueryParameter("webInfoJson", new Gson().toJson(webInfo)).build();
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }
}
