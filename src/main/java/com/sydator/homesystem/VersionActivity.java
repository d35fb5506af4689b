/*
 * Shows a static information screen with two text blocks set in code and a back image that closes
 * it; the view references are looked up once in onCreate and nothing else is kept.
 */
package com.sydator.homesystem;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The activity is its own click listener, so onClick dispatches on view id.
 */
public class VersionActivity extends Activity implements View.OnClickListener {
    private ImageView img_back_to_home;
    private TextView tv_chinese_info = null;
    private TextView tv_english_info = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version);
        // These lookups must follow setContentView, since findViewById searches the layout
        // inflated there; earlier they would return null.
        this.tv_chinese_info = (TextView) findViewById(R.id.tv_chinese_info);
        this.tv_english_info = (TextView) findViewById(R.id.tv_english_info);
        this.img_back_to_home = (ImageView) findViewById(R.id.img_back_to_home);
        this.img_back_to_home.setOnClickListener(this);
        // The leading tabs indent each paragraph's first line.
        this.tv_english_info.setText("\t\t\t\t\tStarlight Technology limited is a professional design & manufacturing company focusing Bluetooth 4.0 (BLE) products and solutions. Products related smart home, smart health, wearable devices and other industries. Special solutions is also can be customized according to customer needs. Please visit the website at http://www.starlight-tech.example");
        this.tv_chinese_info.setText("\t\t\t\t\t\u661f\u5149\u79d1\u6280\u662f\u4e00\u5bb6\u4e13\u4e1a\u7684\u4f4e\u529f\u8017\u84dd\u7259\uff08BLE\uff09\u4ea7\u54c1\u4e0e\u65b9\u6848\u8bbe\u8ba1\u516c\u53f8\u3002\u4ea7\u54c1\u9886\u57df\u6d89\u53ca\u667a\u80fd\u5bb6\u5c45\u3001\u5065\u5eb7\u533b\u7597\u3001\u53ef\u7a7f\u6234\u8bbe\u5907\u7b49\u884c\u4e1a\u3002\u4e5f\u53ef\u6839\u636e\u5ba2\u6237\u7684\u9700\u6c42\u5236\u5b9a\u8bbe\u8ba1\u4e13\u7528\u65b9\u6848\u3002\u66f4\u591a\u4fe1\u606f\u8bf7\u8bbf\u95ee\u661f\u5149\u79d1\u6280\u7f51\u7ad9http://www.starlight-tech.example");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back_to_home:
                enterHomeActivity();
                return;
            // Only the back image registers this listener, so other ids are ignored.
            default:
                return;
        }
    }

    /**
     * Finishing returns to the activity beneath in the back stack rather than starting a new one.
     */
    private void enterHomeActivity() {
        finish();
    }
}
