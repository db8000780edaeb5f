/*
 * Host stand-in: the start of the app. Starts the stand-in servers of stubs/server on 127.0.0.1,
 * points the app at them, launches MainActivity in Robolectric through AppHost and writes a PNG of
 * every screen it reaches into target/screens. Not app code.
 *
 *   mvn -B test -Dtest=StartApp
 *   mvn -B test -Dtest=StartApp -Dstart.steps="tap btn_trial; pick spinner_user 0; tap btn_login"
 *
 * start.steps, optional, are the user's input, one per ';': "tap ID", "type ID TEXT", "pick ID POS"
 * (Spinner item, list row), "back", where ID is a view id name of the app.
 */
package host;

import android.app.Activity;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-normal-port-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServers.pointApp();
        AppHost host = AppHost.launch(MainActivity.class, true);
        try {
            run(host);
        } finally {
            host.close();
        }
    }

    private static void run(AppHost host) throws Exception {
        String steps = System.getProperty("start.steps", "").trim();
        for (String step : steps.isEmpty() ? new String[0] : steps.split(";")) {
            String[] w = step.trim().split("\\s+", 3);
            System.out.println("[start] " + step.trim());
            switch (w[0]) {
                case "tap": host.tap(id(w[1])); break;
                case "type": host.type(id(w[1]), w.length > 2 ? w[2] : ""); break;
                case "pick": host.pick(id(w[1]), Integer.parseInt(w[2])); break;
                case "back": host.back(); break;
                default: throw new IllegalArgumentException("unknown step: " + step);
            }
            if (host.exited()) break;
        }
        Activity top = host.top();
        System.out.println("[start] screens: " + host.shots());
        System.out.println("[start] now: " + (host.exited() ? "the app has exited"
                : top == null ? "no activity" : top.getClass().getSimpleName()));
    }

    private static int id(String name) throws Exception {
        return R.id.class.getField(name).getInt(null);
    }
}
