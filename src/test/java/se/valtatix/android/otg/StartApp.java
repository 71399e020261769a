package se.valtatix.android.otg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import se.valtatix.android.otg.account.AuthenticationActivity;

/**
 * The app's start (README, Start; not part of the test run): starts the launcher activity and each
 * activity that the app starts after it, printing the texts each screen shows and writing a PNG of
 * it to target/screens/. Given -Dstart.user and -Dstart.password, types them into the login screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        File screens = new File("target/screens");
        screens.mkdirs();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The loop runs once per screen and stops when the screen before it started no activity; n
        // numbers the screens in the order they appeared, so 1-, 2-, … in the PNG names keeps that
        // order.
        for (int n = 1; intent != null; n++) {
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            // The screen is settled before it is read or drawn, and the activity it started is
            // taken now; the login branch below may replace it.
            intent = settle();
            String name = activity.getClass().getSimpleName();
            View root = activity.getWindow().getDecorView();
            System.out.println("== " + name);
            print(root);
            // The bitmap takes the decor view's laid-out size, which the @Config qualifiers fix;
            // createBitmap throws on a zero width or height.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(new File(screens, n + "-" + name + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Without -Dstart.user the login screen is only recorded, and the loop ends unless
            // that screen started another activity itself.
            if (activity instanceof AuthenticationActivity && System.getProperty("start.user") != null) {
                ((EditText) activity.findViewById(R.id.login_username)).setText(System.getProperty("start.user"));
                ((EditText) activity.findViewById(R.id.login_password)).setText(System.getProperty("start.password"));
                activity.findViewById(R.id.login_button).performClick();
                // The login is done once the login activity finishes; only then is the activity it
                // started taken.
                waitFor(activity::isFinishing);
                intent = settle();
            }
        }
    }

    /** Runs the main looper for two seconds and answers the activity that the app started, if any. */
    private static Intent settle() throws InterruptedException {
        // The looper idles again and again for the whole two seconds, 20 ms apart, so work posted
        // later from other threads still runs before the screen is read.
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Null when nothing was started, which ends the loop in start.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Prints the texts (or else hints) of the text views on the screen, in order. */
    private static void print(View view) {
        // A view that is not shown or lies wholly off screen is skipped with all its children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // The hint is printed only when the text is empty.
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                System.out.println(text);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
