/*
 * Robolectric tests of the student's profile screen. They edit the name, id card and address from
 * the Self tab and check the values survive a reload of the saved preferences. They check the
 * editor's length rules. They pick, crop and upload an avatar, then fetch it back from the image
 * server. The field editor is driven through AccountTest's click, type, text and waitUntil
 * helpers.
 */
package com.telterio.ccd.module.self;

import static com.telterio.ccd.activity.AccountTest.click;
import static com.telterio.ccd.activity.AccountTest.text;
import static com.telterio.ccd.activity.AccountTest.type;
import static com.telterio.ccd.activity.AccountTest.waitUntil;
import static com.telterio.ccd.activity.AccountTest.withText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.telterio.ccd.AppStart;
import com.telterio.ccd.ApplicationApp;
import com.telterio.ccd.R;
import com.telterio.ccd.activity.Activity_Main;
import com.telterio.ccd.helper.CheckDataTest;
import com.telterio.ccd.helper.DataDisposeLayer;
import com.telterio.ccd.helper.NetDataLayer;
import com.yongchun.library.view.ImageCropActivity;
import com.yongchun.library.view.ImageSelectorActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Profile edit and avatar change, from the profile screen, against the stand-in back end. */
@RunWith(RobolectricTestRunner.class)
public class UserDetailInfTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts from CheckDataTest.newStudent(). The tests expect that student to have
        // no id card and no avatar yet, as the empty id_card check and the wait for userFace show.
        CheckDataTest.newStudent();
        ApplicationApp.imgIpAdd = ApplicationApp.ipAdd + "/img"; // as the loading screen leaves it
    }

    @Test
    public void editProfileFromSelfTabKeepsValuesAfterRestart() throws Exception {
        // setup() takes the main screen through create, start and resume, so its tabs can be
        // clicked at once.
        ActivityController<Activity_Main> mainScreen = Robolectric.buildActivity(Activity_Main.class).setup();
        Activity main = mainScreen.get();
        click(main.findViewById(R.id.radio_button4));
        // The click goes to the label's parent row. The started profile activity is then opened by
        // hand from the intent the click recorded.
        click((android.view.View) withText(main.getWindow().getDecorView(), "我的资料").getParent());
        Activity profile = AppStart.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        click(profile.findViewById(R.id.self_name_ll));
        type(profile, R.id.update_info_et, "王小明");
        click(profile.findViewById(R.id.update_info_sure));
        // Each edit reuses the one editor: open a field's row, type into update_info_et, confirm,
        // then wait for the answer to reach the row's text.
        waitUntil(() -> text(profile, R.id.self_name_tv).equals("王小明"));

        click(profile.findViewById(R.id.self_idcard_ll));
        type(profile, R.id.update_info_et, "11010119900307123X");
        click(profile.findViewById(R.id.update_info_sure));
        // The 18-character number is shown with its last four characters replaced by asterisks.
        waitUntil(() -> text(profile, R.id.self_idcard_tv).equals("11010119900307****"));

        click(profile.findViewById(R.id.address_ll));
        type(profile, R.id.update_info_et, "贵阳市云岩区中华北路1号");
        click(profile.findViewById(R.id.update_info_sure));
        waitUntil(() -> text(profile, R.id.address_tv).equals("贵阳市云岩区中华北路1号"));
        assertEquals("王小明", ApplicationApp.nickName);
        // Pausing and resuming the main screen makes the Self tab redraw with the new name.
        mainScreen.pause().resume(); // back on the Self tab
        assertTrue(AppStart.visibleTexts(main).contains("王小明"));

        // A restart: the new process reads the saved preferences.
        ApplicationApp.nickName = ApplicationApp.id_card = ApplicationApp.userAddress = "";
        DataDisposeLayer.initInf();
        Activity again = AppStart.open(new Intent(main, Activity_UserDetailInf.class));
        assertEquals("王小明", text(again, R.id.self_name_tv));
        assertEquals("11010119900307****", text(again, R.id.self_idcard_tv));
        assertEquals("贵阳市云岩区中华北路1号", text(again, R.id.address_tv));
    }

    @Test
    public void profileEditorCutsLongNameAndRefusesWrongIdLength() throws Exception {
        Activity profile = AppStart.open(new Intent(RuntimeEnvironment.getApplication(), Activity_UserDetailInf.class));
        click(profile.findViewById(R.id.self_name_ll));
        type(profile, R.id.update_info_et, "一二三四五六七八九十一二三");
        // Thirteen characters are typed and twelve are kept, so the name editor stops at 12.
        assertEquals(12, text(profile, R.id.update_info_et).length());

        click(profile.findViewById(R.id.self_idcard_ll));
        type(profile, R.id.update_info_et, "1101011990030712");
        click(profile.findViewById(R.id.update_info_sure));
        assertEquals("请输入正确的身份证号！", ShadowToast.getTextOfLatestToast());
        // An 18-character number was accepted above and this 16-character one is not. The toast
        // appears and the stored id card stays empty.
        assertEquals("", ApplicationApp.id_card);
    }

    @Test
    public void avatarPickedCroppedUploadedAndServed() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        // A 300x300 solid blue PNG in the cache folder serves as the picked photo, and its path
        // goes in the list the selector returns under "outputList".
        Bitmap bmp = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.BLUE);
        try (FileOutputStream os = new FileOutputStream(picture)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        ArrayList<String> picked = new ArrayList<>();
        picked.add(picture.getPath());

        Activity profile = AppStart.open(new Intent(RuntimeEnvironment.getApplication(), Activity_UserDetailInf.class));
        click(profile.findViewById(R.id.self_img_ll));
        Intent select = shadowOf(profile).getNextStartedActivity();
        assertEquals(ImageSelectorActivity.class.getName(), select.getComponent().getClassName());
        shadowOf(profile).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("outputList", picked));
        Intent crop = shadowOf(profile).getNextStartedActivity();
        assertEquals(ImageCropActivity.class.getName(), crop.getComponent().getClassName());
        // The crop result points at the same file, so the uploaded bytes must equal that file's
        // bytes.
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("outputPath", picture.getPath()));

        // The upload has finished once userFace is no longer empty. The same name must then be
        // saved under "avator" and appear as the logo in the student record the back end returns.
        waitUntil(() -> !ApplicationApp.userFace.isEmpty());
        assertEquals(ApplicationApp.userFace, ApplicationApp.sp.getString("avator", ""));
        JSONObject me = new JSONObject(NetDataLayer.http_studentRegisterPerfect(ApplicationApp.userId, "", 1, 1, "", ""));
        assertEquals(ApplicationApp.userFace, me.getJSONObject("studentRegister").getString("logo"));
        // The image is fetched from imgIpAdd plus the saved name and must match the PNG byte for
        // byte.
        try (InputStream in = new URL(ApplicationApp.imgIpAdd + "/" + ApplicationApp.userFace).openStream()) {
            assertArrayEquals(Files.readAllBytes(picture.toPath()), in.readAllBytes());
        }
    }
}
