/*
 * Shows a full piece of translated text, passed in the "contents" intent extra, in a single text
 * view under a centred title.
 */
package com.hello.tutor_ko.activity.translator;

import android.os.Bundle;
import android.widget.TextView;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.activity.BaseActivity;

/**
 * 번역 결과 전체 보기. TranslatorAdapter 가 "contents" 로 넘긴 글을 크게 보여준다.
 * 툴바의 뒤로 버튼이나 Back 키로 돌아간다.
 */
public class FullTextActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_text);
        initControl();
    }

    @Override
    protected void initControl() {
        super.initControl();
        setActionBarTitleCenter();
        setTitle(getString(R.string.trans_full_text));

        // Stays null when there is no intent or no such extra, and that null is passed to setText
        // as is.
        String contents = null;
        if (getIntent() != null) {
            contents = getIntent().getStringExtra("contents");
        }
        ((TextView) findViewById(R.id.txt_contents)).setText(contents);
    }
}
