/*
 * Checks TutorialActivity's page navigation, its pictures fetched through Fresco from the local
 * image server, and sharing the thumbnail through the file provider. Each test launches the
 * activity after Device.prepare with the tutorial index as the "i" extra. Fetch registers on a
 * drawee's controller and advances looper and real time until the fetch reports an image or a
 * failure.
 */
package com.pellerel.howtodrawbabyshark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TutorialActivityTest {

    /** What the drawee's controller reports once its fetch ends. */
    static class Fetch extends BaseControllerListener<ImageInfo> {
        /**
         * Set from the controller's callbacks; both stay null if the fetch neither finishes nor
         * fails within the wait.
         */
        ImageInfo image;
        Throwable failure;

        Fetch(SimpleDraweeView view) throws InterruptedException {
            ((AbstractDraweeController) view.getController()).addControllerListener(this);
            // Up to 100 rounds of 100 ms looper time and 50 ms sleep, about 10 s and 5 s, ending
            // as soon as either callback has fired.
            for (int i = 0; i < 100 && image == null && failure == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
        }

        @Override
        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
            image = imageInfo;
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            failure = throwable;
        }
    }

    private TutorialActivity launch(int tutorialI) {
        Device.prepare();
        return Robolectric.buildActivity(TutorialActivity.class, new Intent().putExtra("i", tutorialI)).setup().get();
    }

    private void click(TutorialActivity activity, int id, String label) {
        activity.findViewById(id).performClick();
        // The label is read right after the click with no looper idling, so the page change is
        // expected to show within the click itself.
        assertEquals(label, ((TextView) activity.findViewById(R.id.navigationText)).getText().toString());
    }

    @Test
    public void pagesFollowTheTutorialsCountAndHomeCloses() {
        TutorialActivity activity = launch(2);
        assertEquals("1/3", ((TextView) activity.findViewById(R.id.navigationText)).getText().toString());
        // Prev on page 1 and Next on page 3 both keep the label, so tutorial 2 is expected to have
        // exactly 3 pages.
        click(activity, R.id.buttonPrev, "1/3");
        click(activity, R.id.buttonNext, "2/3");
        click(activity, R.id.buttonNext, "3/3");
        click(activity, R.id.buttonNext, "3/3");
        click(activity, R.id.buttonPrev, "2/3");
        // Home is expected to finish the activity rather than start another.
        activity.findViewById(R.id.buttonHome).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pagesShowTheServedPicturesAndAMissingOneStaysEmpty() throws Exception {
        // Started before the launch so the first page's request can reach the server.
        Process imageServer = Device.startImageServer();
        try {
            TutorialActivity activity = launch(1);
            SimpleDraweeView first = activity.findViewById(R.id.image);
            Fetch fetch = new Fetch(first);
            assertNotNull(fetch.image);
            BitmapFactory.Options served = new BitmapFactory.Options();
            served.inJustDecodeBounds = true;
            // inJustDecodeBounds reads only the file's size, which must match what Fresco reports
            // for tutorial 1's first picture.
            BitmapFactory.decodeStream(new FileInputStream("stubs/server/1/1.png"), null, served);
            assertEquals(served.outWidth, fetch.image.getWidth());
            assertEquals(served.outHeight, fetch.image.getHeight());
            assertTrue(first.getHierarchy().hasImage());

            TutorialFragment missing = TutorialFragment.newInstance(99, 0);
            // commitNow attaches the fragment at once, so its view and drawee exist on the next
            // line.
            activity.getSupportFragmentManager().beginTransaction().add(R.id.pager, missing).commitNow();
            SimpleDraweeView empty = missing.getView().findViewById(R.id.image);
            // With no served file for this fragment, the fetch is expected to report a failure and
            // the drawee to hold no image.
            assertNotNull(new Fetch(empty).failure);
            assertFalse(empty.getHierarchy().hasImage());
        } finally {
            imageServer.destroy();
        }
    }

    @Test
    public void shareSendsTheThumbnailThroughTheFileProvider() throws Exception {
        TutorialActivity activity = launch(3);
        activity.findViewById(R.id.buttonShare).performClick();
        // The share click is expected to write tutorial 3's thumbnail here; sameAs compares it
        // pixel by pixel with menu_3.
        File file = new File(activity.getCacheDir(), "images/Hairstyle.png");
        assertTrue(BitmapFactory.decodeStream(new FileInputStream(file)).sameAs(BitmapFactory.decodeResource(activity.getResources(), R.drawable.menu_3)));
        // The started intent is a chooser, and the send intent is its EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The content URI maps the cache's images folder under the file provider authority; the
        // read-grant flag checked below lets the receiving app open it.
        assertEquals("content://com.pellerel.howtodrawbabyshark.fileprovider/images/Hairstyle.png", share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertEquals("image/png", share.getType());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(activity.getString(R.string.share_body)));
    }
}
