/*
 * Stand-in for the Zendesk support SDK (com.zendesk), which no registry serves: a small working
 * desk kept in memory by ZendeskConfig.INSTANCE.  This is the help centre: a plain
 * screen that shows what it was opened with.
 */
package com.zendesk.sdk.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class SupportActivity extends Activity {
    public static final String EXTRA_CATEGORIES_COLLAPSED = "categoriesCollapsed";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Help centre, categories collapsed: "
                + getIntent().getBooleanExtra(EXTRA_CATEGORIES_COLLAPSED, true));
        setContentView(text);
    }

    public static class Builder {
        private boolean categoriesCollapsed = true;

        public Builder withCategoriesCollapsed(boolean collapsed) {
            categoriesCollapsed = collapsed;
            return this;
        }

        public void show(Context context) {
            Intent intent = new Intent(context, SupportActivity.class);
            intent.putExtra(EXTRA_CATEGORIES_COLLAPSED, categoriesCollapsed);
            context.startActivity(intent);
        }
    }
}
