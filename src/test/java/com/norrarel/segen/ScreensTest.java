/*
 * Exercises four screens under Robolectric and reads their state through views and shadows.
 * StoreOnlineActivity is opened through openPage with a title, an address and a PDF flag, then
 * checked for its header, the loaded address, its WebView settings and how the back key uses the
 * web history. ContattiActivity is checked for its link spans and its dial intent.
 * FullScreenViewActivity is checked for its pager position and for pinch zoom, with pinch building
 * two-finger events and scale reading the image matrix.
 */
package com.norrarel.segen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.norrarel.segen.helper.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTestSupport {

    /**
     * Puts the title, address and PDF flag under MainActivity's keys and runs the activity through
     * setup(), so its views exist before the test reads them.
     */
    private StoreOnlineActivity openPage(String title, String url, boolean pdf) {
        Intent intent = new Intent(context, StoreOnlineActivity.class).putExtra(MainActivity.TITLE_WEB, title)
                .putExtra(MainActivity.URL_WEB, url).putExtra(MainActivity.CHECK_PDF, pdf);
        return Robolectric.buildActivity(StoreOnlineActivity.class, intent).setup().get();
    }

    @Test
    public void webPageShowsTitleLoadsAddressAndBackWalksHistory() {
        StoreOnlineActivity page = openPage("News", "https://www.waste-service.example/category/app/", false);
        assertEquals("News", ((TextView) page.findViewById(R.id.HeaderBreadcrumbs)).getText().toString());
        WebView web = page.findViewById(R.id.storeWebView);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("https://www.waste-service.example/category/app/", shadow.getLastLoadedUrl());
        // Mixed content is expected to be refused: an HTTPS page may not load HTTP resources.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());

        // With history available, back must be consumed (true) and turned into one goBack call.
        // Once history is empty the count must stay at 1, so back no longer reaches the WebView.
        shadow.setCanGoBack(true);
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadow.getGoBackInvocations());
        shadow.setCanGoBack(false);
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadow.getGoBackInvocations());
    }

    @Test
    public void pdfLoadsViewerPageWrappingItsAddress() {
        // The query part tests the encoding. Uri.encode turns ':', '/', '?' and '=' into %3A, %2F,
        // %3F and %3D, so the whole address arrives as one url parameter of the viewer page.
        String pdf = "https://waste-service.example/dizionario.pdf?v=2";
        WebView web = openPage("Dizionario", pdf, true).findViewById(R.id.storeWebView);
        // A PDF is not loaded by its address but as HTML data, so the check reads the markup
        // passed to loadDataWithBaseURL.
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("<iframe src=\"http://docs.google.com/gview?url=" + Uri.encode(pdf) + "&embedded=true"));
        // Built-in zoom is expected to be on for the PDF viewer page.
        assertTrue(web.getSettings().getBuiltInZoomControls());
    }

    @Test
    public void contattiShowsLinkedTextAndDialsTollFreeNumber() {
        ContattiActivity contatti = Robolectric.setupActivity(ContattiActivity.class);
        TextView text = contatti.findViewById(R.id.ContattiTV);
        // Collects every URLSpan over the whole text. The mailto link is expected as the second
        // span, so one link must come before it.
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        assertEquals("mailto:info@waste-service.example", links[1].getURL());
        // LinkMovementMethod is what lets taps on the spans open their links.
        assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);

        click(contatti, R.string.label_numero_verde);
        Intent dial = shadowOf(contatti).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent must carry the toll-free number from the string resources as a tel: URI,
        // which leaves the call itself to the user.
        assertEquals("tel:" + contatti.getString(R.string.numero_verde), dial.getDataString());
    }

    /**
     * Builds a two-finger event around (200, 200): pointer 0 sits spread pixels to the left and
     * pointer 1 spread pixels to the right, so the fingers are 2 × spread apart. With spread 20
     * they are at x 180 and 220, 40 px apart. The remaining obtain arguments are meta state 0,
     * button state 0, precision 1, and zero for device, edge flags, source and flags.
     */
    private static MotionEvent pinch(int action, long down, float spread) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = 200 + (i == 0 ? -spread : spread);
            at[i].y = 200;
        }
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void fullScreenPagerShowsImagesFromPositionAndZoomsOnPinch() {
        // The first address is empty and the second is on localhost. Position 1 must become the
        // current item while the adapter still offers both.
        Intent intent = new Intent(context, FullScreenViewActivity.class)
                .putExtra(FullScreenViewActivity.ARRAY_IMMAGINI, new String[] { "", "http://localhost:1/2.jpg" })
                .putExtra(FullScreenViewActivity.POSIZIONE, 1);
        FullScreenViewActivity activity = Robolectric.buildActivity(FullScreenViewActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // instantiateItem builds the page for position 0 by hand, so its TouchImageView can be
        // driven directly.
        View page = (View) pager.getAdapter().instantiateItem(pager, 0);
        TouchImageView image = page.findViewById(R.id.imgDisplay);
        // The 400 × 400 layout gives the image bounds to fit in. fitted records the scale before
        // any touch.
        image.layout(0, 0, 400, 400);
        float fitted = scale(image);
        long down = SystemClock.uptimeMillis();
        // The first finger goes down at (180, 200), the spot pointer 0 takes in a pinch with
        // spread 20, which puts the second finger at (220, 200).
        image.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 180, 200, 0));
        // ACTION_POINTER_DOWN with pointer index 1 shifted into the action marks the second finger
        // joining.
        image.onTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), down, 20));
        // Widens the spread from 40 to 200 in steps of 20. These nine moves take the gap from 80
        // px to 400 px, ten times the starting 40. The check only asks for more than 1.5 times the
        // fitted scale.
        for (int spread = 40; spread <= 200; spread += 20)
            image.onTouchEvent(pinch(MotionEvent.ACTION_MOVE, down, spread));
        assertTrue("zoomed from " + fitted + " to " + scale(image), scale(image) > 1.5f * fitted);
    }

    /**
     * Reads the horizontal scale factor out of the image matrix's nine values.
     */
    private static float scale(TouchImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }
}
