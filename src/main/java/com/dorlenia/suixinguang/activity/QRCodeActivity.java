/*
 * Shows the logged-on user's id as a QR code. onCreate wires the back button to close the screen,
 * then encodes UserSomething.user's id with createQRCode at 400 pixels and puts the bitmap in the
 * image view. If encoding throws WriterException, the image view keeps whatever the layout gave
 * it.
 */
package com.dorlenia.suixinguang.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dorlenia.suixinguang.R;
import com.dorlenia.suixinguang.application.BaseActivity;
import com.dorlenia.suixinguang.dao.UserSomething;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * 会员码：登录用户 id 的二维码
 */
public class QRCodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        ImageButton btnBack = (ImageButton) findViewById(R.id.btn_activity_qrcode_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView iv = (ImageView) findViewById(R.id.img_activity_qrcode);
        try {
            iv.setImageBitmap(createQRCode(UserSomething.user.getId(), 400));
        } catch (WriterException e) {
            // 编码失败时不显示二维码
        }
    }

    /**
     * Turns the ZXing bit matrix into a size × size bitmap with one int per pixel in row-major
     * order. Pixel (x, y) sits at y * size + x, so at size 400 the point x = 3, y = 2 lands at
     * index 803, and the array holds 160,000 entries.
     */
    private static Bitmap createQRCode(String content, int size) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size);
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
    }
}
