/*
 * Builds a fixed list of four cards when the view is created and shows them in a vertical
 * RecyclerView through MoreItemAdapter. Each card carries a click action. Two of them open app
 * store pages, one for another package and one for this app, and two open social pages through
 * AppUtils. The Facebook-page and rate actions also write false to their notification preference
 * keys. The list is made once per view and is never reloaded.
 */
package com.tools.bucket.lab.superapplock.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tools.bucket.lab.prefs_repository.PrefsRepository;
import com.tools.bucket.lab.superapplock.R;
import com.tools.bucket.lab.superapplock.adapters.MoreItemAdapter;
import com.tools.bucket.lab.superapplock.models.recycler_view.action_items.ActionItem;
import com.tools.bucket.lab.superapplock.models.recycler_view.action_items.MoreItem;
import com.tools.bucket.lab.superapplock.utils.AppUtils;
import com.tools.bucket.lab.superapplock.utils.PrefsProvider;

import java.util.ArrayList;
import java.util.List;

public class MoreTabFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more_tab, container, false);
        // Final so the click actions below can capture it. Every action uses the view's context.
        final Context context = view.getContext();

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        List<MoreItem> moreItemList = new ArrayList<>();

        // Where the other cards pass button text, a colour, an icon and a button background, this
        // card passes null and zeros. Instead it passes the store badge drawable as its ninth
        // argument.
        MoreItem roundScreenCornersItem = new MoreItem(
                context.getString(R.string.more_out_apps),
                R.drawable.round_screen_corners_icon,
                context.getString(R.string.round_screen_corners_title),
                context.getString(R.string.round_screen_corners_description),
                null,
                0,
                0,
                0,
                R.drawable.get_it_on_google_play_button,
                new ActionItem.Action() {
                    @Override
                    public void executeAction() {
                        // Opens the store page for a different package, not for this app.
                        AppUtils.openAppStorePage(context, "com.tools.bucket.lab.roundscreencorners");
                    }
                });

        moreItemList.add(roundScreenCornersItem);

        MoreItem toolsBucketLabFacebookPageItem = new MoreItem(
                context.getString(R.string.more_social_media),
                R.drawable.tools_bucket_lab_facebook_banner,
                context.getString(R.string.tools_bucket_lab_facebook_title),
                context.getString(R.string.tools_bucket_lab_facebook_description),
                context.getString(R.string.tools_bucket_lab_facebook_button),
                R.color.colorFacebookText,
                R.drawable.facebook_like_icon,
                R.drawable.general_button_facebook,
                0,
                new ActionItem.Action() {
                    @Override
                    public void executeAction() {
                        AppUtils.openFacebookPage(context, "SampleAppStudio", "100000000000001");
                        // Set to false right after the page-opening call. Nothing here checks
                        // whether the page actually opened.
                        PrefsRepository.setValue(PrefsProvider.KEY_ENABLED_FACEBOOK_PAGE_LIKE_NOTIFICATION, false);
                    }
                });

        moreItemList.add(toolsBucketLabFacebookPageItem);

        // Its first argument is null, where the other three cards pass a section string.
        MoreItem toolsBucketLabTwitterPageItem = new MoreItem(
                null,
                R.drawable.tools_bucket_lab_twitter_banner,
                context.getString(R.string.tools_bucket_lab_twitter_title),
                context.getString(R.string.tools_bucket_lab_twitter_description),
                context.getString(R.string.tools_bucket_lab_twitter_button),
                R.color.colorTwitterText,
                R.drawable.ic_twitter_white,
                R.drawable.general_button_twitter,
                0,
                new ActionItem.Action() {
                    @Override
                    public void executeAction() {
                        AppUtils.openTwitterPage(context, "SampleAppStudio", "100000000000000002");
                    }
                });

        moreItemList.add(toolsBucketLabTwitterPageItem);

        MoreItem rateProvideBugsItem = new MoreItem(
                context.getString(R.string.more_rate_us),
                R.drawable.rate_stars_banner,
                context.getString(R.string.rate_us_title),
                context.getString(R.string.rate_us_description),
                context.getString(R.string.rate_us_button),
                R.color.colorTextLight,
                R.drawable.pen_icon,
                R.drawable.general_button_rate,
                0,
                new ActionItem.Action() {
                    @Override
                    public void executeAction() {
                        // Uses this app's own package name, so the store page shown is for this
                        // app.
                        String packageName = context.getPackageName();
                        AppUtils.openAppStorePage(context, packageName);
                        PrefsRepository.setValue(PrefsProvider.KEY_ENABLED_RATE_NOTIFICATION, false);
                    }
                });

        moreItemList.add(rateProvideBugsItem);

        // The adapter receives the list once, and this fragment does not change the list
        // afterwards.
        MoreItemAdapter adapter = new MoreItemAdapter(moreItemList);
        recyclerView.setAdapter(adapter);

        return view;
    }
}
