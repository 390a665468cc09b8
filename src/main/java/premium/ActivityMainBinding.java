/*
 * Draws a full-size view filled with a radial gradient that fades from translucent gold at the
 * centre to transparent at the edge. The shader is rebuilt on every size change.
 */
package premium;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.View;
import android.widget.FrameLayout;

// Backdrop of MessageActivity's premium promotion overlay: a soft golden glow behind the card
public final class ActivityMainBinding extends View {
    public final Paint glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ActivityMainBinding(Context context) {
        super(context);
        setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The radius is 60% of the shorter side, floored at 1 px so a zero-size view still gets a
        // positive radius. For example, a 1000×600 view gets 600 × 0.6 = 360.
        float radius = Math.max(1, Math.min(w, h)) * 0.6f;
        glowPaint.setShader(new RadialGradient(w / 2f, h / 2f, radius, 0x55FFD700, 0x00FFD700, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), glowPaint);
    }
}
