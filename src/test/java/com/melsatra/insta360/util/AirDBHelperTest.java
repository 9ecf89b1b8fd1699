/*
 * Robolectric tests for AirDBHelper's Realm helpers: the gallery sample list, kept one row per
 * sample id, and the waterproof offset stored per camera serial. sampleRealm opens the named
 * sample Realm. samples builds DBSample rows whose thumb is a prefix plus the id, and find picks a
 * row out of a query result by id or returns null.
 */
package com.melsatra.insta360.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.melsatra.insta360.model.api.airresult.struct.ApiSample;
import com.melsatra.insta360.model.application.GroupsRealmLibraryModule;
import com.melsatra.insta360.ui.gallery.struct.DBSample;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AirDBHelperTest {

    /** The Realm that AirGallerySamplesManager opens for the sample list. */
    private static Realm sampleRealm() {
        // deleteRealmIfMigrationNeeded drops stored data on a schema change instead of failing to
        // open.
        return Realm.getInstance(new RealmConfiguration.Builder()
                .name("air.realm.sample")
                .modules(new GroupsRealmLibraryModule())
                .deleteRealmIfMigrationNeeded()
                .build());
    }

    private static RealmList<DBSample> samples(String thumb, int... ids) {
        RealmList<DBSample> list = new RealmList<>();
        for (int id : ids) {
            ApiSample apiSample = new ApiSample();
            apiSample.id = id;
            // The prefix plus id, such as old1 or new2, shows which add wrote a row.
            apiSample.thumb = thumb + id;
            apiSample.origin = "sample" + id + ".insp";
            list.add(new DBSample(apiSample, true));
        }
        return list;
    }

    private static DBSample find(RealmList<DBSample> list, int id) {
        for (DBSample sample : list) {
            // A null result for a missing id is what the removal test checks for.
            if (sample.realmGet$id() == id) {
                return sample;
            }
        }
        return null;
    }

    @Test
    public void gallerySamplesAreStoredAndAServerRefreshUpdatesThemById() {
        Realm realm = sampleRealm();
        // The two adds share id 2. Row 1 keeps old1, row 2 takes new2 from the second add, and row
        // 3 is added, giving three rows in all.
        AirDBHelper.addDBSamples(realm, samples("old", 1, 2));
        AirDBHelper.addDBSamples(realm, samples("new", 2, 3));

        RealmList<DBSample> stored = AirDBHelper.queryDBSamples(realm);
        assertEquals(3, stored.size());
        assertEquals("old1", find(stored, 1).realmGet$thumb());
        assertEquals("new2", find(stored, 2).realmGet$thumb());
        assertEquals("new3", find(stored, 3).realmGet$thumb());
    }

    @Test
    public void aSampleTheUserDeletedStaysInvalidAfterARefreshUntilRemoved() {
        Realm realm = sampleRealm();
        AirDBHelper.addDBSamples(realm, samples("t", 10));
        // After being marked invalid, a refresh with the same id rewrites the row but must keep
        // isValid false.
        AirDBHelper.setDBSampleValid(realm, 10, false);
        AirDBHelper.addDBSamples(realm, samples("t", 10));
        assertFalse(find(AirDBHelper.queryDBSamples(realm), 10).realmGet$isValid());

        // Only an explicit removal deletes the row, after which find returns null.
        AirDBHelper.removeDBSample(realm, 10);
        assertNull(find(AirDBHelper.queryDBSamples(realm), 10));
    }

    @Test
    public void aWaterproofOffsetIsFoundAgainForTheSameCameraSerial() {
        // The default Realm as OneApplication sets it up and the stitch presenter opens it.
        Realm.init(RuntimeEnvironment.getApplication());
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                .name("air.realm")
                .modules(new GroupsRealmLibraryModule())
                .deleteRealmIfMigrationNeeded()
                .build());

        // Two offsets are stored for one serial: the query must return the later one, and an
        // unknown serial must give null.
        AirDBHelper.dbAddCameraWaterproofInfo(Realm.getDefaultInstance(), "SERIAL-A", "offset-1");
        AirDBHelper.dbAddCameraWaterproofInfo(Realm.getDefaultInstance(), "SERIAL-A", "offset-2");

        assertEquals("offset-2", AirDBHelper.dbQueryCameraWaterproofOffset(Realm.getDefaultInstance(), "SERIAL-A"));
        assertNull(AirDBHelper.dbQueryCameraWaterproofOffset(Realm.getDefaultInstance(), "SERIAL-B"));
    }
}
