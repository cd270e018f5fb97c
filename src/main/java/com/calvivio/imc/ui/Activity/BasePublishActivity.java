/*
 * Shared publish flow for the equipage and wanted screens: a cover picked from the gallery is
 * copied to a local file, and a tap on publish checks login, gang membership and the subclass's
 * fields before anything is sent. When a picked cover has no uploaded address yet,
 * NetDataEngine.uploadPic runs first, and its UPLOADPIC answer in onSuccess supplies the address
 * passed to publish. Otherwise publish goes out at once with coverUrl, which is null when no cover
 * was chosen. Subclasses must call initView after setContentView, and readFields must build their
 * bean before publish reads it. The publish button stays disabled from submit until onFaile
 * enables it again or a publish success closes the screen.
 */
package com.calvivio.imc.UI.Activity;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.calvivio.imc.R;
import com.calvivio.imc.Utils.Net.NetDataEngine;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * 发布装备/悬赏的共同部分：可选的封面从相册选择，发布时先用uploadPic上传，应答的地址作为封面，然后发布
 */
public abstract class BasePublishActivity extends BaseActivity implements View.OnClickListener, NetDataEngine.OnNetResponseListener {
    /**
     * Request code that onActivityResult matches, so results from other started activities are
     * ignored.
     */
    protected static final int REQUEST_PICK_COVER = 101;

    private ImageView coverView;
    private View publishButton;
    /**
     * Local path of the picked cover. It stays null while no picture has been chosen, and then
     * submit skips the upload.
     */
    private String coverPath;//选择的图片文件
    /**
     * Address returned by the upload. Keeping it means a retry after a failed publish does not
     * upload the same picture again.
     */
    private String coverUrl;//上传后的地址

    /**
     * 读取界面上的内容，有没填的返回false
     */
    protected abstract boolean readFields();

    /**
     * 发布，结果回到onSuccess/onFaile
     */
    protected abstract void publish(long gangId, String cover);

    /**
     * Must run after setContentView, because every view it looks up comes from the layout the
     * subclass set.
     */
    protected void initView(int title) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        coverView = (ImageView) findViewById(R.id.cover);
        publishButton = findViewById(R.id.publish);
        coverView.setOnClickListener(this);
        publishButton.setOnClickListener(this);
    }

    protected String getText(EditText editText) {
        return editText.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cover:
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, REQUEST_PICK_COVER);
                break;
            case R.id.publish:
                submit();
                break;
            default:
                break;
        }
    }

    /**
     * The checks run in a fixed order, so a user who is logged in but has no gang (gang id 0) sees
     * error_notJoin before any field is read. Only the final branch disables the button, so a
     * failed check leaves it usable.
     */
    private void submit() {
        if (!application.isLogin()) {
            showMessage(getString(R.string.error_notlogin));
        } else if (0 == application.getUser().getGangId()) {
            showMessage(getString(R.string.error_notJoin));
        } else if (!readFields()) {
            showMessage(getString(R.string.error_empty_field));
        } else {
            publishButton.setEnabled(false);
            // Upload only when a cover is picked but not yet uploaded. Once coverUrl is set, a
            // second submit goes straight to publish.
            if (coverPath != null && coverUrl == null) {
                showMessage(getString(R.string.hint_message_upload));
                NetDataEngine.uploadPic(coverPath, this);
            } else {
                showMessage(getString(R.string.hint_message_publish));
                publish(application.getUser().getGangId(), coverUrl);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one that returns no data URI, leaves the current cover unchanged.
        if (requestCode == REQUEST_PICK_COVER && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String path = toFile(data.getData());
            if (path != null) {
                coverPath = path;
                // A new picture drops the old address, so the next submit uploads this one.
                coverUrl = null;
                Glide.with(this).load(new File(path)).placeholder(R.mipmap.ic_loading).error(R.mipmap.ic_loadfaile).into(coverView);
            } else {
                showMessage(getString(R.string.error_read_picture));
            }
        }
    }

    /**
     * 文件地址直接用；内容地址的图片先复制到缓存目录，扩展名按图片内容定
     */
    private String toFile(Uri uri) {
        // A file URI already names a readable path, so no copy is made.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (InputStream source = getContentResolver().openInputStream(uri)) {
            if (source == null) {
                return null;
            }
            // guessContentTypeFromStream returns null on a stream without mark support, and it
            // resets the stream after peeking. The buffer gives mark support, so the copy below
            // still starts at the first byte.
            InputStream in = new BufferedInputStream(source);
            String type = URLConnection.guessContentTypeFromStream(in);
            // A type of "image/png" gives cover.png, and an unrecognised stream gives cover.jpg.
            // Each pick writes over the same named file in the cache directory.
            File file = new File(getCacheDir(), "cover." + (type == null ? "jpg" : type.substring(type.indexOf('/') + 1)));
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            // A read or write failure returns null, which makes the caller show
            // error_read_picture.
            return null;
        }
    }

    @Override
    public void onSuccess(NetDataEngine.ActionTag tag, Object data) {
        switch (tag) {
            case UPLOADPIC:
                // The upload's answer data is the cover address, which is kept for any later
                // retry.
                coverUrl = (String) data;
                showMessage(getString(R.string.hint_message_publish));
                publish(application.getUser().getGangId(), coverUrl);
                break;
            case PUBLISHEQUIPAGE:
            case PUBLISHWANTED:
                // 界面随即关闭，所以用Toast提示
                Toast.makeText(this, data == null ? getString(R.string.publish_success) : (String) data, Toast.LENGTH_SHORT).show();
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFaile(String msg) {
        // Any failure, of the upload or of the publish, enables the button again so the user can
        // retry; a kept coverUrl skips the upload next time.
        publishButton.setEnabled(true);
        showMessage(msg);
    }
}
