package com.torralia.android.app.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.octo.android.robospice.SpiceManager;
import com.torralia.android.app.service.RequestService;

/**
 * Base of every screen: sets the layout from getLayout(), shows a loading indicator over the
 * content, and holds the RoboSpice manager for web requests.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private final SpiceManager mSpiceManager = new SpiceManager(RequestService.class);

    /**
     * Created on the first showLoading, centred over the content view.
     */
    private ProgressBar mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
    }

    /**
     * Layout resource of the screen.
     */
    protected abstract int getLayout();

    protected void showLoading() {
        if (mLoading == null) {
            mLoading = new ProgressBar(this);
            mLoading.setIndeterminate(true);
            ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
            content.addView(mLoading, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        mLoading.setVisibility(View.VISIBLE);
        mLoading.bringToFront();
    }

    protected void hideLoading() {
        if (mLoading != null) {
            mLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the request manager, bound to RequestService. Pair it with stopManager().
     */
    protected void startManager(Context context) {
        if (!mSpiceManager.isStarted()) {
            mSpiceManager.start(context);
        }
    }

    protected void stopManager() {
        if (mSpiceManager.isStarted()) {
            mSpiceManager.shouldStop();
        }
    }

    public SpiceManager getManager() {
        return mSpiceManager;
    }
}
