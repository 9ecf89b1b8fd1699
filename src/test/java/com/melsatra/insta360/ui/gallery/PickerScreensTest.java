package com.melsatra.insta360.ui.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.melsatra.insta360.IGroupsApi;
import com.melsatra.insta360.R;
import com.melsatra.insta360.model.manager.AirFileManager;
import com.melsatra.insta360.model.manager.model.AirWork;
import com.melsatra.insta360.model.manager.model.LocalWork;
import com.melsatra.insta360.share.model.AirShareManager;
import com.melsatra.insta360.share.ui.single.ShareEditActivity;
import com.melsatra.insta360.util.SystemUtils;
import com.melsatra.insta360one.Start;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The pickers other parts open on the phone's works. */
@RunWith(RobolectricTestRunner.class)
public class PickerScreensTest {

    private final GalleryScreensTest mStart = new GalleryScreensTest();

    @Before
    public void start() throws Exception {
        mStart.start();
    }

    @After
    public void stop() {
        mStart.stop();
    }

    private static ArrayList<AirWork> works(String folder) throws Exception {
        ArrayList<AirWork> works = new ArrayList<>();
        for (String name : Arrays.asList("a.insp", "b.insp", "c.insp")) {
            AirWork work = new AirWork();
            File dir = new File(SystemUtils.getCurrentStoragePath(), folder);
            work.setLocalWork(new LocalWork(GalleryScreensTest.photo(dir, name, 400, 200).getAbsolutePath()));
            works.add(work);
        }
        return works;
    }

    @Test
    public void postPickerSharesTheTappedWorkToTheCommunity() throws Exception {
        ArrayList<AirWork> works = works("post");
        AirFileManager.getInstance().setAirWorkList(AirFileManager.Category.ALL.name(), works);
        // as the post screen opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryShareActivity.class);
        intent.putExtra("search_dirs_folder_name", "Share");
        intent.putExtra("file_list_categories", new String[]{AirFileManager.Category.ALL.name()});
        GalleryShareActivity picker = Robolectric.buildActivity(GalleryShareActivity.class, intent).setup().get();
        RecyclerView list = picker.findViewById(R.id.gallery_recycler_view);
        AirWork tapped = ((GalleryAdapter) list.getAdapter()).getWorks().get(1);
        GalleryScreensTest.click(list, 1);

        // the share flow opens on the tapped work; when its screens report it posted, the picker closes
        Start.next();
        assertTrue(Start.next() instanceof ShareEditActivity);
        assertEquals(Arrays.asList(tapped), AirShareManager.getInstance().getAirWorkList());
        AirShareManager.getInstance().setShareResult(0, null);
        assertEquals(1019, shadowOf(picker).getResultCode());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void albumPickerAddsTheChosenWorksToThePreselectedOne() throws Exception {
        List<AirWork> works = works("album");
        List<List<AirWork>> chosen = new ArrayList<>();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GalleryAppendAlbumActivity.launch(host, works.subList(0, 1), works, new IGroupsApi.IAlbumAddMoreCallBack() {
            @Override
            public void onSuccess(List<AirWork> selected) {
                chosen.add(selected);
            }

            @Override
            public void onCancel() {
            }
        });
        GalleryAppendAlbumActivity picker = Robolectric.buildActivity(GalleryAppendAlbumActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView list = picker.findViewById(R.id.gallery_append_select_recycler_view);
        GalleryAdapter adapter = (GalleryAdapter) list.getAdapter();
        int other = adapter.getWorks().indexOf(works.get(2));
        GalleryScreensTest.click(list, other);
        picker.findViewById(R.id.gallery_append_select_tv_complete).performClick();

        assertTrue(picker.isFinishing());
        assertEquals(1, chosen.size());
        assertTrue(chosen.get(0).containsAll(Arrays.asList(works.get(0), works.get(2))));
        assertEquals(2, chosen.get(0).size());
    }
}
