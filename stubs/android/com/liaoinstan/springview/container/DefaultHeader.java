// Stand-in for the SpringView pull-to-refresh header: a spinning progress circle.
package com.liaoinstan.springview.container;

import android.content.Context;
import android.widget.ProgressBar;

public class DefaultHeader extends ProgressBar {
    public DefaultHeader(Context context) {
        super(context);
        setIndeterminate(true);
    }
}
