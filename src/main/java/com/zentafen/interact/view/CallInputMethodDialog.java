/*
 * Shows a chat input dialog with one text field and a send button. On creation the window
 * background is made transparent and the window resizes for the soft keyboard. Once the activity
 * exists, the views are found, the keyboard is opened on the field and the listeners are wired.
 * Text reaches the caller through OnSendListener, from either the button or the keyboard's send
 * action, and the dialog then dismisses itself. Tapping the blank area first closes an open
 * keyboard, and dismisses only when no keyboard is showing.
 */
package com.zentafen.interact.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zentafen.interact.R;
import com.zentafen.library.application.App;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;

/**
 * 聊天界面输入法
 */
public class CallInputMethodDialog extends DialogFragment{

    private EditText contentEt ;
    private View sendView, emptyView ;
    private OnSendListener onSendListener ;

    public void setOnSendListener(OnSendListener onSendListener) {
        this.onSendListener = onSendListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is created, which is why it sits in onCreate and not
        // in onCreateView.
        super.setStyle(STYLE_NORMAL, R.style.Dialog_Top_Bottom_Select);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_call_input_method, container, false) ;
        // The dialog already exists here, because DialogFragment creates it before asking for the
        // content view.
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // ADJUST_RESIZE shrinks the window when the keyboard opens, keeping the input row above
        // it.
        super.getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() returns the root inflated in onCreateView, which is why the lookups happen
        // here.
        View rootView = super.getView() ;
        sendView = rootView.findViewById(R.id.dialog_call_input_method_send_ib) ;
        contentEt = rootView.findViewById(R.id.dialog_call_input_method_content_et) ;
        emptyView = rootView.findViewById(R.id.dialog_call_input_method_empty_view) ;
        UIHelper.showKeyBoard(contentEt);
        initListener();
    }

    private void initListener(){

        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the keyboard open, the first tap only closes it; a later tap with no
                // keyboard closes the dialog.
                if (isShowKeyboard(App.mContext, v)) {//返回当前软键盘是否显示、并作反向操作
                    UIHelper.hideKeyBoard(v);
                } else {
                    dismissAllowingStateLoss();
                }
            }
        });

        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button forwards the text as is, even when empty, and dismisses whether or
                // not a listener is set; the keyboard send action below forwards only non-empty
                // text.
                String content = contentEt.getText().toString() ;//只处理发送事件
                if (onSendListener != null){
                    onSendListener.onSend(content);
                }
                dismissAllowingStateLoss();
            }
        });

        contentEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String content = contentEt.getText().toString();//只处理发送事件
                    // Empty text keeps the dialog open.
                    if (!StringUtils.isEmpty(content)) {
                        if (onSendListener != null) {
                            onSendListener.onSend(content);
                        }
                        dismissAllowingStateLoss();
                    }
                }
                // Returning true for every action id consumes it, so the editor's default handling
                // never runs for any action.
                return true;
            }
        });
    }

    /**
     * 检查软件盘是否显示
     */
    public boolean isShowKeyboard(Context context, View v) {
        // Acts as a probe. hideSoftInputFromWindow returns true only when it actually hid a
        // visible keyboard, so the keyboard is shown again at once and true reports it was open;
        // false means none was showing.
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);//返回当前软键盘是否显示、并作反向操作
        // 隐藏软键盘
        if (imm.hideSoftInputFromWindow(v.getWindowToken(), 0)) {
            imm.showSoftInput(v, 0);
            return true;
        } else {
            return false;
        }
    }
    //-------------------------------函数式接口-----------------------------------------

    public interface OnSendListener{

        /**
         * Receives the raw text, which can be empty when it comes from the send button.
         */
        void onSend(String content) ;
    }

}
