/*
 * Fragment that shows only the fragment_empty layout, with empty initialisation and message
 * handling.
 */
package com.syvetix.app.ui.article_new;

import android.os.Message;

import com.syvetix.app.R;
import com.syvetix.app.ui.base.BaseFragment;

public class TabEmptyFragement extends BaseFragment {

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_empty;
    }

    @Override
    protected void onHandleMessage(Message msg) {

    }

    @Override
    public void init() {


    }


}
