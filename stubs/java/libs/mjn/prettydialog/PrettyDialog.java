package libs.mjn.prettydialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the PrettyDialog library (no registry here serves it): a plain Dialog showing an
 * icon, a title, an optional message and one button per addButton, with only the members the app
 * calls. It does not animate.
 */
public class PrettyDialog extends Dialog {

    private final LinearLayout layout;
    private final ImageView icon;
    private final TextView title, message;
    private Typeface typeface;

    public PrettyDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(32, 32, 32, 32);
        icon = new ImageView(context);
        title = new TextView(context);
        title.setTextSize(20);
        message = new TextView(context);
        message.setVisibility(View.GONE);
        layout.addView(icon);
        layout.addView(title);
        layout.addView(message);
        setContentView(layout);
    }

    public PrettyDialog setTypeface(Typeface tf) {
        typeface = tf;
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof TextView) {
                ((TextView) layout.getChildAt(i)).setTypeface(tf);
            }
        }
        return this;
    }

    public PrettyDialog setTitle(String text) {
        title.setText(text);
        return this;
    }

    public PrettyDialog setMessage(String text) {
        message.setText(text);
        message.setVisibility(View.VISIBLE);
        return this;
    }

    public PrettyDialog setIcon(int drawableRes) {
        icon.setImageResource(drawableRes);
        return this;
    }

    public PrettyDialog setIconTint(int colorRes) {
        icon.setColorFilter(ContextCompat.getColor(getContext(), colorRes));
        return this;
    }

    public PrettyDialog addButton(String text, int textColorRes, int backgroundColorRes, final PrettyDialogCallback callback) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setTypeface(typeface);
        button.setTextColor(ContextCompat.getColor(getContext(), textColorRes));
        button.setBackgroundColor(ContextCompat.getColor(getContext(), backgroundColorRes));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onClick();
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = 16;
        layout.addView(button, params);
        return this;
    }

    public PrettyDialog setAnimationEnabled(boolean enabled) {
        return this;
    }
}
