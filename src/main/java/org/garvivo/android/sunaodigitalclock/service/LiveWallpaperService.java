/*
 * Live wallpaper whose engine redraws the whole surface each time the surface changes size or
 * becomes visible. The image is column 1 of the selected row of ClockSelector.wallpaperDrawables.
 * It is decoded afresh on every draw and stretched to the surface with bitmap filtering, so a
 * newly chosen wallpaper appears the next time the wallpaper is shown.
 */
package org.garvivo.android.sunaodigitalclock.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import org.garvivo.android.sunaodigitalclock.ClockSelector;
import org.garvivo.android.sunaodigitalclock.util.AppPreferences;

/**
 * Live wallpaper: the selected wallpaper's live image, scaled to the surface.
 */
public class LiveWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new WallpaperEngine();
    }

    private class WallpaperEngine extends Engine {
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        /**
         * Last surface size passed to onSurfaceChanged; draw stretches the bitmap to exactly this
         * rectangle, so both stay 0 until that first call.
         */
        private int width;
        private int height;

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            this.width = width;
            this.height = height;
            draw(holder);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            // 表示のたびに選択中の壁紙で描き直す
            if (visible) {
                draw(getSurfaceHolder());
            }
        }

        private void draw(SurfaceHolder holder) {
            int resId = ClockSelector.wallpaperDrawables[AppPreferences.getInstance().getSelectedIndex()][1];
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
            Canvas canvas = holder.lockCanvas();
            // lockCanvas returns null when the surface is not ready. The frame is then skipped,
            // and the next size or visibility change draws again.
            if (canvas == null) {
                return;
            }
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, width, height), paint);
            holder.unlockCanvasAndPost(canvas);
        }
    }
}
