package com.welrenex.baarapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.welrenex.baarapp.backend.BackendServer;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** The profile form opened from the drawer header; files come back from the pickers as the system hands them. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserProfileEditTest extends AppTestBase {

    static View header(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
    }

    /** Opens the form from the drawer header and waits until it has loaded the profile. */
    static UserProfileEditActivity openProfile(MainActivity main) {
        header(main).findViewById(R.id.editprofile).performClick();
        final UserProfileEditActivity form = next(main);
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return text(form, R.id.edit_email).length() > 0; }
        });
        return form;
    }

    /** Presses the button that opens a picker and hands the picked file back as the system would. */
    static void pick(Activity form, int button, File file) {
        form.findViewById(button).performClick();
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** True once the view shows a picture whose top-left pixel has the colour. The device's clock runs on
     *  meanwhile, as Picasso hands its pictures to the screen in timed batches. */
    static Callable<Boolean> shows(final ImageView view, final int color) {
        return new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Drawable d = view.getDrawable();
                return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getPixel(0, 0) == color;
            }
        };
    }

    @Test
    public void pickPhotoCvAndLetterThenUpdate() throws Exception {
        MainActivity main = newUser();
        UserProfileEditActivity form = openProfile(main);
        assertEquals("Awa", text(form, R.id.edit_user_name));
        assertEquals("Traore", text(form, R.id.edit_surname));
        assertEquals("70000000", text(form, R.id.edit_mobile));
        assertEquals("", text(form, R.id.edit_cv));

        // a gallery app on the device, and the files the user picks
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "Gallery";
        shadowOf(form.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), gallery);
        File photo = new File(form.getCacheDir(), "me.png");
        BufferedImage image = new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 6; x++) for (int y = 0; y < 4; y++) image.setRGB(x, y, 0x336699);
        ImageIO.write(image, "png", photo);
        File cv = new File(form.getCacheDir(), "my_cv.pdf");
        Files.write(cv.toPath(), "%PDF-1.4 curriculum".getBytes("UTF-8"));
        File letter = new File(form.getCacheDir(), "letter.txt");
        Files.write(letter.toPath(), "Dear employer".getBytes("UTF-8"));

        pick(form, R.id.profile_image_edit_button, photo);
        pick(form, R.id.search_cv, cv);
        pick(form, R.id.search_coverletter, letter);
        assertEquals("my_cv.pdf", text(form, R.id.edit_cv));
        assertEquals("letter.txt", text(form, R.id.edit_coverletter));
        type(form, R.id.edit_user_name, "Mariam");
        type(form, R.id.edit_mobile, "76543210");
        final ImageView formPhoto = (ImageView) form.findViewById(R.id.profile_image);
        final Drawable picked = formPhoto.getDrawable();
        ShadowToast.reset();
        form.findViewById(R.id.edit_profile_update_button).performClick();
        assertEquals("Profile updated successfully", waitForToast());
        // the form reloads: the picked picture gives way to the server's copy
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return formPhoto.getDrawable() != picked && shows(formPhoto, Color.rgb(0x33, 0x66, 0x99)).call();
            }
        });
        form.findViewById(R.id.edit_profile_cancel_button).performClick();
        assertTrue(form.isFinishing());

        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertEquals("Mariam Traore", text(header(main).findViewById(R.id.username)));
        waitFor(shows((ImageView) header(main).findViewById(R.id.iv_profile_detail), Color.rgb(0x33, 0x66, 0x99)));

        // what the server now holds
        UserProfileEditActivity again = openProfile(main);
        assertEquals("Mariam", text(again, R.id.edit_user_name));
        assertEquals("76543210", text(again, R.id.edit_mobile));
        assertEquals("my_cv.pdf", text(again, R.id.edit_cv));
        assertEquals("letter.txt", text(again, R.id.edit_coverletter));
        waitFor(shows((ImageView) again.findViewById(R.id.profile_image), Color.rgb(0x33, 0x66, 0x99)));
    }

    @Test
    public void cancelClosesWithoutSending() {
        MainActivity main = newUser();
        UserProfileEditActivity form = openProfile(main);
        type(form, R.id.edit_surname, "Konate");
        form.findViewById(R.id.edit_profile_cancel_button).performClick();
        assertTrue(form.isFinishing());
        SystemClock.sleep(300);
        assertEquals("Traore", text(openProfile(main), R.id.edit_surname));
    }

    @Test
    public void aLetterPickedAfterTheStoragePromptIsTheLetter() throws Exception {
        UserProfileEditActivity form = openProfile(newUser());
        shadowOf(form.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        form.findViewById(R.id.search_coverletter).performClick();
        ShadowActivity.PermissionsRequest prompt = shadowOf(form).getLastRequestedPermission();
        shadowOf(form.getApplication()).grantPermissions(prompt.requestedPermissions);
        form.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions, new int[prompt.requestedPermissions.length]);
        Intent picker;
        do picker = shadowOf(form).getNextStartedActivity(); while (!Intent.ACTION_GET_CONTENT.equals(picker.getAction()));
        File letter = new File(form.getCacheDir(), "letter.txt");
        Files.write(letter.toPath(), "Dear employer".getBytes("UTF-8"));
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(letter)));
        assertEquals("letter.txt", text(form, R.id.edit_coverletter));
        assertEquals("", text(form, R.id.edit_cv));
    }

    @Test
    public void aRefusedOrFailedUpdateEndsTheWaitAndSaysWhy() {
        UserProfileEditActivity form = openProfile(newUser());
        type(form, R.id.edit_email, "demo@baara.test");
        ShadowToast.reset();
        form.findViewById(R.id.edit_profile_update_button).performClick();
        assertEquals("This e-mail address is already registered", waitForToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        BackendServer.setMode(BackendServer.DOWN);
        ShadowToast.reset();
        form.findViewById(R.id.edit_profile_update_button).performClick();
        assertEquals("java.io.IOException: Server returned status 503", waitForToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
