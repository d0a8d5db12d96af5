/*
 * Shows either the privacy policy or the FAQ. The "key_policy" intent extra picks the title string
 * and an asset file, and the file's text is rendered as HTML.
 */
package com.welmevan.halloween.collections;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.welmevan.halloween.collections.config.RingtoneCacheUtils;

import java.io.IOException;
import java.io.InputStream;

public class PolicyActivity extends BaseAdActivity {

    private final String policyPage = "policy";
    private final String faqPage = "faq";

    /**
     * "key_policy" maps to the asset "policy" and "key_faq" to "faq"; any other key gives empty
     * text without reading assets.
     */
    private String loadContentForKey(String key) {
        String assetFileName;
        if ("key_policy".equals(key)) {
            assetFileName = policyPage;
        } else if (key.equals("key_faq")) {
            assetFileName = faqPage;
        } else {
            return "";
        }
        return readAssetText(assetFileName);
    }
    /**
     * An IOException while opening or reading gives an empty string, so the screen shows no text
     * instead of failing.
     */
    private String readAssetText(String assetFileName) {
        String result;
        try {
            InputStream is = getApplicationContext().getAssets().open(assetFileName);
            result = RingtoneCacheUtils.readStream(is);
        } catch (IOException e) {
            e.printStackTrace();
            result ="";
        }
        return result;
    }

    /**
     * Uses the same two keys as loadContentForKey; any other key gives an empty title.
     */
    private String getTitleForKey(String key) {
        String title;
        if (key.equals("key_policy")) {
            title = getString(R.string.privacy_policy);
        } else if (key.equals("key_faq")) {
            title = getString(R.string.faq);
        } else {
            return "";
        }
        return title;
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_policy);
        getSupportActionBar().hide();

        // The extra named "key_policy" carries the page key, either "key_policy" or "key_faq".
        String key = getIntent().getStringExtra("key_policy");
        TextView text= (TextView) findViewById(R.id.name_title);
        text.setText(getTitleForKey(key));
        TextView contentTxt = (TextView) findViewById(R.id.text_info);
        contentTxt.setText(Html.fromHtml(loadContentForKey(key)));
    }

    public void clickBack(View view) {
        super.onBackPressed();
    }


}
