/*
 * Inflates a layout with a title, a content text and two buttons, and fills them from the
 * arguments in onViewCreated. Each button gets its own instance of the inner click class, which
 * checks the view id to choose which listener method to call, passing this dialog along. Nothing
 * here dismisses the dialog on a tap.
 */
package com.zentafen.library.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.zentafen.library.R;
import com.zentafen.library.entity.UserRelatedInfo;
import com.zentafen.library.listener.NoDoubleClickListener;

/**
 * Question with two buttons: arguments "title", "content" and "userRelatedInfo" (button texts,
 * colours and backgrounds). The listener gets the dialog and closes it itself.
 */
public class UserRelatedDialog extends DialogFragment {
    private UserRelatedListener userRelatedListener;

    public void setUserRelatedListener(UserRelatedListener userRelatedListener) {
        this.userRelatedListener = userRelatedListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied in onCreate so the dialog is created with the library's base dialog style.
        super.setStyle(STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_user_related, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        // Required: if it is missing, the first getter call below fails.
        UserRelatedInfo info = (UserRelatedInfo) args.getSerializable("userRelatedInfo");
        ((TextView) view.findViewById(R.id.dialog_user_related_title_tv)).setText(args.getString("title"));
        ((TextView) view.findViewById(R.id.dialog_user_related_content_tv)).setText(args.getString("content"));
        TextView bt1 = view.findViewById(R.id.dialog_user_related_bt1);
        TextView bt2 = view.findViewById(R.id.dialog_user_related_bt2);
        bt1.setText(info.getButTxt1());
        // The colour values are colour resource ids, resolved against the view's context; the
        // background values are drawable resource ids.
        bt1.setTextColor(ContextCompat.getColor(view.getContext(), info.getButTxtColor1()));
        bt1.setBackgroundResource(info.getButBgResId1());
        bt2.setText(info.getButTxt2());
        bt2.setTextColor(ContextCompat.getColor(view.getContext(), info.getButTxtColor2()));
        bt2.setBackgroundResource(info.getButBgResId2());
        // Separate instances, so any per-instance tap filtering in the parent class applies to
        // each button on its own.
        bt1.setOnClickListener(new ClickListener());
        bt2.setOnClickListener(new ClickListener());
    }

    private class ClickListener extends NoDoubleClickListener {
        @Override
        public void onNoDoubleClick(View v) {
            // Without a listener, taps do nothing, and the dialog stays open.
            if (userRelatedListener == null) return;
            // Any view other than the first button counts as the second.
            if (v.getId() == R.id.dialog_user_related_bt1) userRelatedListener.operateBt1Click(UserRelatedDialog.this);
            else userRelatedListener.operateBt2Click(UserRelatedDialog.this);
        }
    }

    public interface UserRelatedListener {
        void operateBt1Click(DialogFragment dialogFragment);

        void operateBt2Click(DialogFragment dialogFragment);
    }
}
