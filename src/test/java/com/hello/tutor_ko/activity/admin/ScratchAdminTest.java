package com.hello.tutor_ko.activity.admin;

import com.hello.tutor_ko.R;
import com.hello.tutor_ko.activity.MainActivity;
import com.hello.tutor_ko.application.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import host.AppHost;
import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchAdminTest {
    AppHost host;

    @Before
    public void setUp() throws Exception {
        try { StubServers.pointApp(); } catch (IllegalAccessException e) { }
    }

    @After
    public void tearDown() throws Exception {
        if (host != null) host.close();
        AppTestSupport.resetProcessState();
    }

    void row(int layout, int pos) {
        android.widget.ListView l = (android.widget.ListView) host.top().findViewById(layout).findViewById(R.id.list);
        int n = pos + l.getHeaderViewsCount();
        android.view.View v = l.getChildAt(n - l.getFirstVisiblePosition());
        if (v == null) v = l.getAdapter().getView(n, null, l);
        v.performClick();
        host.idle();
    }

    @Test
    public void student() {
        host = AppHost.launch(MainActivity.class, false);
        host.shotDir = new java.io.File("/work/main/target-admin/screens");
        host.autoShots = true;
        host.tap(R.id.btn_trial);
        host.pick(R.id.spinner_class, 0);
        host.pick(R.id.spinner_user, 1);
        host.tap(R.id.btn_login);
        System.out.println("S1 " + host.top() + " dialog " + host.dialog());
        if (host.dialog() != null) host.back();
        System.out.println("S2 " + host.top() + " dialog " + host.dialog());
        host.tap(R.id.btn_my_page);
        System.out.println("S3 " + host.top() + " dialog " + host.dialog());
        host.tap(R.id.img_level_aqua);
        host.tap(R.id.btn_coin_speak_guide);
        host.back();
        host.tap(R.id.btn_tutor_level_guide);
        host.back();
        host.tap(R.id.btn_edit_profile_phone);
        System.out.println("S4 " + host.top() + " dialog " + host.dialog());
        host.tap(R.id.btn_close);
        host.tap(R.id.layout_go_all_history);
        System.out.println("S5 " + host.top() + " dialog " + host.dialog());
        android.widget.GridView g = (android.widget.GridView) host.view(R.id.grid_calendar);
        java.util.Calendar c = java.util.Calendar.getInstance();
        int first = 0; for (int i = 0; i < 42; i++) { java.util.Calendar d = java.util.Calendar.getInstance(); d.setTime((java.util.Date) g.getItemAtPosition(i)); if (d.get(java.util.Calendar.DAY_OF_MONTH) == c.get(java.util.Calendar.DAY_OF_MONTH) && d.get(java.util.Calendar.MONTH) == c.get(java.util.Calendar.MONTH)) first = i; }
        g.performItemClick(g.getChildAt(first), first, 0);
        host.idle();
        host.shot("detail-day");
        host.tap(R.id.btn_prev_month);
        host.shot("detail-prev");
        host.back(); host.back();
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        host.top().startActivity(new android.content.Intent("com.hello.tutor.TRANSLATOR"));
        host.idle();
        System.out.println("S6 " + host.top() + " dialog " + host.dialog());
        host.type(R.id.edit_content, "안녕하세여 저는 학생입니다");
        host.tap(R.id.btn_translate);
        host.shot("translated");
        host.tap(R.id.txt_source_content);
        host.shot("spell");
        host.back();
        host.tap(R.id.btn_full_text);
        System.out.println("S8 " + host.top() + " dialog " + host.dialog());
        host.back();
        host.pick(R.id.spinner_source_language, 1);
        System.out.println("S9 " + ((android.widget.Spinner) host.view(R.id.spinner_target_language)).getSelectedItemPosition());
        host.type(R.id.edit_content, "I am a student");
        host.tap(R.id.btn_translate);
        host.shot("translated2");
        host.tap(R.id.btn_delete);
        host.shot("deleted");
        System.out.println("S7 " + host.top() + " dialog " + host.dialog());
    }

    @Test
    public void explore() {
        host = AppHost.launch(MainActivity.class, false);
        host.shotDir = new java.io.File("/work/main/target-admin/screens");
        host.autoShots = true;
        host.tap(R.id.btn_trial);
        host.tap(R.id.btn_admin_login);
        System.out.println("TOP3 " + host.top() + " dialog " + host.dialog());
        host.type(R.id.edit_id, "teacher");
        host.type(R.id.edit_password, "1234");
        host.tap(R.id.btn_login);
        System.out.println("TOP4 " + host.top() + " dialog " + host.dialog());
        row(R.id.layout_coin, 0);
        System.out.println("TOP5 " + host.top() + " dialog " + host.dialog());
        host.tap(R.id.btn_lock);
        System.out.println("TOP6 " + host.top() + " dialog " + host.dialog());
        host.back();
        host.tap(R.id.btn_learn_status);
        host.tap(R.id.btn_level_status);
        host.shot("level");
        host.tap(R.id.btn_learn_status);
        row(R.id.layout_learn, 0);
        System.out.println("TOP7 " + host.top() + " dialog " + host.dialog());
        host.pick(R.id.list_chapter, 0);
        System.out.println("TOP8 " + host.top() + " dialog " + host.dialog());
        host.tap(R.id.btn_info);
        host.back(); host.back(); host.back(); host.back();
        host.tap(R.id.btn_event);
        System.out.println("TOP9 " + host.top() + " dialog " + host.dialog());
        host.pick(R.id.list_now_event, 0);
        System.out.println("TOP10 " + host.top() + " dialog " + host.dialog());
    }
}
