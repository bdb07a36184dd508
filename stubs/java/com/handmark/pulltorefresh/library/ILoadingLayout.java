// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library, not served by any registry): the texts of
// the pull header.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

	void setLastUpdatedLabel(CharSequence label);
}
