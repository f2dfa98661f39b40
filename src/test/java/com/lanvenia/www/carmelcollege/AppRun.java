/*
 * Keeps its own back stack of ActivityControllers and moves it as the app would. start pauses and
 * stops the top screen, sets up the new one from its intent, then settles. settle runs the main
 * looper, prints any new toast, makes each started in-app intent a new screen and prints the other
 * intents, then pops finished screens and resumes the one below. step carries out one script line
 * on the top screen, and show prints that screen's visible views as text.
 */
package com.lanvenia.www.carmelcollege;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start here: runs the launcher screen under Robolectric against the portal stand-in, then
 * the steps of the file named by -Dscript (one a line, see README), printing each screen it reaches.
 */
public class AppRun extends PortalTest {

    /**
     * The last controller is the screen that steps act on; settle never pops the first one.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Set by a "push" step; a "tap" step before any push fails on null.
     */
    private Notification notification;
    /**
     * The last toast text printed, so that settling again does not print the same toast twice.
     */
    private String toast;

    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        String script = System.getProperty("script");
        if (script != null) {
            for (String line : Files.readAllLines(Paths.get(script))) {
                // The "#" must be in the first column; an indented "#" line is read as an unknown
                // step.
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line.trim());
                // The split gives at most three parts, so "type input_email a b" keeps "a b" as
                // the text to type.
                step(line.trim().split(" +", 3));
                settle();
            }
        }
        show();
    }

    private void step(String[] a) throws Exception {
        Activity top = top();
        switch (a[0]) {
            case "click": view(a[1]).performClick(); break;
            // "type" with no text clears the field.
            case "type": ((TextView) view(a[1])).setText(a.length > 2 ? a[2] : ""); break;
            case "check": ((CompoundButton) view(a[1])).toggle(); break;
            case "search": ((TextView) view(a[1])).onEditorAction(EditorInfo.IME_ACTION_SEARCH); break;
            case "select":
                Spinner spinner = (Spinner) view(a[1]);
                int position = Integer.parseInt(a[2]);
                spinner.setSelection(position);
                spinner.getOnItemSelectedListener().onItemSelected(spinner, spinner.getSelectedView(), position, position);
                break;
            case "row":
                // The appended space always yields two parts: "3 " gives ["3", ""], which clicks
                // the row itself, while "3 btn" clicks view btn inside row 3; a row that is not
                // laid out has no holder, so this throws.
                String[] r = (a[2] + " ").split(" ", 2);
                View row = ((RecyclerView) view(a[1])).findViewHolderForAdapterPosition(Integer.parseInt(r[0])).itemView;
                (r[1].trim().isEmpty() ? row : row.findViewById(id(r[1].trim()))).performClick();
                break;
            case "fab":
                ((ViewGroup) view("fab_inner")).getChildAt(1).performClick();
                view(a[1]).performClick();
                break;
            case "menu": shadowOf(top).clickMenuItem(id(a[1])); break;
            case "nav": ((NavigationView) view("nav_view")).getMenu().performIdentifierAction(id(a[1]), 0); break;
            // "yes" presses the positive button, and any other word presses the negative one.
            case "dialog": dialogButton(a[1].equals("yes") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick(); break;
            case "date":
                ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(Integer.parseInt(a[1]), Integer.parseInt(a[2].split(" ")[0]) - 1, Integer.parseInt(a[2].split(" ")[1]));
                dialogButton(DialogInterface.BUTTON_POSITIVE).performClick();
                break;
            case "back": top.onBackPressed(); break;
            case "push":
                Intent message = new Intent(top, FcmPushNotification.class);
                // The rest of the line is read as space-separated key=value pairs, so values
                // cannot hold spaces, and a pair without "=" throws.
                for (String pair : (a[1] + (a.length > 2 ? " " + a[2] : "")).split(" ")) {
                    message.putExtra(pair.split("=", 2)[0], pair.split("=", 2)[1]);
                }
                Robolectric.buildService(FcmPushNotification.class, message).create().startCommand(0, 1);
                // Reads the notification that the service posted with id 0.
                notification = shadowOf((NotificationManager) top.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
                System.out.println("notification: " + notification.extras.get(Notification.EXTRA_TITLE) + " / " + notification.extras.get(Notification.EXTRA_TEXT));
                break;
            case "tap": start(shadowOf(notification.contentIntent).getSavedIntent()); break;
            case "wait": shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(a[1]))); break;
            case "show": show(); break;
            default: throw new IllegalArgumentException("unknown step " + a[0]);
        }
    }

    private View dialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Handles both framework and support AlertDialogs; any other dialog type fails the cast.
        return dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(which);
    }

    /** Runs what is posted to the main thread, then opens the screens started and drops the finished ones. */
    private void settle() {
        // Five rounds of 100 ms, 500 ms of clock in all, give work posted by earlier work further
        // chances to run.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        if (ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(toast)) {
            toast = ShadowToast.getTextOfLatestToast();
            System.out.println("toast: " + toast);
        }
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Only intents naming a class in the app's package become screens; implicit ones, with
            // no component, are printed instead.
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(top().getPackageName())) {
                start(next);
            } else {
                System.out.println("intent: " + next.getAction() + " " + next.getData());
            }
        }
        // Several finishing screens in a row are popped one by one, and the screen below is
        // restarted and resumed each time.
        while (stack.size() > 1 && top().isFinishing()) {
            stack.remove(stack.size() - 1).pause().stop().destroy();
            stack.get(stack.size() - 1).restart().resume();
        }
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        if (!stack.isEmpty()) {
            // The old top is paused and stopped before the new screen is created, as Android
            // orders it.
            stack.get(stack.size() - 1).pause().stop();
        }
        try {
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            stack.add(Robolectric.buildActivity(screen, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        System.out.println("screen: " + top().getClass().getSimpleName());
        // Settling here lets a screen that starts another at once chain straight through.
        settle();
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private int id(String name) {
        // Looks the name up among the app's id resources; an unknown name gives 0.
        return top().getResources().getIdentifier(name, "id", top().getPackageName());
    }

    private View view(String name) {
        View view = top().findViewById(id(name));
        if (view == null) {
            throw new IllegalArgumentException("no view " + name + " on " + top().getClass().getSimpleName());
        }
        return view;
    }

    private void show() {
        System.out.println("== " + top().getClass().getSimpleName());
        print(top().getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog:");
            print(dialog.getWindow().getDecorView(), "    ");
        }
    }

    private void print(View view, String indent) {
        // A hidden view is skipped together with all its children.
        if (!view.isShown()) {
            return;
        }
        // Only ids with a nonzero package part in the top byte are resource ids with a name; e.g.
        // a generated id 5 shifts to 0 and prints unnamed.
        String name = view.getId() > 0 && view.getId() >>> 24 != 0 ? view.getResources().getResourceEntryName(view.getId()) + " " : "";
        if (view instanceof WebView) {
            System.out.println(indent + name + "web page " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof EditText) {
            System.out.println(indent + name + "field [" + ((EditText) view).getText() + "] " + (((EditText) view).getHint() == null ? "" : ((EditText) view).getHint()));
        } else if (view instanceof CompoundButton) {
            System.out.println(indent + name + (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + ((CompoundButton) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + name + "\"" + ((TextView) view).getText() + "\"" + (view.hasOnClickListeners() ? " (button)" : ""));
        } else if (view instanceof ImageView && !name.isEmpty()) {
            System.out.println(indent + name + "picture" + (view.hasOnClickListeners() ? " (button)" : ""));
        } else if (view instanceof Spinner) {
            System.out.println(indent + name + "choice [" + ((Spinner) view).getSelectedItem() + "] of " + ((Spinner) view).getCount());
        } else if (view instanceof RecyclerView || view instanceof AdapterView) {
            System.out.println(indent + name + "list:");
            // Rows are the attached children counted from 0, not adapter positions.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                System.out.println(indent + "  - row " + i);
                print(((ViewGroup) view).getChildAt(i), indent + "    ");
            }
        } else if (view instanceof ViewGroup) {
            // Other groups print their children at the same indent, so layout nesting is
            // flattened.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
