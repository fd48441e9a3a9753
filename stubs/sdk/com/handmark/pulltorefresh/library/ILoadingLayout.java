package com.handmark.pulltorefresh.library;

// Stand-in for the pull-to-refresh library (not available to this build), written from this app's calls only.
public interface ILoadingLayout {

    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);
}
