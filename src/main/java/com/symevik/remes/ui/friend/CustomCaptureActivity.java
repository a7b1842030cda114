/*
 * Decodes QR codes from image files instead of the camera. A path passed in as image_path is
 * decoded at once; otherwise the user picks a picture, which is copied into the cache and decoded.
 * Decoded text is returned to the caller and shown on screen, then parsed as a URI whose query
 * parameters pick the next page. A group join goes through a POST request whose reply decides
 * whether the group page opens.
 */
package com.symevik.remes.ui.friend;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.galaxy.StarDetailActivity;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.volley.GsonRequestHelper;
import com.king.zxing.util.CodeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 扫一扫
 * flag：0 添加亲友，1 加入群组，2 首页扫一扫。
 * 没有相机时的替代页面：识别调用方传入的图片（image_path）或从相册选择的图片中的二维码。
 * 识别结果以 "scan_content" 返回（RESULT_OK），并按内容跳转：
 * 含 uid → 申请亲友；含 gid → 加入群组；含 star_id → 纪念馆详情；其它只显示文字。
 */
public class CustomCaptureActivity extends BaseActivity {

    /**
     * Request code that onActivityResult matches to recognise the picker's reply.
     */
    private static final int REQUEST_PICK_IMAGE = 1;

    private int flag; // 0个人 1群 2首页
    private TextView text_title;
    private TextView text_scan_notice;
    private TextView text_scan_result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_capture);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    public void initView() {
        // A missing flag extra is treated as 0.
        flag = getIntent().getIntExtra("flag", 0);

        text_title = (TextView) findViewById(R.id.text_title);
        text_scan_notice = (TextView) findViewById(R.id.text_scan_notice);
        text_scan_result = (TextView) findViewById(R.id.text_scan_result);
        text_scan_result.setVisibility(View.GONE);

        TextView text_pick_image = (TextView) findViewById(R.id.text_pick_image);
        text_pick_image.setText("从相册选择");
        text_pick_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });
        TextView text_close = (TextView) findViewById(R.id.text_close);
        text_close.setText("关闭");
        text_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (flag == 1) {
            text_title.setText("扫描群二维码");
        } else {
            text_title.setText("扫一扫");
        }

        String imagePath = getIntent().getStringExtra("image_path");
        // A passed-in path is decoded right away and skips the picker; without one only the hint
        // is shown and the result row stays hidden.
        if (!TextUtils.isEmpty(imagePath)) {
            decode(imagePath);
        } else {
            text_scan_notice.setText("当前设备无法使用相机扫码，可从相册选择二维码图片");
        }
    }

    /**
     * 识别图片中的二维码
     */
    private void decode(String path) {
        String result = CodeUtils.parseQRCode(path);
        // A null or empty decode means no code was found; the result row is hidden again in case
        // an earlier pick had shown it.
        if (TextUtils.isEmpty(result)) {
            text_scan_notice.setText("未识别到二维码，请重新选择图片");
            text_scan_result.setVisibility(View.GONE);
            return;
        }
        handleResult(result);
    }

    /**
     * 处理扫描结果
     */
    private void handleResult(String content) {
        // The result is set before routing, so a caller that started this page for a result gets
        // the content even when the page stays open, as after a rejected self-scan.
        Intent data = new Intent();
        data.putExtra("scan_content", content);
        setResult(RESULT_OK, data);

        text_scan_notice.setText("二维码内容");
        text_scan_result.setText(content);
        text_scan_result.setVisibility(View.VISIBLE);

        String uid = null;
        String gid = null;
        String starId = null;
        Uri uri = Uri.parse(content.replace("#", ""));
        // Opaque URIs such as tel:123 are skipped because getQueryParameter throws on them; all
        // three ids then stay null and only the text is shown.
        if (uri.isHierarchical()) {
            uid = uri.getQueryParameter("uid");
            gid = uri.getQueryParameter("gid");
            starId = uri.getQueryParameter("star_id");
        }

        // Order matters: with flag 1 only gid counts; otherwise uid wins over gid, and gid over
        // star_id. Example: ?uid=3&gid=9 opens a friend request with flag 0 or 2 but joins group 9
        // with flag 1.
        if (flag == 1) {
            // 加入群组只认群二维码
            if (!TextUtils.isEmpty(gid)) {
                joinGroup(gid);
            } else {
                ToastUtils.showText(this, "请扫描群组二维码");
            }
        } else if (!TextUtils.isEmpty(uid)) {
            // Compared with the logged-in user id; the page stays open so another picture can be
            // picked.
            if (uid.equals(SPHelper.getLoginUserId())) {
                ToastUtils.showText(this, "不能添加自己为亲友");
                return;
            }
            Intent intent = new Intent(this, FriendApplyActivity.class);
            // The whole scanned text is forwarded with flag 0, not only the extracted uid.
            intent.putExtra("scan_content", content);
            intent.putExtra("flag", 0);
            startActivity(intent);
            finish();
        } else if (!TextUtils.isEmpty(gid)) {
            joinGroup(gid);
        } else if (!TextUtils.isEmpty(starId)) {
            Intent intent = new Intent(this, StarDetailActivity.class);
            intent.putExtra("star_id", starId);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 扫群二维码加入群组
     */
    private void joinGroup(final String groupId) {
        // Posts group_id; a 200 code opens the group page with the same id and closes this one,
        // and any other code shows the server's message.
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("group_id", groupId);
        helper.sendPOSTRequest("https://api.app.example/api/contact/addGroup", BaseBean.class, params, true, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    BaseBean bean = (BaseBean) response;
                    if (bean.code.equals("200")) {
                        ToastUtils.showText(CustomCaptureActivity.this, "已加入群组");
                        Intent intent = new Intent(CustomCaptureActivity.this, GroupFlameActivity.class);
                        intent.putExtra("group_id", groupId);
                        startActivity(intent);
                        finish();
                    } else {
                        ToastUtils.showText(CustomCaptureActivity.this, bean.msg);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    /**
     * 从相册选择二维码图片
     */
    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        try {
            // ACTION_GET_CONTENT throws when no app can supply images, and that case is shown as a
            // toast.
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showText(this, "没有可用的相册");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and replies without a Uri are ignored.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String path = copyToCache(data.getData());
            if (path != null) {
                decode(path);
            } else {
                ToastUtils.showText(this, "图片读取失败");
            }
        }
    }

    /**
     * 把选中的图片复制到缓存目录，返回文件路径
     */
    private String copyToCache(Uri uri) {
        // File Uris are read in place; other Uris are copied first because the decoder takes a
        // file path.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // One fixed cache file is overwritten by each pick, so only the latest picture is kept.
        File file = new File(getCacheDir(), "scan_image");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
        }
    }

    public void back(View view) {
        finish();
    }

    @Override
    public void notifyByThemeChanged() {
        // Recolors the background, result box, pick button and notice text under the current
        // theme.
        MarioResourceHelper helper = MarioResourceHelper.getInstance(getContext());
        helper.setBackgroundResourceByAttr((RelativeLayout) findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        helper.setBackgroundResourceByAttr((TextView) findViewById(R.id.text_scan_result), R.attr.custom_attr_round_bg_4);
        helper.setBackgroundResourceByAttr((TextView) findViewById(R.id.text_pick_image), R.attr.custom_attr_button_confirm);
        helper.setTextColorByAttr(text_scan_notice, R.attr.custom_attr_galaxy_sub_text_color);
    }
}
