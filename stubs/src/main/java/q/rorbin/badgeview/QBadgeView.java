// Stand-in for BadgeView 1.1 (q.rorbin): only the members this app calls.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

/**
 * Draws its number (99+ above 99) in a small badge at the top right corner of the target view,
 * through the target's overlay, so the target's layout is not touched. 0 hides it; below 0 is a dot.
 */
public class QBadgeView extends View implements Badge {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Drawable overlay = new Drawable() {
        @Override
        public void draw(Canvas canvas) {
            drawBadge(canvas);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    };
    private View target;
    private Drawable background;
    private int number;

    public QBadgeView(Context context) {
        super(context);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
        circlePaint.setColor(0xFFE84E40);
    }

    @Override
    public Badge bindTarget(View targetView) {
        // This stub draws the badge through the target's overlay. The library's QBadgeView instead
        // wraps the target in a container view that takes its place in the parent.
        if (target != null) target.getOverlay().remove(overlay);
        target = targetView;
        target.getOverlay().add(overlay);
        target.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> overlay.setBounds(0, 0, r - l, b - t));
        overlay.setBounds(0, 0, target.getWidth(), target.getHeight());
        return this;
    }

    @Override
    public Badge setBadgeNumber(int badgeNum) {
        number = badgeNum;
        refresh();
        return this;
    }

    @Override
    public int getBadgeNumber() {
        return number;
    }

    @Override
    public Badge setBadgeTextSize(float size, boolean isSpValue) {
        textPaint.setTextSize(isSpValue ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()) : size);
        refresh();
        return this;
    }

    @Override
    public Badge setBadgeBackground(Drawable drawable) {
        background = drawable;
        refresh();
        return this;
    }

    /** The text drawn: null hides the badge, "" draws a plain dot. */
    private String badgeText() {
        return number == 0 ? null : number < 0 ? "" : number > 99 ? "99+" : String.valueOf(number);
    }

    private void refresh() {
        if (target != null) target.invalidate();
    }

    private void drawBadge(Canvas canvas) {
        String text = badgeText();
        if (text == null) return;
        Rect bounds = overlay.getBounds();
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float height = (metrics.descent - metrics.ascent) * 1.2f;
        float width = Math.max(height, textPaint.measureText(text) + height / 2);
        int left = Math.round(bounds.right - width), bottom = Math.round(bounds.top + height);
        if (background != null) {
            background.setBounds(left, bounds.top, bounds.right, bottom);
            background.draw(canvas);
        } else {
            canvas.drawRoundRect(left, bounds.top, bounds.right, bottom, height / 2, height / 2, circlePaint);
        }
        canvas.drawText(text, (left + bounds.right) / 2f, bounds.top + (height - metrics.ascent - metrics.descent) / 2, textPaint);
    }
}
