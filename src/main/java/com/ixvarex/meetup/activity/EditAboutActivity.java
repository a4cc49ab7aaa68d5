/*
 * Edits the answer to one of four profile questions and sends it as a JSON object with one key.
 * initViews reads the full question list and an optional chosen question from the intent. When a
 * question was chosen, it goes straight to the edit form. Otherwise it lists only the unanswered
 * questions and opens the form when one is tapped. showQuestion stores the shown question in a
 * field, and the save click matches that field against the full list by title to pick its JSON
 * key. A successful save posts a Me tab event and closes the screen.
 */
package com.ixvarex.meetup.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.entity.MainTabType;
import com.zentafen.library.entity.Result;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.UIHelper;
import com.ixvarex.meetup.R;
import com.ixvarex.meetup.adapter.AboutAdapter;
import com.ixvarex.meetup.entity.QuestionInfo;
import com.ixvarex.meetup.presenter.UserPresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Answers one about-me question. "questionInfos" holds the four questions in order; "questionInfo"
 * is the one to edit, or null for an empty slot: then an unanswered question is picked first.
 */
public class EditAboutActivity extends BaseMvpActivity<IBaseView, UserPresenter> implements IBaseView {
    /** JSON keys of the four questions, in the order of "questionInfos". */
    private static final String[] KEYS = {"aboutMe", "headLine", "myFirstDateIdea", "aboutMyMatch"};
    /**
     * The order must match KEYS, because the save loop uses an entry's index here as the index
     * into KEYS.
     */
    private ArrayList<QuestionInfo> questionInfos;
    /**
     * This field is set only by showQuestion. The save view is hidden while the list shows, so a
     * save click happens only after this has been set.
     */
    private QuestionInfo questionInfo;
    private ListView listView;
    private View editLayout;
    private TextView titleTv;
    private EditText contentEt;
    private View rightView;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_edit_about);
        return true;
    }

    @Override
    protected void initViews() {
        // The full list is read before either branch, because both the unanswered filter and the
        // save loop walk it.
        questionInfos = super.getIntent().getParcelableArrayListExtra("questionInfos");
        QuestionInfo info = super.getIntent().getParcelableExtra("questionInfo");
        listView = super.findViewById(R.id.activity_edit_about_list_view);
        editLayout = super.findViewById(R.id.activity_edit_about_edit_layout);
        titleTv = super.findViewById(R.id.activity_edit_about_title_tv);
        contentEt = super.findViewById(R.id.activity_edit_about_content_et);
        rightView = super.findViewById(R.id.header_layout_right_operate_view);
        TextView headerTv = super.findViewById(R.id.header_layout_content_tv);
        headerTv.setText(R.string.lab_about_me);
        if (info != null) {
            showQuestion(info);
        } else {
            // A question counts as open when its answer is null or empty. For example, if aboutMe
            // and myFirstDateIdea are answered, the list shows only headLine and aboutMyMatch.
            List<QuestionInfo> openInfos = new ArrayList<>();
            for (QuestionInfo questionInfo : questionInfos) {
                if (StringUtils.isEmpty(questionInfo.getAnswer())) {
                    openInfos.add(questionInfo);
                }
            }
            listView.setAdapter(new AboutAdapter(this, openInfos));
            // In list mode no question is chosen yet, so the save view is hidden.
            rightView.setVisibility(View.GONE);
        }
    }

    private void showQuestion(QuestionInfo info) {
        questionInfo = info;
        listView.setVisibility(View.GONE);
        // Switching to the form hides the list and shows the save view, so the save click has a
        // question to match.
        editLayout.setVisibility(View.VISIBLE);
        rightView.setVisibility(View.VISIBLE);
        titleTv.setText(info.getContent());
        contentEt.setHint(info.getHint());
        // The current answer is filled in, so an answered question opens ready to be edited.
        contentEt.setText(info.getAnswer());
        UIHelper.showKeyBoard(contentEt);
    }

    @Override
    protected void initListener() {
        rightView.setOnClickListener(clickListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds only the open questions, so this position indexes the filtered
                // list and not questionInfos. That is why the save click looks the key up again by
                // title.
                showQuestion((QuestionInfo) parent.getItemAtPosition(position));
            }
        });
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.header_layout_right_operate_view) {
            String content = contentEt.getText().toString().trim();
            // A trimmed empty text is refused, so an answer cannot be cleared from this screen.
            if (StringUtils.isEmpty(content)) {
                UIHelper.showToast(R.string.not_submit_content);
                return;
            }
            // The question's place in the list names its key, e.g. {"headLine":"..."}.
            for (int i = 0; i < questionInfos.size(); i++) {
                // Titles are compared with equals. Editing the question at index 1 sends
                // {"headLine":"text"}.
                if (questionInfos.get(i).getContent().equals(questionInfo.getContent())) {
                    String json = new Gson().toJson(Collections.singletonMap(KEYS[i], content));
                    mPresenter.updateIntroduction(json, true);
                }
            }
        }
    }

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object attach) {
        // On success the screen closes. On failure it stays open with the text still in the field,
        // so the user can submit again.
        if (result.isSuccess() && result.getCode() == 200) {
            MainTabType[] tabTypes = {MainTabType.Me};
            EventBusManager.Instance().post(tabTypes);
            UIHelper.showToast(R.string.lab_success);
            super.finish();
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }
}
