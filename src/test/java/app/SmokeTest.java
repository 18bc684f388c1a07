package app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import br.com.cysarel.biblialib.activity.MenuBibliaActivity;
import br.com.cysarel.biblialib.model.BibliaVersao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.SampleData;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Before
    public void setUp() throws Exception {
        SampleData.reset();
    }

    @Test
    public void menuOpens() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        BibliaVersao kjv = SampleData.installVersion(ctx, 1);
        app.bible.lib.core.settings.AdsHelper.setup(Robolectric.buildActivity(br.com.cysarel.biblialib.activity.MainActivity.class).setup().get());
        MenuBibliaActivity a = Robolectric.buildActivity(MenuBibliaActivity.class, new Intent(ctx, MenuBibliaActivity.class).putExtra("BIBLIA_VERSAO", kjv)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((az.plainpie.PieView) a.findViewById(com.jsm.b4tworld.R.id.pieView)).getPercentage(), 0.01);
    }
}
