/*
 * Drives photo picking through the app's screens. A signed-in member opens the albums or the
 * avatar screen and picks from the gallery. The crop screen's result is fed back to that screen,
 * and the upload is checked in the server record and in the file store. Gallery and crop results
 * are handed to the screen by hand with receiveResult, and the pictures are PNG files written to
 * temp files. The avatar test also runs a face server, which is stopped in a finally block.
 */
package com.ixvarex.meetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.ixvarex.meetup.activity.EditAlbumsActivity;
import com.ixvarex.meetup.activity.UploadAvatarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import server.AppServer;
import server.FaceServer;

/**
 * Photos picked from the gallery, cropped, uploaded and saved; the avatar with
 * its face check.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    /** A picture in the gallery: of one colour, or with a round shape on it. */
    private static Uri picture(boolean shape) throws Exception {
        // The picture is 40 by 30 pixels and filled blue. With shape set, a circle of radius 10
        // centred at (20, 15) is drawn with a default Paint, so the picture is no longer one
        // colour.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        if (shape) {
            new Canvas(bitmap).drawCircle(20, 15, 10, new Paint());
        }
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returns a file Uri for the picture, handed back below as the gallery's pick.
        return Uri.fromFile(file);
    }

    /** In the source dialog the screen shows: the gallery, a picture picked there, then its crop. */
    private static void pickFromGallery(FragmentActivity screen) throws Exception {
        pickFromGallery(screen, false);
    }

    private static void pickFromGallery(FragmentActivity screen, boolean shape) throws Exception {
        // Runs posted work so the source dialog is attached before it is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("resourceSelectDialog");
        MeTest.click(dialog.getView().findViewById(R.id.dialog_resource_select_lib_view));
        // The app starts the gallery for a result; that request must be a GET_CONTENT intent. The
        // picture's Uri is then handed back as if it had been picked.
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture(shape)));
        // The pick makes the screen start its crop activity for a result. That activity is created
        // from the intent's component and run through setup, and whatever result it set is passed
        // back to the screen.
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Activity.class.forName is the static Class.forName.
        Activity cropper = Robolectric.buildActivity(Activity.class.forName(crop.getComponent().getClassName()).asSubclass(Activity.class), crop).setup().get();
        shadowOf(screen).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // Lets the screen finish handling the crop result before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addPhotosAndSave() throws Exception {
        AppServer server = Flow.server();
        JsonObject user = Flow.signIn(server, "Ann", 2);
        FragmentActivity main = MainTest.start(server, user);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MeTest.click(MeTest.header(main).findViewById(R.id.me_header_item_albums_view));
        FragmentActivity albums = (FragmentActivity) Flow.open();
        assertEquals(EditAlbumsActivity.class, albums.getClass());
        // no cover yet: nothing to save
        MeTest.clickForToast(albums.findViewById(R.id.header_layout_right_operate_view));
        assertEquals(albums.getString(R.string.cover_null_title), ShadowToast.getTextOfLatestToast());
        // slot 7 is for VIP members only
        MeTest.click(albums.findViewById(com.zentafen.main.R.id.activity_edit_albums_7_ib));
        // A member who is not VIP tapping that slot gets the trial offer screen started instead of
        // a picker.
        assertTrue(Flow.nextStarted().getComponent().getClassName().contains("TryOutVip"));
        MeTest.click(albums.findViewById(com.zentafen.main.R.id.activity_edit_albums_1_ib));
        pickFromGallery(albums);
        MeTest.click(albums.findViewById(com.zentafen.main.R.id.activity_edit_albums_2_ib));
        pickFromGallery(albums);
        // Saving with two photos uploads them and finishes the screen. The server record then
        // holds two album entries and a .jpg avatar.
        MeTest.click(albums.findViewById(R.id.header_layout_right_operate_view));
        Flow.waitFor(albums::isFinishing);
        assertEquals(2, user.getAsJsonArray("albumInfos").size());
        String cover = user.get("avatar").getAsString();
        assertTrue(cover.endsWith(".jpg"));
        // the uploaded file is in the store under its key
        File stored = new File(new File(com.alibaba.sdk.android.oss.OSSClient.STORE, "media-bucket"), cover.substring(cover.indexOf("stis/")));
        assertTrue(stored.isFile());
        // The Me header's photo count shows 2.
        MeTest.shows(main, R.id.me_header_item_photos_count_tv, "2");
    }

    /**
     * The avatar's face check against the face API stand-in: a picture of one colour shows no face
     * (red hint; the next tap picks again), a picture with a shape passes, is uploaded and becomes
     * the avatar.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarNeedsAFace() throws Exception {
        // Stopping the face server in finally means a failing assertion does not leave it running.
        FaceServer face = new FaceServer();
        try {
            AppServer server = Flow.server();
            JsonObject user = Flow.signIn(server, "Ann", 2);
            MainTest.start(server, user);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ARouter.getInstance().build("/app/UploadAvatarActivity").navigation();
            FragmentActivity upload = (FragmentActivity) Flow.open();
            assertEquals(UploadAvatarActivity.class, upload.getClass());
            View submit = upload.findViewById(com.zentafen.main.R.id.activity_upload_avatar_submit_bt);
            View error = upload.findViewById(com.zentafen.main.R.id.activity_upload_avatar_error_iv);
            MeTest.click(submit);
            pickFromGallery(upload, false);
            // The plain picture is rejected: the error icon shows and no avatar is set.
            Flow.waitFor(() -> error.getVisibility() == View.VISIBLE);
            assertFalse(user.has("avatar"));
            MeTest.click(submit);
            // The picture with a shape passes: the screen finishes, the error icon is gone, and
            // the avatar ends in .jpg.
            pickFromGallery(upload, true);
            Flow.waitFor(upload::isFinishing);
            assertEquals(View.GONE, error.getVisibility());
            assertTrue(user.get("avatar").getAsString().endsWith(".jpg"));
        } finally {
            face.stop();
        }
    }
}
