package com.hello.tutor_ko.activity.learn;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.activity.MainActivity;
import com.hello.tutor_ko.application.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import host.AppHost;
import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchReadingTest {
    AppHost host;

    @Before
    public void setUp() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
        StubServers.pointApp();
    }

    @After
    public void tearDown() throws Exception {
        if (host != null) host.close();
        AppTestSupport.resetProcessState();
    }

    @Test
    public void walk() {
        host = AppHost.launch(MainActivity.class, false);
        host.shotDir = new java.io.File("/work/main/target-reading/screens");
        host.tap(R.id.btn_trial);
        host.pick(R.id.spinner_class, 0);
        host.pick(R.id.spinner_user, 1);
        host.tap(R.id.btn_login);
        System.out.println("S1 " + host.top() + " dialog " + host.dialog());
        while (host.dialog() != null) host.back();
        host.autoShots = true;
        host.pick(R.id.list_book, 0);
        System.out.println("S2 " + host.top() + " dialog " + host.dialog());
        host.pick(R.id.list_chapter, 0);
        System.out.println("S3 " + host.top() + " dialog " + host.dialog());
        host.pick(R.id.grid_part, 2);
        System.out.println("S4 " + host.top() + " dialog " + host.dialog());
        host.tap(R.id.btn_all_listen);
        host.shot("dlg-listen");
        host.tap(R.id.btn_exercise);
        System.out.println("S5 " + host.top() + " dialog " + host.dialog());
    }
}
