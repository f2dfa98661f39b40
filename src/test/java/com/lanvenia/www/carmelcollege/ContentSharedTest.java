/*
 * Robolectric tests that take the shared content screens through a full round across roles: a
 * management user posts an item with a picked picture, a student reads it and opens the picture
 * full screen, and management deletes it. Each step sets the role with as(), builds a screen with
 * open(), and reads list rows only after row() forces a layout pass. Picked pictures are written
 * into a per-test TemporaryFolder. served() fetches a stored picture path over HttpURLConnection
 * and checks the status code, the content type and the image size.
 */
package com.lanvenia.www.carmelcollege;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** News, exam updates, events and the gallery; management posts and deletes, everyone reads. */
public class ContentSharedTest extends PortalTest {

    /**
     * Gives pickPicture a fresh directory for each test, so the fixed name picked.png does not
     * collide between tests; JUnit deletes the directory afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void newsPostedWithPictureIsReadByAStudentThenDeleted() throws Exception {
        postReadDelete(News.class, NewsDetails.class);
    }

    @Test
    public void examUpdatePostedWithPictureIsReadByAStudentThenDeleted() throws Exception {
        // ExamUpdates and ExamUpdateDetails are found through the same _news_* and
        // _btn_delete_news ids as the news screens.
        postReadDelete(ExamUpdates.class, ExamUpdateDetails.class);
    }

    /** The list shown keeps its rows while the reload after a post still runs, then shows the new one. */
    private void postWhileTheReloadWaits(View post, RecyclerView rows, int before) {
        // The order is hold() before the click, runHeld() after it, and release() last. After
        // runHeld() the adapter must still report the old count, and only after release() one
        // more, e.g. 3, then 3, then 4.
        hold();
        post.performClick();
        runHeld();
        assertEquals(before, rows.getAdapter().getItemCount());
        release();
        assertEquals(before + 1, rows.getAdapter().getItemCount());
    }

    /** The two screens share their view ids. */
    private void postReadDelete(Class<? extends Activity> listScreen, Class<? extends Activity> detailsScreen)
            throws Exception {
        // The usertype preference must be set before open(), because the screen built next takes
        // its role from it.
        as("management");
        Activity list = open(listScreen, null);
        // Taken before posting; every later count for this screen is measured against this number.
        int before = ((RecyclerView) list.findViewById(R.id.cardList)).getAdapter().getItemCount();
        ((TextView) list.findViewById(R.id._news_input_message)).setText("Hall tickets from Monday");
        // Keeps the bitmap the screen decoded so it can be compared with the picture the portal
        // serves later.
        Bitmap picked = pickPicture(list, R.id._news_btn_image_attach);
        postWhileTheReloadWaits(list.findViewById(R.id._btn_create_news), list.findViewById(R.id.cardList), before);
        assertEquals("Post created successfully", ShadowToast.getTextOfLatestToast());

        as("student");
        list = open(listScreen, null);
        assertEquals(View.GONE, list.findViewById(R.id._news_from).getVisibility());
        RecyclerView rows = list.findViewById(R.id.cardList);
        assertEquals(before + 1, rows.getAdapter().getItemCount());
        // Row 0 holds the new post, dated today in LocalDate's yyyy-MM-dd form.
        View row = row(rows, 0);
        assertEquals("Hall tickets from Monday", text(row, R.id._diaply_txtv_event_title));
        assertEquals(LocalDate.now().toString(), text(row, R.id._diaply_txtv_event_date));
        // The started details intent is kept in item and reused below, so management reopens the
        // very same post.
        row.performClick();
        Intent item = shadowOf(list).getNextStartedActivity();
        Activity details = open(detailsScreen, item);
        assertEquals("Hall tickets from Monday", text(details.getWindow().getDecorView(), R.id._txt_news_details));
        assertEquals(View.GONE, details.findViewById(R.id._btn_delete_news).getVisibility());
        assertFullScreenPictureServed(details, R.id._img_news_details, picked);

        // Reopening the same item as management makes the delete button usable. Deleting shows a
        // toast and starts the list screen again, and a fresh load of that list is back to the
        // starting count.
        as("management");
        details = open(detailsScreen, item);
        details.findViewById(R.id._btn_delete_news).performClick();
        // Lets the delete's pending work and its toast finish before they are checked.
        idle();
        assertEquals("Deleted successfully", ShadowToast.getTextOfLatestToast());
        Intent back = shadowOf(details).getNextStartedActivity();
        assertEquals(listScreen.getName(), back.getComponent().getClassName());
        assertEquals(before, ((RecyclerView) open(listScreen, back).findViewById(R.id.cardList)).getAdapter().getItemCount());
    }

    /** An event posted after one with a picture carries none. */
    @Test
    public void eventCreatedWithPictureIsReadByAStudentThenDeleted() throws Exception {
        // Seeded events: Sports Meet in row 0 and Annual Day, with a thumbnail, in row 2.
        as("management");
        Activity events = open(Events.class, null);
        RecyclerView rows = events.findViewById(R.id.cardListEvent);
        assertEquals("Sports Meet", text(row(rows, 0), R.id._diaply_txtv_event_title));
        assertEquals("Annual Day", text(row(rows, 2), R.id._diaply_txtv_event_title));
        assertNotNull(thumbnail(row(rows, 2)));
        int before = rows.getAdapter().getItemCount();

        // fillEvent sets the date through the DatePickerDialog before the picture is picked and
        // the post is sent.
        fillEvent(events, "Library Week", 2030, 3, 15, "Book fair in the reading room.");
        Bitmap picked = pickPicture(events, R.id._imgbtn_event_image_attach);
        postWhileTheReloadWaits(events.findViewById(R.id._btn_post_event), rows, before);
        assertEquals("Post created successfully.", ShadowToast.getTextOfLatestToast());
        // Posted without pickPicture and dated 10 March. The student list later puts Library Week
        // (15 March) above it in row 0, even though Library Week was posted first.
        fillEvent(events, "Staff Meeting", 2030, 3, 10, "In the board room.");
        // With no hold() in effect, the click and idle() let this post and its reload finish at
        // once.
        events.findViewById(R.id._btn_post_event).performClick();
        idle();

        as("student");
        events = open(Events.class, null);
        assertEquals(View.GONE, events.findViewById(R.id._news_from).getVisibility());
        rows = events.findViewById(R.id.cardListEvent);
        // Two events were added, so the student sees before + 2 rows.
        assertEquals(before + 2, rows.getAdapter().getItemCount());
        assertEquals("Staff Meeting", text(row(rows, 1), R.id._diaply_txtv_event_title));
        assertNull(thumbnail(row(rows, 1)));
        View row = row(rows, 0);
        assertEquals("Library Week", text(row, R.id._diaply_txtv_event_title));
        assertEquals("2030-03-15", text(row, R.id._diaply_txtv_event_date));
        assertNotNull(thumbnail(row));
        row.performClick();
        Intent item = shadowOf(events).getNextStartedActivity();
        Activity details = open(EventDetails.class, item);
        View screen = details.getWindow().getDecorView();
        assertEquals("Library Week", text(screen, R.id._disply_txtv_event_title));
        assertEquals("2030-03-15", text(screen, R.id._disply_txtv_event_date));
        assertEquals("Book fair in the reading room.", text(screen, R.id._event_message));
        assertEquals(View.GONE, details.findViewById(R.id._btn_delete_events).getVisibility());
        assertFullScreenPictureServed(details, R.id._img_event_details, picked);

        // Deleting Library Week leaves Staff Meeting, so the list opened from the back intent
        // holds before + 1 rows.
        as("management");
        details = open(EventDetails.class, item);
        details.findViewById(R.id._btn_delete_events).performClick();
        idle();
        assertEquals("Deleted successfully", ShadowToast.getTextOfLatestToast());
        Intent back = shadowOf(details).getNextStartedActivity();
        assertEquals(Events.class.getName(), back.getComponent().getClassName());
        assertEquals(before + 1, ((RecyclerView) open(Events.class, back).findViewById(R.id.cardListEvent))
                .getAdapter().getItemCount());
    }

    /** An event whose picture cannot be fetched (the plain http route closed) is listed without it. */
    @Test
    public void eventListedWhenItsPictureCannotBeFetched() {
        as("student");
        // Counts the rows from a normal load first, so the load made after tlsOnly() can be
        // compared with it.
        int listed = ((RecyclerView) open(Events.class, null).findViewById(R.id.cardListEvent)).getAdapter().getItemCount();
        tlsOnly();
        Activity events = open(Events.class, null);
        RecyclerView rows = events.findViewById(R.id.cardListEvent);
        assertEquals(View.GONE, events.findViewById(R.id.nocontent).getVisibility());
        assertEquals(listed, rows.getAdapter().getItemCount());
        assertEquals("Annual Day", text(row(rows, listed - 1), R.id._diaply_txtv_event_title));
        // thumbnail() gives null here, so the ImageView holds a BitmapDrawable without a bitmap.
        // With no drawable at all, the cast chain would throw.
        assertNull(thumbnail(row(rows, listed - 1)));
    }

    /** Event checks: no title, no date, no details; nothing is sent. */
    @Test
    public void eventNeedsTitleDateAndDetails() {
        as("management");
        Activity events = open(Events.class, null);
        // fields[i] pairs with errors[i]: clearing field i must put errors[i] on that field alone.
        int[] fields = {R.id._input_event_title, R.id._input_event_date, R.id._input_event_description};
        String[] errors = {"Please enter a title", "Please select a date", "Please enter event details"};
        // Each pass fills all three fields and then clears one, so only one field is empty. For
        // example, i = 1 clears the date and expects "Please select a date" on the date field
        // only.
        for (int i = 0; i < fields.length; i++) {
            ((TextView) events.findViewById(R.id._input_event_title)).setText("Library Week");
            ((TextView) events.findViewById(R.id._input_event_date)).setText("15 Mar, 2030");
            ((TextView) events.findViewById(R.id._input_event_description)).setText("Book fair.");
            ((TextView) events.findViewById(fields[i])).setText("");
            events.findViewById(R.id._btn_post_event).performClick();
            idle();
            for (int j = 0; j < fields.length; j++) {
                CharSequence error = ((TextView) events.findViewById(fields[j])).getError();
                // Null is compared as null, so the two filled fields must carry no error, not even
                // one left from the previous pass.
                assertEquals(i == j ? errors[j] : null, error == null ? null : error.toString());
            }
        }
        // Across three taps no toast appeared and no dialog was opened.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Albums, an album's pictures, one full screen. */
    @Test
    public void galleryAlbumOpensAndOnePictureGoesFullScreen() throws Exception {
        as("student");
        Activity gallery = open(Gallery.class, null);
        // The album list uses the event list and row ids. Row 0 is the seeded Sports Day album,
        // dated twenty days before today.
        View album = row(gallery.findViewById(R.id.cardListEvent), 0);
        assertEquals("Sports Day", text(album, R.id._diaply_txtv_event_title));
        assertEquals(LocalDate.now().minusDays(20).toString(), text(album, R.id._diaply_txtv_event_date));
        album.performClick();
        Activity pictures = open(GalleryDetails.class, shadowOf(gallery).getNextStartedActivity());
        // The pictures screen takes the album name as its title and shows three pictures.
        assertEquals("Sports Day", pictures.getTitle().toString());
        RecyclerView grid = pictures.findViewById(R.id.cardListEvent);
        assertEquals(3, grid.getAdapter().getItemCount());
        row(grid, 1).performClick();
        Intent full = shadowOf(pictures).getNextStartedActivity();
        // Position 1 passes its stored path in the imgurl extra; served() then expects that path
        // as image/png.
        assertEquals("Images/Gallery/2.png", full.getStringExtra("imgurl"));
        open(ImageFullscreen.class, full);
        assertNotNull(served(full.getStringExtra("imgurl"), "image/png"));
    }

    /**
     * commit() writes synchronously, so the next activity built reads the new role.
     */
    private static void as(String usertype) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("usertype", usertype).commit();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start, resume and visible. idle() runs before
        // returning, so callers check the screen after its pending work.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    private static View row(RecyclerView list, int position) {
        // A 1000 by 4000 layout creates holders only for rows that fit. A position outside that
        // area has no holder, and reading itemView then throws NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Bitmap thumbnail(View row) {
        // There is no null check: an ImageView with no drawable throws, while a BitmapDrawable
        // without a bitmap gives null.
        return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.thumbnail)).getDrawable()).getBitmap();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Answers the picture picker with a file:// Uri of a small picture written now; the picture the screen shows. */
    private Bitmap pickPicture(Activity screen, int attach) throws Exception {
        // Tapping attach must start an ACTION_PICK intent. The test answers it itself through
        // receiveResult, so no real picker runs.
        screen.findViewById(attach).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A solid orange 40 by 30 PNG; the served image must later match these dimensions.
        BufferedImage picture = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D paint = picture.createGraphics();
        paint.setColor(Color.ORANGE);
        paint.fillRect(0, 0, 40, 30);
        // newFile throws if picked.png already exists, so this helper can run only once per test.
        File file = folder.newFile("picked.png");
        ImageIO.write(picture, "png", file);
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // After the result arrives, the screen must show the chosen picture in _img_selctedfile,
        // made visible; the bitmap returned is the one it decoded.
        ImageView shown = screen.findViewById(R.id._img_selctedfile);
        assertEquals(View.VISIBLE, shown.getVisibility());
        return ((BitmapDrawable) shown.getDrawable()).getBitmap();
    }

    /** Taps the picture: ImageFullscreen opens with its stored path, where the portal serves the posted picture. */
    private static void assertFullScreenPictureServed(Activity details, int picture, Bitmap posted) throws Exception {
        details.findViewById(picture).performClick();
        Intent full = shadowOf(details).getNextStartedActivity();
        assertEquals(ImageFullscreen.class.getName(), full.getComponent().getClassName());
        open(ImageFullscreen.class, full);
        // The picture is served as image/jpeg although a PNG was picked, so only width and height
        // are compared, not pixels.
        BufferedImage image = served(full.getStringExtra("imgurl"), "image/jpeg");
        assertEquals(posted.getWidth(), image.getWidth());
        assertEquals(posted.getHeight(), image.getHeight());
    }

    /** A stored path, fetched as the app does (through the proxy setting). */
    private static BufferedImage served(String path, String type) throws Exception {
        // The stored path follows a fixed host. A status other than 200 or a different content
        // type fails before the body is read.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://any.example/" + path).openConnection();
        assertEquals(200, connection.getResponseCode());
        assertEquals(type, connection.getContentType());
        // ImageIO.read returns null for bytes it cannot decode; callers then fail on assertNotNull
        // or on the size checks.
        try (InputStream body = connection.getInputStream()) {
            return ImageIO.read(body);
        }
    }

    private static void fillEvent(Activity events, String title, int year, int month, int day, String details) {
        ((TextView) events.findViewById(R.id._input_event_title)).setText(title);
        // A touch-down event, not a click, opens the date picker; the dialog it shows is then read
        // back as the latest dialog.
        events.findViewById(R.id._input_event_date).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from zero, so month 3 (March) is passed as 2.
        picker.updateDate(year, month - 1, day);
        // Confirming with the positive button puts the chosen date on the form; idle() lets that
        // finish before the details are typed.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ((TextView) events.findViewById(R.id._input_event_description)).setText(details);
    }
}
