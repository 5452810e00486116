package com.galralix.unity.entry;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.TextView;

public class AdviceActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entry_advice);
        TextView adviceTxt = findViewById(R.id.adviceTxt);
        TextView copyrightTxt = findViewById(R.id.copyrightTxt);
        adviceTxt.setText("健康游戏忠告\n抵制不良游戏，拒绝盗版游戏。\n注意自我保护，谨防上当受骗。\n适度游戏益脑，沉迷游戏伤身。\n合理安排时间，享受健康生活。");
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra makes getStringExtra return null, which string concatenation prints
            // as the word null.
            copyrightTxt.setText("游戏著作权人：示例数码工作室\n登记号：" + intent.getStringExtra("copyright"));
        }
        // 3秒后关闭并进入游戏
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 3000);
    }

    // 屏蔽返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        //启动到UnityPlayerActivity
        intent.setClassName(this, "com.galralix.unity.entry.UnityPlayerActivity");
        startActivity(intent);
        //关闭当前activity
        super.finish();
        //关闭当前activity时的转场效果
        overridePendingTransition(0, android.R.anim.fade_out);
    }
}
