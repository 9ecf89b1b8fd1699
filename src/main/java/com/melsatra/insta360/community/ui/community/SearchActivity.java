/*
 * Hosts two search pages, tags and users, in a tabbed pager under a single search field. Every
 * text change goes to startSearch of the selected page, and switching tabs re-runs the current
 * text on the newly selected page and swaps the field's hint. The pages live in mFragments,
 * indexed by tab position, which both the adapter and the listeners read. Pressing the keyboard's
 * search action on the tag page records the entry, stores it in history and opens TagActivity for
 * the typed tag.
 */
package com.melsatra.insta360.community.ui.community;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.community.analytics.UmengCommunityAnalytics;
import com.melsatra.insta360.community.ui.AirCommunityController;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;

public class SearchActivity extends FrameworksActivity {
    ViewPager mViewPager;

    EditText mEdSearch;

    TabLayout mTabLayout;

    /**
     * Page instances by tab position, 0 for tags and 1 for users; the adapter replaces entries
     * with the instances it actually attaches.
     */
    private BaseSearchFragment[] mFragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_index);

        // init string
        ((TextView) findViewById(R.id.search_cancel)).setText(FrameworksStringUtils.getInstance().getString(
                R.string.cancel));

        mViewPager = (ViewPager) findViewById(R.id.community_search_container);
        mEdSearch = (EditText) findViewById(R.id.search_edit);
        mTabLayout = (TabLayout) findViewById(R.id.community_search_tabs);

        UmengCommunityAnalytics.Community_EnterSearch();

        SearchTagsFragment searchTagsFragment = SearchTagsFragment.newInstance();
        SearchUsersFragment searchUsersFragment = SearchUsersFragment.newInstance();
        mFragments = new BaseSearchFragment[]{searchTagsFragment, searchUsersFragment};

        // FragmentPagerAdapter returns the pre-built instances; after state restore the pager
        // reuses restored fragments, so instantiateItem stores those in mFragments.
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments[position];
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // super.instantiateItem hands back a fragment the fragment manager already holds
                // when there is one, which is why the stored entry is replaced.
                BaseSearchFragment fragment = (BaseSearchFragment) super.instantiateItem(container, position);
                mFragments[position] = fragment;
                return fragment;
            }

            @Override
            public int getCount() {
                return mFragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Each tab's title comes from its fragment.
                return ((BaseSearchFragment) getItem(position)).getTabName();
            }
        });
        // With only two pages, a limit of 2 keeps both alive, so neither page's view and state is
        // torn down when switching.
        mViewPager.setOffscreenPageLimit(2);
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The new page gets the current text; a page that already holds this query can
                // skip the request, as SearchTagsFragment does when the value is unchanged.
                mFragments[tab.getPosition()].startSearch(mEdSearch.getText().toString());
                mEdSearch.setHint(mFragments[tab.getPosition()].getHintName());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        mEdSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit, so each keystroke starts a search on the selected page.
                mFragments[mTabLayout.getSelectedTabPosition()].startSearch(mEdSearch.getText().toString());
            }
        });
        mEdSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The action only counts on the tag page with non-empty text; returning false lets
                // the editor keep its default handling of the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && !TextUtils.isEmpty(mEdSearch.getText().toString())
                        && mTabLayout.getSelectedTabPosition() == 0) {
                    // Records the entry with "search" as its source.
                    AirCommunityController.getInstance().tagEntry(FrameworksApplication.getInstance()
                            .getEventId(), mEdSearch.getText().toString(), "search", null);
                    // The typed text is saved as tag history before the tag screen opens.
                    searchTagsFragment.addHistory(mEdSearch.getText().toString());
                    TagActivity.launch(SearchActivity.this, mEdSearch.getText().toString(), null);
                }
                return false;
            }
        });
        // Sets the hint for the tab selected during setup, since the listener above is added after
        // setup and misses that first selection.
        mEdSearch.setHint(mFragments[mTabLayout.getSelectedTabPosition()].getHintName());

        findViewById(R.id.search_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The query left in the field is reported when the user cancels.
                UmengCommunityAnalytics.Community_QuitSearch(mEdSearch.getText().toString());
                finish();
            }
        });
    }
}
