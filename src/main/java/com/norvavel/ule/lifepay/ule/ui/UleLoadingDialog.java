/*
 * An alert dialog that shows a looping loading animation with a message; the views are built in
 * onCreate and the animation starts once the window's focus changes.
 */
package com.norvavel.ule.lifepay.ule.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.ule.lifepay.R;

/**
 * 带加载动画的对话框。
 *
 */
public class UleLoadingDialog extends AlertDialog
{
    private ImageView imageView;
    /**
     * Set in onCreate, so it is null before the dialog is first shown.
     */
    public AnimationDrawable animationDrawable;

    protected String Message;
    private TextView textView;

    public UleLoadingDialog(Context context, int theme, String message)
    {
        super(context, theme);
        // Kept until onCreate writes it into the text view.
        Message = message;
    }

    public UleLoadingDialog(Context context, String message)
    {
        super(context);
        Message = message;
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toastbackground);
        imageView = (ImageView) findViewById(R.id.customertoast_icon);
        imageView.setBackgroundResource(R.anim.loadinganim_40_40);
        textView = (TextView) findViewById(R.id.customertoast_text);
        textView.setText(Message);

        // The cast relies on the animation resource set just above producing an AnimationDrawable.
        animationDrawable = (AnimationDrawable) imageView.getBackground();
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // Runs on every focus change, whether the dialog gains or loses focus.
        animationDrawable.start();

        super.onWindowFocusChanged(hasFocus);
    }

    public void setMsg(String message)
    {
        // Only works after onCreate, because before that textView is null.
        textView.setText(message);
        textView.postInvalidate();
    }

    public void setMsg(int icon)
    {
        // Replaces the animated background, but animationDrawable still refers to the old
        // drawable.
        imageView.setBackgroundResource(icon);
        imageView.postInvalidate();
    }
}
